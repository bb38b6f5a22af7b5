/*
 * Runs a two-step password change screen. The current password is posted to the check endpoint on
 * a background task. Only when both the response's result and responseObject are "true" is the
 * first group hidden and the second group shown. The second group checks that the new password and
 * its confirmation match and are 8 to 20 characters long, then sends the new password with PUT on
 * another background task; a "true" result closes the screen. A full-screen progress layout covers
 * the screen during each request, and both requests send MainMenu.accessToken as a bearer token.
 */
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
import android.view.MotionEvent;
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

public class Setting_Pwd_Change extends Activity {

    // ui 변수
    Button backButton;
    EditText beforePasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    RelativeLayout confirmButtonLayout;
    RelativeLayout submitLayout;
    /**
     * Only one of beforeGroup and afterGroup is visible at a time: afterGroup starts GONE and is
     * swapped in by CheckPasswordTask after a successful check.
     */
    RelativeLayout beforeGroup;
    RelativeLayout afterGroup;
    /**
     * Static, so it holds the height set by whichever instance of this screen last got a window
     * focus change.
     */
    public static int screenHeight;
    RelativeLayout background;
    RelativeLayout progressLayout;
    TextView confirmText;
    TextView titleText;

    // 일반 변수
    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pwd_change);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left); // 시작 애니메이션 설정

        // 기본변수 세팅
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        Log.e("TEST", "Setting_Pwd_Change 진입");

        // 프로그래스바 표시/제거
        this.progressLayout = findViewById(R.id.progressbar_layout);
        // Hidden at start; each request shows it right before its task runs and hides it once the
        // response has been handled.
        progressLayout.setVisibility(View.GONE);
        // Returning true consumes every touch, so while the overlay is visible, taps never reach
        // the inputs or buttons beneath it.
        this.progressLayout.setOnTouchListener((view, motionEvent) -> true);

        /////////////////////////////////
        // ui 처리
        /////////////////////////////////
        // 배경 사이즈 설정
        this.background = findViewById(R.id.setting_pwd_change_background);

        // 상단 버튼 : back 버튼 터치
        this.backButton = findViewById(R.id.setting_pwd_change_back_btn);
        this.backButton.setOnClickListener(view -> {
            this.closeScreen(view);
        });

        // 처음 박스 -> 터치하면 키보드 내리기
        this.beforeGroup = findViewById(R.id.setting_pwd_change_mid_before_group);
        // The handler always returns true, so touches on empty parts of the first group are
        // consumed after the keyboard is dismissed.
        this.beforeGroup.setOnTouchListener((view, motionEvent) -> hideKeyboardOnTouchBefore(view, motionEvent));
        this.beforePasswordInput = findViewById(R.id.setting_pwd_change_insert_password_before);
        this.confirmButtonLayout = findViewById(R.id.setting_pwd_confirm_Btn);
        this.confirmButtonLayout.setOnClickListener(view -> {
            onPasswordCheckClicked(view);
        });

        // 확인 버튼 그라디언트 처리
        this.confirmText = findViewById(R.id.setting_pwd_change_confirm_txt);
        ButtonGradientStyler.applyGradient(confirmText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));

        // 새로운 비밀번호 입력하는 박스 (처음에는 숨김)
        this.afterGroup = findViewById(R.id.setting_pwd_change_mid_after_group);
        // Stays hidden until the server confirms the current password.
        afterGroup.setVisibility(View.GONE);
        this.afterGroup.setOnTouchListener((view, motionEvent) -> hideKeyboardOnTouchAfter(view, motionEvent));
        this.newPasswordInput = findViewById(R.id.setting_pwd_change_insert_password_after_1);
        this.confirmPasswordInput = findViewById(R.id.setting_pwd_change_insert_password_after_2);
        this.submitLayout = findViewById(R.id.setting_pwd_change_Btn);
        this.submitLayout.setOnClickListener(view -> {
            onSubmitNewPasswordClicked(view);
        });

        // 비밀번호 변경 버튼 그라디언트 처리
        this.titleText = findViewById(R.id.setting_pwd_change_txt);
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
        // Runs on both gaining and losing focus, because hasFocus is not checked. Each time the
        // background gets full width and the display height in pixels; for example, a
        // 2340-pixel-tall display gives a 2340-pixel background.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        this.background.setLayoutParams(layoutParams);
    }

    // 창 -> 닫기 버튼 눌렀을 때
    private void closeScreen(View view){
        this.finish(); // 현재창 내리기
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left); // 창 내리는 애니메이션
    }

    // 첫 화면 -> 키보드 내리기
    private boolean hideKeyboardOnTouchBefore(View view, MotionEvent motionEvent){
        try{
            // getCurrentFocus() returns null when no view has focus. The resulting exception is
            // swallowed, so such a touch just does nothing.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){};
        return true;
    }

    // 첫 화면 -> 확인 버튼 -> 처리
    private void onPasswordCheckClicked(View view) {

        // 빈 칸 -> 처리
        if (beforePasswordInput.getText().toString().equals("")) {
            // Only an exactly empty string is rejected here; whitespace-only input goes on to the
            // server.
            Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // 인터넷 연결 확인
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A missing active network gives null and counts as offline; a network that is still
        // connecting counts as connected.
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (!isConnected){
            Toast.makeText(getApplicationContext(), this.getString(R.string.toast_network_check), Toast.LENGTH_LONG ).show();
            return;
        }

        // 키보드 내리기
        inputMethodManager.hideSoftInputFromWindow(beforePasswordInput.getWindowToken(), 0); // 키보드 내려주기

        // 프로그래스바 켜기 & 서버요청
        this.progressLayout.setVisibility(View.VISIBLE);
        // The overlay is shown before the task starts, and CheckPasswordTask posts a runnable that
        // hides it after the result has been handled.
        requestPasswordCheck();
    }
    // 첫 화면 -> 확인 버튼 -> 처리 -> 비밀번호 확인하기
    private void requestPasswordCheck(){
        // A new task is created on each click because an AsyncTask instance can be executed only
        // once.
        CheckPasswordTask pwdCheckTask = new CheckPasswordTask();
        pwdCheckTask.execute();
    }
    // 첫 화면 -> 확인 버튼 -> 처리 -> 비밀번호 확인하기 -> asynctask
    private class CheckPasswordTask extends AsyncTask<Void, Void, Void> {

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
                // The token is read from MainMenu's static field at request time, so it must
                // already be set when this screen sends.
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 요청 -> Parameter 세팅
                JSONObject requestBody = new JSONObject();
                // The body is a single JSON field; for example, input abc123 is sent as
                // {"password":"abc123"}.
                requestBody.put("password", beforePasswordInput.getText().toString());


                // 넘길 값 세팅하기
                OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStream);
                writer.write(requestBody.toString());
                writer.flush();
                // Closing the writer also closes the connection's output stream, which ends the
                // request body before the response is read.
                writer.close();

                // 서버에서 성공실패 여부 받기
                CookieManager.getInstance().flush();
                // HttpURLConnection throws here for HTTP error statuses (400 and above), so those
                // responses end in the catch block and its network toast.
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                while (true)
                {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are rejoined with newlines; the JSON parser ignores this whitespace.
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                Log.e("TEST", "Settings_Pwd_Change -> pwd_check : " + sb.toString());

                // 서버에서 값 결과 가져와서 result 가져오기
                JSONObject responseJSON = new JSONObject(sb.toString());
                String result = responseJSON.getString("result");
                // getString throws when a key is missing, which also lands in the catch block; on
                // Android, it turns a JSON boolean true into the string "true".
                String responseObject = responseJSON.getString("responseObject");

                // ui작업 -> 성공하면 -> 비밀번호 변경 창 보여주기
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Three outcomes: result and responseObject both "true" swap to the
                        // new-password group. Result "true" with any other responseObject shows
                        // toast_pwd_check and leaves the first group visible. Any other result
                        // shows the network toast.
                        if (result.equals("true")) {
                            if (responseObject.equals("true")){
                                // 기본단계 안보이게하고 변경단계 보여주기
                                beforeGroup.setVisibility(View.GONE);
                                afterGroup.setVisibility(View.VISIBLE);
                            }
                            else {
                                Log.e("TEST", "Settings_Pwd_Change -> pwd_check -> 아이디 인증완료");
                                Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
            catch (Exception e){
                // 네트워크 문제 대처
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    }
                });
            }
            finally {
                if (connection != null) {
                    // Runs after both success and failure, so the connection is released on every
                    // path.
                    connection.disconnect();
                }
            }

            // ui작업 -> 프로그래스바 지우기
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            });

            return null;
        }
    }

    // 두번째 화면 -> 키보드 내리기
    private boolean hideKeyboardOnTouchAfter(View view, MotionEvent motionEvent){
        try{
            // Same as the first group's handler: dismisses the keyboard if a view has focus, and
            // consumes the touch.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){};
        return true;
    }

    // 두번째 화면 -> 변경 버튼 누를 때
    private void onSubmitNewPasswordClicked(View view){

        // 비밀번호칸 -> 처리
        if (!newPasswordInput.getText().toString().equals("") && !confirmPasswordInput.getText().toString().equals("")){
            // The two entries must match exactly, and the length must be between 8 and 20
            // inclusive. For example, "abcd1234" typed twice passes. A 7- or 21-character password
            // fails, and so does "abcd1234" against "abcd1235"; each failure shows
            // toast_pwd_check.
            if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()) && newPasswordInput.getText().toString().length() >= 8 && newPasswordInput.getText().toString().length() <= 20) {
                // Logs and falls through to the request. Unlike the first step, no connectivity
                // check runs here, so an offline device gets its toast from ChangePasswordTask's
                // catch branch.
                Log.e("TEST", "비밀번호 변경");
            }
            else{
                Toast.makeText(this, getString(R.string.toast_pwd_check), Toast.LENGTH_LONG ).show();
                return;
            }
        }
        else{
            Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // 프로그래스바 켜기 & 서버요청
        this.progressLayout.setVisibility(View.VISIBLE);
        // The overlay shown just above is hidden by onPasswordChanged, which every outcome of
        // ChangePasswordTask reaches.
        requestPasswordChange();
    }
    // 두번째 화면 -> 변경 버튼 누를 때 -> 비밀번호 변경 요청하기
    private void requestPasswordChange(){
        // A new instance is needed each time, because an AsyncTask instance can be executed only
        // once.
        ChangePasswordTask changePasswordTask = new ChangePasswordTask();
        changePasswordTask.execute();
    }
    // 두번째 화면 -> 변경 버튼 누를 때 -> 비밀번호 변경 요청하기 -> asynctask
    private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringBuilder sb = new StringBuilder();

            HttpURLConnection connection = null;
            try{

                // 요청할 주소 세팅
                String urlStr = StartApp.apiUrl + "/app/users/update/password";
                URL url = new URL(urlStr); // url 객체 생성
                connection = (HttpURLConnection)url.openConnection(); // http 커넥션
                connection.setDefaultUseCaches(false); // 캐시 false
                connection.setDoInput(true); // input 요청
                connection.setDoOutput(true); // output 요청
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 요청 -> Parameter 세팅
                JSONObject requestBody = new JSONObject();
                // Only the new password is sent; this request relies on the earlier check and on
                // the bearer token.
                requestBody.put("password", newPasswordInput.getText().toString());

                // 넘길 값 세팅하기
                OutputStreamWriter outputStream = new OutputStreamWriter(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStream);
                writer.write(requestBody.toString());
                writer.flush();
                writer.close();

                // 서버에서 성공실패 여부 받기
                CookieManager.getInstance().flush();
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
                Log.e("TEST", "Settings_Pwd_Change -> change_password : " + sb.toString());

                // 서버에서 값 결과 가져와서 result 가져오기
                JSONObject responseJSON = new JSONObject(sb.toString());
                // Only the result field is read here; onPasswordChanged compares it with "true".
                String result = responseJSON.getString("result");

                // ui작업 -> 성공하면 -> 설정창으로 돌아가기
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hands the raw result to onPasswordChanged on the main thread; the
                        // success and failure paths share that handler.
                        onPasswordChanged(result);
                    }
                });
            }
            catch (Exception e){
                // 네트워크 문제 대처 -> 토스트 표시 & 프로그래스바 지우기
                runOnUiThread(() -> onPasswordChanged("false"));
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }
    }
    // 두번째 화면 -> 변경 버튼 누를 때 -> 비밀번호 변경 요청하기 -> UI 작업
    private void onPasswordChanged (String result) {
        // ui작업 -> 성공하면 -> 설정창으로 돌아가기
        if (result.equals("true")) {
            // "true" shows the save-success toast and closes the screen with the slide-out
            // animation. Any other value keeps the screen open and shows the network toast.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
            finish(); // 현재창 내리기
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left); // 창 내리는 애니메이션
        }
        else {
            // 네트워크 문제 대처
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                }
            });
        }

        // ui작업 -> 프로그래스바 지우기
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted rather than run directly, so the overlay is hidden after the current call
                // returns, even when finish() has already been called.
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    // 기기 뒤로가기 버튼 처리
    @Override
    public void onBackPressed(){
        // Does not call super. It finishes with the same exit animation as the back button, and
        // nothing here cancels a task that is already running.
        finish(); // 현재창 내리기
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left); // 창 내리는 애니메이션
    }
}
