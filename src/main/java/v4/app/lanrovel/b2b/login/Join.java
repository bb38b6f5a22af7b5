/*
 * Runs a two-step account sign-up screen. In step "0" the user gives an email, a verification
 * code, a nickname, a password entered twice and a gender. In step "1" the user picks a parental
 * safe mode and the account is submitted. Sending a code runs SendCodeTask, which does a GET to
 * the auth endpoint and stores the returned code in verificationCode; onConfirmCodeClicked then
 * compares the typed code with it and sets codeVerified. onJoinClicked checks the step-0 fields
 * and moves to step 1, and in step 1 it runs SignUpTask, which POSTs JSON to the users endpoint.
 * Both tasks do their network work off the UI thread and report back through runOnUiThread. The
 * plain string fields step, codeVerified, gender and safeMode carry the screen's state between the
 * handlers.
 */
package v4.app.lanrovel.b2b.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ui.text.gradient.ButtonGradientStyler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.lanrovel.R;
import app.lanrovel.StartApp;
import app.lanrovel.ErrorDialog;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Pri;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Term;

/**
 * Activity that holds every view of the form together with the string flags that the click,
 * text-watcher and task callbacks read and write.
 */
public class Join extends Activity {

    Context context;
    //키보드
    InputMethodManager imm;

    /**
     * Full-screen overlay shown while the sign-up request runs; onCreate makes it swallow all
     * touches so nothing underneath can be tapped meanwhile.
     */
    RelativeLayout progressLayout;

    //현재 디바이스 스크린 높이
    public static int screenHeight;
    /**
     * Root layout whose height onWindowFocusChanged sets to the measured screen height.
     */
    RelativeLayout background;
    Button backButton; //왼쪽 상단 백버튼 (이전 페이지로 이동)
    ScrollView scrollView;

    //인증번호 고유값
    String verificationCode;

    //첫번째 그룹
    RelativeLayout group1Layout;
    EditText emailInput; //이메일 입력
    TextView sendCodeButton; //이메일 인증번호 받기 버튼
    EditText codeInput; //인증번호 입력
    TextView confirmCodeButton; //인증번호 확인 받기 버튼
    EditText nicknameInput; //닉네임 입력
    EditText passwordInput; //비밀번호 입력
    EditText passwordConfirmInput; //비밀번호 확인 입력
    Spinner genderSpinner; //성별 스피너
    /**
     * Spinner labels in a fixed order; the position of each label is what onItemSelected maps to a
     * gender value.
     */
    ArrayList<String> genderItems; //성별 리스트
    ArrayAdapter<String> genderAdapter;
    /**
     * "0" means no gender chosen; onItemSelected sets "female", "male" or "other" for positions 1
     * to 3, and onJoinClicked treats "0" as a blank field.
     */
    String gender = "0"; //성별 값 변경

    //두번째 그룹
    RelativeLayout group2Layout;
    FrameLayout parentalTrueOuter; //파버럴 컨트롤 true 버튼 아웃라인
    RelativeLayout parentalTrueInner; //파버럴 컨트롤 true 버튼 내부
    TextView parentalTrueText; //파버럴 컨트롤 true 버튼 글자
    FrameLayout parentalFalseOuter; //파버럴 컨트롤 false 버튼 아웃라인
    RelativeLayout parentalFalseInner; //파버럴 컨트롤 false 버튼 내부
    TextView parentalFalseText; //파버럴 컨트롤 false 버튼 글자
    /**
     * Sent as the isSafeMode value; the performClick in onCreate sets it to "true" again so the
     * stored value and the highlighted button agree from the start.
     */
    String safeMode = "true"; //파버럴 컨트롤 모드 변수

    /**
     * "0" while the first group is visible and "1" while the second is; onJoinClicked moves it
     * forward, and the back button or back key moves it from "1" to "0".
     */
    String step = "0";

    TextView termsText; //이용약관 버튼

    TextView privacyText; //개인정보 버튼
    TextView separatorText; //구분자


    RelativeLayout joinButtonLayout; //가입 버튼 전체 레이아웃
    TextView joinButtonText; //가입 버튼 글자

