package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ui.text.gradient.ButtonGradientStyler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;

/**
 * Asks for the account password again before parental control is toggled. A matching check leads
 * to a PUT to parental-control. On success, MainMenu.isSafeMode and
 * Setting_Main.safeModeSwitch are flipped and the flag value is saved.
 */
public class Setting_User_Check extends Activity {

    // ui 변수
    Button backButton;
    EditText passwordInput;
    RelativeLayout submitLayout;
    public static int screenHeight;
    RelativeLayout background;
    RelativeLayout progressLayout;
    TextView titleText;

    // 일반 변수
    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_check);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left); // 시작 애니메이션 설정

        // 기본변수 세팅
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        Log.e("TEST", "Setting_User_Check 진입");

        // 프로그래스바 표시/제거
        this.progressLayout = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);

        /////////////////////////////////
        // ui 처리
        /////////////////////////////////
        // 배경 사이즈 설정
        this.background = findViewById(R.id.user_check_background);

        // 상단 버튼 : back 버튼 터치
        this.backButton = findViewById(R.id.user_check_back_btn);
        this.backButton.setOnClickListener(view -> {
            this.closeScreen(view);
        });

        // 비밀번호 입력창
        this.passwordInput = findViewById(R.id.user_check_insert_password);
        // 비밀번호 확인 버튼
        this.submitLayout = findViewById(R.id.user_check_Btn);
        this.submitLayout.setOnClickListener(view -> {
            onSubmitClicked(view);
        });

        // 확인 버튼 그라디언트 처리
        this.titleText = findViewById(R.id.user_check_signin_txt);
        ButtonGradientStyler.applyGradient(titleText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }

    // 스크린이 완전히 그려진 이후 스크린 사이즈 가져와서 동적으로 배경 조절
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        this.background.setLayoutParams(layoutParams);
    }

    // 창 -> 닫기 버튼 눌렀을 때
    private void closeScreen(View view){
        this.finish(); // 현재창 내리기
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left); // 창 내리는 애니메이션
    }

    // 창 -> 확인 버튼 -> 처리
    private void onSubmitClicked(View view) {

        // 빈 칸 -> 처리
        if (passwordInput.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // 인터넷 연결 확인
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A network that is still connecting also counts as online. A connection that later fails
        // is handled in the task's catch through onCheckException.
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (!isConnected){
            Toast.makeText(getApplicationContext(), this.getString(R.string.toast_network_check), Toast.LENGTH_LONG ).show();
            return;
        }

        // 키보드 내리기
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0); // 키보드 내려주기

        // 프로그래스바 켜기 & 서버요청
        this.progressLayout.setVisibility(View.VISIBLE);
        requestPasswordCheck();
    }
    // 창 -> 확인 버튼 -> 처리 -> 비밀번호 확인하기
    private void requestPasswordCheck(){
        UserCheckPasswordTask pwdCheckTask = new UserCheckPasswordTask();
        pwdCheckTask.execute();
    }
    // 창 -> 확인 버튼 -> 처리 -> 비밀번호 확인하기 -> asynctask
    private class UserCheckPasswordTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringBuilder sb = new StringBuilder();
            HttpURLConnection connection = null;

            try{

                // 요청할 주소 세팅
                String urlStr = StartApp.apiUrl + "/auth/check/password";
                URL url = new URL(urlStr); // url 객체 생성
                connection = (HttpURLConnection)url.openConnection(); // http 커넥션
                connection.setDefaultUseCaches(false); // 캐시 false
                connection.setDoInput(true); // input 요청
                connection.setDoOutput(true); // output 요청
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 요청 -> Parameter 세팅
                JSONObject requestBody = new JSONObject();
                requestBody.put("password", passwordInput.getText().toString());


                // 넘길 값 세팅하기
                OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStream);
                writer.write(requestBody.toString());
                writer.flush();
                writer.close();

                // 서버에서 성공실패 여부 받기
                CookieManager.getInstance().flush();
                // getInputStream throws on 4xx/5xx responses, so they end in onCheckException with
                // the network toast.
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                while (true)
                {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                Log.e("TEST", "Settings_User_Check -> pwd_check : " + sb.toString());

                // 서버에서 값 결과 가져와서 result 가져오기
                JSONObject responseJSON = new JSONObject(sb.toString());
                String result = responseJSON.getString("result");
                String responseObject = responseJSON.getString("responseObject");

                // ui작업 -> 성공하면 -> 자녀보호 설정 변경 요청
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (result.equals("true")) {
                            // Only a matching password starts the second request. The progress
                            // layer stays visible until that request ends.
                            if (responseObject.equals("true")){
                                // 비밀번호 일치
                                Log.e("TEST", "Settings_User_Check -> pwd_check -> 아이디 인증완료");
                                requestParentalControlUpdate();
                            }else{
                                // 프로그래스바 지우기
                                progressLayout.setVisibility(View.GONE);
                                Toast.makeText(Setting_User_Check.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            onCheckFailed();
                        }

                    }
                });
            }
            catch (Exception e){
                // 네트워크 문제 대처
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCheckException();
                    }
                });
            } finally {
                if (connection != null) connection.disconnect();
            }

            return null;
        }
    }
    // 자녀보호 설정 변경 요청
    private void requestParentalControlUpdate() {
        ParentalControlTask parentalControlTask = new ParentalControlTask();
        parentalControlTask.execute();
    }

    // asynctask - ParentalControlTask
    private class ParentalControlTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringBuilder sb = new StringBuilder();
            HttpURLConnection connection = null;

            try{
                // URL 적용
                String urlStr = StartApp.apiUrl + "/app/users/update/parental-control";
                URL url = new URL(urlStr); // url 객체 생성
                connection = (HttpURLConnection)url.openConnection(); // http 커넥션
                connection.setDefaultUseCaches(false); // 캐시 false
                connection.setDoInput(true); // input 요청
                connection.setDoOutput(true); // output 요청
                // This PUT sends no body. Only the Bearer token goes with the request.
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 서버에서 성공실패 여부 받기
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                Log.e("TEST", "Settings_User_Check -> active_safemode : " + sb.toString());

                // 결과 페이로드 파싱
                JSONObject responseJSON = new JSONObject(sb.toString());
                String result = responseJSON.getString("result");

                // UI 작업
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onParentalControlUpdated(result);
                    }
                });
            }

            catch (Exception e) {
                // 네트워크 문제 대처
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRequestError();
                    }
                });
            } finally {
                if (connection != null) connection.disconnect();
            }

            // UI 작업 -> 프로그래스바 숨김
            runOnUiThread(new Runnable() {
                // This is queued after the success or error runnable, so the layer is hidden once
                // either has run.
                @Override
                public void run() {
                    hideProgress();
                }
            });

            return null;
        }
    }

    // ParentalControlTask 결과 처리: 요청 성공 시
    private void onParentalControlUpdated(String result) {
        if (result.equals("true")) {
            // The save key is built from the flag before it is flipped. For example, flag "true"
            // saves under "Account_Parental_Controls_true", and the flag then becomes "false".
            Log.e("TEST", "Settings_User_Check -> active_safemode -> 변경 완료");

            // 모드 변경 후 저장
            MainMenu.analytics.logEvent("Account_Parental_Controls_" + MainMenu.isSafeMode, MainMenu.analyticsParams);

            try {
                // The flag and the static Setting_Main.safeModeSwitch are flipped together so the
                // settings screen shows the new state.
                if (MainMenu.isSafeMode.equals("true")) {
                    MainMenu.isSafeMode = "false";
                    if (Setting_Main.safeModeSwitch != null) Setting_Main.safeModeSwitch.setChecked(false);
                } else {
                    MainMenu.isSafeMode = "true";
                    if (Setting_Main.safeModeSwitch != null) Setting_Main.safeModeSwitch.setChecked(true);
                }
            } catch (Exception e) {
                // 예외 발생 시, 설정 메인화면 접근 불가 대처
                if (MainMenu.isSafeMode.equals("true")) {
                    MainMenu.isSafeMode = "false";
                } else {
                    MainMenu.isSafeMode = "true";
                }
            }

            // 창 언로드
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        } else {
            // 요청 실패 시
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUpdateFailed();
                }
            });
        }
    }

    // ParentalControlTask 결과 처리: 에러 발생 시
    private void onRequestError() {
        // When the update request throws, the password toast is shown rather than the network
        // toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPasswordToastOnError();
            }
        });
    }

    // ParentalControlTask 결과 처리: 완료 이후 콜백
    private void hideProgress() {
        // This touches a view, so it is only called through runOnUiThread.
        progressLayout.setVisibility(View.GONE);
    }

    // onParentalControlUpdated 내의 콜백 로직 분리: 결과가 false 일 경우
    private void onUpdateFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPasswordToast();
            }
        });
    }

    // ParentalControlTask 실패 시 토스트 메시지
    private void showPasswordToast() {
        Toast.makeText(Setting_User_Check.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show();
    }

    // 메시지 표시 로직 분리: 예외 발생
    private void showPasswordToastOnError() {
        Toast.makeText(Setting_User_Check.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show();
    }

    // 메시지 표시 로직 분리: 에러 발생
    private void showNetworkToast() {
        Toast.makeText(Setting_User_Check.this, getString(R.string.toast_network_check), Toast.LENGTH_SHORT).show();
    }

    // 메시지 표시 로직 분리: 예외 발생
    private void showNetworkToastOnException() {
        Toast.makeText(Setting_User_Check.this, getString(R.string.toast_network_check), Toast.LENGTH_SHORT).show();
    }

    // UI 작업: 작업 실패
    private void onCheckFailed() {
        // 네트워크 문제 대처
        // ui작업 -> 프로그래스바 지우기
        progressLayout.setVisibility(View.GONE);

        // onCheckFailed already runs on the UI thread, so this runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNetworkToast();
            }
        });
    }

    // 체크 과정에서 예외 발생 시
    private void onCheckException() {
        // 네트워크 문제 대처
        // ui작업 -> 프로그래스바 지우기
        progressLayout.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNetworkToastOnException();
            }
        });
    }

    // 기기 뒤로가기 버튼 처리
    @Override
    public void onBackPressed(){
        finish(); // 현재창 내리기
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left); // 창 내리는 애니메이션
    }
}
