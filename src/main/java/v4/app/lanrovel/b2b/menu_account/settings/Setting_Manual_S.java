/*
 * Shows one screen of eleven manual topics and follows the same flow as the other manual list.
 * onCreate wires a back button and eleven rows that each open Setting_Manual_Detail with a fixed
 * topic string under "select". It then loads eleven numbered images, 01.png to 11.png, from a
 * fixed path under StartApp.serverSuffix. When the window gains or loses focus,
 * onWindowFocusChanged sizes manualBackground to the display height and records that height in a
 * static field.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Manual_S extends Activity
{
    /**
     * Bound in onCreate before any listener or image work, and resized in onWindowFocusChanged,
     * which Android first calls after onCreate.
     */
    RelativeLayout manualBackground;
    /**
     * This static belongs to this class alone, separate from the same-named field in the other
     * manual screen. It is 0 until the first focus change.
     */
    public static int screenHeight;

    /**
     * Rows paired in order with the ImageViews declared next and with the topic strings passed in
     * onCreate. The mapping among view id, topic string and image number is kept only by the order
     * of statements there.
     */
    RelativeLayout preparationLayout, connectingAndroidLayout, printerOperationLayout, blackInkCartridgeLayout,
            keepingCartridgesLayout, colorCartridgeInstallLayout, colorInkCartridgesLayout, blackVsColorLayout,
            maintenanceLayout, washOffTattooLayout, commonMistakesLayout;

    ImageView preparationImage, connectingAndroidImage, printerOperationImage, blackInkCartridgeImage, keepingCartridgesImage,
            colorCartridgeInstallImage, colorInkCartridgesImage, blackVsColorImage, maintenanceImage, washOffTattooImage, commonMistakesImage;

    Button backButton;

    /**
     * Finishes with the same animation pair as the on-screen back button.
     * overridePendingTransition must be called after finish to affect this exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_s);
        // Placed after setContentView so the pair applies to this activity's entrance.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        manualBackground = (RelativeLayout)findViewById(R.id.manual_background);
        // Logs at error level under the tag TEST on each onCreate.
        Log.e("TEST","Setting_Manual_S 진입");


        //뒤로 버튼
        backButton = (Button) findViewById(R.id.app_back_btn);
        // Mirrors onBackPressed; a change to the exit animation has to be made in both places.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left );

            }
        });

        //리스트 클릭이벤트
        preparationLayout = (RelativeLayout) findViewById(R.id.preparation);
        // Each listener starts Setting_Manual_Detail on top of this screen and passes only a topic
        // string under "select". This screen is not finished, so it reappears when the detail
        // screen closes.
        preparationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "preparation");
                startActivity(intent);
            }
        });
        connectingAndroidLayout = (RelativeLayout) findViewById(R.id.connectingtoandroid);
        connectingAndroidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                // The topic string sent here is spelled differently from this row's view id; the
                // string is what the detail screen receives.
                intent.putExtra("select", "connectingandroid");
                startActivity(intent);
            }
        });
        printerOperationLayout = (RelativeLayout) findViewById(R.id.prinkeroperation);
        printerOperationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "prinkeroperation");
                startActivity(intent);
            }
        });
        blackInkCartridgeLayout = (RelativeLayout) findViewById(R.id.blackinkcartridge);
        blackInkCartridgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "blackinkcartridge");
                startActivity(intent);
            }
        });
        keepingCartridgesLayout = (RelativeLayout) findViewById(R.id.keepingcartridges);
        keepingCartridgesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "keepingcartridges");
                startActivity(intent);
            }
        });
        colorCartridgeInstallLayout = (RelativeLayout) findViewById(R.id.colorcartridgeinstalllation);
        colorCartridgeInstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "colorcartridgeinstalllation");
                startActivity(intent);
            }
        });
        colorInkCartridgesLayout = (RelativeLayout) findViewById(R.id.colorinkcartridges);
        colorInkCartridgesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "colorinkcartridges");
                startActivity(intent);
            }
        });
        blackVsColorLayout = (RelativeLayout) findViewById(R.id.blackvscolor);
        blackVsColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "blackvscolor");
                startActivity(intent);
            }
        });
        maintenanceLayout = (RelativeLayout) findViewById(R.id.maintenance);
        maintenanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "maintenance");
                startActivity(intent);
            }
        });
        washOffTattooLayout = (RelativeLayout) findViewById(R.id.washoffthetatoo);
        washOffTattooLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "washoffthetatoo");
                startActivity(intent);
            }
        });
        commonMistakesLayout = (RelativeLayout) findViewById(R.id.commonmistakes);
        commonMistakesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "commonmistakes");
                startActivity(intent);
            }
        });

        //매뉴얼 이미지 로드
        preparationImage = (ImageView)findViewById(R.id.preparation_img);
        // Paths are fixed and numbered in the same order as the rows above, so adding or
        // reordering a row means renumbering by hand. The order of skipMemoryCache and
        // diskCacheStrategy in the chain has no effect: both only set options on the same request.
        // Together they keep fetched files on disk for later visits and keep decoded images out of
        // Glide's memory cache.
        Glide.with(this).load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/01.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(preparationImage);

        connectingAndroidImage = (ImageView)findViewById(R.id.connectingtoandroid_img);
        Glide.with(this).load(StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/02.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(connectingAndroidImage);

        printerOperationImage = (ImageView)findViewById(R.id.prinkeroperation_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/03.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(printerOperationImage);

        blackInkCartridgeImage = (ImageView)findViewById(R.id.blackinkcartridge_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/04.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(blackInkCartridgeImage);

        keepingCartridgesImage = (ImageView)findViewById(R.id.keepingcartridges_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/05.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(keepingCartridgesImage);

        colorCartridgeInstallImage = (ImageView)findViewById(R.id.colorcartridgeinstalllation_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/06.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(colorCartridgeInstallImage);

        colorInkCartridgesImage = (ImageView)findViewById(R.id.colorinkcartridges_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/07.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(colorInkCartridgesImage);

        blackVsColorImage = (ImageView)findViewById(R.id.blackvscolor_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/08.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(blackVsColorImage);

        maintenanceImage = (ImageView)findViewById(R.id.maintenance_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/09.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(maintenanceImage);

        washOffTattooImage = (ImageView)findViewById(R.id.washoffthetatoo_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/10.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(washOffTattooImage);

        commonMistakesImage = (ImageView)findViewById(R.id.commonmistakes_img);
        // The last of eleven loads. All are tied through Glide.with(this) to this activity, so
        // unfinished requests are cleared when it is destroyed.
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/11.png").skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(commonMistakesImage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) //배경 높이를 화면 높이에 맞춤
    {
        super.onWindowFocusChanged(hasFocus);

        // getSize gives the app-usable display size in pixels, which can leave out a navigation
        // bar. For example, on a 1920 px panel with a 126 px bar, point.y is 1794.
        Display dispDefault = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        dispDefault.getSize(point);
        screenHeight = point.y;

        // Width matches the parent and height is fixed at screenHeight pixels. These FrameLayout
        // params require manualBackground's parent to be a FrameLayout or a subclass.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                screenHeight);
        // A new params object drops any margins or gravity given to this view in the layout XML.
        manualBackground.setLayoutParams(layoutParams);
    }
}
