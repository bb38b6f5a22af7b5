package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One Noun Project card of Noun's feed: inflates res/layout/image_list_item.xml into itself. */
public class ImageListItem extends LinearLayout {

    public ImageListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.image_list_item, this, true);
    }
}
