/*
 * Collects a description, category, visibility and age group for the image at imagePath and sends
 * them with the image to the server as one multipart POST. On the free plan, Done first runs
 * ImageCountTask, which fetches the remaining upload count and either warns at zero or opens the
 * confirm dialog; other plans open that dialog directly. The dialog checks the form and, after
 * 2000 ms, starts uploadImage on a new thread, which reports through a success or failure dialog
 * and lowers imageCount. The selected indexes, imageCount and the progress overlay are fields
 * shared by the UI thread and these background paths.
 */
package v4.app.lanrovel.b2b.menu_create;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import ui.text.gradient.ButtonGradientStyler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;

/**
 * All form state lives in instance fields, so the dialog callbacks, the upload thread and
 * ImageCountTask all read the same values rather than copies passed in.
 */
public class Create_Save extends Activity {

    RelativeLayout backgroundLayout;

    Button backButton;
    TextView doneButton;

    ImageView previewImage;
    EditText descriptionEdit;

    /**
     * In each of the three spinners, row 0 is a prompt, so a stored index of 0 for category or
     * open range means the user has not chosen yet.
     */
    Spinner openRangeSpinner;
    ArrayList<String> openRangeItems;
    ArrayAdapter<String> openRangeAdapter;

    Spinner openRageAgeSpinner;
    ArrayList<String> openRageAgeItems;
    ArrayAdapter<String> openRageAgeAdapter;

    Spinner categorySpinner;
    ArrayList<String> categoryItems;
    ArrayAdapter<String> categoryAdapter;

    String imagePath;
    /**
     * Built once when the activity is constructed, so it uses whatever StartApp.serverCode holds
     * at that moment.
     */
    String uploadUrl= StartApp.serverCode+"/app/images/upload";
    /**
     * Holds the HTTP status of the last upload and stays 0 until an upload gets far enough to read
     * the server's reply.
     */
    int responseCode = 0;
    /**
     * Set from the server's "count" string by ImageCountTask and decremented after a successful
     * upload; it stays null if ImageCountTask never ran.
     */
    String imageCount;
    /**
     * A Handler built with no Looper binds to the thread that creates it, here the main thread, so
     * postDelayed runnables run on the main thread.
     */
    private final Handler handler = new Handler();

    int selectedOpenRange = 0;
    /**
     * Holds the age spinner index minus one, so the prompt row maps to -1.
     */
    int selectedAgeGroup = 0;
    int selectedCategory = 0;

    /**
     * Static, so it is readable without an instance; it is refreshed on each window focus change.
     */
    public static int screenHeight;

    /**
     * Full-screen overlay shown while an upload is pending; it is hidden again on every reply or
     * early failure.
     */
    RelativeLayout progressbar;

