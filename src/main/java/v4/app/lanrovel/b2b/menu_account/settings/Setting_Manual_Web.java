/*
 * Shows a menu of five tappable manual sections, each paired with an image fetched from the
 * server. Tapping a section opens Setting_Manual_Detail with a "select" extra naming that section,
 * so the detail screen gets no other data from here. All five images start loading through Glide
 * as soon as onCreate runs. Whenever the window focus changes, the background is resized to the
 * display height. The back key and the on-screen back button both leave through the same
 * finish-and-slide sequence.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Manual_Web extends Activity
{
    // ===============================================
    public static int displayHeight;	// 메인 화면의 세로 사이즈
    // ===============================================
    RelativeLayout manualBackground;
    // ===============================================
    Button backButton;
    RelativeLayout subscribeCouponLayout, uploadDesignLayout, creationOfListLayout,
            creationOfOfflineListLayout, counterLayout;
    ImageView subscribeCouponImage, uploadDesignImage, creationOfListImage,
            creationOfOfflineListImage, counterImage;
    // ===============================================
    @Override
    public void onBackPressed()
    {
        finish();
        // Called right after finish() so this slide pair replaces the default exit animation of
        // the closing activity.
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

    } // End onBackPressed
    // ===============================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_web);
        // Placed right after setContentView so the entering slide replaces the default open
        // animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Setting_Manual_Web 진입");

        // ===============================================
        manualBackground = findViewById(R.id.manual_background);

        // ===============================================
        backButton = findViewById(R.id.app_back_btn);
        // Repeats onBackPressed so the on-screen button and the system back key leave with the
        // same animation.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

            } // # onClick
        });
        // ===============================================
        subscribeCouponLayout = findViewById(R.id.subscribe_coupon);
        subscribeCouponLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The five section listeners differ only in the "select" string, which equals the
                // layout id's name, e.g. R.id.subscribe_coupon sends "subscribe_coupon".
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "subscribe_coupon");
                startActivity(intent);

            } // # onClick
        });
        // ===============================================
        uploadDesignLayout = findViewById(R.id.upload_design);
        uploadDesignLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "upload_design");
                startActivity(intent);

            } // # onClick
        });
        // ===============================================
        creationOfListLayout = findViewById(R.id.creation_of_list);
        creationOfListLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "creation_of_list");
                startActivity(intent);

            } // # onClick
        });
        // ===============================================
        creationOfOfflineListLayout = findViewById(R.id.creation_of_offline_list);
        creationOfOfflineListLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "creation_of_offline_list");
                startActivity(intent);

            } // # onClick
        });
        // ===============================================
        counterLayout = findViewById(R.id.counter);
        counterLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "counter");
                startActivity(intent);

            } // # onClick
        });
        // ===============================================
        subscribeCouponImage = findViewById(R.id.subscribe_coupon_img);
        // The URL is StartApp.serverSuffix followed by a fixed path ending in the section's file
        // name, e.g. .../MANUAL/WEB/subscribe_coupon.png. DiskCacheStrategy.ALL keeps the download
        // on disk for later visits, while skipMemoryCache(true) keeps the decoded bitmap out of
        // Glide's memory cache, so each visit reads it again from disk or network.
        Glide
                .with(Setting_Manual_Web.this)
                .load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/subscribe_coupon.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(subscribeCouponImage);
        // ===============================================
        uploadDesignImage = findViewById(R.id.upload_design_img);
        // Same loading rule as the image above; only the target view and file name change.
        Glide
                .with(Setting_Manual_Web.this)
                .load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/upload_design.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(uploadDesignImage);
        // ===============================================
        creationOfListImage = findViewById(R.id.creation_of_list_img);
        Glide
                .with(Setting_Manual_Web.this)
                .load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/creation_of_list.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(creationOfListImage);
        // ===============================================
        creationOfOfflineListImage = findViewById(R.id.creation_of_offline_list_img);
        // Same rule again, with the offline-list file name.
        Glide
                .with(Setting_Manual_Web.this)
                .load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/creation_of_offline_list.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(creationOfOfflineListImage);
        // ===============================================
        counterImage = findViewById(R.id.counter_img);
        // Last of the five images, loaded with the same cache settings.
        Glide
                .with(Setting_Manual_Web.this)
                .load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/counter.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(counterImage);
        // ===============================================
    } // End Setting_Manual_Web ## onCreate
    // ===============================================
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // This runs both when focus is gained and when it is lost, so the resize below can run
        // several times per visit, each time with the freshly measured height.
        super.onWindowFocusChanged(hasFocus);

        // 네비게이션 바를 고려한 디스플레이용 높이
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point with the display size in pixels; size.y is the height stored
        // below.
        display.getSize(size);
        displayHeight = size.y;

        // 메인 화면 사이즈 재설정
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
        // New FrameLayout params replace the background's existing ones, setting its width to
        // match the parent and its height to exactly displayHeight pixels.
        manualBackground.setLayoutParams(layoutParams);
    }
    // ===============================================
}
