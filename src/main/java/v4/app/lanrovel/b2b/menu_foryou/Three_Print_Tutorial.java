/*
 * Walks the user through three tutorial pages stacked in one screen, each with a picture and a
 * button. Each of the first two buttons disables itself, records the next page in currentPage and
 * plays one shared slide-in animation on the next page. When that animation ends, its listener
 * reads currentPage to choose which page to show and which page-indicator image to set. The third
 * button and the back key both close the screen with the same exit transition. Whenever window
 * focus changes, the background is resized to the full display height, which is also kept in the
 * static screenHeight.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import app.lanrovel.R;

public class Three_Print_Tutorial extends Activity {

    /**
     * Display height in pixels from the last focus change; it stays 0 until the first change
     * arrives.
     */
    public static int screenHeight;

    RelativeLayout background;

    RelativeLayout page1Layout;
    RelativeLayout page2Layout;
    RelativeLayout page3Layout;

    ImageView page1Image;
    ImageView page2Image;
    ImageView page3Image;

    Button page1Button;
    Button page2Button;
    Button page3Button;

    ImageView pageControl;

    /**
     * One animation instance serves both page changes, so its single listener has to tell them
     * apart through currentPage.
     */
    Animation slideInAnimation;

    // 현재 페이지
    String currentPage = "1";

    /*---------------------------------------------------------------------------------------------*/

    // 첫번째 페이지 버튼 클릭 시
    private void onPage1ButtonClick(View view) {
        // Disabling the button means a second tap can't start the slide-in again.
        page1Button.setEnabled(false);

        // Set before the animation starts, because onAnimationEnd reads it to pick the page-2
        // branch.
        currentPage = "2";

        page2Layout.startAnimation(slideInAnimation);

    }

    // 두번째 페이지 버튼 클릭 시
    private void onPage2ButtonClick(View view) {
        page2Button.setEnabled(false);

        // Any value other than "2" sends onAnimationEnd to the page-3 branch.
        currentPage = "3";

        page3Layout.startAnimation(slideInAnimation);

    }

    // 세번째 페이지 버튼 클릭 시
    private void onPage3ButtonClick(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /*---------------------------------------------------------------------------------------------*/

    private class PageAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // With currentPage "2", page 1 is removed from the layout and page 2 is shown.
            // Otherwise the step was to page 3, so page 2 goes and page 3 shows. Pages only move
            // forward, since each button is disabled after use.
            if (currentPage.equals("2")) {
                pageControl.setBackgroundResource(R.mipmap.start_welcome_2page_control);

                page1Layout.setVisibility(View.GONE);
                page2Layout.setVisibility(View.VISIBLE);
            } else {
                pageControl.setBackgroundResource(R.mipmap.start_welcome_3page_control);

                page2Layout.setVisibility(View.GONE);
                page3Layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /*---------------------------------------------------------------------------------------------*/

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.three_print_tutorial);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        slideInAnimation = AnimationUtils.loadAnimation(Three_Print_Tutorial.this, R.anim.slide_in_right);
        // The listener is attached once here, so every later startAnimation call reports its end
        // to PageAnimationListener.
        slideInAnimation.setAnimationListener(new PageAnimationListener());

        background = findViewById(R.id.three_print_tutiral_background);

        page1Layout = findViewById(R.id.start_welcome_1page);
        page2Layout = findViewById(R.id.start_welcome_2page);
        // Pages 2 and 3 start invisible but keep their space in the layout; each becomes visible
        // only when its slide-in ends.
        page2Layout.setVisibility(View.INVISIBLE);
        page3Layout = findViewById(R.id.start_welcome_3page);
        page3Layout.setVisibility(View.INVISIBLE);

        page1Image = (ImageView) findViewById(R.id.start_welcome_1page_img);
        // Glide loads each page picture from its drawable into the matching ImageView without
        // blocking the main thread.
        Glide.with(Three_Print_Tutorial.this).load(R.drawable.progressbar_tips_start_blurred).into(page1Image);
        page2Image = (ImageView) findViewById(R.id.start_welcome_2page_img);
        Glide.with(Three_Print_Tutorial.this).load(R.drawable.progressbar_tips_start_partially).into(page2Image);
        page3Image = (ImageView) findViewById(R.id.start_welcome_3page_img);
        Glide.with(Three_Print_Tutorial.this).load(R.drawable.progressbar_tips_start_smudged).into(page3Image);

        page1Button = findViewById(R.id.start_welcome_1page_btn);
        page1Button.setOnClickListener(view -> onPage1ButtonClick(view));

        page2Button = findViewById(R.id.start_welcome_2page_btn);
        page2Button.setOnClickListener(view -> onPage2ButtonClick(view));

        page3Button = findViewById(R.id.start_welcome_3page_btn);
        page3Button.setOnClickListener(view -> onPage3ButtonClick(view));

        pageControl = findViewById(R.id.start_welcome_page_control);
        // The indicator starts on the page-1 image; PageAnimationListener swaps it as the pages
        // advance.
        pageControl.setBackgroundResource(R.mipmap.start_welcome_1page_control);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs both when focus is gained and when it is lost, so the height is read again each
        // time; getSize fills the Point with the display width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenHeight = point.y;
        // Full width and a fixed height equal to the display height, e.g. 2340 pixels on a 1080 by
        // 2340 display.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);

        background.setLayoutParams(params);
    }

}
