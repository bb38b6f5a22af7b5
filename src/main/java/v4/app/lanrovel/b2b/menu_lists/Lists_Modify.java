/*
 * Edits or deletes the list currently open in Lists_Online, reading its id and name from that
 * class's static fields. Done sends the new name in a PUT, with the id in the URL. Delete first
 * asks for confirmation, then sends the id in the body of a DELETE. Each task reads the reply in
 * one try block and parses it in a second, so network errors and bad replies both end in the same
 * failure toast. A successful rename writes the new name into Lists_Online's title view and closes
 * this screen. A successful delete also resets MainMenu's screen marker, clicks its lists button
 * and closes the Lists_Online screen too.
 */
package v4.app.lanrovel.b2b.menu_lists;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.Toast;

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

public class Lists_Modify extends Activity {

    RelativeLayout rootLayout;

    Button backButton;
    Button deleteButton;
    TextView doneButton;
    EditText nameInput;

    // 전체화면 터치 이벤트
    InputMethodManager inputMethodManager;

    /*---------------------------------------------------------------------------------------------*/

    // 리스트 삭제 메소드
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // The dialog is dismissed before the task starts, so it is already gone while the request
        // runs.
        dialog.dismiss();
        deleteList();
    }

    // 뒤로 가기 버튼 클릭 시
    private void onBackButtonClick(View view) {
        // Unlike Group_Create, leaving here only finishes: no MainMenu click and no custom
        // transition.
        finish();
    }

    // 완료 버튼 클릭 시
    private void onDoneButtonClick(View view) {

        // Same rule as creating: only an empty field is refused, and only with a log line. The
        // done button stays enabled, so every tap with a name starts its own UpdateListTask.
        if (nameInput.getText().toString().length() == 0) {
            Log.e("TEST", "그룹명 미 입력");
        } else {
            updateList();
        }

    }

    // 전체화면 터치 이벤트
    private boolean onBackgroundTouch(View view, MotionEvent motionEvent) {

        try {
            // A null current focus throws here, and the empty catch drops it.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        // Returning true consumes every touch on the background.
        return true;
    }

    // 리스트 삭제 버튼 클릭 시
    private void onDeleteButtonClick(View view) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Lists_Modify.this, R.style.myDialog);
        // Not cancelable: the user must pick OK, which deletes, or cancel, which only closes the
        // dialog.
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(R.string.lists_list_modify_delete);
        alertBuilder.setPositiveButton(R.string.select_ok, (dialog, which) -> onDeleteConfirmed(dialog, which));
        alertBuilder.setNegativeButton(R.string.select_cancel, (dialog, which) -> dialog.dismiss()).create();
        alertBuilder.show();
    }

    private void deleteList() {
        // The task takes no parameters; it reads the id from Lists_Online and the token from
        // MainMenu.
        new DeleteListTask().execute(null, null, null);
    }

    private void updateList() {
        // The task reads the id from Lists_Online and the new name from nameInput.
        new UpdateListTask().execute(null, null, null);
    }

    // 리스트 삭제 (서버)
    private class DeleteListTask extends AsyncTask<Void, Void, Void> {

        private void onDeleteSuccess() {

            Log.e("TEST", "리스트 삭제 성공");

            // The screen marker is set to "0" before the lists button click runs.
            MainMenu.currentScreen = "0";
            MainMenu.listsMenuButton.performClick();

            // Copies the field's text into Lists_Online's title view before that screen is closed.
            Lists_Online.listNameText.setText(nameInput.getText().toString());
            // This screen finishes first, then the Lists_Online activity held in its static
            // currentActivity, so both leave the stack.
            finish();

            ((Lists_Online) Lists_Online.currentActivity).finish();

        }

        private void onDeleteFailure() {
            // Update failures use this same message string.
            Toast.makeText(Lists_Modify.this, getString(R.string.lists_list_modify_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String responseData;
            HttpURLConnection conn = null;

            try {

                // The delete path carries no id in the URL; the id travels in the JSON body, whose
                // only field is listId, taken from Lists_Online.groupId.
                URL url = new URL(StartApp.apiUrl + "/app/lists/delete");

                conn = (HttpURLConnection) url.openConnection();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true); // 서버 -> 앱 수신
                conn.setDoOutput(true); // 앱 -> 서버 전송
                conn.setRequestMethod("DELETE"); // 전송타입 선언

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 정보를 담은 데이터 객체 생성
                JSONObject jsonObject = new JSONObject();

                // 데이터 객체에 값을 삽입
                jsonObject.put("listId", Lists_Online.groupId);

                // 서버로 보냄
                OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();

                CookieManager.getInstance().flush();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();

                String buffer;
                while ((buffer = reader.readLine()) != null) {
                    builder.append(buffer).append("\n");
                }

                reader.close();
                // responseData is set only when the whole read succeeds; the catch returns, so the
                // parse step below always has a value.
                responseData = builder.toString();

                Log.e("TEST", "lists_delete -> 리스트명 삭제 서버 수신 : " + responseData);

            } catch (Exception e) {

                // Network and HTTP error failures stop here with a log line and the failure
                // toast.
                Log.e("TEST", "lists_delete -> " + e);
                runOnUiThread(() -> onDeleteFailure());
                // Returning here skips the parse step; the finally block still disconnects.
                return null;

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // A parse failure here also shows the failure toast.
            try {

                // The reply text, with its added newlines, is parsed as a single JSON object.
                JSONObject jsonMain = new JSONObject(responseData);

                // org.json getString turns a boolean true into "true", so both a string and a
                // boolean result pass; a missing key throws and shows the failure toast.
                String status = jsonMain.getString("result");

                // Anything but a true result logs and shows the toast; the screen stays open, so
                // the user can try again.
                if (status.equals("true")) {
                    runOnUiThread(() -> onDeleteSuccess());
                } else {
                    Log.e("TEST", "리스트 삭제 실패");
                    runOnUiThread(() -> onDeleteFailure());
                }

            } catch (Exception e) {
                runOnUiThread(() -> onDeleteFailure());
            }

            // Nothing goes to onPostExecute; the UI is updated only through runOnUiThread.
            return null;
        }

    }

    // 리스트명 수정 작업 (서버)
    private class UpdateListTask extends AsyncTask<Void, Void, Void> {

        private void onUpdateSuccess() {
            Log.e("TEST", "리스트 수정 성공");
            // The title view on Lists_Online gets the field's text as it is at success, and then
            // this screen closes.
            Lists_Online.listNameText.setText(nameInput.getText().toString());
            finish();
        }

        private void onUpdateFailure() {
            Toast.makeText(Lists_Modify.this, getString(R.string.lists_list_modify_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String responseData;
            HttpURLConnection conn = null;

            try {

                // The list id goes in the path, e.g. id 7 gives /app/lists/update/7 after the API
                // base.
                URL url = new URL(StartApp.apiUrl + "/app/lists/update/" + Lists_Online.groupId);

                conn = (HttpURLConnection) url.openConnection();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true); // 서버 -> 앱 수신
                conn.setDoOutput(true); // 앱 -> 서버 전송
                // A PUT with a JSON body that holds the new name.
                conn.setRequestMethod("PUT"); // 전송타입 선언

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 정보를 담은 데이터 객체 생성
                JSONObject jsonObject = new JSONObject();

                // 데이터 객체에 값을 삽입
                jsonObject.put("listName", nameInput.getText().toString());

                // 서버로 보냄
                OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                // For example, a new name of Work gives {"listName":"Work"}.
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();

                CookieManager.getInstance().flush();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();

                String buffer;
                while ((buffer = reader.readLine()) != null) {
                    builder.append(buffer).append("\n");
                }

                reader.close();
                responseData = builder.toString();

                Log.e("TEST", "Lists_Modify -> 리스트명 수정 서버 수신 : " + responseData);

            } catch (Exception e) {

                // As with delete, errors here end with a log line and the failure toast.
                Log.e("TEST", "lists_name_update -> " + e);
                runOnUiThread(() -> onUpdateFailure());
                // Java's definite-assignment rule needs this return, since responseData is set
                // only at the end of the read.
                return null;

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {

                JSONObject jsonMain = new JSONObject(responseData);

                // Handled as in delete: a missing key or a non-JSON reply throws into the catch
                // and shows the failure toast.
                String status = jsonMain.getString("result");

                if (status.equals("true")) {
                    runOnUiThread(() -> onUpdateSuccess());
                } else {
                    Log.e("TEST", "리스트 수정 실패");
                    runOnUiThread(() -> onUpdateFailure());
                }

            } catch (Exception e) {
                runOnUiThread(() -> onUpdateFailure());
            }

            return null;
        }
    }

    /*---------------------------------------------------------------------------------------------*/

    @Override
    public void onBackPressed() {
        // The back key does the same as the back button: finish with the default transition.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_modify);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        backButton = findViewById(R.id.list_modify_back_btn);
        backButton.setOnClickListener(view -> onBackButtonClick(view));

        doneButton = findViewById(R.id.list_modify_done_btn);
        ButtonGradientStyler.applyGradient(doneButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        doneButton.setOnClickListener(view -> onDoneButtonClick(view));

        rootLayout = findViewById(R.id.lists_modify_background);
        rootLayout.setOnTouchListener((view, motionEvent) -> onBackgroundTouch(view, motionEvent));

        nameInput = findViewById(R.id.lists_list_name);
        // Prefilled with the name stored in Lists_Online, so a done tap without edits sends the
        // current name again.
        nameInput.setText(Lists_Online.groupName);

        deleteButton = findViewById(R.id.lists_list_delete_btn);
        deleteButton.setOnClickListener(view -> onDeleteButtonClick(view));
    }

}
