/*
 * Shows a fixed license screen with no data loading: onCreate inflates the layout and wires the
 * back button, onWindowFocusChanged sizes the background to the display height, and both the
 * button and system back finish with a slide-out animation.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.lanrovel.R;

public class Setting_Opensource_License extends Activity {
    RelativeLayout backgroundLayout;
    Button backButton;

    /**
     * Static, so it holds the last height set by any instance of this class.
     */
    public static int screenHeight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_opensource_license);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);


        Log.e("TEST", "Setting_Opensource_License 진입");


        backgroundLayout = findViewById(R.id.opensource_license_background);


        backButton = findViewById(R.id.opensource_license_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();


        display.getSize(size);


        // Applied on each focus change, gained or lost, as a fixed pixel height; the params are
        // FrameLayout ones, so the parent is expected to be a FrameLayout.
        screenHeight = size.y;
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenHeight);
        backgroundLayout.setLayoutParams(parms);
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }
}
