package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** One design card of the Shop_Ad galleries: inflates res/layout/shop_ad_item.xml into itself. */
public class ShopAdItemLayout extends LinearLayout {

    public ShopAdItemLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shop_ad_item, this, true);
    }
}
