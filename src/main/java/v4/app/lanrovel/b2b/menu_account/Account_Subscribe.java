/*
 * Buys one of two subscriptions through the bound in-app billing service, then has the app's
 * server confirm the purchase. onCreate binds the billing service and reads the network state
 * once. A button click picks an SKU, shows the touch-blocking progress overlay, sets purchaseState
 * to "1" and launches the buy intent with request code 1001. onActivityResult stores productId and
 * purchaseToken from the returned JSON and starts VerifyPurchaseTask, which posts them to the
 * server. Server success restarts the app, while failure or cancel hides the overlay and resets
 * purchaseState, and the back key is ignored while it is "1".
 */
package v4.app.lanrovel.b2b.menu_account;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.vending.billing.IInAppBillingService;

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
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Pri;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Term;

public class Account_Subscribe extends Activity {

    /**
     * Time of the last handled purchase click, from SystemClock.elapsedRealtime(); clicks within
     * 2000 ms of it are dropped, and the starting 0 lets the first click through.
     */
    private long mLastClickTime = 0;

    RelativeLayout progressLayout;
    Button groupBbackButton, tenderfootButton, showcaseButton;
    TextView termsText, separatorText, privacyText;
    /**
     * Set only when the bind from onCreate connects and cleared on disconnect; a click before that
     * makes getBuyIntent throw, and the click handler's catch turns that into the try-again toast.
     */
    IInAppBillingService billingService;
    RelativeLayout backgroundLayout;
    Button backButton;
    /**
     * SKU being bought, "s04" or "s05"; it is also passed as the developer payload of the buy
     * request.
     */
    String sku;
    /**
     * Read once in onCreate, so network changes while this screen is open are not seen.
     */
    boolean isNetworkConnected;

    /**
     * Display height in pixels, refreshed on each window focus change and shared as a static.
     */
    public static int screenHeight;
    // "1" while a purchase is in progress, "0" otherwise
    public static String purchaseState = "0";

    /**
     * Filled from the purchase JSON in onActivityResult and read by VerifyPurchaseTask on its
     * background thread.
     */
    String purchasedProductId = "";
    String purchaseToken = "";

