/*
 * Shows one screen of twelve manual topics. onCreate wires a back button and twelve rows; each row
 * opens Setting_Manual_Detail and passes a fixed topic string under the key "select". It then asks
 * Glide to fetch twelve images, from fixed paths appended to StartApp.serverSuffix, into the
 * matching ImageViews. The on-screen back button and the system back key both finish the activity
 * with the same exit animation. After onCreate has bound manualBackground, onWindowFocusChanged
 * stretches that view to the display height and stores the height in a static field.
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

public class Setting_Manual_Pro extends Activity
{
    /**
     * Bound in onCreate and resized in onWindowFocusChanged. Android delivers the first focus
     * change after onCreate, so the view is already bound when the resize reads it.
     */
    RelativeLayout manualBackground;
    /**
     * Static, so the last measured height is shared by every instance of this class and can be
     * read without an instance. It stays 0 until the first focus change, then is overwritten on
     * each later one.
     */
    public static int screenHeight;

    /**
     * Each row here is paired, in declaration order, with an ImageView in the next declaration and
     * with a topic string passed in onCreate.
     */
    RelativeLayout whatIsInBoxLayout, settingPrinkerLayout, pairingConnectingLayout, prinkerAppLayout, offlineModeLayout,
            howToApplyTattoosLayout, sendingTattooLayout, howNotToApplyTattoosLayout, errorMsgLayout, turningOffLayout, troubleShootingLayout, waterProofLayout;

    /**
     * Glide fills these asynchronously, so they may still be empty when onCreate returns.
     */
    ImageView whatIsInBoxImage, settingPrinkerImage, pairingConnectingImage, prinkerAppImage, offlineModeImage,
            howToApplyTattoosImage, sendingTattooImage, howNotToApplyTattoosImage, errorMsgImage, turningOffImage, troubleShootingImage, waterProofImage;
    Button backButton;

    /**
     * Overrides the default back handling so the system back key exits with the same slide
     * animations as the on-screen button. overridePendingTransition must follow finish to apply to
     * this exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_pro);
        // Called after setContentView so the pair applies to this activity's entrance. The exit
        // paths reuse mainmenu_slide_left with a different second animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        // Logs at error level under the tag TEST each time onCreate runs.
        Log.e("TEST","Setting_Manual_Pro 진입");
        manualBackground = (RelativeLayout)findViewById(R.id.manual_background);


        //뒤로 버튼
        backButton = (Button) findViewById(R.id.app_back_btn);
        // Same two steps as onBackPressed; keep both in step if the exit animation changes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

            }
        });

        //리스트 클릭이벤트
        whatIsInBoxLayout = (RelativeLayout) findViewById(R.id.what_is_in_the_box);
        // Each row listener builds an explicit Intent for Setting_Manual_Detail and passes only a
        // topic string under "select". The string, not the view id, is what the detail screen
        // receives, so editing a value changes the topic it gets. No finish is called, so this
        // list stays beneath the detail screen and reappears when that screen closes.
        whatIsInBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "what_is_in_the_box");
                startActivity(intent);
            }
        });
        settingPrinkerLayout = (RelativeLayout) findViewById(R.id.setting_prinker);
        settingPrinkerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "setting_prinker");
                startActivity(intent);
            }
        });
        pairingConnectingLayout = (RelativeLayout) findViewById(R.id.pairing_connecting);
        pairingConnectingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "pairing_connecting");
                startActivity(intent);
            }
        });
        prinkerAppLayout = (RelativeLayout) findViewById(R.id.prinker_app);
        prinkerAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "prinker_app");
                startActivity(intent);
            }
        });
        offlineModeLayout = (RelativeLayout) findViewById(R.id.offline_mode);
        offlineModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "offline_mode");
                startActivity(intent);
            }
        });
        howToApplyTattoosLayout = (RelativeLayout) findViewById(R.id.how_to_apply_tattoos);
        howToApplyTattoosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "how_to_apply_tattoos");
                startActivity(intent);
            }
        });
        sendingTattooLayout = (RelativeLayout) findViewById(R.id.sending_tattoo);
        sendingTattooLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "sending_tattoo");
                startActivity(intent);
            }
        });
        howNotToApplyTattoosLayout = (RelativeLayout) findViewById(R.id.how_not_to_apply_tattoos);
        howNotToApplyTattoosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "how_not_to_apply_tattoos");
                startActivity(intent);
            }
        });
        errorMsgLayout = (RelativeLayout) findViewById(R.id.error_msg);
        errorMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "error_msg");
                startActivity(intent);
            }
        });
        turningOffLayout = (RelativeLayout) findViewById(R.id.turning_off);
        turningOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "turning_off");
                startActivity(intent);
            }
        });
        troubleShootingLayout = (RelativeLayout) findViewById(R.id.trouble_shooting);
        troubleShootingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select","trouble_shooting");
                startActivity(intent);
            }
        });
        waterProofLayout = (RelativeLayout) findViewById(R.id.water_proof);
        waterProofLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "water_proof");
                startActivity(intent);
            }
        });



        //매뉴얼 이미지 로드
        whatIsInBoxImage = (ImageView)findViewById(R.id.what_is_in_the_box_img);
        // Glide.with(this) ties the request to this activity's lifecycle, so pending loads are
        // cleared when it is destroyed. The file names in the path are already URL-encoded (spaces
        // as +, ? as %3F), so edits must keep that encoding. DiskCacheStrategy.ALL keeps fetched
        // data on disk, letting later visits skip the network. skipMemoryCache(true) keeps these
        // images out of Glide's memory cache, so every visit decodes them again.
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/01.+What+is+in+the+box%3F.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(whatIsInBoxImage);

        settingPrinkerImage = (ImageView)findViewById(R.id.setting_prinker_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/02.+Setting+up+Prinker.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(settingPrinkerImage);

        pairingConnectingImage = (ImageView)findViewById(R.id.pairing_connecting_img);
        // Here %26 encodes an ampersand in the file name; the same encoding appears again in the
        // tenth path.
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/03.+Pairing+%26+Connecting.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(pairingConnectingImage);

        prinkerAppImage = (ImageView)findViewById(R.id.prinker_app_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/04.+Prinker+App.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(prinkerAppImage);

        offlineModeImage = (ImageView)findViewById(R.id.offline_mode_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/05.+Offline+mode.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(offlineModeImage);

        howToApplyTattoosImage = (ImageView)findViewById(R.id.how_to_apply_tattoos_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/06.+How+to+apply+tattoos%3F.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(howToApplyTattoosImage);

        sendingTattooImage = (ImageView)findViewById(R.id.sending_tattoo_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/07.+Sending+tattoo.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(sendingTattooImage);

        howNotToApplyTattoosImage = (ImageView)findViewById(R.id.how_not_to_apply_tattoos_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/08.+How+not+to+apply+tattoos.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(howNotToApplyTattoosImage);

        errorMsgImage = (ImageView)findViewById(R.id.error_msg_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/09.+Error+messages.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(errorMsgImage);

        turningOffImage = (ImageView)findViewById(R.id.turning_off_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/10.+Turning+off+%26+Storing+cartridges.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(turningOffImage);

        troubleShootingImage = (ImageView)findViewById(R.id.trouble_shooting_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/11.+Trouble+shooting_clogged+nozzles.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(troubleShootingImage);

        waterProofImage = (ImageView)findViewById(R.id.water_proof_img);
        Glide.with(this).load(StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/12.+Making+tattoos+waterproof.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(waterProofImage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) //배경 높이를 화면 높이에 맞춤
    {
        super.onWindowFocusChanged(hasFocus);

        // Display.getSize reports the area available to the app in pixels, which can leave out
        // system decorations such as a navigation bar. For example, if a bar takes 144 px of a
        // 2400 px panel, point.y is 2256.
        Display dispDefault = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        dispDefault.getSize(point);
        screenHeight = point.y;

        // Width fills the parent and height is the fixed pixel value, so the background is exactly
        // one display tall whatever its content. These are FrameLayout params, so
        // manualBackground's parent must be a FrameLayout or a subclass such as ScrollView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                screenHeight);
        // A fresh params object replaces any margins or gravity this view had from the layout XML
        // with defaults.
        manualBackground.setLayoutParams(layoutParams);
    }
}
