/*
 * Signs a user in by email and password, by a stored session token, or through Google and
 * Firebase, then sends them to the main menu or the welcome tutorial. onCreate first fetches a
 * server-selection string that fills the static StartApp fields, and every later request builds
 * its URL from those fields. It starts auto-login at once when a token is already saved. Each
 * login task posts device details, saves the returned token and the user id to shared preferences,
 * and resets the AppData folder on external storage. The email and auto-login tasks then hand off
 * to SubscriptionCheckTask, which stores the plan and opens the next screen; the Google path first
 * looks up purchases through the bound billing service and may upload a receipt before that same
 * check.
 */
package v4.app.lanrovel.b2b.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import ui.text.gradient.ButtonGradientStyler;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.ServerAddress;
import app.lanrovel.StartApp;
import app.lanrovel.Start_Welcome_Tutorial;

/**
 * Holds the state that the nested tasks read and write: the input views, the token and id being
 * saved, the plan being stored, the billing binder and the deep link. The tasks are inner classes,
 * so they reach this state and the activity's methods directly rather than through parameters.
 */
public class Login extends Activity {

    RelativeLayout joinButton;
    RelativeLayout signinButton;
    TextView loginJoinText;
    TextView loginSigninText;
    TextView forgotPasswordText;
    EditText emailInput;
    EditText passwordInput;
    /**
     * Full-screen overlay shown while a request runs. Every failure dialog's OK button hides it
     * again, which returns control to the form.
     */
    RelativeLayout progressLayout;
    /**
     * Address of the server-selection text that fetchServerAddress reads. Its reply sets
     * StartApp's server fields, so requests depend on this fetch having finished.
     */
    String serverSelectUrl = ServerAddress.of("http://203.0.113.10:88/app_new/APP_SERVER_LIVE.php");
    InputMethodManager inputMethodManager;
    /**
     * versionName from the package manager, or "0" when the lookup fails. It is sent URL-encoded
     * with each login request.
     */
    String appVersion;
    /**
     * Copied from the email field after a successful login and persisted by saveUserId.
     */
    String userId;
    /**
     * Token from the latest successful login reply, persisted by saveUserToken. Requests read the
     * token back through getUserToken rather than from this field.
     */
    String userToken;
    /**
     * Product code from a successful subscription check, or "free" when the check's result is not
     * "true".
     */
    String subscriptionProduct;
    /**
     * Stays "" unless a successful check supplies masterFlag. A "free" result saves whatever value
     * this field holds at that moment.
     */
    String masterFlag = "";

    /**
     * onCreate hides this view right after finding it but still attaches the Google click handler
     * to it.
     */
    FrameLayout googleLoginLayout;
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;
    private com.google.firebase.auth.FirebaseAuth mAuth;
    /**
     * Set after a successful Firebase sign-in. GoogleLoginTask reads its email and display name,
     * so it must be non-null before that task runs.
     */
    com.google.firebase.auth.FirebaseUser firebaseUser;

    /**
     * Filled together with purchaseToken from the first purchase record in handlePurchaseHistory,
     * then posted by ReceiptCheckTask.
     */
    String productId = "";
    String purchaseToken = "";
    /**
     * Null until the billing service connects, and null again after a disconnect.
     * handlePurchaseHistory calls it; a null value there throws, and that path falls through to
     * the free-plan check.
     */
    IInAppBillingService mService;
    /**
     * Bound in onCreate before auto-login and in onLoginClick before the form login. It is unbound
     * only when a subscription check returns a "true" result.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * "0" means no dynamic link. handleDynamicLink replaces it with the link text, which
     * SubscriptionCheckTask matches by substring when it routes to the main menu.
     */
    String deepLink = "0";
    /**
     * Static handles that each read or save method reassigns, so each one only holds the last
     * preferences file opened under that name.
     */
    private static SharedPreferences subscriptionPrefs;
    private static SharedPreferences userIdPrefs;
    private static SharedPreferences userTokenPrefs;
    private static SharedPreferences welcomePrefs;

