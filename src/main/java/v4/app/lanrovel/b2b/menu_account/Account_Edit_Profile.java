/*
 * Lets a signed-in user edit their nickname, description and gender. When the screen is created,
 * it fetches the current profile with an HTTP GET in a background task and fills in the form. The
 * confirm button sends the edited values back with an HTTP PUT. Both tasks authenticate with the
 * bearer token in MainMenu.accessToken and hand results to the UI thread through runOnUiThread.
 * The gender field is shared state: the spinner's selection listener writes it and the submit path
 * reads it, with "0" meaning no choice yet. Any exception in either request leads, through a
 * dialog, to clearing the stored user id and opening Login.
 */
package v4.app.lanrovel.b2b.menu_account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import ui.text.gradient.ButtonGradientStyler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.login.Login;

public class Account_Edit_Profile extends Activity {

    /**
     * Full-screen overlay shown while the update request runs; its touch listener consumes every
     * touch, so the form underneath can't be edited or submitted again meanwhile.
     */
    RelativeLayout progressLayout;

    //! 기본 구성 요소
    RelativeLayout backgroundLayout;

    /**
     * Static, so it outlives this instance; it is assigned only inside saveUserId, which reopens
     * the same preferences file on each call.
     */
    private static SharedPreferences loginPrefs;
    /**
     * Value that saveUserId writes to preferences; both logout paths set it to an empty string
     * first.
     */
    String savedUserId;

    //! [1] 마이페이지 버튼 설정
    Button closeButton;
    ImageView userImage;
    TextView userEmail;
    EditText nicknameInput;
    ImageView nicknameClearButton;
    EditText descriptionInput;
    ImageView descriptionClearButton;
    Spinner genderSpinner;
    /**
     * Spinner labels in a fixed order: index 0 is the placeholder prompt, then female, male and
     * other. Both onItemSelected and showProfile rely on these positions.
     */
    ArrayList<String> genderOptions;
    ArrayAdapter<String> genderAdapter;
    /**
     * Server value for the chosen gender, or "0" while the placeholder is selected; submitProfile
     * refuses to send while it is "0".
     */
    String gender = "0";
    TextView confirmButton;

    // 키보드
    InputMethodManager inputMethodManager;

    //! 화면 세로 길이
    public static int screenHeight;

