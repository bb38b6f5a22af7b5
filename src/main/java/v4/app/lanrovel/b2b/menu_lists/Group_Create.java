/*
 * Lets the user name and create a new list. Tapping done with a non-empty name disables the button
 * and runs CreateGroupTask. That task POSTs the name as JSON with the bearer token from MainMenu
 * and reads a result flag from the reply. On success it clicks MainMenu's lists button and closes
 * with a slide-out; on failure it shows a dialog and turns the button back on. The back button and
 * the back key take the same steps as success without sending anything, and touches on the
 * background hide the keyboard.
 */
package v4.app.lanrovel.b2b.menu_lists;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

public class Group_Create extends Activity {

    RelativeLayout rootLayout;

    Button backButton;
    TextView doneButton;
    EditText nameInput;

    // 전체화면 터치 이벤트
    InputMethodManager inputMethodManager;

    /*---------------------------------------------------------------------------------------------*/

    // 완료 버튼 클릭 이벤트 메소드
    private void submitGroup() {

        // Each call starts a new task; the done button is disabled until the request fails, so
        // repeated taps send no further request.
        doneButton.setEnabled(false);
        new CreateGroupTask().execute(null, null, null);

    }

    // 뒤로 가기 버튼 클릭 시
    private void onBackButtonClick(View view) {
        // Same sequence as a successful create: click MainMenu's lists button, close this screen,
        // then play the slide-out.
        MainMenu.listsMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    // 완료 버튼 클릭 시
    private void onDoneButtonClick(View view) {

        // Only an empty field is refused, and only with a log line; a name made of spaces has a
        // nonzero length and is sent as typed.
        if (nameInput.getText().toString().length() == 0) {

            Log.e("TEST", "그룹명 미 입력");

        } else { // 그룹명 있으면

            submitGroup();
        }

    }

    // 전체화면 터치 이벤트
    private boolean onBackgroundTouch(View view, MotionEvent motionEvent) {

        try {
            // getCurrentFocus returns null when no view has focus, and the resulting exception is
            // swallowed by the empty catch.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        // Returning true consumes every touch on the background.
        return true;
    }

    /*---------------------------------------------------------------------------------------------*/

    // 완료 버튼 클릭 이벤트 클래스
    private class CreateGroupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Called through runOnUiThread, like the failure handler, because both touch views and the
         * activity from a background task.
         */
        private void onCreateSuccess() {
            MainMenu.listsMenuButton.performClick();
            Group_Create.this.finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        private void onCreateFailure() {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Group_Create.this, R.style.myDialog);
            // Not cancelable, so the dialog closes only through its OK button.
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(getString(R.string.lists_group_create_failed));
            alertBuilder.setPositiveButton(R.string.select_ok, (dialog, which) -> dialog.dismiss());
            alertBuilder.show();
            // Re-enabling done lets the user retry with the same name or another one after the
            // dialog closes.
            doneButton.setEnabled(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            HttpURLConnection conn = null;

            try {

                // The endpoint is the shared API base from StartApp plus the create path.
                URL url = new URL(StartApp.apiUrl + "/app/lists/add");

                conn = (HttpURLConnection) url.openConnection();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true); // 서버 -> 앱 수신
                conn.setDoOutput(true); // 앱 -> 서버 전송
                conn.setRequestMethod("POST"); // 전송타입 선언

                conn.setRequestProperty("Content-Type", "application/json");
                // The token is read from MainMenu when the request is built, so it is whatever
                // MainMenu holds at that moment.
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 정보를 담은 데이터 객체 생성
                JSONObject jsonObject = new JSONObject();

                // 데이터 객체에 값을 삽입
                jsonObject.put("listName", nameInput.getText().toString());

                // 서버로 보냄
                OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                // The body has a single field; e.g. a name of Trip gives {"listName":"Trip"}.
                writer.write(jsonObject.toString());
                writer.flush();
                // Closing the writer closes the request stream, which ends the body before the
                // reply is read.
                writer.close();

                // Writes the WebView cookie store to storage.
                CookieManager.getInstance().flush();

                // getInputStream throws for HTTP error statuses; the body's result tells whether the
                // list was created.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();

                String buffer;
                while ((buffer = reader.readLine()) != null) {
                    // Each line gets a newline back; the extra whitespace has no effect on the
                    // JSON parse below.
                    builder.append(buffer).append("\n");
                }
                reader.close();

                // Success needs a result whose string form is exactly true. Any other value goes
                // to the failure dialog, and a missing key or a non-JSON reply throws into the
                // catch.
                if (new JSONObject(builder.toString()).getString("result").equals("true")) {
                    runOnUiThread(() -> onCreateSuccess());
                } else {
                    runOnUiThread(() -> onCreateFailure());
                }

            } catch (Exception e) {

                // Any exception in the request, including a network error or an unreadable reply,
                // ends in the failure dialog.
                runOnUiThread(() -> onCreateFailure());

            } finally {
                if (conn != null) {
                    // The connection is released on every path, including after the failure dialog
                    // has been queued.
                    conn.disconnect();
                }
            }

            // Nothing is passed to onPostExecute; results reach the UI only through runOnUiThread.
            return null;
        }
    }

    /*---------------------------------------------------------------------------------------------*/

    @Override
    public void onBackPressed() {
        MainMenu.listsMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        backButton = findViewById(R.id.group_create_back_btn);
        backButton.setOnClickListener(view -> onBackButtonClick(view));

        doneButton = findViewById(R.id.group_create_done_btn);
        // ButtonGradientStyler gives the done label a gradient between the two given colors.
        ButtonGradientStyler.applyGradient(doneButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        doneButton.setOnClickListener(view -> onDoneButtonClick(view));

        rootLayout = findViewById(R.id.group_create_background);
        rootLayout.setOnTouchListener((view, motionEvent) -> onBackgroundTouch(view, motionEvent));

        nameInput = findViewById(R.id.lists_group_create_name);
    }

}
