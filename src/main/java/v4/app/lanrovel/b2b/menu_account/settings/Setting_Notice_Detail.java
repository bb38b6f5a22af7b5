/*
 * Shows one notice passed in through Intent extras: its title, a dotted date, and its two message
 * fields split into paragraphs. onCreate reads the extras and splits each message on
 * "system-linespacing". It then hands the pieces to showMessages, which adds one NoticeDetailItem
 * per piece of the first message and fills that row with the matching piece of each message. The
 * back key and back button close with a slide, and the background is resized to the display height
 * on focus changes.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lanrovel.R;

public class Setting_Notice_Detail extends Activity
{
    // ===============================================
    public static int displayHeight;	// 메인 화면의 세로 사이즈
    // ===============================================
    RelativeLayout detailBackground;
    // ===============================================
    TextView titleTV, dateTV;
    /**
     * Paired by index with messagesString2: piece i of each fills the same row.
     */
    String[] messagesString1;
    String[] messagesString2;
    // ===============================================
    Button backButton;
    // ===============================================
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

    } // End onBackPressed
    // ===============================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notice_detail);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "공지사항 상세 호출!");

        // ===============================================
        detailBackground = findViewById(R.id.notice_detail_background);

        // ===============================================
        backButton = findViewById(R.id.notice_detail_back);
        backButton.setOnClickListener(view -> onBackClick(view));

        Intent intent = getIntent();

        // ===============================================
        titleTV = findViewById(R.id.setting_notice_detail_title);
        // All four extras are read here, and a missing date or message makes the StringBuffer or
        // split below throw.
        titleTV.setText(intent.getExtras().getString("notice_title"));

        // ===============================================
        dateTV = findViewById(R.id.setting_notice_detail_date);
        // Same dotting as the list rows: "12345678" becomes "1234.56.78." with a trailing dot.
        StringBuffer strBuf = new StringBuffer(intent.getExtras().getString("notice_date"));
        strBuf.insert(4, ".");
        strBuf.insert(7, ".");
        strBuf.insert(10, ".");
        dateTV.setText(strBuf);

        // ===============================================
        messagesString1 = intent.getExtras().getString("notice_message1").split("system-linespacing");
        // Both messages use the same separator, so "A" + "system-linespacing" + "B" gives ["A",
        // "B"]. Text without the marker stays as one piece, and split drops trailing empty pieces.
        messagesString2 = intent.getExtras().getString("notice_message2").split("system-linespacing");
        showMessages();
    } // End Setting_Notice_Detail ## onCreate
    // ===============================================
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // 네비게이션 바를 고려한 디스플레이용 높이
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayHeight = size.y;

        // 메인 화면 사이즈 재설정
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
        // Runs on every focus change and pins the background height to the measured display
        // height.
        detailBackground.setLayoutParams(layoutParams);

    } // End onWindowFocusChanged
    // ===============================================
    private void onBackClick(View v)
    {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

    } // End onBackClick()
    // ===============================================
    private void showMessages()
    {
        LinearLayout ll = findViewById(R.id.notice_detail_list);
        ll.removeAllViews();

        // The row count follows the first message. The second message must split into at least as
        // many pieces, or messagesString2[i] throws, and any extra pieces of it are not shown.
        for(int i=0; i<messagesString1.length; i++)
        {
            ll.addView(new NoticeDetailItem(getApplicationContext()));
            TextView messageSt1 = findViewById(R.id.notice_detail_message1);
            // Same id renaming as the notice list: the new row's views get i+1, so the next lookup
            // finds only the following row's views.
            messageSt1.setId(i+1);
            messageSt1.setText(messagesString1[i]);

            // ===============================================
            TextView messageSt2 = findViewById(R.id.notice_detail_message2);
            messageSt2.setId(i+1);
            messageSt2.setText(messagesString2[i]);
        }
    } // End showMessages()
    // ===============================================
}
