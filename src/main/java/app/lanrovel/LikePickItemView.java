package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One design tile of Like_Pick: inflates res/layout/like_pick_item.xml into itself. */
public class LikePickItemView extends LinearLayout {

    public LikePickItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.like_pick_item, this, true);
    }
}