    /**
     * Receives the billing binder requested in onCreate and keeps billingService in step with the
     * connection.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * OK button of the no-network dialog: dismisses it and then closes this activity with the same
     * exit animation as the back button.
     */
    private void closeAfterTenderfootDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    /**
     * Same as closeAfterTenderfootDialog, for the dialog raised by the showcase button.
     */
    private void closeAfterShowcaseDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    private void onBackButtonClick(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    /**
     * Buys SKU "s04". Example: a second tap 1500 ms after the first returns at once, while one
     * after 2000 ms is handled; the timestamp is updated whether the dialog, the buy flow or the
     * error path ran.
     */
    private void onTenderfootClick(View view) {
        if (SystemClock.elapsedRealtime() - this.mLastClickTime < 2000) {
            return;
        }
        if (!isNetworkConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.toast_network_check));
            builder.setPositiveButton(R.string.select_ok, (dialogInterface, which) -> closeAfterTenderfootDialog(dialogInterface, which));
            builder.show();
        } else {
            this.sku = "s04";
            // 0 is VISIBLE; the overlay consumes every touch, so no other control can be pressed
            // during the purchase.
            this.progressLayout.setVisibility(0);
            purchaseState = "1";
            try {
                // Requests a buy intent of type "subs" at billing API version 3; the "BUY_INTENT"
                // PendingIntent is started for result with request code 1001, which
                // onActivityResult matches.
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), this.sku, "subs", this.sku);
                Integer flagsMask = 0;
                Integer flagsValues = 0;
                Integer extraFlags = 0;
                startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(), 1001, new Intent(), flagsMask, flagsValues, extraFlags);
            } catch (Exception e) {
                // 8 is GONE; any failure here, including a null billing service or bundle, undoes
                // the in-progress state so the back key works again.
                this.progressLayout.setVisibility(8);
                purchaseState = "0";
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(this, getString(R.string.toast_tryagain), 1).show();
            }
        }
        this.mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Same flow as onTenderfootClick but for SKU "s05"; both share mLastClickTime, so a tap on
     * either button blocks the other for 2000 ms.
     */
    private void onShowcaseClick(View view) {
        if (SystemClock.elapsedRealtime() - this.mLastClickTime < 2000) {
            return;
        }
        if (!isNetworkConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.toast_network_check));
            builder.setPositiveButton(R.string.select_ok, (dialogInterface, which) -> closeAfterShowcaseDialog(dialogInterface, which));
            builder.show();
        } else {
            this.sku = "s05";
            this.progressLayout.setVisibility(0);
            purchaseState = "1";
            try {
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), this.sku, "subs", this.sku);
                Integer flagsMask = 0;
                Integer flagsValues = 0;
                Integer extraFlags = 0;
                startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(), 1001, new Intent(), flagsMask, flagsValues, extraFlags);
            } catch (Exception e) {
                this.progressLayout.setVisibility(8);
                purchaseState = "0";
                Toast.makeText(this, getString(R.string.toast_tryagain), 1).show();
            }
        }
        this.mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Runs on a touch event rather than a completed click: on the finger's press only, so one tap
     * opens one page. Returning false leaves the event unconsumed.
     */
    private boolean onTermsTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            startActivity(new Intent(this, Setting_Term.class));
        }
        return false;
    }

    /**
     * Same press-only handling as onTermsTouch, opening the privacy page instead.
     */
    private boolean onPrivacyTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            startActivity(new Intent(this, Setting_Pri.class));
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the buy flow started with 1001 is handled; the INAPP_PURCHASE_DATA extra carries
        // the purchase as a JSON string.
        if (requestCode == 1001) {
            String stringExtra = intent.getStringExtra("INAPP_PURCHASE_DATA");
            // -1 is RESULT_OK: productId and purchaseToken are stored and server verification
            // starts, leaving the overlay up until the task reports back; a missing or unparsable
            // field hides the overlay instead.
            if (resultCode == -1) {
                Log.e("TEST", "RESULT_OK");
                try {
                    JSONObject jsonObject = new JSONObject(stringExtra);
                    purchasedProductId = jsonObject.getString("productId");
                    purchaseToken = jsonObject.getString("purchaseToken");
                    Log.e("TEST", "구매 성공(productId) : " + purchasedProductId);
                    Log.e("TEST", "구매 성공(purchaseToken) : [hidden]");
                    startPurchaseVerification();
                } catch (Exception e) {
                    Log.e("TEST", "구매 실패 : " + e);
                    progressLayout.setVisibility(8);
                    purchaseState = "0";
                    Toast.makeText(this, getString(R.string.toast_tryagain), 1).show();
                }
            } else if (resultCode == 0) {
                Log.e("TEST", "RESULT_CANCELED");
                progressLayout.setVisibility(8);
                purchaseState = "0";
            }
        }
    }

    private void startPurchaseVerification() {
        // The three nulls fill the Void varargs; the task runs on AsyncTask's default executor.
        new VerifyPurchaseTask().execute(null, null, null);
    }

    /**
     * Posts the stored product id and token to the server on a background thread and hops to the
     * UI thread to show the outcome.
     */
    private class VerifyPurchaseTask extends AsyncTask<Void, Void, Void> {

        private void showSuccessDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Account_Subscribe.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_pay_success));
            // The dialog is not cancelable, so OK, which restarts the app, is the only way out.
            builder.setPositiveButton(R.string.select_ok, (dialogInterface, which) -> restartApp(dialogInterface, which));
            builder.show();
        }

        /**
         * Used when the server's result is not "true"; unlocks the screen so the user can retry or
         * leave.
         */
        private void showFailureToast() {
            Toast.makeText(Account_Subscribe.this, "Server Payment Failed", 1).show();
            progressLayout.setVisibility(8);
            purchaseState = "0";
        }

        /**
         * Finishes every activity in this task and then ends the process, so the next launch
         * starts from a fresh process.
         */
        private void restartApp(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            ActivityCompat.finishAffinity(Account_Subscribe.this);
            System.exit(0);
        }

        @Override
        protected Void doInBackground(Void... voids) {    //서버 연결후 토큰 보내고 수신받는 기능
            try {
                URL url = new URL(StartApp.apiUrl + "/app/subscriptions/purchase/in-app/google");    //접속할 URL 주소
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();    //서버에 접속하는 Connection 객체 생성
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);    //InputStream 으로 응답을 받음
                httpURLConnection.setDoOutput(true);    //OutputStream 으로 POST 데이터를 넘겨줌
                httpURLConnection.setRequestMethod("POST");    //전송 메소드
                //헤더 정의
                httpURLConnection.setRequestProperty("Content-Type", "application/json");    //Content-Type
                // Authenticates with the session token held statically in MainMenu.
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                //서버로 보내기
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("productCode", purchasedProductId);
                    jsonObject.put("billingToken", purchaseToken);
                } catch (Exception e) {
                    Log.e("TEST", "Account_Subscribe -> subscription error : " + e);
                }
                // Sends the body {"productCode": ..., "billingToken": ...} as JSON; the flush
                // pushes it out before the response is read.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());

                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(jsonObject.toString());

                writer.flush();

                // Persists the WebView cookie store to disk.
                CookieManager.getInstance().flush();

                InputStreamReader tmp = new InputStreamReader(httpURLConnection.getInputStream());    //InputStream 으로 서버로 부터 응답을 받음
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;

                while ((str = reader.readLine()) != null) {    //서버에서 라인단위로 보내줄 것이므로 라인단위로 읽는다.
                    builder.append(str + "\n");
                }
                Log.e("TEST", "Account_Subscribe -> 결제 정보 서버 수신 : " + builder.toString());
                // The reply must be a JSON object whose "result" string equals "true" for success;
                // any other value shows the failure toast.
                JSONObject rootObject = new JSONObject(builder.toString());
                if (rootObject.getString("result").equals("true")) {
                    runOnUiThread(() -> showSuccessDialog());
                } else {
                    runOnUiThread(() -> showFailureToast());
                }
            } catch (Exception e) {
                // Network, HTTP and parse errors only reach the log; this path posts no UI update.
                Log.e("TEST", "Account_Subscribe -> charge_billing(서버 로그인 해제) : " + e);
            }
            return null;
        }
    }

    /**
     * While purchaseState is "1" the back key is ignored, so the user cannot leave mid-purchase;
     * being static, the value is shared beyond this instance.
     */
    public void onBackPressed() {
        if (!purchaseState.equals("1")) {
            finish();
            overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.account_subscribe);
        overridePendingTransition(R.anim.sub_menu_bottom_to_center, R.anim.slide_out_center);
        Log.e("TEST", "Account_Subscribe 진입");

        // Explicit bind to the store's billing service package; flag 1 is BIND_AUTO_CREATE.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, this.serviceConnection, 1);

        this.backgroundLayout = findViewById(R.id.account_subs_background);
        this.progressLayout = findViewById(R.id.progressbar_layout);
        this.progressLayout.setVisibility(8);
        // Returning true consumes every touch, so the overlay blocks the buttons beneath it while
        // visible.
        this.progressLayout.setOnTouchListener((view, motionEvent) -> true);
        this.backButton = findViewById(R.id.account_subs_back);
        this.backButton.setOnClickListener((view) -> onBackButtonClick(view));

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        // A network still being set up counts as connected; no active network means offline.
        this.isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        this.groupBbackButton = findViewById(R.id.account_subs_btn_group_bback);
        // 4 is INVISIBLE: the button keeps its layout space but cannot be seen or pressed.
        this.groupBbackButton.setVisibility(4);
        this.tenderfootButton = findViewById(R.id.account_subs_btn_group_tenderfoot);
        this.tenderfootButton.setOnClickListener((view) -> onTenderfootClick(view));
        this.showcaseButton = findViewById(R.id.account_subs_btn_group_showcase);
        this.showcaseButton.setOnClickListener((view) -> onShowcaseClick(view));

        this.termsText = findViewById(R.id.join_txt2);
        // The terms and privacy labels are underlined through HTML and joined by " & ".
        this.termsText.setText(Html.fromHtml("<u>" + getString(R.string.join_bottom_txt2) + "</u>"));
        this.termsText.setOnTouchListener((view, motionEvent) -> onTermsTouch(view, motionEvent));
        this.separatorText = findViewById(R.id.join_txt3);
        this.separatorText.setText(" & ");
        this.privacyText = findViewById(R.id.join_txt4);
        this.privacyText.setText(Html.fromHtml("<u>" + getString(R.string.join_bottom_txt3) + "</u>"));
        this.privacyText.setOnTouchListener((view, motionEvent) -> onPrivacyTouch(view, motionEvent));
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.serviceConnection != null) unbindService(this.serviceConnection);
    }

    /**
     * On each focus change, sets the background to the display height in pixels and stores that
     * height in screenHeight; -1 is MATCH_PARENT for the width.
     */
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int height = point.y;
        screenHeight = height;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, height);
        this.backgroundLayout.setLayoutParams(layoutParams);
    }
}
