/*
 * Lets the user request a password reset by entering an email address. The confirm handler checks
 * in order for empty input, a network, and the email format, and shows a toast on the first
 * failure. When all checks pass, it shows a touch-blocking progress overlay and starts SendEmail.
 * That task sends a GET request with the email and country code, reads the JSON "result" field,
 * and on the UI thread shows either a success dialog or an error dialog, then hides the overlay.
 * The task reads the emailInput and progressLayout fields of the activity.
 */
package v4.app.lanrovel.b2b.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ui.text.gradient.ButtonGradientStyler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Forgot_Password extends Activity {
    TextView resendEmailText, resendEmailConfirmText;
    EditText emailInput;
    InputMethodManager imm;
    RelativeLayout confirmButton, progressLayout;

    /**
     * Each failure path assigns toast and falls through to the single show() at the end, while the
     * success path returns early, so toast is always assigned before it is shown.
     */
    private void onConfirmClicked(View v) {
        Toast toast;

        if (emailInput.getText().toString().equals("")) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT);
        }
        else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Counts as no network when there is no active network or it is neither connected nor
            // connecting.
            boolean isNetwork = (networkInfo != null && networkInfo.isConnectedOrConnecting());

            if (!isNetwork) {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG);
            }

            else {
                Log.e("TEST", "비번찾으러 가자");
                // show progressbar
                progressLayout.setVisibility(View.VISIBLE);

                // hide keyboard
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);

                // The overlay is shown before the format check, so the failure branch must hide it
                // again.
                Pattern emailReg;
                Matcher matcher;
                emailReg = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
                matcher = emailReg.matcher(emailInput.getText().toString());

                if (!matcher.matches()) {
                    progressLayout.setVisibility(View.GONE);
                    toast = Toast.makeText(this, getString(R.string.toast_email_format_check), Toast.LENGTH_LONG);
                }
                else {
                    requestPasswordReset();
                    // Skips the toast; the overlay stays visible until SendEmail hides it.
                    return;
                }
             }
        }

        toast.show();
    }

    private void requestPasswordReset() {
        SendEmail resendemail = new SendEmail();
        // The three nulls fill the Void varargs array and are ignored by doInBackground.
        resendemail.execute(null,null,null);
    }

    /**
     * Same exit as a back press: finish, then play the slide-out animation.
     */
    private void closeWithAnimation(View v) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        progressLayout = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // Returning true consumes every touch, so while the overlay is visible the views beneath
        // it, including the confirm button, cannot be tapped.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        emailInput = findViewById(R.id.insert_email);

        confirmButton = (RelativeLayout) findViewById(R.id.confirm_Btn);
        confirmButton.setOnClickListener(v -> onConfirmClicked(v));

        resendEmailConfirmText = (TextView)findViewById(R.id.resend_email_confirm_txt);
        ButtonGradientStyler.applyGradient(resendEmailConfirmText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));

        resendEmailText = (TextView) findViewById(R.id.resend_email_txt2);
        // Wrapping the string in u tags underlines it.
        resendEmailText.setText(Html.fromHtml("<u>"+getString(R.string.resend_email_txt2)+"</u>"));
        resendEmailText.setOnClickListener(v -> closeWithAnimation(v));
    }

    /**
     * Runs the reset request off the main thread and posts every view change through
     * runOnUiThread, because dialogs and views must be touched on the UI thread.
     */
    private class SendEmail extends AsyncTask<Void, Void, Void>{
        private void showSentDialog() {
            // Not cancelable, so only the OK button closes it, and that button also finishes the
            // activity.
            AlertDialog.Builder dialog = new AlertDialog.Builder(Forgot_Password.this, R.style.myDialog);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.popup_join_send_email));
            dialog.setPositiveButton(getString(R.string.select_ok), (d, which) -> onSentDialogOk(d, which));
            dialog.create();
            dialog.show();
        }

        private void onSentDialogOk(DialogInterface d, int which) {
            d.dismiss();
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        private void showNetworkErrorDialog() {
            // Unlike the success dialog, OK here only dismisses, so the user stays on the screen
            // and can try again.
            AlertDialog.Builder dialog = new AlertDialog.Builder(Forgot_Password.this, R.style.myDialog);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.toast_network_check));
            dialog.setPositiveButton(getString(R.string.select_ok), (d, which) -> d.dismiss());
            dialog.create();
            dialog.show();
        }

        private void hideProgress() { progressLayout.setVisibility(View.GONE); }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection connectsend = null;
            try {
                /* 유저정보 전송 */
                URL sendMailURL = new URL(StartApp.apiUrl+"/auth/forget/password?email="
                        + emailInput.getText().toString()+"&lang="
                        + Locale.getDefault().getCountry());
                connectsend = (HttpURLConnection) sendMailURL.openConnection();
                connectsend.setDefaultUseCaches(false);
                connectsend.setDoInput(true);
                connectsend.setRequestMethod("GET");
                connectsend.setRequestProperty("Content-Type", "application/json");

                /* 송신한 정보를 가지고 값 받기 */
                InputStreamReader streamReader = new InputStreamReader( connectsend.getInputStream() );
                BufferedReader reader = new BufferedReader( streamReader );
                StringBuilder builder = new StringBuilder();

                String str;
                // Each line is rejoined with a newline; the JSON parser ignores this whitespace.
                while ( (str = reader.readLine()) != null ) {
                    builder.append( str ).append( "\n" );
                }
                reader.close();

                Log.e("TEST", "Resend_mail -> 재전송 정보 서버 수신 : " + builder.toString());
                JSONObject responseJson = new JSONObject(builder.toString());

                // JSON객체로 변환한 수신결과에서 result 키값을 읽어온다.
                // 값이 true라면 성공, 아니면 fail
                String result = responseJson.getString("result");

                // Any value other than the text "true", such as "false", shows the same
                // network-error dialog as an exception.
                if (result.equals("true")) {
                    runOnUiThread(() -> showSentDialog());
                }

                else {
                    runOnUiThread(() -> showNetworkErrorDialog());
                }
            } catch (Exception e) {
                // A parse failure, a missing "result" key or an I/O error ends here. It is
                // logged and shows the network-error dialog.
                Log.e("TEST", "Resend_mail -> forgot_pwd : " + e);
                runOnUiThread(() -> showNetworkErrorDialog());
            }
            // Placed outside the try so the connection is released after both success and failure.
            if (connectsend != null) {
                connectsend.disconnect();
            }

            // hide progressbar
            runOnUiThread(() -> hideProgress());

            // The task has no result type and no onPostExecute, so null is the only return value.
            return null;
        }

    }
}
