/*
 * Builds the account settings screen. onCreate binds each menu row to a handler that opens the
 * matching settings activity, and most handlers first log an analytics event. The master group is
 * shown only when MainMenu.masterFlag is "1". The safe-search switch mirrors MainMenu.isSafeMode,
 * but a click never changes it here; the click is undone and a user-check screen is opened
 * instead. Logout runs in a fixed order: a confirm dialog, Firebase sign-out, then LogoutTask
 * sends a PUT to the server off the UI thread. On the reply it clears the saved token and ends the
 * task's activities before the process exits.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_account.Account_Main;

public class Setting_Main extends Activity {

    RelativeLayout background;
    Button backButton;
    RelativeLayout masterGroup;
    RelativeLayout masterDevice;
    RelativeLayout objectController;
    RelativeLayout lab;
    RelativeLayout payment;
    RelativeLayout concurrent;
    RelativeLayout counter;
    RelativeLayout notice;
    RelativeLayout app;
    RelativeLayout manual;
    RelativeLayout terms;
    RelativeLayout privacy;
    RelativeLayout license;
    RelativeLayout passwordChange;
    RelativeLayout logout;

    /**
     * Public static, so it outlives this activity instance; onDestroy is the only place in this
     * class that releases it.
     */
    public static Switch safeModeSwitch;

    /**
     * Display height in pixels, rewritten on every focus change and used as the fixed height of
     * the background layout.
     */
    public static int screenHeight;

    /**
     * Value that saveToken writes to preferences; both logout outcomes that clear the token set it
     * to the empty string before saving.
     */
    public static String userToken;
    private static SharedPreferences preferences;
    /**
     * Assigned at the end of onCreate. Only the logout handlers read it, and they can run only
     * after onCreate has returned.
     */
    private FirebaseAuth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        // Entry animation pair; closeScreen and onBackPressed play the matching exit pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Setting_Main 진입");

        // 화면 영역
        background = findViewById(R.id.setting_main_background);

        // 상단바
        backButton = findViewById(R.id.setting_main_back_btn);
        backButton.setOnClickListener(v -> closeScreen(v));

        masterGroup = findViewById(R.id.account_master_group);
        // Hidden by default and revealed only when masterFlag equals "1" exactly; masterFlag must
        // be non-null or onCreate throws.
        masterGroup.setVisibility(View.GONE);

        // 마스터번호
        if (MainMenu.masterFlag.equals("1")) {
            masterGroup.setVisibility(View.VISIBLE);
        }
        // 마스터기기관리
        masterDevice = findViewById(R.id.account_setting_master_device);
        masterDevice.setOnClickListener(v -> openMasterDevice(v));
        // 오브젝트 컨트롤러
        objectController = findViewById(R.id.account_setting_object_controller);
        objectController.setOnClickListener(v -> openObjectController(v));
        // 실험실
        lab = findViewById(R.id.account_setting_lab);
        lab.setOnClickListener(v -> openLab(v));
        // 결제
        payment = findViewById(R.id.account_setting_payment);
        payment.setOnClickListener(v -> openPayment(v));
        // 동시접속자
        concurrent = findViewById(R.id.account_setting_concurrent);
        concurrent.setOnClickListener(v -> openConcurrent(v));
        // 카운터
        counter = findViewById(R.id.account_setting_counter);
        counter.setOnClickListener(v -> openCounter(v));
        // 세이프 서치
        RelativeLayout safemodeBtn = findViewById(R.id.account_setting_safe_search);
        safeModeSwitch = findViewById(R.id.safemode_switch);
        // Only the exact string "true" turns the switch on; any other value, including "TRUE",
        // leaves it off. isSafeMode must be non-null here.
        if (MainMenu.isSafeMode.equals("true")) {
            safeModeSwitch.setChecked(true);
        }else{
            safeModeSwitch.setChecked(false);
        }
        // A click listener rather than a checked-change listener, so the programmatic setChecked
        // calls above and in toggleSafeMode do not re-enter toggleSafeMode.
        safeModeSwitch.setOnClickListener(v -> toggleSafeMode(v));

        // 공지사항
        notice = findViewById(R.id.account_setting_notice);
        notice.setOnClickListener(v -> openNotice(v));

        // 앱 설정
        app = findViewById(R.id.account_setting_app);
        app.setOnClickListener(v -> openApp(v));

        // 메뉴얼
        manual = findViewById(R.id.account_setting_manual);
        manual.setOnClickListener(v -> openManual(v));
        // 이용약관
        terms = findViewById(R.id.account_setting_terms);
        terms.setOnClickListener(v -> openTerms(v));
        // 개인정보처리방침
        privacy = findViewById(R.id.account_setting_pri);
        privacy.setOnClickListener(v -> openPrivacy(v));
        // 오픈소스 라이선스
        license = findViewById(R.id.account_setting_license);
        license.setOnClickListener(v -> openLicense(v));
        // 비밀번호 변경
        passwordChange = findViewById(R.id.account_setting_pwchange);
        passwordChange.setOnClickListener(v -> openPasswordChange(v));
        // 로그아웃
        logout = findViewById(R.id.account_setting_logout);
        logout.setOnClickListener(v -> showLogoutDialog(v));

        // Fetched last because nothing in onCreate uses it; only the logout handlers do.
        auth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares the switch's context with this activity. That way an older instance destroyed
        // after a newer one was created does not null out the newer instance's switch.
        if (safeModeSwitch != null && safeModeSwitch.getContext() == this) {
            safeModeSwitch = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as closeScreen: finish plus the slide-out animation pair.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onWindowFocusChanged(boolean status) {
        super.onWindowFocusChanged(status);
        // Runs when focus is gained and also when it is lost. For example, if getSize reports y =
        // 1920, the background becomes parent-wide and 1920 px tall.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        screenHeight = outSize.y;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        background.setLayoutParams(lp);
    }

    private void closeScreen(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void openMasterDevice(View view) {
        Intent intent = new Intent(Setting_Main.this, Master.class);
        startActivity(intent);
    }

    private void openObjectController(View view) {
        Intent intent = new Intent(Setting_Main.this, Setting_Object_Controller.class);
        startActivity(intent);
    }

    private void openLab(View view) {
        Intent intent = new Intent(Setting_Main.this, Setting_Lab.class);
        startActivity(intent);
    }

    /**
     * Unlike the other handlers, this one may leave the app for the store's account page instead
     * of starting a screen of this app.
     */
    private void openPayment(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Payment_Menu", MainMenu.analyticsParams); // 계정 구독서비스 메뉴 들어옴

            // Only "G" opens the store account page; every other value, including an empty string,
            // shows the payment-platform message instead. paymentCode must be non-null.
            if( Account_Main.paymentCode.equals("G") ) {
                // 구글 플레이 계정관리로 이동
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/account?utm_source=google&utm_medium=account&utm_campaign=my-account"));
                // Pins the intent to the store app's package, so the link opens there rather than
                // in a browser or a chooser.
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }else{
                androidx.appcompat.app.AlertDialog.Builder build1 = new androidx.appcompat.app.AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
                // Non-cancelable, so only the OK button closes the message.
                build1.setCancelable(false);
                build1.setMessage(getString(R.string.popup_account_payment_platform));
                build1.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> { dialog.dismiss(); });
                build1.show();
            }

    }

    /**
     * Each open handler from here on follows one pattern: log a fixed event name with the shared
     * MainMenu.analyticsParams, then start the screen. openMasterDevice, openObjectController and
     * openLab skip the logging.
     */
    private void openConcurrent(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Concurrent_Menu", MainMenu.analyticsParams); // 계정 동시접속자 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Concurrent.class);
        startActivity(intent);
    }

    private void openCounter(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Counter_Menu", MainMenu.analyticsParams); // 계정 카운터 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Counter.class);
        startActivity(intent);
    }

    private void openNotice(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Notice_Menu", MainMenu.analyticsParams); // 계정 알림 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Notice.class);
        startActivity(intent);
    }

    private void openApp(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_App_Menu", MainMenu.analyticsParams); // 계정 어플 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_App.class);
        startActivity(intent);
    }

    private void openManual(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Manual_Menu", MainMenu.analyticsParams); // 계정 메뉴얼 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Manual.class);
        startActivity(intent);
    }

    private void openTerms(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Terms_Menu", MainMenu.analyticsParams); // 계정 이용약관 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Term.class);
        startActivity(intent);
    }

    private void openPrivacy(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Pri_Menu", MainMenu.analyticsParams); // 계정 개인정보보호 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Pri.class);
        startActivity(intent);
    }

    private void openLicense(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Opensource_license_Menu", MainMenu.analyticsParams); // 계정 오픈소스 라이선스 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Opensource_License.class);
        startActivity(intent);
    }

    private void openPasswordChange(View view) {
        //로그전송
        MainMenu.analytics.logEvent("Account_Pwd_Change_Menu", MainMenu.analyticsParams); // 계정 비밀번호 변경 메뉴 들어옴
        Intent intent = new Intent(Setting_Main.this, Setting_Pwd_Change.class);
        startActivity(intent);
    }

    /**
     * By the time this runs the switch has already flipped, so it is flipped back. Example: the
     * switch is off and the user taps it; it shows on, this sets it off again, and then
     * Setting_User_Check opens.
     */
    private void toggleSafeMode(View view) {
        // 스위치 상태는 사용자 확인 화면에서 바뀌므로 클릭으로 바뀐 상태를 되돌림
        if(safeModeSwitch.isChecked()) {
            safeModeSwitch.setChecked(false);
        }else{
            safeModeSwitch.setChecked(true);
        }
        Intent intent = new Intent(Setting_Main.this, Setting_User_Check.class);
        startActivity(intent);
    }

    private void showLogoutDialog(View view) {
        // The user is read when the dialog is built, not when the user confirms, and is null if no
        // Firebase user is signed in.
        FirebaseUser user = auth.getCurrentUser();
        androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog);
        build.setCancelable(false);
        build.setMessage(getString(R.string.popup_signout));
        // Only the positive button starts logout; the negative button just closes the dialog.
        build.setPositiveButton(getString(R.string.account_signin_signout), (dialog, which) -> signOutFirebase(user, dialog, which));
        build.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> { dialog.dismiss(); });
        build.create();
        build.show();
    }

    /**
     * If user is null, signOut still runs, getEmail then throws, and the catch only logs it.
     * Either way the server logout below always follows.
     */
    private void signOutFirebase(FirebaseUser user, DialogInterface dialog, int which) {
        try {
            auth.signOut();
            Log.e("TEST", "로그인 중인 구글아이디 로그아웃 : " + user.getEmail());
        } catch (Exception e) {
            Log.e("TEST", "로그인 중인 구글아이디 없음");
        }
        startLogout();
        dialog.dismiss();
    }

    private void startLogout() {
        // The three nulls only fill the varargs parameter; doInBackground ignores its arguments.
        new LogoutTask().execute(null, null, null);
    }

    /**
     * Overwrites the stored token with the current userToken. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private void saveToken() {
        preferences = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_token_cash_XML00", userToken);
        edit.apply();
    }

    /**
     * Runs the server logout on a background thread and hands each outcome to the UI thread
     * through runOnUiThread, because dialogs and toasts must be shown there. It is a non-static
     * inner class, so it can call saveToken and use the activity as a context.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        private LogoutTask() {
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;
            try {
                // A PUT with no request body; the bearer token from MainMenu.accessToken
                // identifies the session being ended.
                connection = (HttpURLConnection) new URL(StartApp.apiUrl + "/auth/logout/app").openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                // HttpURLConnection throws here for HTTP statuses of 400 and above. Such a reply
                // therefore lands in the catch and shows the concurrent-user dialog, not the
                // network toast.
                InputStream responseStream = connection.getInputStream();
                InputStreamReader responseStreamReader = new InputStreamReader(responseStream);
                bufferedReader = new BufferedReader(responseStreamReader);

                // Rebuilds the body line by line; the added newlines do not change how the JSON
                // parses.
                StringBuilder str = new StringBuilder();
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    str.append(line).append("\n");
                }
                String result = str.toString();
                Log.e("TEST", "logout -> 로그아웃 정보 서버 수신: " + result);
                JSONObject responseJson = new JSONObject(result);
                // Success needs a top-level "result" whose string form is "true"; getString also
                // turns a JSON boolean true into "true". A missing key throws JSONException and
                // goes to the catch.
                if (responseJson.getString("result").equals("true") ) {
                    // On success, three steps run on this background thread in order: delete the
                    // folder under external storage, blank and save the token, then queue the
                    // success dialog.
                    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleCompany/";
                    Setting_Main.deleteDirectory(folderPath);
                    userToken = "";
                    saveToken();
                    Setting_Main.this.runOnUiThread(() -> showLogoutSuccess());
                } else {
                    // A parsed reply whose result is not "true" only shows a toast; the stored
                    // token is left as it was.
                    Setting_Main.this.runOnUiThread(() -> showNetworkError());
                }
            } catch (Exception err) {
                // Every exception is handled the same way, whether from connecting, an HTTP error
                // status or bad JSON. Each shows the concurrent-login dialog, whose OK button
                // clears the token and exits.
                Log.e("TEST", "logout -> 중복로그인으로 인한 로그아웃 : " + err);
                Setting_Main.this.runOnUiThread(() -> showConcurrentUserError());
            } finally {
                // Cleanup runs on every path. Close errors are swallowed so that disconnect is
                // still reached.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Non-cancelable, so OK is the only way out, and OK ends the app.
         */
        private void showLogoutSuccess() {
            androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
            build.setCancelable(false);
            build.setMessage(getString(R.string.popup_signout_success));
            build.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> exitApp(dialog, which));
            build.create();
            build.show();
        }

        private void showNetworkError() {
            Setting_Main setting_main = Setting_Main.this;
            Toast.makeText(setting_main, setting_main.getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        private void showConcurrentUserError() {
            androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
            build.setCancelable(false);
            build.setMessage(getString(R.string.popup_concurrentuser));
            build.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> clearTokenAndExit(dialog, which));
            build.create();
            build.show();
        }

        /**
         * finishAffinity finishes this activity and those below it in the same task. System.exit
         * then ends the process, so static state such as MainMenu's fields does not carry over.
         */
        private void exitApp(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityCompat.finishAffinity(Setting_Main.this);
            System.exit(0);
        }

        /**
         * Same exit as exitApp, but it blanks and saves the token first, because this path never
         * reached the success branch that does so.
         */
        private void clearTokenAndExit(DialogInterface dialog, int which) {
            dialog.dismiss();
            userToken = "";
            saveToken();
            ActivityCompat.finishAffinity(Setting_Main.this);
            System.exit(0);
        }
    }

    /**
     * Deletes depth first: the files in a directory, then its subdirectories recursively, then the
     * directory itself. If the path is missing or is not a directory, listFiles returns null and
     * the loop throws NullPointerException, which the catch logs. The results of delete are not
     * checked.
     */
    public static void deleteDirectory(String path) {
        try {
            File dir = new File(path);
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
            dir.delete();
        } catch (Exception e) {
            Log.e("TEST", "MainMenu -> 삭제할 폴더 없음");
        }
    }
}
