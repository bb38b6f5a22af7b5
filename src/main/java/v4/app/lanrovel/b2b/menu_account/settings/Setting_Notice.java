/*
 * Fetches the notice list from the update server each time the screen resumes and draws one row
 * per notice. getNoticeList picks a country code and posts it from a background task. On a SUCCESS
 * reply, it fills four static arrays that are indexed together, and showNoticeList then rebuilds
 * the list from them. Tapping a row passes that notice's date, title and both messages to
 * Setting_Notice_Detail. The back key and back button both finish with a slide, and the background
 * is resized to the display height on focus changes.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Notice extends Activity
{
    // ===============================================
    public static int displayHeight;	// 메인 화면의 세로 사이즈
    // ===============================================
    public static String[] noticeDates, noticeTitles, noticeMessages1, noticeMessages2;
    // ===============================================
    // AOS
    String serverUrl  = StartApp.updateServerUrl + "/APP_ACCOUNT_NOTICE_AOS.php";
    // ===============================================
    RelativeLayout noticeBackground;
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

        setContentView(R.layout.setting_notice);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // ===============================================
        noticeBackground = findViewById(R.id.notice_background);

        // ===============================================
        backButton = findViewById(R.id.notice_back);
        // Same finish-and-slide as onBackPressed, so both exits look alike.
        backButton.setOnClickListener(view -> onBackClick(view));
        // ===============================================
    } // End Setting_Notice ## onCreate
    // ===============================================
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.e("TEST","Setting_Notice -> 공지사항 리스트 호출!");
        // Fetching in onResume rather than onCreate reloads the list on every return to this
        // screen, for example after closing a notice's detail screen.
        getNoticeList();

    } // End onResume()
    // ===============================================
    private void onBackClick(View v)
    {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

    } // End onBackClick()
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
        noticeBackground.setLayoutParams(layoutParams);

    } // End onWindowFocusChanged
    // ===============================================
    private void getNoticeList()
    {
        // Only KR, US and CN are sent unchanged; any other country becomes US, so a JP locale
        // sends local=US.
        String country = Locale.getDefault().getCountry();
        if(!country.equals("KR"))
        {
            if(!country.equals("US"))
            {
                if(!country.equals("CN"))
                {
                    country = "US";
                }
            }
        }

        String local = country;

        // A local class, so it can read the activity's serverUrl; the country code arrives as
        // strings[0] from execute(local).
        class NoticeList extends AsyncTask<String, Void, String>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings)
            {
                try
                {
                    String local = strings[0];
                    String data = URLEncoder.encode("local", "UTF-8")+"="+URLEncoder.encode(local, "UTF-8");

                    URL url = new URL(serverUrl);
                    URLConnection conn = url.openConnection();
                    // setDoOutput(true) lets the connection carry a body, and on an HTTP URL
                    // writing that body sends the request as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    // Flushing pushes the form data out before getInputStream waits for the reply.
                    wr.flush();

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    // 응답은 첫 줄만 읽는다
                    String decodedString = in.readLine();
                    // A null first line (empty body) leaves the builder empty, so an empty string
                    // is returned.
                    if (decodedString != null)
                    {
                        sb.append(decodedString);
                    }

                    return sb.toString();
                }
                catch (Exception e)
                {
                    Log.e("TEST", "Setting_Notice -> Error : " + e);
                    // Any network or I/O failure returns an empty string; onPostExecute then finds
                    // no SUCCESS marker and leaves the shown list and arrays untouched.
                    return "";

                } // # try_catch

            } // # doInBg

            @Override
            protected void onPostExecute(String reply)
            {
                super.onPostExecute(reply);
                Log.e("TEST", "Setting_Notice -> 공지사항 리스트 서버 수신: " + reply);

                // The reply is read as SUCCESS+<JSON array>, and + is escaped because split takes
                // a regex. For example, "SUCCESS+[{...}]" gives separated[0]="SUCCESS" and
                // separated[1]="[{...}]". A SUCCESS reply without + throws on separated[1], and
                // the catch below logs it.
                String [] separated = reply.split("\\+");
                if(separated[0].equals("SUCCESS"))
                {
                    try
                    {
                        JSONArray ja = new JSONArray(separated[1]);
                        // All four arrays are reallocated to the JSON array's length before any is
                        // filled. getString throws when a key is missing, which jumps to the catch
                        // before showNoticeList runs.
                        noticeDates = new String[ja.length()];
                        noticeTitles = new String[ja.length()];
                        noticeMessages1 = new String[ja.length()];
                        noticeMessages2 = new String[ja.length()];

                        // Each notice keeps its own fields: a message may hold several
                        // paragraphs joined with "system-linespacing", which
                        // Setting_Notice_Detail splits.
                        for(int i=0; i<ja.length(); i++)
                        {
                            JSONObject jo = ja.getJSONObject(i);

                            noticeDates[i] = jo.getString("notice_date");
                            noticeTitles[i] = jo.getString("notice_title");
                            noticeMessages1[i] = jo.getString("notice_message1");
                            noticeMessages2[i] = jo.getString("notice_message2");
                        }

                        // showNoticeList changes views, so it is posted to the UI thread.
                        runOnUiThread(() -> showNoticeList());
                    }
                    catch (Exception e)
                    {
                        Log.e("TEST", "Setting_Notice -> 공지사항 검색 에러 : " + e);
                    }
                }

            } // # onPostExecute

        } // # class NoticeList

        NoticeList updateNoticeList = new NoticeList();
        updateNoticeList.execute(local);

    } // End getNoticeList()
    // ===============================================
    private void showNoticeList()
    {
        Log.e("TEST", "Setting_Notice -> 공지사항 개수 : " + noticeDates.length);
        LinearLayout ll = findViewById(R.id.notice_list);
        // Clearing first keeps rows from piling up, since every resume fetches and redraws the
        // whole list.
        ll.removeAllViews();

        for(int i=0; i<noticeDates.length; i++)
        {
            // Every NoticeListItem carries views with the same layout ids, and findViewById
            // returns the first match in the tree. Earlier rows were already renamed to numbers,
            // so the lookup below reaches only the row just added; renaming it to i+1 then hides
            // it from the next pass.
            ll.addView(new NoticeListItem(getApplicationContext()));
            RelativeLayout noticeListBox = findViewById(R.id.notice_list_box);
            noticeListBox.setId(i+1);
            // The lambda needs an effectively final copy of the loop index, and `this` inside it
            // is the activity.
            final int finalI = i;
            noticeListBox.setOnClickListener(v -> {
                Intent intent = new Intent(this, Setting_Notice_Detail.class);
                intent.putExtra("notice_date", noticeDates[finalI]);
                intent.putExtra("notice_title", noticeTitles[finalI]);
                intent.putExtra("notice_message1", noticeMessages1[finalI]);
                intent.putExtra("notice_message2", noticeMessages2[finalI]);
                startActivity(intent);
            });

            // ===============================================
            TextView noticeListTitle = findViewById(R.id.notice_list_title);
            noticeListTitle.setId(i+1);
            noticeListTitle.setText(noticeTitles[i]);

            // ===============================================
            TextView noticeListDate = findViewById(R.id.notice_list_date);
            noticeListDate.setId(i+1);
            // The date needs at least eight characters, or insert throws. Each insert index counts
            // the dots added before it, so "12345678" becomes "1234.5678", then "1234.56.78", then
            // "1234.56.78." with a trailing dot.
            StringBuffer strBuf = new StringBuffer(noticeDates[i]);
            strBuf.insert(4, ".");
            strBuf.insert(7, ".");
            strBuf.insert(10, ".");
            noticeListDate.setText(strBuf);
        }
    } // End showNoticeList()
    // ===============================================
}
