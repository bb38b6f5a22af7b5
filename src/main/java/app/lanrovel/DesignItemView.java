package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One design card of a feed: inflates res/layout/design_item.xml (the ROW ids) into itself. */
public class DesignItemView extends LinearLayout {

    public DesignItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.design_item, this, true);
    }
}
