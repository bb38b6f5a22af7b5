/*
 * Shows the installed app version and asks an update server for the latest one, revealing an
 * update button that opens the store listing when the server's version code is higher. onCreate
 * reads versionName and versionCode from the package manager, wires the buttons with the update
 * button hidden, then starts checkLatestVersion. Its AsyncTask posts os=A to versionUrl and keeps
 * the first reply line, which onPostExecute parses on the UI thread.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_App extends Activity {

    /**
     * Display height in pixels from the last focus change, shared as a static.
     */
    public static int screenHeight;

    /**
     * Built per instance from StartApp.updateServerUrl when the activity object is created.
     */
    String versionUrl = StartApp.updateServerUrl + "/APP_VERSION_INFO.php";

    RelativeLayout backgroundLayout;
    TextView latestVersionText, currentVersionText;
    Button updateButton, backButton;

    /**
     * Filled in onCreate from PackageInfo; versionCode is kept as a decimal string and parsed back
     * for the comparison.
     */
    String versionName;
    String versionCode;

    Context context;

    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_app);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        context = this;
        Log.e("TEST", "Setting_App 진입");

        backgroundLayout = findViewById(R.id.app_background);

        try {
            // Flags 0 ask for no extra package details; if the lookup fails, both version fields
            // stay null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // 앱 버전명
            versionName = packageInfo.versionName;
            // 앱 버전 코드
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        latestVersionText = findViewById(R.id.app_latest_text);

        currentVersionText = findViewById(R.id.app_current_text);
        currentVersionText.setText(getString(R.string.account_information_menu_app_current) + " : v" + versionName);

        updateButton = findViewById(R.id.app_update_btn);
        // Hidden until onPostExecute finds a newer version code on the server.
        updateButton.setVisibility(View.GONE);
        updateButton.setBackgroundColor(Color.rgb(32, 32, 32));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 구글플레이로 이동하기

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=v4.app.lanrovel.b2b"));
                context.startActivity(intent);
            }
        });

        backButton = findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });

        // 서버로부터 최신 앱 버전 정보 획득하고, 업데이트 버튼을 보여줄 것인지 결정하기
        checkLatestVersion();
    }

    private void checkLatestVersion() {
        class backgroundProcess extends AsyncTask<String, Void, String> {    //AsyncTask 를 이용하여 쓰레드 생성
            @Override
            protected String doInBackground(String... params) {    //doInBackground() : 현재 쓰레드에서 오래 걸리는 작업을 처리
                try {
                    //전송 시작
                    String data = URLEncoder.encode("os", "UTF-8") + "=" + URLEncoder.encode("A", "UTF-8");

                    URL url = new URL(versionUrl);  //URL 객체 생성
                    URLConnection conn = url.openConnection();  //URLConnection 객체
                    conn.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());  //OutputStreamWriter : OutputStream 에 출력할 값들을 보냄 - 서버로 전송(php로)
                    wr.write(data);  //값을 씀
                    wr.flush();     //값 전송
                    wr.close();

                    //서버 응답 받아오기
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    reader.close();
                    return sb.toString();
                } catch (Exception e) {
                    // Errors come back as text starting "Exception: ", which fails the SUCCESS
                    // check in onPostExecute, so nothing on screen changes.
                    return new String("Exception: " + e);
                }
            }

            //onPostExecute() : doInBackground() 메소드가 완료되면 동작-> 파라미터는 백그라운드에서 연산한 결과를 전달받음
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "앱 버전 검사(Setting_App.java - 102) : " + result);
                // Expects "SUCCESS/<name>/<code>". Example: "SUCCESS/1.2.0/15" with installed code
                // 14 shows "v1.2.0" and, since 15 > 14, the update button; with installed code 15
                // the button stays gone.
                String[] latestVersion = result.split("/");

                try {
                    if (latestVersion[0].equals("SUCCESS")) {
                        // 최신 버전 정보 보여주기
                        latestVersionText.setText(getString(R.string.account_information_menu_app_latest) + " : v" + latestVersion[1]);
                        // 최신 버전에 따라 업데이트 버튼을 보여주기
                        int currentVersion = Integer.parseInt(versionCode);
                        int latestVersionCode = Integer.parseInt(latestVersion[2]);
                        if (latestVersionCode <= currentVersion) {
                            // 최신 버전 사용자
                            Log.e("TEST", "최신버전 사용중");
                            updateButton.setVisibility(View.GONE);
                        } else {
                            // 최신버전 사용자 아님
                            Log.e("TEST", "업데이트 해야 함");
                            updateButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Reached when a SUCCESS reply has fewer than three parts, a code that is not
                    // a number, or the installed versionCode is null.
                    Toast.makeText(Setting_App.this, R.string.toast_network_check, Toast.LENGTH_LONG).show();
                }
            }

            //onPreExecute() : doInBackground() 메소드가 동작하기 전에 동작 -> 보통 UI를 초기화하는 작업을 함.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
        new backgroundProcess().execute();
    }

    /**
     * Sets the background height to the display height in pixels on each focus change and stores
     * it in screenHeight.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int height = point.y;
        screenHeight = height;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        this.backgroundLayout.setLayoutParams(layoutParams);
    }

}
