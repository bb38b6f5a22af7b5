package v4.app.lanrovel.b2b.menu_account.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.lanrovel.R;

/** One signed-in device in Setting_Concurrent's list: name, sign-in date and a sign-out button. */
public class DeviceRow extends LinearLayout {

    public DeviceRow(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_device_row, this, true);
    }
}