    /**
     * Field initializers run when the framework constructs the activity on the main thread, so
     * runnables posted here run on the main thread. GoogleLoginTask uses it to delay the purchase
     * lookup out of its background thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Zero animation resources switch off the transition into this screen.
        overridePendingTransition(0, 0);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        progressLayout = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // Returning true consumes every touch on the overlay, so while it is visible taps cannot
        // reach the buttons beneath it.
        progressLayout.setOnTouchListener((v, event) -> true);
        RelativeLayout confirmGroupBtn = findViewById(R.id.confirm_group);
        // Started before any login because every request URL in the tasks begins with
        // StartApp.apiUrl, which this fetch assigns when it finishes.
        fetchServerAddress();

        joinButton = findViewById(R.id.join_Btn);
        joinButton.setOnClickListener(this::onJoinClick);

        loginJoinText = findViewById(R.id.login_join_txt);
        ButtonGradientStyler.applyGradient(loginJoinText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));

        emailInput = findViewById(R.id.insert_email);
        passwordInput = findViewById(R.id.insert_password);
        // Prefills the email field with the last saved user id. AutoLoginTask later reads this
        // field back as the id to save, so the prefill also carries the id through auto-login.
        if (!getSavedUserId().equals("")) {
            emailInput.setText(getSavedUserId());
        }

        signinButton = findViewById(R.id.signin_Btn);
        signinButton.setOnClickListener(this::onLoginClick);

        loginSigninText = findViewById(R.id.login_signin_txt);
        ButtonGradientStyler.applyGradient(loginSigninText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));

        forgotPasswordText = findViewById(R.id.login_forgot_pwd);
        forgotPasswordText.setText(Html.fromHtml("<u>" + getString(R.string.login_forgot_pwd_btn) + "</u>"));
        forgotPasswordText.setOnClickListener(this::onForgotPasswordClick);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A lookup failure leaves "0", which the login requests then send as the app version.
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            appVersion = "0";
        }

        // The success listener is tied to this activity. When the launching intent carries a
        // dynamic link, deepLink keeps it for routing after login.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Get deep link from result (may be null if no link is found)
                    handleDynamicLink(pendingDynamicLinkData);
                });

        // A saved token means an earlier login succeeded, so the screen signs in without input.
        // With no token the user must use the form.
        if (!getUserToken().equals("")) {
            ConnectivityManager network = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = network.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            // With no network the activity closes instead of leaving the user on the form.
            if (!isConnected) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The overlay blocks the form while auto-login runs. setPackage makes the billing
                // intent explicit, which bindService requires on current Android versions.
                progressLayout.setVisibility(View.VISIBLE);
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

                autoLogin();
            }
        }

        googleLoginLayout = findViewById(R.id.login_google);
        googleLoginLayout.setVisibility(View.GONE);
        googleLoginLayout.setOnClickListener(this::onGoogleClick);

        // Configure Google Sign In
        com.google.android.gms.auth.api.signin.GoogleSignInOptions gso = new com.google.android.gms.auth.api.signin.GoogleSignInOptions.Builder(com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which firebaseAuthWithGoogle turns into a Firebase credential.
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);

        // Initialize Firebase Auth
        mAuth = com.google.firebase.auth.FirebaseAuth.getInstance();

    }

    private void onJoinClick(View v) {
        startActivity(new Intent(this, Join.class));
    }

    private void onForgotPasswordClick(View v) {
        startActivity(new Intent(this, Forgot_Password.class));
    }

    /**
     * getEmail on a null user throws, and the catch branch starts Google sign-in. So sign-in
     * starts only when Firebase has no current user; otherwise this method only logs the signed-in
     * email.
     */
    private void onGoogleClick(View v) {
        com.google.firebase.auth.FirebaseUser alreadySignedIn = mAuth.getCurrentUser();

        try {
            Log.e("TEST", "이미 로그인 중인 구글아이디 : " + alreadySignedIn.getEmail());
        } catch (Exception e) {
            // No signed-in user: start Google sign-in
            Log.e("TEST", "구글 로그인 시작");
            progressLayout.setVisibility(View.VISIBLE);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // Request code 9001 must match the check in onActivityResult, or the result is
            // ignored.
            startActivityForResult(signInIntent, 9001);
        }
    }

