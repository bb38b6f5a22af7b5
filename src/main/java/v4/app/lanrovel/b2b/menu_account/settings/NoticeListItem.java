package v4.app.lanrovel.b2b.menu_account.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.lanrovel.R;

/** One notice in Setting_Notice's list: a tappable box with the title and the date. */
public class NoticeListItem extends LinearLayout {

    public NoticeListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_notice_list_item, this, true);
    }
}
