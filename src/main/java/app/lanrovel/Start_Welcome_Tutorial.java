/*
 * Three-page welcome tutorial in which pages 2 and 3 start hidden and each page's button slides
 * the next page in from the right. The button handler first records the target page in
 * currentPage. The shared animation listener reads it when the slide ends, swaps the page-control
 * image and hides the previous page. The third button saves a seen flag in shared preferences and
 * opens MainMenu.
 */
package app.lanrovel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Start_Welcome_Tutorial extends Activity {

    RelativeLayout backgroundLayout;            // 배경 레이아웃
    RelativeLayout page1Layout;            		// 1페이지 레이아웃
    RelativeLayout page2Layout;            		// 2페이지 레이아웃
    RelativeLayout page3Layout;        			// 3페이지 레이아웃
    Button page1Button;                        // 1페이지 버튼
    Button page2Button;                        // 2페이지 버튼
    Button page3Button;                        // 3페이지 버튼
    ImageView pageControlImage;                 // 페이지 컨트롤 이미지
    Animation slideInAnimation;                 // 오른쪽에서 들어오는 슬라이드 애니메이션
    Animation slideOutAnimation;                // 왼쪽으로 나가는 슬라이드 애니메이션

    /**
     * Holds "1", "2" or "3". A button must set it before starting the slide, because
     * onAnimationEnd branches on it.
     */
    String currentPage = "1";	                // 현재 페이지 번호

    public static int screenHeight;				// 디바이스 세로높이값
    String welcomeSeenValue;          			// 조회한 적이 있는지 설정값
    private static SharedPreferences SP_start_welcome;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_welcome_tutorial);
        // Sets the transition used as this activity opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);	// 페이지 넘어가는 슬라이드 애니메이션 

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        //각 페이지별 애니메이션 인터페이스 연결
        PageAnimationListener pageAnimationListener = new PageAnimationListener();
        // One listener serves both animations, so the page switch depends only on currentPage, not
        // on which animation ended.
        slideInAnimation.setAnimationListener(pageAnimationListener);
        slideOutAnimation.setAnimationListener(pageAnimationListener);


        backgroundLayout = (RelativeLayout)findViewById(R.id.start_welcome_background);
        page1Layout = (RelativeLayout)findViewById(R.id.start_welcome_1page);
        page2Layout = (RelativeLayout)findViewById(R.id.start_welcome_2page);
        page2Layout.setVisibility(View.INVISIBLE);      // 나머지 페이지는 잠시 가리고 애니메이션 효과를 주어 표시
        page3Layout = (RelativeLayout)findViewById(R.id.start_welcome_3page);
        page3Layout.setVisibility(View.INVISIBLE);      // 나머지 페이지는 잠시 가리고 애니메이션 효과를 주어 표시

        // 1페이지 버튼
        page1Button = (Button)findViewById(R.id.start_welcome_1page_btn);
        page1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second tap from restarting the slide while it
                // runs.
                page1Button.setEnabled(false);      // 1페이지 버튼 비활성화
                currentPage = "2";
                // Page 2 is still INVISIBLE at this point, and onAnimationEnd makes it visible and
                // removes page 1.
                page2Layout.startAnimation(slideInAnimation);       // 2페이지 오른쪽에서 들어옴
            }
        });

        // 2페이지 버튼
        page2Button = (Button)findViewById(R.id.start_welcome_2page_btn);
        page2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page2Button.setEnabled(false);      // 2페이지 버튼 비활성화
                currentPage = "3";
                // The same slideInAnimation object is reused for page 3, and the shared listener
                // handles its end again.
                page3Layout.startAnimation(slideInAnimation);       // 3페이지 오른쪽에서 들어옴
            }
        });

        // 3페이지 버튼
        page3Button = (Button)findViewById(R.id.start_welcome_3page_btn);
        page3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 웰컴 튜토리얼 조회 여부 저장 후 메인메뉴로 이동
                welcomeSeenValue = "1";
                // The flag is saved before MainMenu starts, so it is stored even if this activity
                // is then destroyed.
                saveWelcomeSeen();
                Intent mainMenu = new Intent(Start_Welcome_Tutorial.this, MainMenu.class);
                startActivity(mainMenu);
                // Finishing keeps the tutorial out of the back stack, so going back from MainMenu
                // does not reopen it.
                Start_Welcome_Tutorial.this.finish();
            }
        });



        pageControlImage = (ImageView)findViewById(R.id.start_welcome_page_control); // 1페이지 웰컴튜토리얼의 컨트롤 이미지 설정
        pageControlImage.setBackgroundResource(R.mipmap.start_welcome_1page_control);

    }


    // 애니메이션이 끝나면 현재 페이지 번호에 맞춰 페이지 전환
    private class PageAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {

            // Any value other than "2" is handled as page 3; in this class, only the page 1 and
            // page 2 buttons start a slide.
            if(currentPage.equals("2"))
            {
                pageControlImage.setBackgroundResource(R.mipmap.start_welcome_2page_control);   // 2페이지 컨트롤(라인)이미지
                page1Layout.setVisibility(RelativeLayout.GONE);	// 1페이지 레이아웃 숨김
                page2Layout.setVisibility(RelativeLayout.VISIBLE);
            }
            else
            {
                pageControlImage.setBackgroundResource(R.mipmap.start_welcome_3page_control);   // 3페이지 컨트롤(라인)이미지
                page2Layout.setVisibility(RelativeLayout.GONE);	// 2페이지 레이아웃 숨김
                page3Layout.setVisibility(RelativeLayout.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
        @Override
        public void onAnimationStart(Animation animation) { }
    }


    /**
     * Stores welcomeSeenValue under start_welcome_XML00 in the start_welcome00 file; apply writes
     * to disk asynchronously, and reads in this process see the value at once.
     */
    private void saveWelcomeSeen( ) {
        SP_start_welcome = getSharedPreferences("start_welcome00", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = SP_start_welcome.edit();
        editor.putString("start_welcome_XML00", welcomeSeenValue);
        editor.apply();
    }




    /**
     * Same sizing as the splash screen: on each focus change, the background gets the display
     * height and this class's static screenHeight is updated.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(params);
    }
}
