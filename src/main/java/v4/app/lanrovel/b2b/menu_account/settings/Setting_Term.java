/*
 * Shows the terms page in a WebView loaded from StartApp.serverCode plus a fixed path, and
 * stretches the background to the display height on each window focus change. The back key
 * finishes the screen with the same slide-out animation pair that the other settings screens use.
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

public class Setting_Term extends Activity {

    // ui 변수
    WebView termsWebView;
    /**
     * Static, so it keeps the height from whichever instance of this screen last had a focus
     * change.
     */
    public static int screenHeight;
    RelativeLayout background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_term);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left); // 시작 애니메이션 설정

        // 기본변수 세팅
        Log.e("TEST", "Setting_Term 진입");

        /////////////////////////////////
        // ui 처리
        /////////////////////////////////
        // 배경 사이즈 설정
        this.background = findViewById(R.id.term_background);

        // 서버 뷰 표시
        this.termsWebView = findViewById(R.id.term);
        // The URL is built by plain concatenation, so serverCode must supply everything that comes
        // before /public/pop/terms.
        this.termsWebView.loadUrl(StartApp.serverCode + "/public/pop/terms");
    }

    // 스크린이 완전히 그려진 이후 스크린 사이즈 가져와서 동적으로 배경 조절
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // Runs whether focus is gained or lost, giving the background full width and the display's
        // height in pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        this.background.setLayoutParams(layoutParams);
    }

    // 기기 뒤로가기 버튼 처리
    @Override
    public void onBackPressed(){
        finish(); // 현재창 내리기
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left); // 창 내리는 애니메이션
    }
}
