/*
 * Shows a menu of three manual topics, each row starting its own manual activity. The back button
 * and system back both finish the screen with the slide-out animation pair. onWindowFocusChanged
 * sets the background's height to the display height on each focus change.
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
import android.widget.RelativeLayout;

import app.lanrovel.R;

public class Setting_Manual extends Activity {

    RelativeLayout background;
    Button backButton;

    /**
     * Display height in pixels. It is public static, so it holds the value from whichever instance
     * last gained or lost focus.
     */
    public static int screenHeight;

    RelativeLayout prinkerS;
    RelativeLayout prinkerPro;
    RelativeLayout prinkerWeb;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Setting_Manual 진입");

        // 화면 영역
        background = findViewById(R.id.manual_background);

        // 상단바
        backButton = findViewById(R.id.app_back_btn);
        // Same exit as onBackPressed, so both ways back play the same animations.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });

        // PRINKER_S
        prinkerS = findViewById(R.id.manual_prinker_s);
        // The three rows differ only in the target activity, and none puts extras on its intent.
        prinkerS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual.this, Setting_Manual_S.class);
                startActivity(intent);
            }
        });

        // PRINKER_Pro
        prinkerPro = findViewById(R.id.manual_prinker_pro);
        prinkerPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual.this, Setting_Manual_Pro.class);
                startActivity(intent);
            }
        });

        // Prinker 웹 활용 방법
        prinkerWeb = findViewById(R.id.manual_prinker_web);
        prinkerWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Setting_Manual.this, Setting_Manual_Web.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onWindowFocusChanged(boolean status) {
        super.onWindowFocusChanged(status);
        // getSize fills outSize with the display width and height in pixels, and only y is used.
        // For example, a reported 2000 makes the background 2000 px tall and as wide as its
        // parent.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        screenHeight = outSize.y;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        background.setLayoutParams(lp);
    }

}