    /**
     * data is null when the intent has no link, and deepLink then keeps "0".
     */
    private void handleDynamicLink(com.google.firebase.dynamiclinks.PendingDynamicLinkData data) {
        if (data != null) {
            deepLink = data.getLink().toString();
        }
    }

    /**
     * Both fields must be non-empty and a network must be up. Only then does it hide the keyboard,
     * show the overlay, bind billing and start LoginTask; otherwise a toast explains what is
     * missing.
     */
    private void onLoginClick(View v) {
        Toast toast;
        if (!emailInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("")) {
            ConnectivityManager network = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = network.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                try {
                    // getCurrentFocus can return null when no view has focus. The catch keeps that
                    // case from stopping the login.
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {
                    Log.e("TEST", "뭔가의 이유로 getWindowToken 가 null 값(포커스가 없어지는 상황이 뭘까?)");
                }
                progressLayout.setVisibility(View.VISIBLE);
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

                login();
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Runs one background read of the server-selection text and parses it on the main thread in
     * onPostExecute. A reply that cannot be parsed shows a dialog that closes the activity.
     */
    private void fetchServerAddress() {
        class ServerAddressTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                URL url;
                URLConnection conn;

                try {
                    url = new URL(serverSelectUrl);
                    conn = url.openConnection();
                    conn.setDoOutput(true);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Only the first line of the reply is read; anything after it is ignored.
                    if ((line = reader.readLine()) != null) { // response 문자열
                        sb.append(line);
                    }

                    // doInBackground never throws. A failure comes back as a string starting
                    // "Exception: ", and onPostExecute's split then yields too few parts, which
                    // leads to the error dialog.
                    return sb.toString();
                } catch (Exception e) {
                    return new String("Exception: " + e);
                }
            }

            /**
             * Closes the screen, since without server fields no request URL can be built.
             */
            private void finishActivity(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }

            /**
             * Not cancelable, so the only way out is OK, which ends the activity.
             */
            private void showNetworkErrorDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.toast_network_check));
                builder.setPositiveButton(R.string.select_ok, (dialog, which) -> finishActivity(dialog, which));
                builder.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Login -> 서버선택 문자열 : " + result);

                // split takes a regex, so the '+' is escaped. Example: the reply "p0+p1+p2+p3"
                // gives serverCode "p1", serverSuffix "p2" and updateServerUrl "p3"; part 0 is not
                // used.
                String[] contents = result.split("\\+");

                try {
                    // apiUrl is assigned before any index is read, so it is set even when the
                    // reply turns out to be short.
                    StartApp.apiUrl = ServerAddress.of("https://api.vendor.example/v2");
                    // Fewer than four parts throws ArrayIndexOutOfBoundsException at the first
                    // missing index. Fields from that index on keep their earlier values, and the
                    // dialog is shown.
                    StartApp.serverCode = contents[1];
                    StartApp.serverSuffix = contents[2];
                    StartApp.updateServerUrl = contents[3];
                } catch (Exception e) {
                    runOnUiThread(this::showNetworkErrorDialog);
                }
            }

        }

        ServerAddressTask asynctask = new ServerAddressTask();
        asynctask.execute();
    }

    /**
     * Each call builds a new task because an AsyncTask instance can execute only once. The login
     * tasks, ReceiptCheckTask and handlePurchaseHistory all end here.
     */
    private void checkSubscription() {
        new SubscriptionCheckTask().execute((Void[]) null);
    }

    private void checkReceipt() {
        new ReceiptCheckTask().execute((Void[]) null);
    }

    private void autoLogin() {
        new AutoLoginTask().execute((Void[]) null);
    }

    private void googleLogin() {
        new GoogleLoginTask().execute((Void[]) null);
    }

    private void login() {
        new LoginTask().execute((Void[]) null);
    }

    /**
     * apply writes to disk later but updates the in-memory copy at once, so getSavedUserId sees
     * the new id immediately.
     */
    private void saveUserId() {
        userIdPrefs = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
        SharedPreferences.Editor userIdEditor = userIdPrefs.edit();
        userIdEditor.putString("user_id_cash_XML00", userId);
        userIdEditor.apply();
    }

    /**
     * The subscription and receipt checks read the token through getUserToken right after this
     * call. They see the new value because apply has already updated the in-memory copy.
     */
    private void saveUserToken() {
        userTokenPrefs = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
        SharedPreferences.Editor userTokenEditor = userTokenPrefs.edit();
        userTokenEditor.putString("user_token_cash_XML00", userToken);
        userTokenEditor.apply();
    }

    /**
     * Writes the plan and the master flag together, so both keys always come from the same check.
     */
    private void saveSubscription() {
        subscriptionPrefs = getSharedPreferences("subscription_cash00", MODE_PRIVATE);
        SharedPreferences.Editor subscriptionEditor = subscriptionPrefs.edit();
        subscriptionEditor.putString("subscription_cash_XML00", subscriptionProduct);
        subscriptionEditor.putString("master_cash_XML00", masterFlag);
        subscriptionEditor.apply();
    }

    /**
     * Deletes children before the directory because File.delete fails on a non-empty directory.
     * listFiles returns null when the path is missing or not a directory; the loop then throws
     * NullPointerException, which is caught and logged, and nothing is deleted.
     */
    public static void deleteRecursively(String dirPath) {
        try {
            File dir = new File(dirPath);

            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }

            dir.delete();
        } catch (Exception e) {
            Log.e("TEST", "Login -> 삭제할 목록 없음");
        }
    }

    /**
     * "1" sends a logged-in user to the main menu; "" (nothing saved) or any other value sends
     * them to the welcome tutorial.
     */
    private String getStartWelcomeFlag() {
        welcomePrefs = getSharedPreferences("start_welcome00", MODE_PRIVATE);
        return welcomePrefs.getString("start_welcome_XML00", "");
    }

    private String getSavedUserId() {
        userIdPrefs = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
        return userIdPrefs.getString("user_id_cash_XML00", "");
    }

    /**
     * An empty result means no session, and onCreate then skips auto-login.
     */
    private String getUserToken() {
        userTokenPrefs = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
        return userTokenPrefs.getString("user_token_cash_XML00", "");
    }

    /**
     * Reads the account's plan with the saved token, stores it, and opens the next screen, all
     * from doInBackground. Any failure along the way, whether network, JSON or a missing key,
     * shows the concurrent-user dialog instead.
     */
    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/subscriptions/my-state");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDefaultUseCaches(false);
                urlConn.setDoInput(true);

                urlConn.setRequestMethod("GET");
                urlConn.setRequestProperty("Content-Type", "application/json");
                // The token comes from preferences, which the login tasks have just updated.
                urlConn.setRequestProperty("Authorization", "Bearer " + getUserToken());

                InputStreamReader isr = new InputStreamReader(urlConn.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                StringBuilder buffer = new StringBuilder();
                String responseData;
                // Lines are rejoined with "\n", so a reply spread over several lines still parses
                // as one JSON text.
                while ((responseData = br.readLine()) != null) {
                    buffer.append(responseData);
                    buffer.append("\n");
                }

                Log.e("TEST", "Login -> subscription_check -> 구독정보 체크 : " + buffer.toString());

                JSONObject rootobject = new JSONObject(buffer.toString());
                String resultData = rootobject.getString("result");

                if (resultData.equals("true")) {
                    JSONObject subscriptionObject = new JSONObject(rootobject.getString("responseObject"));
                    subscriptionProduct = subscriptionObject.getString("productCode");
                    // optString returns "" when masterFlag is absent, so a missing flag does not
                    // fail the check.
                    masterFlag = subscriptionObject.optString("masterFlag", "");
                    saveSubscription();
                    // The billing binding is released only on this paid branch.
                    unbindService(mServiceConn);
                } else {
                    // masterFlag is not reset here, so the saved flag is whatever the field held
                    // before.
                    subscriptionProduct = "free";
                    saveSubscription();
                }

                if (getStartWelcomeFlag().equals("1")) {
                    Intent intent = new Intent(Login.this, MainMenu.class);
                    if (deepLink.contains("recommend/like")) {
                        intent.putExtra("Deep_Link", "recommend/like");
                    } else if (deepLink.contains("recommend/md")) {
                        intent.putExtra("Deep_Link", "recommend/md");
                    } else if (deepLink.contains("recommend/monthly")) {
                        intent.putExtra("Deep_Link", "recommend/monthly");
                    } else if (deepLink.contains("designs/upload")) {
                        intent.putExtra("Deep_Link", "designs/upload");
                    } else {
                        intent.putExtra("Deep_Link", "0");
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Login.this, Start_Welcome_Tutorial.class);
                    startActivity(intent);
                }

                // Closing this activity after starting the next one keeps Back from returning to
                // the login form.
                finish();
            } catch (Exception e) {
                Log.e("TEST", "Login -> subscription_check : " + e);
                // Dialogs must be built on the main thread, hence runOnUiThread from this
                // background method.
                runOnUiThread(this::showErrorDialog);
            }
            return null;
        }

        /**
         * Build and show failures are only logged, so a failing dialog leaves the overlay up.
         */
        private void showErrorDialog() {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.popup_concurrentuser));
                builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dismissProgress(dialog, which));
                builder.create();

                builder.show();
            } catch (Exception e) {
                Log.e("TEST", "Login -> subscription_check : " + e);
            }
        }

        /**
         * Hiding the overlay gives the form back so the user can retry.
         */
        private void dismissProgress(DialogInterface dialog, int which) {
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }

    /**
     * Posts the purchase token and product code found by handlePurchaseHistory, then runs the
     * subscription check.
     */
    private class ReceiptCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/subscriptions/check/receipt/google");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDefaultUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);

                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Content-Type", "application/json");
                urlConn.setRequestProperty("Authorization", "Bearer " + getUserToken());

                JSONObject sendObject = new JSONObject();
                // billingToken and productCode come from the fields that handlePurchaseHistory
                // filled just before.
                sendObject.put("billingToken", purchaseToken);
                sendObject.put("productCode", productId);

                OutputStreamWriter osw = new OutputStreamWriter(urlConn.getOutputStream());
                PrintWriter writer = new PrintWriter(osw);
                writer.write(sendObject.toString());
                writer.flush();

                // Writes the WebView cookie store to persistent storage before the reply is read.
                CookieManager.getInstance().flush();

                // An HTTP error status makes getInputStream throw, which leads to the dialog
                // instead of the check.
                InputStreamReader isr = new InputStreamReader(urlConn.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                StringBuilder buffer = new StringBuilder();
                String responseData;
                while ((responseData = br.readLine()) != null) {
                    buffer.append(responseData);
                    buffer.append("\n");
                }

                Log.e("TEST", "Login -> payment_check : " + buffer.toString());
                // The reply body is only logged. Any reply that arrives without an exception moves
                // on to the subscription check.
                checkSubscription();
            } catch (Exception e) {
                Log.e("TEST", "누구냐 넌 : " + e);
                runOnUiThread(this::showErrorDialog);
            }
            return null;
        }

        private void showErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_concurrentuser));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dismissProgress(dialog, which));
            builder.create();

            builder.show();
        }

        private void dismissProgress(DialogInterface dialog, int which) {
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }

    /**
     * Renews the session with only the saved token and device details, with no password. On
     * success it follows the same save-and-check path as LoginTask; on a refusal it shows a
     * message chosen by the reply's code.
     */
    private class AutoLoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/auth/auto-login");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDefaultUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);

                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Content-Type", "application/json");
                urlConn.setRequestProperty("Authorization", "Bearer " + getUserToken());

                JSONObject sendObject = new JSONObject();
                // Device fields are URL-encoded before they go into the JSON. Example: a model
                // "Model X1" is sent as "Model+X1".
                sendObject.put("deviceName", URLEncoder.encode(Build.MODEL, "UTF-8"));
                sendObject.put("mac", URLEncoder.encode(android.provider.Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"));
                sendObject.put("osVersion", URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8"));
                sendObject.put("appVersion", URLEncoder.encode(appVersion, "UTF-8"));

                OutputStreamWriter osw = new OutputStreamWriter(urlConn.getOutputStream());
                PrintWriter writer = new PrintWriter(osw);
                writer.write(sendObject.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                InputStreamReader isr = new InputStreamReader(urlConn.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                StringBuilder buffer = new StringBuilder();
                String responseData;
                while ((responseData = br.readLine()) != null) {
                    buffer.append(responseData);
                    buffer.append("\n");
                }

                // The response carries the session token, so its body is not logged
                Log.e("TEST", "login_post_auto -> 서버 수신");

                JSONObject rootobject = new JSONObject(buffer.toString());
                String resultData = rootobject.getString("result");
                // "code" is read before the result is checked, so a reply without it throws even
                // on success and ends in the concurrent-user dialog.
                String code = rootobject.getString("code");

                if (resultData.equals("true")) {
                    Log.e("TEST", "login_post_auto -> 로그인 정상");

                    JSONObject newdata;
                    newdata = new JSONObject(rootobject.getString("responseObject"));
                    userToken = newdata.getString("token");
                    // The new token replaces the saved one before the subscription check, which
                    // reads it back from preferences.
                    saveUserToken();

                    // Every successful login wipes the AppData folder and then recreates the
                    // nested images path. mkdirs creates each missing parent on the way.
                    deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/");

                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/.nomedia/users/images/";
                    File makeDir = new File(dirPath);
                    if (!makeDir.exists()) {
                        makeDir.mkdirs();
                    }

                    // The email field was prefilled from the saved id in onCreate, so this
                    // normally re-saves the same id.
                    userId = emailInput.getText().toString();
                    saveUserId();

                    checkSubscription();
                } else {
                    final String dialogText;
                    // U403 selects the blocked-user message and U404 the email message. Any other
                    // code falls through to the password message.
                    if (code.equals("U403")) {
                        dialogText = getString(R.string.toast_user_block_check);
                    } else if (code.equals("U404")) {
                        dialogText = getString(R.string.toast_email_check);
                    } else {
                        dialogText = getString(R.string.toast_pwd_check);
                    }
                    // dialogText is final so the lambda can capture it for the main-thread dialog.
                    runOnUiThread(() -> showMessageDialog(dialogText));
                }
            } catch (Exception e) {
                Log.e("TEST", "서버에서 값을 못받으면 여기(서버 반영안되어 있고 앱에만 있을 떄) : " + e);
                // Any exception ends here, including a timeout, a bad JSON reply or a missing key.
                runOnUiThread(this::showConcurrentUserDialog);
            }
            return null;
        }

        /**
         * Not cancelable; OK clears the password, hides the overlay and closes the dialog.
         */
        private void showMessageDialog(String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> clearPasswordAndDismiss(dialog, which));
            builder.create();

            builder.show();
        }

        private void showConcurrentUserDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_concurrentuser));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dismissProgressDialog(dialog, which));
            builder.create();

            builder.show();
        }

        /**
         * Clearing the password after a refusal makes the user type it again before the next
         * attempt.
         */
        private void clearPasswordAndDismiss(DialogInterface dialog, int which) {
            passwordInput.setText("");
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }

        private void dismissProgressDialog(DialogInterface dialog, int which) {
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }

    /**
     * Sends the typed credentials and device details without an Authorization header. A successful
     * reply saves the token and id, resets AppData and starts the subscription check, the same
     * steps as AutoLoginTask.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/auth/login/app");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDefaultUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);

                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Content-Type", "application/json");

                JSONObject sendObject = new JSONObject();
                // loginId and password are put in raw and only JSON-escaped, while the device
                // fields below are URL-encoded first.
                sendObject.put("loginId", emailInput.getText().toString());
                sendObject.put("password", passwordInput.getText().toString());
                sendObject.put("mac", URLEncoder.encode(Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"));
                sendObject.put("appVersion", URLEncoder.encode(appVersion, "UTF-8"));
                sendObject.put("osVersion", URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8"));
                sendObject.put("deviceName", URLEncoder.encode(Build.MODEL, "UTF-8"));

                OutputStreamWriter osw = new OutputStreamWriter(urlConn.getOutputStream());
                PrintWriter writer = new PrintWriter(osw);
                writer.write(sendObject.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                InputStreamReader isr = new InputStreamReader(urlConn.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                StringBuilder buffer = new StringBuilder();
                String responseData;
                while ((responseData = br.readLine()) != null) {
                    buffer.append(responseData);
                    buffer.append("\n");
                }

                // The response carries the session token, so its body is not logged
                Log.e("TEST", "login_post -> 서버 수신");

                JSONObject rootobject = new JSONObject(buffer.toString());
                String resultData = rootobject.getString("result");
                String code = rootobject.getString("code");

                if (resultData.equals("true")) {
                    // On success it saves the token and the typed email as the user id, so the
                    // next launch can auto-login and prefill the field.
                    Log.e("TEST", "login_post -> 로그인 정상");

                    //로그인 정보창에 로그인버튼 눌렀을 때 처리
                    JSONObject newdata;
                    newdata = new JSONObject(rootobject.getString("responseObject"));
                    userToken = newdata.getString("token");
                    saveUserToken();

                    deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/");

                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/.nomedia/users/images/";
                    File makeDir = new File(dirPath);
                    if (!makeDir.exists()) {
                        makeDir.mkdirs();
                    }

                    userId = emailInput.getText().toString();
                    saveUserId();

                    // Moves on to the plan check that routes the user out of this screen.
                    checkSubscription();
                } else {
                    final String dialogText;
                    // Same code-to-message mapping as AutoLoginTask; an unknown code shows the
                    // password message.
                    if (code.equals("U403")) {
                        dialogText = getString(R.string.toast_user_block_check);
                    } else if (code.equals("U404")) {
                        dialogText = getString(R.string.toast_email_check);
                    } else {
                        dialogText = getString(R.string.toast_pwd_check);
                    }
                    runOnUiThread(() -> showMessageDialog(dialogText));
                }
            } catch (Exception e) {
                Log.e("TEST", "서버에서 값을 못받으면 여기(서버 반영안되어 있고 앱에만 있을 떄) : " + e);
                // Network failures, non-JSON replies and missing keys all end in the
                // concurrent-user dialog.
                runOnUiThread(this::showConcurrentUserDialog);
            }
            return null;
        }

        private void showMessageDialog(String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> clearPasswordAndDismiss(dialog, which));
            builder.create();

            builder.show();
        }

        private void showConcurrentUserDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_concurrentuser));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dismissProgressDialog(dialog, which));
            builder.create();

            builder.show();
        }

        /**
         * Leaves the email in place so only the password needs re-entering.
         */
        private void clearPasswordAndDismiss(DialogInterface dialog, int which) {
            passwordInput.setText("");
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }

        private void dismissProgressDialog(DialogInterface dialog, int which) {
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 9001) {
            Task<com.google.android.gms.auth.api.signin.GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    private void handleGoogleSignInResult(Task<com.google.android.gms.auth.api.signin.GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class rethrows a sign-in failure or cancel as that
            // exception, which hides the overlay below.
            com.google.android.gms.auth.api.signin.GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            firebaseAuthWithGoogle(account.getIdToken());
        } catch (com.google.android.gms.common.api.ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            progressLayout.setVisibility(View.GONE);
            Log.e("TEST", "구글 로그인 취소 : " + e);
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The credential takes only the ID token; the access token argument is null.
        com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> onFirebaseSignInComplete(task));
    }

    /**
     * The overlay is hidden whether or not sign-in worked. On success the Firebase email goes into
     * the email field, where GoogleLoginTask later reads it as the user id.
     */
    private void onFirebaseSignInComplete(Task<?> task) {
        progressLayout.setVisibility(View.GONE);
        if (task.isSuccessful()) {
            firebaseUser = mAuth.getCurrentUser();
            emailInput.setText(firebaseUser.getEmail());
            googleLogin();
        } else {
            Toast.makeText(getApplicationContext(), "구글 로그인 실패", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers or logs in the Google account on the server and saves the token and id. It then
     * schedules the purchase lookup one second later on the main thread instead of checking the
     * plan directly.
     */
    private class GoogleLoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/auth/social/login/app/google");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDefaultUseCaches(false);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);

                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Content-Type", "application/json");

                JSONObject sendObject = new JSONObject();
                // Email and display name are put in raw, so firebaseUser must already be set by
                // onFirebaseSignInComplete.
                sendObject.put("loginId", firebaseUser.getEmail());
                sendObject.put("username", firebaseUser.getDisplayName());
                sendObject.put("mac", URLEncoder.encode(Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"));
                sendObject.put("appVersion", URLEncoder.encode(appVersion, "UTF-8"));
                sendObject.put("osVersion", URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8"));
                sendObject.put("deviceName", URLEncoder.encode(Build.MODEL, "UTF-8"));

                OutputStreamWriter osw = new OutputStreamWriter(urlConn.getOutputStream());
                PrintWriter writer = new PrintWriter(osw);
                writer.write(sendObject.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                InputStreamReader isr = new InputStreamReader(urlConn.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                StringBuilder buffer = new StringBuilder();
                String responseData;
                while ((responseData = br.readLine()) != null) {
                    buffer.append(responseData);
                    buffer.append("\n");
                }

                // The response carries the session token, so its body is not logged
                Log.e("TEST", "login_post_google -> 서버 수신");

                JSONObject rootobject = new JSONObject(buffer.toString());
                String resultData = rootobject.getString("result");
                String code = rootobject.getString("code");

                if (resultData.equals("true")) {
                    Log.e("TEST", "login_post_google -> 로그인 정상");

                    JSONObject newdata;
                    newdata = new JSONObject(rootobject.getString("responseObject"));
                    userToken = newdata.getString("token");
                    saveUserToken();

                    deleteRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/");

                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppData/.nomedia/users/images/";
                    File makeDir = new File(dirPath);
                    if (!makeDir.exists()) {
                        makeDir.mkdirs();
                    }

                    userId = emailInput.getText().toString();
                    saveUserId();

                    // The 1000 ms delay gives the billing service time to connect before
                    // handlePurchaseHistory calls it.
                    handler.postDelayed(GoogleLoginTask.this::handlePurchaseHistory, 1000);
                } else {
                    final String dialogText;
                    // Same code-to-message mapping as the other login tasks.
                    if (code.equals("U403")) {
                        dialogText = getString(R.string.toast_user_block_check);
                    } else if (code.equals("U404")) {
                        dialogText = getString(R.string.toast_email_check);
                    } else {
                        dialogText = getString(R.string.toast_pwd_check);
                    }
                    runOnUiThread(() -> showMessageDialog(dialogText));
                }
            } catch (Exception e) {
                Log.e("TEST", "서버에서 값을 못받으면 여기(서버 반영안되어 있고 앱에만 있을 떄) : " + e);
                runOnUiThread(this::showConcurrentUserDialog);
            }
            return null;
        }

        /**
         * Asks the billing service for subscription purchases. If a record exists, it uploads the
         * first one's receipt; otherwise it falls through to the plain subscription check.
         */
        private void handlePurchaseHistory() {
            try {
                // Arguments are API version 3, this package, item type "subs" and no continuation
                // token.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // Response code 0 means the query succeeded; any other value shows a retry toast
                // and stops the flow here.
                if (response == 0) {
                    ArrayList<String> purchaseDataList;
                    purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // An empty list throws IndexOutOfBoundsException here, and the catch then
                    // treats the account as free.
                    String purchaseData = purchaseDataList.get(0);
                    JSONObject jsonData = new JSONObject(purchaseData);

                    productId = jsonData.getString("productId");
                    purchaseToken = jsonData.getString("purchaseToken");

                    // The receipt check runs the subscription check itself once the upload
                    // returns.
                    checkReceipt();
                } else {
                    Toast.makeText(Login.this, getString(R.string.toast_tryagain), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("TEST", "구매내역이 없어서 무료계정으로 통과 : " + e);
                // A null binder, an empty list or a bad record all reach this branch, so the user
                // still gets routed by the server's plan.
                checkSubscription();
            }
        }

        /**
         * Not cancelable; OK clears the password and hides the overlay.
         */
        private void showMessageDialog(String text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> clearPasswordAndDismiss(dialog, which));
            builder.create();

            builder.show();
        }

        /**
         * Shown for any exception in the Google login request; OK only hides the overlay.
         */
        private void showConcurrentUserDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_concurrentuser));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dismissProgressDialog(dialog, which));
            builder.create();

            builder.show();
        }

        private void clearPasswordAndDismiss(DialogInterface dialog, int which) {
            passwordInput.setText("");
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }

        /**
         * Hides the overlay so the user can try again.
         */
        private void dismissProgressDialog(DialogInterface dialog, int which) {
            progressLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }
}