    InputMethodManager keyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_save);

        // Fetched once and shared by the Done button and the three spinner touch listeners to
        // close the soft keyboard.
        keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        backgroundLayout = (RelativeLayout) findViewById(R.id.create_save_background);

        backButton = (Button) findViewById(R.id.create_save_back_btn);
        backButton.setOnClickListener(view -> {
            finish();
        });

        doneButton = (TextView) findViewById(R.id.create_save_done_btn);
        ButtonGradientStyler.applyGradient(doneButton,
                Color.parseColor("#FF436E"),
                Color.parseColor("#4674FF"));
        doneButton.setOnClickListener(view -> {
            // Closes the keyboard before any dialog opens so it doesn't cover the dialog.
            keyboard.hideSoftInputFromWindow(doneButton.getWindowToken(), 0);

            // Only the free plan checks the remaining upload count on the server first; every
            // other plan value goes straight to the confirm dialog.
            if(MainMenu.subscriptionPlan.equals("free")){
                new ImageCountTask().execute(null, null, null);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
                builder.setCancelable(false); // 외부 영역 선택시 닫히는 것을 방지
                builder.setTitle(R.string.create_save_upload); // 제목 설정
                // The checks run in the order description, category, open range, and only the
                // first failing one shows a toast; the age group is not checked. The dialog is
                // dismissed in every case, so after a failed check the user must tap Done again.
                builder.setPositiveButton(R.string.select_ok, (dialog, whichButton) -> {
                    // 입력값이 없으면 팝업 보여주는 코드
                    if (descriptionEdit.length() == 0) {
                        Toast.makeText(Create_Save.this, R.string.create_save_description, Toast.LENGTH_LONG).show();
                    } else if (selectedCategory == 0) {
                        Toast.makeText(Create_Save.this, R.string.create_save_category, Toast.LENGTH_LONG).show();
                    } else if (selectedOpenRange == 0) {
                        Toast.makeText(Create_Save.this, R.string.create_save_openrange, Toast.LENGTH_LONG).show();
                    } else {
                        progressbar.setVisibility(View.VISIBLE);
                        // The overlay appears at once; after 2000 ms the main-thread handler
                        // starts a plain Thread, since network I/O is not allowed on Android's
                        // main thread. The int that uploadImage returns is discarded.
                        handler.postDelayed(() -> new Thread(() -> uploadImage(imagePath)).start(), 2000);
                    }
                    dialog.dismiss();
                });
                builder.setNegativeButton(getString(R.string.select_cancel), (dialog, whichButton) -> {
                    dialog.dismiss();
                });
                builder.create();
                builder.show();
            }
        });

        // This same path is shown in the preview below and later read and sent by uploadImage.
        imagePath = Create.activityContext.getFilesDir() + "spen_last_img.png";

        previewImage = (ImageView) findViewById(R.id.create_save_img);
        // skipMemoryCache keeps Glide from showing an in-memory copy cached earlier for this path,
        // while the disk cache still applies.
        Glide.with(Create_Save.this)
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(previewImage);

        descriptionEdit = (EditText) findViewById(R.id.description_edt);

        // Row 0 is the prompt and rows 1 to 9 are categories; the selected index itself is sent as
        // categoryId, so reordering these rows changes the ids sent.
        categoryItems = new ArrayList<>();
        categoryItems.add(getString(R.string.create_save_cartgory));
        categoryItems.add(getString(R.string.search_main_oldnnewschool_title));
        categoryItems.add(getString(R.string.search_main_blackwork_title));
        categoryItems.add(getString(R.string.search_main_lettering_title));
        categoryItems.add(getString(R.string.search_main_lllust_title));
        categoryItems.add(getString(R.string.search_main_linework_title));
        categoryItems.add(getString(R.string.search_main_mini_title));
        categoryItems.add(getString(R.string.search_main_mandala_title));
        categoryItems.add(getString(R.string.search_main_template_title));
        categoryItems.add(getString(R.string.search_main_extra_title));

        categoryAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, categoryItems);
        categorySpinner = (Spinner) findViewById(R.id.cartegory_spinner);
        // Hides the keyboard when the spinner is touched. getCurrentFocus can return null, and the
        // resulting exception is swallowed.
        categorySpinner.setOnTouchListener((view, motionEvent) -> {
            try{
                keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }catch (Exception e){}
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        });
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android also calls this once with position 0 when the spinner first lays out,
                // which matches the field's initial value. getChildAt(0) is the view showing the
                // current choice, recolored on every selection.
                selectedCategory = i;
                ((TextView) adapterView.getChildAt(0 /* 인덱스 */))
                        .setTextColor(Color.parseColor("#FFFFFF"));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The index is sent as accessibility: 1 for the first option, 2 for the second; 0 is
        // rejected by the dialog checks.
        openRangeItems = new ArrayList<String>();
        openRangeItems.add(getString(R.string.create_save_range));
        openRangeItems.add(getString(R.string.create_save_private));
        openRangeItems.add(getString(R.string.create_save_public));

        openRangeAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, openRangeItems);
        openRangeSpinner = (Spinner) findViewById(R.id.openrange_spinner);
        openRangeSpinner.setOnTouchListener((view, motionEvent) -> {
            try{
                keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }catch (Exception e){}
            return false;
        });

        openRangeSpinner.setAdapter(openRangeAdapter);

        openRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedOpenRange = i;
                ((TextView) adapterView.getChildAt(0 /* 인덱스 */))
                        .setTextColor(Color.parseColor("#FFFFFF"));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The index minus one is sent as ageGroup, so the options give 0 and 1.
        openRageAgeItems = new ArrayList<String>();
        openRageAgeItems.add(getString(R.string.create_save_range_age));
        openRageAgeItems.add(getString(R.string.create_save_range_age_0));
        openRageAgeItems.add(getString(R.string.create_save_range_age_1));

        openRageAgeAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, openRageAgeItems);
        openRageAgeSpinner = (Spinner) findViewById(R.id.openage_spinner);
        openRageAgeSpinner.setOnTouchListener((view, motionEvent) -> {
            try{
                keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }catch (Exception e){}
            return false;
        });
        openRageAgeSpinner.setAdapter(openRageAgeAdapter);

        openRageAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAgeGroup = i;
                // The first assignment is overwritten here. Example: the second row, index 1,
                // stores 0. Since no check covers this spinner, -1 is sent if the prompt row stays
                // selected.
                selectedAgeGroup = i-1;
                Log.e("TEST", "openage_select : " + selectedAgeGroup);
                ((TextView) adapterView.getChildAt(0 /* 인덱스 */))
                        .setTextColor(Color.parseColor("#FFFFFF"));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        progressbar = (RelativeLayout) findViewById(R.id.progressbar_layout);
        // Starts hidden; only a passed form check in either confirm dialog shows it.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display.getSize gives pixels, so the background is pinned to the display height in
        // pixels each time the window gains or loses focus.
        screenHeight = size.y;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(params);
    }

    // 서버에 이미지 업로드 하는 코드
    public int uploadImage(final String imagePath) {
        // file object
        File ImageFile = new File(imagePath);
        // Runs on a worker thread. It streams the image and form fields into the request, parses
        // the JSON reply, posts the matching dialog and hides the overlay through runOnUiThread,
        // then returns responseCode.
        FileInputStream mFileInputStream = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        // Marks that a result dialog has already been queued, so a later exception in this method
        // doesn't also show the failure dialog.
        boolean replied = false;

        //try문 시작
        try {
            // An exception before the server's answer is handled hides the overlay and shows the
            // failure dialog, and the method returns responseCode, which is 0 if no earlier call
            // succeeded.
            mFileInputStream = new FileInputStream(ImageFile);
            URL connectUrl = new URL(uploadUrl);

            // open connection
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
            // The boundary string "*****" given here must match every part separator written
            // below, or the server can't split the parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + "*****");

            // write data
            dos = new DataOutputStream(conn.getOutputStream());
            // 1. image
            dos.writeBytes("--" + "*****" + "\r\n");
            // The filename sent is the full local path, not just the file name.
            dos.writeBytes("Content-Disposition: form-data; name=\"imageFile\";filename=\"" + imagePath + "\"" + "\r\n");
            dos.writeBytes("\r\n");
            // create a buffer of maximum size
            int bytesAvailable = mFileInputStream.available();
            // Caps each chunk at 1024 * 1024 * 4 = 4,194,304 bytes; the buffer is sized from the
            // first chunk, and later chunks are never larger because available() only shrinks as
            // the file is read.
            int maxBufferSize = 1024 * 1024 * 4;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            // read file and write it into form...
            int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
            // Example: a 5,000,000-byte file is sent as 4,194,304 then 805,696 bytes; then
            // available() gives 0, read of length 0 returns 0, and the loop stops. An empty file
            // writes no bytes.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = mFileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
            }
            dos.writeBytes("\r\n");
            dos.writeBytes("------" + "\r\n");

            dos.writeBytes("--" + "*****" + "\r\n");
            // isSpen is always sent as the literal false.
            dos.writeBytes("Content-Disposition: form-data; name=\"isSpen\"" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes("false" + "\r\n");

            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"description\"" + "\r\n");
            dos.writeBytes("\r\n");
            // writeBytes keeps only the low byte of each char, so the free text is encoded as
            // UTF-8 bytes to keep non-ASCII descriptions intact.
            dos.write((descriptionEdit.getText().toString() + "\r\n").getBytes(StandardCharsets.UTF_8));

            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"categoryId\"" + "\r\n");
            dos.writeBytes("\r\n");
            // The numeric fields go as decimal text of the stored indexes.
            dos.writeBytes(selectedCategory+ "\r\n");

            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"accessibility\"" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes(selectedOpenRange + "\r\n");

            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"ageGroup\"" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes(selectedAgeGroup + "\r\n");

            // The closing boundary ends the body; getInputStream then sends the request and blocks
            // until the server answers.
            dos.writeBytes("--" + "*****" + "--" + "\r\n");
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder responseBuilder = new StringBuilder();

            // server로 부터 받은 데이터를 읽어옴
            for (;;) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                responseBuilder.append(line).append("\n");
            }
            String backString = responseBuilder.toString();

            // A body that is not JSON, or one lacking "result" or "message", throws here before
            // replied is set, which leads to the failure dialog.
            JSONObject responseJSON = new JSONObject(backString);
            String server_result = responseJSON.getString("result");//result 결과를 추출
            String server_description = responseJSON.getString("message"); // message 결과 추출
            // Only the exact string "true" counts as success; any other value shows the failure
            // dialog.
            if (server_result.equals("true")) {
                runOnUiThread(() -> {
                    showUploadSuccessDialog();
                });
            } else//이미지 업로드에 실패한 경우
            {
                runOnUiThread(() -> {
                    showUploadFailedDialog();
                });
            }
            runOnUiThread(() -> progressbar.setVisibility(View.GONE));
            // From here on an exception, such as parseInt failing when imageCount was never set by
            // ImageCountTask, is caught without any dialog, because a result dialog has already
            // been queued.
            replied = true;
            // Read only after the body was consumed, so it is recorded just for replies that
            // parsed.
            responseCode = conn.getResponseCode();
            mFileInputStream.close();
            dos.flush();
            dos.close();

            // The decremented count is shown in Create.uploadCountText.
            imageCount = String.valueOf(Integer.parseInt(imageCount)-1);
            // Posted to the UI thread because Create.uploadCountText is a view and this runs on
            // the worker thread.
            runOnUiThread(() -> Create.uploadCountText.setText(imageCount));
        } catch (Exception e) {
            // Failures before the reply hide the overlay themselves, since the normal hide step
            // was never reached.
            if (!replied) {
                runOnUiThread(() -> {
                    progressbar.setVisibility(View.GONE);
                    showUploadFailedDialog();
                });
            }
        } finally {
            // Each close sits in its own try so one failing close doesn't skip the rest; the
            // connection is always disconnected.
            try { if (reader != null) reader.close(); } catch (Exception ignored) {}
            try { if (dos != null) dos.close(); } catch (Exception ignored) {}
            try { if (mFileInputStream != null) mFileInputStream.close(); } catch (Exception ignored) {}
            if (conn != null) conn.disconnect();
        }
        return responseCode;
    }

    /**
     * Confirming success finishes the activity, returning the user to the previous screen.
     */
    private void showUploadSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
        builder.setCancelable(false); // 외부 영역 선택시 닫히는 것을 방지
        builder.setMessage(getString(R.string.popup_create_save_success)); // 메시지 설정
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, whichButton) -> {
            dialog.dismiss();
            finish();
        });
        builder.create();
        builder.show();
    }


    /**
     * Unlike the success dialog, this one leaves the activity open with the form still filled, so
     * the user can tap Done to retry.
     */
    private void showUploadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
        builder.setCancelable(false); // 외부 영역 선택시 닫히는 것을 방지
        builder.setMessage(getString(R.string.popup_create_save_failed)); // 메시지 설정
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, whichButton) -> {
            dialog.dismiss();
        });
        builder.create();
        builder.show();
    }

    // 이미지 업로드 전에 업로드 버튼 클릭했을 때 업로드 횟수를 세는 코드
    private class ImageCountTask extends AsyncTask<Void, Void, Void> {

        /**
         * Posts to the count endpoint with no body. A "count" of "0" shows a warning and sets
         * Create.uploadCountText to "0". Any other value opens the same confirm dialog as the
         * paid-plan path. On a network or parse failure the error is only logged, so tapping Done
         * shows nothing.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // All UI work is posted with runOnUiThread from here instead of using onPostExecute,
            // which stays unimplemented.
            try {
                URL url = new URL(StartApp.serverCode + "/app/check/image/count");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true); //서버에서 읽기 모드 지정
                conn.setDoOutput(true); //서버로 쓰기 모드 지정
                conn.setRequestMethod("POST");  // talk to a server
                conn.setRequestProperty("content-type", "application/json"); // set Header of request
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                // getInputStream sends the POST with an empty body and waits for the reply.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                String responseString = builder.toString();
                Log.e("TEST", "Create_Save -> img_upload_count 서버 수신 : " + responseString);

                //수신 완료
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Kept as a string so uploadImage can parse and decrement it after a later
                    // successful upload.
                    imageCount = jsonObject.getString("count") ;

                    // The zero check compares strings, so only the exact text "0" triggers the
                    // warning.
                    if (jsonObject.getString("count").equals("0")) { //이미지 등록이 0일 경우 다시 등록해달라고 메세지 띄우기
                        runOnUiThread(() -> {//응답 결과가 이미지 업로드 0개 였으므로, 이미지 경고 팝업 창

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
                            dialogBuilder.setCancelable(false); // 외부 영역 선택시 닫히는 것을 방지
                            // Both dialog buttons only dismiss, so at zero no upload can start
                            // from this tap.
                            dialogBuilder.setMessage(getString(R.string.popup_create_posting_count_cn) + "0 " + getString(R.string.popup_create_posting_count)); // 메시지 설정
                            dialogBuilder.setPositiveButton(getString(R.string.select_ok), (dialog, whichButton) -> {
                                dialog.dismiss();
                            });
                            dialogBuilder.setNegativeButton(getString(R.string.select_cancel), (dialog, whichButton) -> {
                                dialog.dismiss();
                            });
                            dialogBuilder.create();
                            dialogBuilder.show();
                            Create.uploadCountText.setText("0");
                        });


                    } else { // 업로드 사용횟수가 0이 아닐경우 -> 사진 등록가능하다고 메세지 띄우기
                        runOnUiThread(() -> {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
                            dialogBuilder.setCancelable(false); // 외부 영역 선택시 닫히는 것을 방지
                            dialogBuilder.setTitle(R.string.create_save_upload); // 제목 설정
                            // Same checks and delayed upload as the paid-plan dialog in onCreate;
                            // change both together.
                            dialogBuilder.setPositiveButton(R.string.select_ok, (dialog, whichButton) -> {
                                // 입력값이 없으면 팝업 보여주는 코드
                                if (descriptionEdit.length() == 0) {
                                    Toast.makeText(Create_Save.this, R.string.create_save_description, Toast.LENGTH_LONG).show();
                                } else if (selectedCategory == 0) {
                                    Toast.makeText(Create_Save.this, R.string.create_save_category, Toast.LENGTH_LONG).show();
                                } else if (selectedOpenRange == 0) {
                                    Toast.makeText(Create_Save.this, R.string.create_save_openrange, Toast.LENGTH_LONG).show();
                                } else {
                                    progressbar.setVisibility(View.VISIBLE);
                                    handler.postDelayed(() -> new Thread(() -> uploadImage(imagePath)).start(), 2000);
                                }
                                dialog.dismiss();
                            });
                            dialogBuilder.setNegativeButton(getString(R.string.select_cancel), (dialog, whichButton) -> {
                                dialog.dismiss();
                            });
                            dialogBuilder.create();
                            dialogBuilder.show();
                        });
                    }


                } catch (Exception e) {
                    Log.e("TEST", "Create_Save -> img_upload_count : " + e);
                }
                //파싱 끝


            } catch (Exception e) {
                // Covers failures opening the connection or reading the reply, which are only
                // logged.
                Log.e("TEST", "Create_Save -> img_upload_count(서버 로그인 해제) : " + e);
            }

            // The task returns nothing, so the outcome shows only through the dialogs posted
            // above.
            return null;
        }
    }
}
