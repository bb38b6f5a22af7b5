/*
 * Lets the user toggle eight display flags kept on a server, each shown as a Switch backed by a
 * "Y"/"N" String field. onCreate starts loadSettings, whose background task POSTs to pageUrl,
 * splits the one-line "/"-separated reply and, when it starts with SUCCESS, fills the String
 * fields and sets each switch. Every switch click rewrites its own field and calls saveSettings,
 * which POSTs all eight fields to updateUrl. A reply that does not start with SUCCESS shows a
 * toast and runs loadSettings again so the switches match the server. Close and back both finish
 * with a slide-out animation.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Object_Controller extends Activity {
    RelativeLayout backgroundLayout;
    Button closeButton;

    /**
     * Display height in pixels, stored on every focus change; it is static, so it keeps the last
     * value set by any instance of this class.
     */
    public static int screenHeight;


    Switch directUpdateSwitch;
    /**
     * Each String flag holds the server's "Y" or "N"; the paired switch is checked exactly when
     * the flag is "N", both in loadSettings and in the click handlers.
     */
    String directUpdate;


    Switch foryouSwitch;
    String foryou;


    Switch mdRecommendSwitch;
    String mdRecommend;


    Switch mdRecommendBeforeSwitch;
    String mdRecommendBefore;


    Switch artistSwitch;
    String artist;


    Switch top20Switch;
    String top20;


    Switch popupSwitch;
    String popup;


    Switch anotherCompanySwitch;
    String anotherCompany;


    /**
     * Both URLs are built once per instance from StartApp.updateServerUrl: pageUrl returns the
     * current flags, and updateUrl receives all eight flags in one POST.
     */
    String pageUrl = StartApp.updateServerUrl + "/APP_OBJECT_CONTROLLER.php";
    String updateUrl = StartApp.updateServerUrl + "/APP_OBJECT_CONTROLLER_UPDATE.php";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_object_controller);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);


        Log.e("TEST", "Setting_Object_Controller 진입");


        // Starting the fetch before the switches are looked up works because onPostExecute runs on
        // the main thread, so it can only run after onCreate has returned and every switch field
        // is set.
        loadSettings();


        backgroundLayout = findViewById(R.id.setting_object_controller_background);


        closeButton = findViewById(R.id.setting_object_controller_close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));


        directUpdateSwitch = findViewById(R.id.direct_update_switch);
        // Click listeners are used rather than change listeners, so the setChecked calls in
        // loadSettings fill the switches without triggering a save.
        directUpdateSwitch.setOnClickListener(v -> onDirectUpdateClicked(v));


        foryouSwitch = findViewById(R.id.foryou_switch);
        foryouSwitch.setOnClickListener(v -> onForyouClicked(v));


        mdRecommendSwitch = findViewById(R.id.md_recommend_switch);
        mdRecommendSwitch.setOnClickListener(v -> onMdRecommendClicked(v));


        mdRecommendBeforeSwitch = findViewById(R.id.md_recommend_before_switch);
        mdRecommendBeforeSwitch.setOnClickListener(v -> onMdRecommendBeforeClicked(v));


        artistSwitch = findViewById(R.id.artist_switch);
        artistSwitch.setOnClickListener(v -> onArtistClicked(v));


        top20Switch = findViewById(R.id.top20_switch);
        top20Switch.setOnClickListener(v -> onTop20Clicked(v));


        anotherCompanySwitch = findViewById(R.id.another_company_switch);
        anotherCompanySwitch.setOnClickListener(v -> onAnotherCompanyClicked(v));


        popupSwitch = findViewById(R.id.popup_switch);
        popupSwitch.setOnClickListener(v -> onPopupClicked(v));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        // Runs on both gaining and losing focus; the display size gives the full height, which is
        // applied to the background layout as a fixed pixel height.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();


        display.getSize(size);


        screenHeight = size.y;
        // The params are FrameLayout ones, so the background layout's parent is expected to be a
        // FrameLayout.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenHeight);
        backgroundLayout.setLayoutParams(parms);
    }


    @Override
    public void onBackPressed() {
        // Back and the close button both finish with the same slide-out animation pair.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }


    private void onCloseClicked(View v) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }


    private void onDirectUpdateClicked(View v) {
        // By the time the click arrives the switch has already toggled, so isChecked gives the new
        // state: turned on stores "N", turned off stores "Y". The setChecked call sets the state
        // it already has.
        if (directUpdateSwitch.isChecked()) {
            directUpdate = "N";
            directUpdateSwitch.setChecked(true);
        } else {
            directUpdate = "Y";
            directUpdateSwitch.setChecked(false);
        }
        // saveSettings sends all eight current flags, not only the one just changed.
        saveSettings();
    }


    private void onForyouClicked(View v) {
        if (foryouSwitch.isChecked()) {
            foryou = "N";
            foryouSwitch.setChecked(true);
        } else {
            foryou = "Y";
            foryouSwitch.setChecked(false);
        }
        saveSettings();
    }


    private void onMdRecommendClicked(View v) {
        if (mdRecommendSwitch.isChecked()) {
            mdRecommend = "N";
            mdRecommendSwitch.setChecked(true);
        } else {
            mdRecommend = "Y";
            mdRecommendSwitch.setChecked(false);
        }
        saveSettings();
    }


    private void onMdRecommendBeforeClicked(View v) {
        if (mdRecommendBeforeSwitch.isChecked()) {
            mdRecommendBefore = "N";
            mdRecommendBeforeSwitch.setChecked(true);
        } else {
            mdRecommendBefore = "Y";
            mdRecommendBeforeSwitch.setChecked(false);
        }
        saveSettings();
    }


    private void onArtistClicked(View v) {
        if (artistSwitch.isChecked()) {
            artist = "N";
            artistSwitch.setChecked(true);
        } else {
            artist = "Y";
            artistSwitch.setChecked(false);
        }
        saveSettings();
    }


    private void onTop20Clicked(View v) {
        if (top20Switch.isChecked()) {
            top20 = "N";
            top20Switch.setChecked(true);
        } else {
            top20 = "Y";
            top20Switch.setChecked(false);
        }
        saveSettings();
    }


    private void onAnotherCompanyClicked(View v) {
        if (anotherCompanySwitch.isChecked()) {
            anotherCompany = "N";
            anotherCompanySwitch.setChecked(true);
        } else {
            anotherCompany = "Y";
            anotherCompanySwitch.setChecked(false);
        }
        saveSettings();
    }


    private void onPopupClicked(View v) {
        if (popupSwitch.isChecked()) {
            popup = "N";
            popupSwitch.setChecked(true);
        } else {
            popup = "Y";
            popupSwitch.setChecked(false);
        }
        saveSettings();
    }


    private void loadSettings() {
        // Runs the read on a background thread and applies the result in onPostExecute on the main
        // thread; the task is local to this method and uses the activity's fields directly.
        class FetchSettingsTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(String... arg0) {
                try {
                    URL url = new URL(pageUrl);
                    URLConnection conn = url.openConnection();
                    // setDoOutput makes the request a POST; the output stream is opened but
                    // nothing is written, so the body is empty.
                    conn.setDoOutput(true);


                    try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                         BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        StringBuilder sb = new StringBuilder();
                        String line;


                        // Only the first line of the reply is read; the whole flag list is
                        // expected on that line.
                        if ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        return sb.toString();
                    }
                } catch (Exception e) {
                    // Any failure becomes a string starting with "Exception:", which fails the
                    // SUCCESS check below, so the switches keep their current state.
                    return new String("Exception: " + e);
                }
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);


                Log.e("TEST", "Setting_Object_Controller -> 버튼 숨김 상황: " + result);


                // Expected reply: "SUCCESS" followed by at least eleven "/"-separated fields. For
                // example, "SUCCESS/Y/N/Y/Y/N/Y/a/b/c/N/Y" gives directUpdate "Y", mdRecommend
                // "N", foryou "Y", top20 "Y", anotherCompany "N", popup "Y", mdRecommendBefore "N"
                // and artist "Y".
                String[] arrOfStr = result.split("/");


                if (arrOfStr[0].equals("SUCCESS")) {
                    directUpdate = arrOfStr[1];
                    mdRecommend = arrOfStr[2];
                    foryou = arrOfStr[3];
                    top20 = arrOfStr[4];
                    anotherCompany = arrOfStr[5];
                    popup = arrOfStr[6];
                    // Fields 7 to 9 are skipped; only indices 1 to 6, 10 and 11 are read.
                    mdRecommendBefore = arrOfStr[10];
                    artist = arrOfStr[11];


                    // Any value other than "N", not only "Y", leaves the switch unchecked. With
                    // the example reply, directUpdate "Y" stays unchecked while mdRecommend "N" is
                    // checked.
                    if (directUpdate.equals("N")) {
                        directUpdateSwitch.setChecked(true);
                    } else {
                        directUpdateSwitch.setChecked(false);
                    }


                    if (mdRecommend.equals("N")) {
                        mdRecommendSwitch.setChecked(true);
                    } else {
                        mdRecommendSwitch.setChecked(false);
                    }


                    if (foryou.equals("N")) {
                        foryouSwitch.setChecked(true);
                    } else {
                        foryouSwitch.setChecked(false);
                    }


                    if (top20.equals("N")) {
                        top20Switch.setChecked(true);
                    } else {
                        top20Switch.setChecked(false);
                    }


                    if (anotherCompany.equals("N")) {
                        anotherCompanySwitch.setChecked(true);
                    } else {
                        anotherCompanySwitch.setChecked(false);
                    }


                    if (popup.equals("N")) {
                        popupSwitch.setChecked(true);
                    } else {
                        popupSwitch.setChecked(false);
                    }


                    if (mdRecommendBefore.equals("N")) {
                        mdRecommendBeforeSwitch.setChecked(true);
                    } else {
                        mdRecommendBeforeSwitch.setChecked(false);
                    }


                    if (artist.equals("N")) {
                        artistSwitch.setChecked(true);
                    } else {
                        artistSwitch.setChecked(false);
                    }
                }
            }
        }


        FetchSettingsTask  fetchSettingsTask = new FetchSettingsTask();
        // No arguments are passed; doInBackground reads pageUrl itself.
        fetchSettingsTask.execute();
    }


    private void saveSettings() {
        // Each switch click creates and runs a new task that carries a snapshot of all eight
        // flags, taken at execute time.
        class UpdateSettingsTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(String... params) {
                try {


                    // The params order must match the execute call in saveSettings: index 0 is
                    // mdRecommend, 1 is foryou, and so on up to 7, which is directUpdate.
                    String id_md_recommend = params[0];
                    String id_like = params[1];
                    String id_top20 = params[2];
                    String id_another_company = params[3];
                    String id_mainmenu_main_popup = params[4];
                    String id_md_recommend_before = params[5];
                    String id_artist = params[6];
                    String id_direct_update = params[7];


                    String data = URLEncoder.encode("md_recommend", "UTF-8") + "=" + URLEncoder.encode(id_md_recommend, "UTF-8");
                    // The foryou flag is sent under the key "like" and popup under
                    // "mainmenu_main_popup", so the server keys differ from the field names.
                    data += "&" + URLEncoder.encode("like", "UTF-8") + "=" + URLEncoder.encode(id_like, "UTF-8");
                    data += "&" + URLEncoder.encode("top20", "UTF-8") + "=" + URLEncoder.encode(id_top20, "UTF-8");
                    data += "&" + URLEncoder.encode("another_company", "UTF-8") + "=" + URLEncoder.encode(id_another_company, "UTF-8");
                    data += "&" + URLEncoder.encode("mainmenu_main_popup", "UTF-8") + "=" + URLEncoder.encode(id_mainmenu_main_popup, "UTF-8");
                    data += "&" + URLEncoder.encode("md_recommend_before", "UTF-8") + "=" + URLEncoder.encode(id_md_recommend_before, "UTF-8");
                    data += "&" + URLEncoder.encode("artist", "UTF-8") + "=" + URLEncoder.encode(id_artist, "UTF-8");
                    // The body is URL-encoded form data, for example md_recommend=N&like=Y&top20=Y
                    // and so on, ending with direct_update=Y.
                    data += "&" + URLEncoder.encode("direct_update", "UTF-8") + "=" + URLEncoder.encode(id_direct_update, "UTF-8");


                    URL url = new URL(updateUrl);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);


                    // The writer is closed before the input stream is opened, so the whole body is
                    // sent before the reply is read.
                    try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                        wr.write(data);
                        wr.flush();
                    }


                    // 서버로부터 전달받은 데이터를 읽어옴
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        StringBuilder sb = new StringBuilder();
                        String line;


                        // Only the first reply line is read, as in loadSettings.
                        if ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        return sb.toString();
                    }
                } catch (Exception e) {
                    // A failure turns into an "Exception:" string, which takes the failure branch
                    // below.
                    return new String("Exception: " + e);
                }
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);


                Log.e("TEST", "Setting_Object_Controller : " + result);


                // The reply is split the same way as the load reply. On failure the user is told
                // and the flags are fetched again so the switches match the server.
                String[] arrOfStr = result.split("/");


                // On success nothing is redrawn, since the clicked switch already shows the saved
                // state.
                if (arrOfStr[0].equals("SUCCESS")) {


                } else {
                    Toast.makeText(Setting_Object_Controller.this, getString(R.string.toast_network_check), Toast.LENGTH_SHORT).show();
                    // Refetching replaces every flag and switch with the server's values, which
                    // undoes the unsaved change.
                    loadSettings();

                }
            }
        }
        UpdateSettingsTask updateSettingsTask = new UpdateSettingsTask();
        // The argument order is fixed by the params indices in doInBackground; reordering it here
        // would send flags under the wrong keys.
        updateSettingsTask.execute(mdRecommend, foryou, top20, anotherCompany, popup, mdRecommendBefore, artist, directUpdate);
    }
}
