package v4.app.lanrovel.b2b.menu_account.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.lanrovel.R;

/** One paragraph pair of a notice in Setting_Notice_Detail's list. */
public class NoticeDetailItem extends LinearLayout {

    public NoticeDetailItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_notice_detail_item, this, true);
    }
}
