package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One design in Setting_Counter_Detail's per-design list: its thumbnail and its print count. */
public class ImageCountRow extends LinearLayout {

    public ImageCountRow(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_counter_image_row, this, true);
    }
}
