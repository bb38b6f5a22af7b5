/*
 * Shows a server web page in a WebView, built from StartApp.serverCode plus "/public/pop/policy".
 * The page sits inside a background layout that is sized to the display height on each focus
 * change, and system back finishes with a slide-out animation.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Pri extends Activity {
    RelativeLayout backgroundLayout;
    WebView webView;

    public static int screenHeight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pri);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);


        Log.e("TEST", "Setting_Pri 진입");


        backgroundLayout = findViewById(R.id.pri_background);


        webView = findViewById(R.id.pri);
        // The full URL is StartApp.serverCode with the path appended directly, so serverCode has
        // to supply the scheme and host.
        webView.loadUrl(StartApp.serverCode + "/public/pop/policy");
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();


        display.getSize(size);


        screenHeight = size.y;
        // Sets the background to the display height in pixels, on focus gain and loss alike.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenHeight);
        backgroundLayout.setLayoutParams(parms);
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }
}
