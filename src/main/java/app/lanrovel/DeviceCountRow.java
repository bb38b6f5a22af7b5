package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One printer in Setting_Counter_Detail's per-device list: its serial and its print count. */
public class DeviceCountRow extends LinearLayout {

    public DeviceCountRow(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_counter_device_row, this, true);
    }
}
