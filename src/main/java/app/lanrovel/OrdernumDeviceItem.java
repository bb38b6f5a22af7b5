package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One printer serial in Master's order lookup, added to the blue or the red device list. */
public class OrdernumDeviceItem extends LinearLayout {

    public OrdernumDeviceItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ordernum_device_item, this, true);
    }
}