    /**
     * Becomes "1" only when the typed code equals verificationCode; it drops back to "0" on any
     * email edit, on the OK of a new code-sent dialog, or on a mismatched confirm.
     */
    String codeVerified = "0";

    /**
     * Background request for an email code. The body is read line by line into one string, parsed
     * as JSON, and its result, responseObject and code fields are read. Any exception, such as a
     * network failure or a missing JSON key, goes to onSendCodeError instead.
     */
    private class SendCodeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                // The email text is appended as the query parameter exactly as the user typed it.
                String requestURL = StartApp.apiUrl + "/auth/email?email=" + emailInput.getText().toString();
                URL url = new URL(requestURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");

                // HttpURLConnection.getInputStream throws for HTTP error statuses, so those
                // responses also end in the catch block.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();

                // 응답에 인증번호가 포함되므로 본문은 로그에 남기지 않음
                Log.e("TEST", "Join -> 인증코드 서버 수신");
                JSONObject jObject = new JSONObject(sb.toString());
                String sendCodeResult = jObject.getString("result");
                // Stored before the result is checked, so the field holds whatever code the latest
                // response carried; onConfirmCodeClicked reads it later on the UI thread.
                verificationCode = jObject.getString("responseObject");
                String responseCode = jObject.getString("code");

                // Dialogs and view changes must run on the UI thread, so only plain strings are
                // handed back here.
                runOnUiThread(() -> onSendCodeResult(sendCodeResult, responseCode));
            } catch (Exception e) {
                runOnUiThread(() -> onSendCodeError());
            } finally {
                // Runs on success and on failure, so the connection is released on both paths.
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so the field state only changes through the OK
     * handler. A result of "true" leads to onSuccessDialogOk, which opens code entry; any other
     * result leads to onFailDialogOk, which keeps code entry locked.
     */
    private void onSendCodeResult(String sendCodeResult, String responseCode) {
        if (sendCodeResult.equals("true")) {
            // 인증코드 전송 성공
            AlertDialog.Builder alertdialog;
            alertdialog = new AlertDialog.Builder(this, R.style.myDialog);

            alertdialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> onSuccessDialogOk(dialog, which));

            alertdialog.create();
            alertdialog.setMessage(R.string.popup_join_send_code_success);
            alertdialog.setCancelable(false);
            alertdialog.show();
        } else {
            // 인증코드 전송 실패
            String message;
            // Response code "U200" picks the already-exists message; any other code gets the
            // generic failure message.
            if (responseCode.equals("U200")) {
                message = getString(R.string.popup_join_send_code_exist);
            } else {
                message = getString(R.string.popup_join_send_code_failed);
            }

            AlertDialog.Builder alertdialog;
            alertdialog = new AlertDialog.Builder(this, R.style.myDialog);

            alertdialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> onFailDialogOk(dialog, which));

            alertdialog.create();
            alertdialog.setMessage(message);
            alertdialog.setCancelable(false);
            alertdialog.show();
        }
    }

    /**
     * Puts the code controls back to their state before a send: the code box is cleared and
     * disabled, confirm is disabled and restyled, and send is enabled again so the user can retry.
     */
    private void onSendCodeError() {
        Toast.makeText(Join.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        codeInput.setEnabled(false);
        codeInput.setText("");
        codeInput.setTextColor(Color.parseColor("#FFFFFF"));
        sendCodeButton.setEnabled(true);
        confirmCodeButton.setEnabled(false);
        confirmCodeButton.setText(R.string.join_code_verify);
        confirmCodeButton.setBackgroundResource(R.drawable.edge_white_round);
        confirmCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Resets codeVerified so an earlier confirmation cannot count for the newly sent code. It then
     * enables the code box and the confirm button, and it enables send again so another code can
     * be requested.
     */
    private void onSuccessDialogOk(DialogInterface dialog, int which) {
        codeVerified = "0";
        codeInput.setEnabled(true);
        codeInput.setText("");
        codeInput.setTextColor(Color.parseColor("#FFFFFF"));
        sendCodeButton.setEnabled(true);
        confirmCodeButton.setEnabled(true);
        confirmCodeButton.setText(R.string.join_code_verify);
        confirmCodeButton.setBackgroundResource(R.drawable.edge_white_round);
        confirmCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
        dialog.dismiss();
    }

    /**
     * Same reset as onSendCodeError, but it leaves codeVerified unchanged and closes the dialog.
     */
    private void onFailDialogOk(DialogInterface dialog, int which) {
        codeInput.setEnabled(false);
        codeInput.setText("");
        codeInput.setTextColor(Color.parseColor("#FFFFFF"));
        sendCodeButton.setEnabled(true);
        confirmCodeButton.setEnabled(false);
        confirmCodeButton.setText(R.string.join_code_verify);
        confirmCodeButton.setBackgroundResource(R.drawable.edge_white_round);
        confirmCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
        dialog.dismiss();
    }

    /**
     * Background submission of the account. The form values are written as a JSON body, the
     * response is read as JSON, and only its result field goes on to onSignUpResult. Exceptions,
     * including HTTP error statuses and parse failures, go to onSignUpError.
     */
    private class SignUpTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                String requestURL = StartApp.apiUrl + "/users/add";
                URL url = new URL(requestURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");

                //각 값들을 json으로 변환하여 전송
                JSONObject jObject = new JSONObject(); //json 오브젝트 선언
                jObject.put("loginId", emailInput.getText().toString());
                jObject.put("password", passwordInput.getText().toString());
                jObject.put("username", nicknameInput.getText().toString());
                // isSafeMode and gender go out as JSON strings, for example "true" and "female",
                // not as booleans or numbers.
                jObject.put("isSafeMode", safeMode);
                jObject.put("gender", gender);

                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter write = new PrintWriter(os);
                write.write(jObject.toString());
                write.flush();
                // The request body has to be written and closed before getInputStream reads the
                // response.
                write.close();

                // Persists the cookies held by the WebView CookieManager to storage.
                CookieManager.getInstance().flush();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();

                Log.e("TEST", "Join -> 회원가입 정보 서버 수신 : " + sb.toString());
                jObject = new JSONObject(sb.toString());
                // Only the result field is used; other fields in the response are ignored.
                String signUpResult = jObject.getString("result");

                runOnUiThread(() -> onSignUpResult(signUpResult));
            } catch (Exception e) {
                runOnUiThread(() -> onSignUpError());
            } finally {
                if (conn != null) conn.disconnect();
            }

            return null;
        }
    }

    /**
     * Enables the join button again, since onJoinClicked disabled it before starting the task. A
     * result of "true" opens the success ErrorDialog; anything else shows the network toast. The
     * progress overlay is hidden in both cases.
     */
    private void onSignUpResult(String signUpResult) {
        joinButtonLayout.setEnabled(true);

        if (signUpResult.equals("true")) {
            // 회원가입 성공
            ErrorDialog dialog = new ErrorDialog(Join.this);
            dialog.show(getString(R.string.popup_join_success_title), getString(R.string.popup_join_success_des), "", "Join");
        } else {
            // 회원가입 실패
            Toast.makeText(Join.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Failure path of SignUpTask: restores the join button, shows the network toast and hides the
     * overlay.
     */
    private void onSignUpError() {
        joinButtonLayout.setEnabled(true);
        Toast.makeText(Join.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * In step "1" this returns to the first group and keeps everything already typed there; in
     * step "0" it closes the screen. handleBackClick does the same for the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (step.equals("1")) {
            step = "0";
            group1Layout.setVisibility(View.VISIBLE);
            group2Layout.setVisibility(View.GONE);
            // Puts the "next" label back, since the button now advances to step 1 again instead of
            // submitting.
            joinButtonText.setText(getString(R.string.join_next_btn));
        } else {
            finish();
            // Called after finish so the exit uses the slide-out animation.
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    /**
     * Binds every view and wires its listener. The text watchers refer to views bound further
     * down, such as codeInput and passwordConfirmInput; they work because watchers only fire on
     * edits made after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);

        //화면전환 애니메이션
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        //키보드 설정값
        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        //프로그레스 바
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);

        // Returning true consumes every touch while the overlay is visible, which blocks taps on
        // the form during sign-up.
        progressLayout.setOnTouchListener((view, motionEvent) -> true); //이벤트 버블링 방지

        context = this;

        background = (RelativeLayout) findViewById(R.id.join_background);

        backButton = (Button) findViewById(R.id.join_back_btn); //왼쪽 상단 백버튼
        // Shares its step logic with onBackPressed.
        backButton.setOnClickListener(this::handleBackClick);

        scrollView = (ScrollView) findViewById(R.id.join_group_scroll);
        // Hides the keyboard when a drag on the form starts.
        scrollView.setOnTouchListener((view, motionEvent) -> onScrollTouch(view, motionEvent));

        //첫번째 그룹
        group1Layout = (RelativeLayout) findViewById(R.id.join_group_1);

        emailInput = (EditText) findViewById(R.id.join_insert_email); //이메일 입력
        // Runs after every change to the email text, so changing even one character invalidates a
        // verified code.
        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit locks the code box and the confirm button until a new code is requested
                // and its success dialog is confirmed.
                codeVerified = "0";
                codeInput.setEnabled(false);
                codeInput.setText("");
                codeInput.setTextColor(Color.parseColor("#FFFFFF"));
                confirmCodeButton.setEnabled(false);
                confirmCodeButton.setText(R.string.join_code_verify);
                confirmCodeButton.setBackgroundResource(R.drawable.edge_white_round);
                confirmCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
                if (Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(emailInput.getText().toString()).matches()) {
                    //이메일 정상
                    emailInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    //이메일 비정상
                    emailInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });

        sendCodeButton = (TextView) findViewById(R.id.join_insert_email_send_code); //이메일 인증번호 받기 버튼
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);

        codeInput = (EditText) findViewById(R.id.join_insert_code_txt); //인증번호 입력
        // The code box and the confirm button start disabled; only onSuccessDialogOk enables them.
        codeInput.setEnabled(false);

        confirmCodeButton = (TextView) findViewById(R.id.join_insert_code_confirm_btn); //인증번호 확인 받기 버튼
        confirmCodeButton.setEnabled(false);
        confirmCodeButton.setOnClickListener(this::onConfirmCodeClicked);

        nicknameInput = (EditText) findViewById(R.id.join_insert_nickname); //닉네임 입력
        nicknameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an empty nickname counts as invalid; text made only of spaces passes.
                if (nicknameInput.getText().toString().equals("")) {
                    //닉네임 공백
                    nicknameInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                } else {
                    //닉네임 정상
                    nicknameInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                }
            }
        });

        passwordInput = (EditText) findViewById(R.id.join_insert_pwd1); //비밀번호 입력
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validity is by length alone: "abcdefg" (7 characters) is marked invalid and
                // "abcdefgh" (8) is marked valid.
                if (passwordInput.getText().toString().length() >= 8) {
                    //비밀번호 정상
                    passwordInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    //비밀번호 비정상
                    passwordInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }

                // The confirm box is checked again here because changing the first password can
                // make or break the match.
                if (passwordInput.getText().toString().length() >= 8) {
                    //비밀번호 2 검사
                    if (passwordConfirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                        //비밀번호 동일
                        passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                    } else {
                        //비밀번호 동일하지 않음
                        passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                    }
                } else {
                    //비밀번호 동일하지 않음
                    passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });
        passwordConfirmInput = (EditText) findViewById(R.id.join_insert_pwd2); //비밀번호 확인 입력
        passwordConfirmInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirm box counts as valid only when the first password has at least 8
                // characters and both strings are equal; two matching 7-character entries are
                // still marked invalid.
                if (passwordInput.getText().toString().length() >= 8) {
                    //비밀번호 2 검사
                    if (passwordConfirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                        //비밀번호 동일
                        passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                    } else {
                        //비밀번호 동일하지 않음
                        passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                    }
                } else {
                    //비밀번호 동일하지 않음
                    passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });

        //성별 스피너
        //성별 리스트 구성
        genderItems = new ArrayList<>();
        // Index 0 is the placeholder label, and indexes 1 to 3 must stay in the order
        // onItemSelected maps.
        genderItems.add(getString(R.string.join_gender_gender));
        genderItems.add(getString(R.string.join_gender_female));
        genderItems.add(getString(R.string.join_gender_male));
        genderItems.add(getString(R.string.join_gender_other));

        genderAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, genderItems);

        genderSpinner = (findViewById(R.id.gender_spinner));
        // Hides the keyboard on any touch of the spinner; returning false lets the spinner still
        // open its dropdown.
        genderSpinner.setOnTouchListener((view, motionEvent) -> onSpinnerTouch(view, motionEvent));

        genderSpinner.setAdapter(genderAdapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder at position 0 leaves gender as "0", which onJoinClicked treats
                // as missing.
                if (i == 0) {
                    gender = "0";
                } else if (i == 1) {
                    gender = "female";
                } else if (i == 2) {
                    gender = "male";
                } else if (i == 3) {
                    gender = "other";
                }

                // Child 0 is the view showing the current selection in the closed spinner; it is
                // recolored gray after each selection.
                TextView genderText = (TextView) adapterView.getChildAt(0);
                genderText.setTextColor(Color.parseColor("#8E8E93"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //두번째 그룹
        group2Layout = (RelativeLayout) findViewById(R.id.join_group_2);
        // The second group stays hidden until onJoinClicked moves the form to step "1".
        group2Layout.setVisibility(View.GONE);

        parentalTrueOuter = (FrameLayout) findViewById(R.id.parental_true_outer); //파버럴 컨트롤 true 버튼 아웃라인
        parentalTrueInner = (RelativeLayout) findViewById(R.id.parental_true_inner); //파버럴 컨트롤 true 버튼 내부
        parentalFalseOuter = (FrameLayout) findViewById(R.id.parental_false_outer); //파버럴 컨트롤 false 버튼 아웃라인
        parentalFalseInner = (RelativeLayout) findViewById(R.id.parental_false_inner); //파버럴 컨트롤 false 버튼 내부

        parentalTrueText = (TextView) findViewById(R.id.parental_true_txt); //파버럴 컨트롤 true 버튼 글자
        ButtonGradientStyler.applyGradient(parentalTrueText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        parentalFalseText = (TextView) findViewById(R.id.parental_false_txt); //파버럴 컨트롤 false 버튼 글자
        ButtonGradientStyler.applyGradient(parentalFalseText, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));

        parentalTrueOuter.setOnClickListener(this::selectParentalTrue);
        parentalFalseOuter.setOnClickListener(this::selectParentalFalse);
        // Triggers selectParentalTrue so the "true" option starts out highlighted.
        parentalTrueOuter.performClick();

        //이용약관 & 개인정보 보호정책
        termsText = (TextView) findViewById(R.id.join_txt2); //이용약관 버튼
        // OR-ing the flag adds an underline and keeps the text's existing paint flags.
        termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsText.setText(getString(R.string.join_bottom_txt2));
        // Opens the terms screen on touch down; returning false lets the touch continue as usual.
        termsText.setOnTouchListener((view, motionEvent) -> onTermsTouch(view, motionEvent));

        separatorText = (TextView) findViewById(R.id.join_txt3); //구분자
        separatorText.setText(" & ");

        privacyText = (TextView) findViewById(R.id.join_txt4); //개인정보 버튼
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setText(getString(R.string.join_bottom_txt3));
        privacyText.setOnTouchListener((view, motionEvent) -> onPrivacyTouch(view, motionEvent));

        //가입 버튼
        joinButtonLayout = (RelativeLayout) findViewById(R.id.join_join_btn); //가입 버튼 전체 레이아웃
        // One handler serves both steps: it advances in step "0" and submits in step "1".
        joinButtonLayout.setOnClickListener(this::onJoinClicked);

        joinButtonText = (TextView) findViewById(R.id.join_join_txt); //가입 버튼 글자
        ButtonGradientStyler.applyGradient(joinButtonText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }

    /**
     * Hides the keyboard on touch down. getCurrentFocus() returns null when no view has focus, and
     * the empty catch absorbs the resulting exception so the touch carries on.
     */
    private boolean onScrollTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {

            }
        }

        // Returning false leaves the event to the ScrollView so it still scrolls.
        return false;
    }

    /**
     * Unlike onScrollTouch, this hides the keyboard on every touch event, not only on touch down.
     */
    private boolean onSpinnerTouch(View view, MotionEvent event) {
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Runs each time the window gains or loses focus. It stores the default display's height in
     * screenHeight and sets the background to that exact height at full width; for a size.y of
     * 2000 the background becomes 2000 pixels tall.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //현재 디바이스 크기 구하기
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        background.setLayoutParams(backgroundParam);
    }

    /**
     * Back-button handler with the same behavior as onBackPressed.
     */
    private void handleBackClick(View w) {
        if (step.equals("1")) {
            step = "0";
            group1Layout.setVisibility(View.VISIBLE);
            group2Layout.setVisibility(View.GONE);
            joinButtonText.setText(getString(R.string.join_next_btn));
        } else {
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    /**
     * An empty email gets its own toast before the pattern check. A valid email disables the send
     * button so the request cannot be sent twice; the code-sent dialog or the error handler
     * enables it again.
     */
    private void onSendCodeClicked(View w) {
        if (emailInput.getText().toString().equals("")) {
            Toast.makeText(Join.this, getString(R.string.toast_email_empty_check), Toast.LENGTH_LONG).show();
        } else {
            if (Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(emailInput.getText().toString()).matches()) {
                //인증번호 받기 버튼 비활성화
                sendCodeButton.setEnabled(false);
                requestVerificationCode();
            } else {
                Toast.makeText(Join.this, getString(R.string.toast_email_format_check), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compares the stored code and the typed text as exact, case-sensitive strings. The confirm
     * button is enabled only by onSuccessDialogOk, which runs after SendCodeTask has set
     * verificationCode. On a match the box and the button lock and the button shows the verified
     * text in blue; on a mismatch codeVerified goes to "0" and a retry dialog appears.
     */
    private void onConfirmCodeClicked(View w) {
        AlertDialog.Builder alertdialog;
        if (verificationCode.equals(codeInput.getText().toString())) {
            codeVerified = "1";
            codeInput.setEnabled(false);
            codeInput.setTextColor(Color.parseColor("#8E8E93"));
            confirmCodeButton.setEnabled(false);
            confirmCodeButton.setText(R.string.join_code_verified);
            confirmCodeButton.setBackgroundResource(R.drawable.edge_blue_round);
            confirmCodeButton.setTextColor(Color.parseColor("#007AFF"));

            alertdialog = new AlertDialog.Builder(this, R.style.myDialog);
            alertdialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss());

            alertdialog.create();
            alertdialog.setMessage(R.string.popup_join_insert_code_1);
            alertdialog.setCancelable(false);
            alertdialog.show();
        } else if (!verificationCode.equals(codeInput.getText().toString())) {
            codeVerified = "0";
            alertdialog = new AlertDialog.Builder(this, R.style.myDialog);
            alertdialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss());

            alertdialog.create();
            alertdialog.setMessage(R.string.popup_join_insert_code_2);
            alertdialog.setCancelable(false);
            alertdialog.show();
        } else {
            codeVerified = "0";
            alertdialog = new AlertDialog.Builder(this, R.style.myDialog);
            alertdialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss());

            alertdialog.create();
            alertdialog.setMessage(R.string.popup_join_insert_code_3);
            alertdialog.setCancelable(false);
            alertdialog.show();
        }
    }

    /**
     * In step "0" every blank field is marked red first, so several fields can be flagged at once.
     * The checks then run in this order: blanks, password length, password equality, then the
     * verified code, and the first one that fails shows its toast. For example, "password1" and
     * "password2" pass the length check but fail the equality check and show toast_pwd_check.
     */
    private void onJoinClicked(View w) {
        if (step.equals("0")) {
            //첫번째 단계
            if (emailInput.getText().toString().equals("")) {
                //이메일 공백
                emailInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (nicknameInput.getText().toString().equals("")) {
                //닉네임 공백
                nicknameInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (passwordInput.getText().toString().equals("")) {
                //비밀번호 공백
                passwordInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (passwordConfirmInput.getText().toString().equals("")) {
                //비밀번호 2 공백
                passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (gender.equals("0")) {
                //성별 공백
                genderSpinner.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }

            // All four text fields must be non-empty and a gender must be chosen; gender "0"
            // counts as blank.
            if (!emailInput.getText().toString().equals("") && !nicknameInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("") && !passwordConfirmInput.getText().toString().equals("") && !gender.equals("0")) {
                //공백이 아닐 경우
                if (passwordInput.getText().toString().length() >= 8 && passwordConfirmInput.getText().toString().length() >= 8) {
                    //비밀번호 길이 체크
                    if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                        //비밀번호 동일성 체크
                        if (codeVerified.equals("1")) {
                            step = "1";
                            group1Layout.setVisibility(View.GONE);
                            group2Layout.setVisibility(View.VISIBLE);
                            joinButtonText.setText(getString(R.string.join_join_btn));
                        } else {
                            //인증번호 미인증
                            Toast.makeText(Join.this, getString(R.string.toast_email_varify), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //비밀번호 동일하지 않음
                        Toast.makeText(Join.this, getString(R.string.toast_pwd_check), Toast.LENGTH_LONG).show();
                    }
                } else {
                    //비밀번호 길이 부족
                    Toast.makeText(Join.this, getString(R.string.toast_pwd_check), Toast.LENGTH_LONG).show();
                }
            } else {
                //입력값 중 하나가 입력되지 않았을 때
                Toast.makeText(Join.this, getString(R.string.toast_insert_info_blank), Toast.LENGTH_LONG).show();
            }
        } else {
            //회원가입 로직
            Log.e("TEST", "회원가입 하러 가자!");
            progressLayout.setVisibility(View.VISIBLE);
            // Disabled to stop a second submission; it is enabled again by onSignUpResult, by
            // onSignUpError, or by the email-format failure branch below.
            joinButtonLayout.setEnabled(false);

            if (Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(emailInput.getText().toString()).matches()) {
                //이메일 정상 - 회원가입 로직
                submitSignUp();
            } else {
                //이메일 비정상
                progressLayout.setVisibility(View.GONE);
                joinButtonLayout.setEnabled(true);
                Toast.makeText(Join.this, getString(R.string.toast_email_format_check), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets safeMode to "true", gives the "true" option the selected backgrounds and the gradient
     * text, and returns the "false" option to its plain look with white text.
     */
    private void selectParentalTrue(View w) {
        safeMode = "true";
        parentalTrueOuter.setBackgroundResource(R.drawable.edge_round_join_parental_select1);
        parentalTrueInner.setBackgroundResource(R.drawable.edge_round_join_parental_select2);
        parentalFalseOuter.setBackgroundResource(R.drawable.edge_round_join_parental1);
        parentalFalseInner.setBackgroundResource(R.drawable.edge_round_join_parental2);

        ButtonGradientStyler.applyGradient(parentalTrueText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        ButtonGradientStyler.applyGradient(parentalFalseText, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
    }

    /**
     * Mirror of selectParentalTrue: selects "false" and returns the "true" option to its plain
     * look.
     */
    private void selectParentalFalse(View w) {
        safeMode = "false";
        parentalTrueOuter.setBackgroundResource(R.drawable.edge_round_join_parental1);
        parentalTrueInner.setBackgroundResource(R.drawable.edge_round_join_parental2);
        parentalFalseOuter.setBackgroundResource(R.drawable.edge_round_join_parental_select1);
        parentalFalseInner.setBackgroundResource(R.drawable.edge_round_join_parental_select2);

        ButtonGradientStyler.applyGradient(parentalTrueText, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
        ButtonGradientStyler.applyGradient(parentalFalseText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }

    /**
     * Starts the terms screen on each touch down and returns false so the event is not consumed.
     */
    private boolean onTermsTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            startActivity(new Intent(this, Setting_Term.class));
        }
        return false;
    }

    /**
     * Same as onTermsTouch, but it opens the privacy screen.
     */
    private boolean onPrivacyTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            startActivity(new Intent(this, Setting_Pri.class));
        }
        return false;
    }

    // 인증번호 전송
    private void requestVerificationCode() {
        // A new task is created on each call because an AsyncTask can only be executed once.
        new SendCodeTask().execute(null, null, null);
    }

    private void submitSignUp() {
        // A fresh SignUpTask is created on each submission for the same reason.
        new SignUpTask().execute(null, null, null);
    }
}