    /**
     * Leaves with the same slide animation as the close button instead of calling the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_edit_profile);
        overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);

        // 키보드
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        //! progress bar
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // Returning true consumes the event, which is what blocks the views behind the overlay
        // while it is visible.
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                return true;
            }
        });

        //! 기본 구성 요소
        backgroundLayout = (RelativeLayout) findViewById(R.id.edit_profile_background);
        // Tapping empty background hides the soft keyboard; returning true stops the touch from
        // going any further.
        backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                hideKeyboardOnTouch(v,event);
                return true;
            }
        });

        //! [1] 마이페이지 버튼 설정
        closeButton = (Button) findViewById(R.id.edit_profile_close);
        closeButton.setOnClickListener(view -> {
            closeScreen(view);
        });
        userImage = (ImageView) findViewById(R.id.account_edit_user_img);
        userEmail = (TextView) findViewById(R.id.account_edit_user_email);
        nicknameInput = (EditText) findViewById(R.id.edit_profile_nickname);
        nicknameClearButton = (ImageView) findViewById(R.id.edit_profile_nickname_clear_btn);
        nicknameClearButton.setOnClickListener(view -> {
            clearNickname(view);
        });
        descriptionInput = (EditText) findViewById(R.id.edit_profile_description);
        descriptionClearButton = (ImageView) findViewById(R.id.edit_profile_description_clear_btn);
        descriptionClearButton.setOnClickListener(view -> {
            clearDescription(view);
        });
        genderOptions = new ArrayList<>();
        genderOptions.add(getString(R.string.join_gender_gender));
        genderOptions.add(getString(R.string.join_gender_female));
        genderOptions.add(getString(R.string.join_gender_male));
        genderOptions.add(getString(R.string.join_gender_other));
        genderAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, genderOptions);

        genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
        // Returns false so the spinner still receives the touch and opens its dropdown after the
        // keyboard is hidden.
        genderSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                hideKeyboardOnSpinnerTouch(v,event);
                return false;
            }
        });
        genderSpinner.setAdapter(genderAdapter);

        //아이템이 클릭 될 때 발생하는 이벤트
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order genderOptions was filled in; for example, position 2
                // gives "male" and position 0 resets the field to the "0" sentinel.
                if (position == 0) {
                    gender = "0";
                } else if (position == 1) {
                    gender = "female";
                } else if (position == 2) {
                    gender = "male";
                } else if (position == 3) {
                    gender = "other";
                }
                ((TextView)parent.getChildAt(0)).setTextColor(Color.parseColor("#8E8E93"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int startColor = Color.parseColor("#FF436E");
        int endColor = Color.parseColor("#4674FF");

        confirmButton = (TextView) findViewById(R.id.account_edit_profile_confirm_btn);
        ButtonGradientStyler.applyGradient(confirmButton, startColor, endColor);
        confirmButton.setOnClickListener(view -> {
            submitProfile(view);
        });
        // Starts the GET request; the fields stay as laid out until showProfile runs on the UI
        // thread.
        loadProfileInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, so the height is reapplied each time.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenHeight = size.y;

        // Pins the background to the full display height instead of the height its layout would
        // give it; a 2340 px tall display yields a 2340 px tall background.
        FrameLayout.LayoutParams parameter_back = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(parameter_back);
    }

    private void closeScreen(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void clearNickname(View view) {
        // Clearing also hides the keyboard attached to this field's window.
        nicknameInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
    }

    private void clearDescription(View view) {
        // Same pattern as clearNickname, applied to the description field.
        descriptionInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        try {
            // getCurrentFocus() returns null when no view has focus; the exception that follows is
            // swallowed, so the touch handler still returns normally.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        return true;
    }

    private boolean hideKeyboardOnSpinnerTouch(View v, MotionEvent event) {
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // Returns false, unlike hideKeyboardOnTouch, in line with the spinner listener that lets
        // the spinner handle the touch itself.
        return false;
    }

    private void submitProfile(View view) {
        // Blocks submission while the placeholder is selected. Otherwise the overlay is shown
        // before the request starts, and ProfileUpdateTask hides it again.
        if(gender.equals("0")){
            Toast.makeText(this, getString(R.string.toast_gender_check), Toast.LENGTH_SHORT).show();
        }
        else{
            Log.e("TEST", "\uc815\ubcf4 \uc5c5\ub370\uc774\ud2b8 \uace0\uace0!");
            progressLayout.setVisibility(View.VISIBLE);
            updateProfile();
        }
    }

    private void loadProfileInfo() {
        // The task runs doInBackground off the UI thread; the three null parameters are unused.
        new ProfileInfoTask().execute(null, null, null);
    }

    private class ProfileInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            HttpURLConnection conn = null;
            try {

                URL url;

                url = new URL(StartApp.apiUrl + "/app/users/my-info");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // getInputStream throws for HTTP error statuses, so a rejected request reaches the
                // catch block just like a network failure.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                // Lines are rejoined with newlines, which JSON parsing ignores.
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                Log.e("TEST", "Account_Edit_Profile -> \uc720\uc800\uc815\ubcf4 \ud638\ucd9c \uc815\ubcf4 : " + builder.toString());
                reader.close();
                JSONObject json = new JSONObject(builder.toString());
                // getString followed by a fresh parse works whether responseObject arrives as a
                // nested object or as a JSON-encoded string.
                JSONObject responseObject = new JSONObject(json.getString("responseObject"));
                // getString throws if a key is missing, which sends the flow to the catch block. A
                // JSON null comes back as the text "null", which showProfile handles.
                String profileImagePath = responseObject.getString("profileImagePath");
                String loginId = responseObject.getString("loginId");
                String username = responseObject.getString("username");
                String description = responseObject.getString("description");
                String gender = responseObject.getString("gender");
                // Views may be touched only on the UI thread, so the parsed values are passed
                // across.
                runOnUiThread(() -> showProfile(profileImagePath, loginId, username, description, gender));


            } catch (Exception e) {
                // Every failure above (connection, HTTP status, parse or missing field) is treated
                // as the session having been taken over by another login.
                Log.e("TEST", "Account_Edit_Profile -> \uc911\ubcf5\ub85c\uadf8\uc778\uc73c\ub85c \uc778\ud55c \ub85c\uadf8\uc544\uc6c3 - edit_profile_info : " + e);
                runOnUiThread(() -> {
                    // 로그아웃
                    showConcurrentUserDialog();
                });
            } finally {
                // Runs on success and on failure; conn is still null only if the URL or
                // openConnection step threw.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        private void showProfile(String profileImagePath, String loginId, String username, String description, String gender) {
            // Glide loads the image asynchronously into the view.
            Glide.with(getApplicationContext()).load(profileImagePath).into(userImage);
            userEmail.setText(loginId);
            // A JSON null arrives as the literal string "null", so it shows as an empty field
            // instead of the word.
            if (username.equals("null")) {
                nicknameInput.setText("");
            } else {
                nicknameInput.setText(username);
            }

            if (description.equals("null")) {
                descriptionInput.setText("");
            } else {
                descriptionInput.setText(description);
            }

            // Any value other than female or male, including "null", selects "other". The
            // selection change fires onItemSelected, which updates the gender field to match.
            if (gender.equals("female")) {
                genderSpinner.setSelection(1);
            } else if (gender.equals("male")) {
                genderSpinner.setSelection(2);
            } else {
                genderSpinner.setSelection(3);
            }
        }

        private void showConcurrentUserDialog() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Account_Edit_Profile.this, R.style.myDialog);
            // Not cancelable, so the OK button, which logs out, is the only way to close it.
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.popup_concurrentuser));
            alertDialog.setPositiveButton(R.string.select_ok, (dialog, which) -> {
                logoutToLogin(dialog, which);
            }).create();
            alertDialog.show();
        }

        private void logoutToLogin(DialogInterface dialog, int which) {
            // Overwrites the stored user id with an empty string, then replaces this screen with
            // Login.
            savedUserId = "";
            saveUserId();
            Intent nextIntent = new Intent(Account_Edit_Profile.this, Login.class);
            startActivity(nextIntent);
            finish();
            dialog.dismiss();
        }
    }

    private void updateProfile() {
        new ProfileUpdateTask().execute(null, null, null);
    }

    private class ProfileUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            HttpURLConnection conn = null;
            try {

                URL url;
                url = new URL(StartApp.apiUrl + "/app/users/update");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);     //default가 true임
                conn.setDoOutput(true);    //데이터를 쓰겠다
                // PUT with a JSON body; setDoOutput above is what allows writing that body.
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                JSONObject json = new JSONObject();
                // The body carries the current text of both fields plus the gender value, e.g.
                // username "abc", an empty description and gender "female".
                json.put("username", nicknameInput.getText().toString());
                json.put("description", descriptionInput.getText().toString());
                json.put("gender", gender);
                OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(json.toString());
                // The body must be fully written and the writer closed before getInputStream is
                // called, because reading the response is what completes the request.
                writer.flush();
                writer.close();
                // Writes the WebView cookie store to persistent storage.
                CookieManager.getInstance().flush();
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                Log.e("TEST", "Account_Edit_Profile -> edit_profile_update : " + builder.toString());
                reader.close();
                JSONObject result = new JSONObject(builder.toString());
                // "result" is compared as text, so a boolean true and the string "true" both count
                // as success.
                if (result.getString("result").equals("true")) {
                    runOnUiThread(() -> onUpdateSuccess());
                } else {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
                }
                // Queued after either branch, so the overlay is hidden whether or not the save
                // succeeded; on success the activity is already finishing.
                runOnUiThread(() -> hideProgress());

            } catch (Exception e) {
                Log.e("TEST", "Account_Edit_Profile -> edit_profile_update : " + e);
                // An exception here skips hideProgress, so the overlay stays up beneath the
                // dialog, whose only button leaves this screen.
                runOnUiThread(() -> showConcurrentUserDialog());

            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        private void onUpdateSuccess() {
            // After a successful save, the screen closes with the usual exit animation.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        private void hideProgress() {
            progressLayout.setVisibility(View.GONE);
        }

        private void showConcurrentUserDialog() {
            // Same non-cancelable dialog as in ProfileInfoTask, shown when the update request
            // fails.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Account_Edit_Profile.this, R.style.myDialog);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.popup_concurrentuser));
            alertDialog.setPositiveButton(R.string.select_ok, (dialog, which) -> {
                logoutToLogin(dialog, which);
            }).create();
            alertDialog.show();
        }

        private void logoutToLogin(DialogInterface dialog, int which) {
            // Same logout steps as in ProfileInfoTask: clear the stored id, open Login and close
            // this screen.
            savedUserId = "";
            saveUserId();
            Intent nextIntent = new Intent(Account_Edit_Profile.this, Login.class);
            startActivity(nextIntent);
            finish();
            dialog.dismiss();
        }
    }

    //===================================================================[로그인 정보 저장]===================================================================
    //! SharedPreferences saving
    private void saveUserId() {
        // Reopens the private preferences file on each call and overwrites one key; apply writes
        // to disk asynchronously, so the call returns before the write finishes.
        loginPrefs = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("user_id_cash_XML00", savedUserId);
        editor.apply();
    }
}
