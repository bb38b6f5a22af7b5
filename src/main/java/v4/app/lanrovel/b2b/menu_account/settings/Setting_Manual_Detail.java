/*
 * Plays one manual video in a WebView. The caller must supply a String extra "select", which is
 * matched against a fixed set of keys, each mapped to a video path under StartApp.serverSuffix.
 * The WebView gets JavaScript and file access enabled before the load. The background FrameLayout
 * sits in a public static field, is resized to the display height on focus changes and is released
 * in onDestroy.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Manual_Detail extends Activity {

    WebView webView;
    /**
     * Public static, so it can be reached without an instance; it keeps its view, and through it
     * this activity, reachable until cleared.
     */
    public static FrameLayout background;
    public static int screenHeight;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_detail);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Setting_Manual_Detail 진입");

        // 화면 영역
        background = findViewById(R.id.manual_detail_background);

        Intent intent = getIntent();
        // Both the extras bundle and its "select" value must be non-null. With no bundle,
        // getString throws NullPointerException, and with no key, the StringBuffer constructor
        // throws.
        StringBuffer sb= new StringBuffer(intent.getExtras().getString("select"));

        webView= findViewById(R.id.device_manual);

        // Settings are applied before any loadUrl, so they already hold for the first page loaded.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        // Matching is exact and case-sensitive. Eleven keys map to files 01 to 11 in one folder,
        // the next twelve to files in a second folder, and the last five to a third. For example,
        // "maintenance" loads serverSuffix plus the path ending 09.mp4. An unknown key matches no
        // branch, so nothing is loaded and the WebView stays blank.
        if (sb.toString().equals("preparation")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/01.mp4");

        } else if (sb.toString().equals("connectingandroid")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/02.mp4");

        } else if (sb.toString().equals("prinkeroperation")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/03.mp4");

        } else if (sb.toString().equals("blackinkcartridge")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/04.mp4");

        } else if (sb.toString().equals("keepingcartridges")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/05.mp4");

        } else if (sb.toString().equals("colorcartridgeinstalllation")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/06.mp4");

        } else if (sb.toString().equals("colorinkcartridges")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/07.mp4");

        } else if (sb.toString().equals("blackvscolor")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/08.mp4");

        } else if (sb.toString().equals("maintenance")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/09.mp4");

        } else if (sb.toString().equals("washoffthetatoo")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/10.mp4");

        } else if (sb.toString().equals("commonmistakes")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-s/android/11.mp4");

        } else if (sb.toString().equals("what_is_in_the_box")) {
            // %3F and %26 are the percent-encoded ? and &. This keeps them from being read as the
            // start of a query or as a parameter separator.
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/01.+What+is+in+the+box%3F.mp4");

        } else if (sb.toString().equals("setting_prinker")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/02.+Setting+up+Prinker.mp4");

        } else if (sb.toString().equals("pairing_connecting")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/03.+Pairing+%26+Connecting.mp4");

        } else if (sb.toString().equals("prinker_app")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/04.+Prinker+App.mp4");

        } else if (sb.toString().equals("offline_mode")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/05.+Offline+mode.mp4");

        } else if (sb.toString().equals("how_to_apply_tattoos")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/06.+How+to+apply+tattoos%3F.mp4");

        } else if (sb.toString().equals("sending_tattoo")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/07.+Sending+tattoo.mp4");

        } else if (sb.toString().equals("how_not_to_apply_tattoos")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/08.+How+not+to+apply+tattoos.mp4");

        } else if (sb.toString().equals("error_msg")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/09.+Error+messages.mp4");

        } else if (sb.toString().equals("turning_off")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/10.+Turning+off+%26+Storing+cartridges.mp4");

        } else if (sb.toString().equals("trouble_shooting")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/11.+Trouble+shooting_clogged+nozzles.mp4");

        } else if (sb.toString().equals("water_proof")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/prinker-pro/12.+Making+tattoos+waterproof.mp4");

        } else if (sb.toString().equals("subscribe_coupon")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/web/subscribe%26coupon.mp4");

        } else if (sb.toString().equals("upload_design")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/web/upload.mp4");

        } else if (sb.toString().equals("creation_of_list")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/web/creation_of_list.mp4");

        } else if (sb.toString().equals("creation_of_offline_list")) {
            // Key and file name differ here: "creation_of_offline_list" loads offline_mode.mp4
            // from the third folder, not the video that the "offline_mode" key loads from the
            // second.
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/web/offline_mode.mp4");

        } else if (sb.toString().equals("counter")) {
            webView.loadUrl(StartApp.serverSuffix +"/MANUAL/web/counter.mp4");

        }

    }

    @Override
    public void onWindowFocusChanged(boolean status) {
        super.onWindowFocusChanged(status);
        // Runs when focus is gained and when it is lost. background is non-null at this point
        // because only onDestroy clears it.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        screenHeight = outSize.y;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        background.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy. The context check means an older instance destroyed
        // later leaves a newer instance's background in place.
        if (background != null && background.getContext() == this) {
            background = null;
        }
        super.onDestroy();
    }
}
