/*
 * Shows the devices signed in to the current account and lets the user sign other devices out.
 * onCreate starts DeviceListTask. That task GETs the device list with the bearer token, copies
 * each entry's fields into four parallel arrays indexed by position, and hands off to showDevices
 * on the UI thread, which builds one row per device. A sign-out tap stores that row's server
 * device id in selectedDeviceId and starts LogoutTask, which captures the id, sends a PUT and then
 * starts a fresh list load. Failures in either task end in a toast.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Setting_Concurrent extends Activity {
    RelativeLayout deviceLayoutBackground;
    /**
     * Display height in pixels, rewritten on every window focus change; being public and static,
     * it holds whatever value the most recent focus change stored.
     */
    public  static  int screenHeight;
    /**
     * Starts empty, is set to this device's ANDROID_ID when rows are drawn, then replaced by a
     * row's server device id just before a sign-out.
     */
    String selectedDeviceId = "";
    /**
     * Parallel arrays filled by DeviceListTask, where index i of each describes the same device;
     * deviceNames is sized from the JSON array, while the other three come from split and hold "0"
     * for an empty loginDate or macAddress.
     */
    String[] deviceNames = null;
    String[] loginDates = null;
    String[] macAddresses = null;
    String[] deviceIds = null;

    Button backButton;

    /*
     다중 로그인(기기 관리)
    */

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_concurrent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "Setting_Concurrent 진입");
        // Turns off StrictMode's thread checks for the UI thread, so disk or network access made
        // there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        deviceLayoutBackground = findViewById(R.id.concurrent_background);

        backButton = findViewById(R.id.concurrent_back);
        backButton.setOnClickListener(this::onBackClicked);

        fetchDevices();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Measured on every focus change rather than once in onCreate, then used to force the
        // background to the full display height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // 화면의 높이
        screenHeight = size.y;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        deviceLayoutBackground.setLayoutParams(lp);
    }

    private void fetchDevices() {
        new DeviceListTask().execute(null, null, null);
    }

    private void showDevices() {
        // Rows whose macAddress equals this ANDROID_ID are treated as this device and get no
        // sign-out button.
        String thisDeviceId = Settings.Secure.getString(this.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        this.selectedDeviceId = thisDeviceId;

        // count only feeds the log line; rows follow deviceNames.length, which stays 0 for an
        // empty list even though splitting an empty string gives loginDates one element.
        int count = loginDates.length;
        Log.e("TEST", "다중 로그인 (Concurrent.java) : " + count);

        LinearLayout parent = (LinearLayout) findViewById(R.id.concurrent_list);
        // Clears rows from an earlier load, so the reload that follows a sign-out does not append
        // duplicates.
        parent.removeAllViews();

        for (int i = 0; i < deviceNames.length; ++i) {
            DeviceRow row = new DeviceRow(getApplicationContext());
            parent.addView(row);

            // Looks the label up by its layout id across the whole activity; the row just added is
            // the only one still carrying that id, because each earlier pass renamed its views to
            // i + 1. Without the setId, the first row's view would be found every time.
            TextView deviceName = (TextView)findViewById(R.id.concurrent_left_box_device_name);
            deviceName.setId(i + 1);
            deviceName.setText(deviceNames[i]);

            TextView loginDate = (TextView)findViewById(R.id.concurrent_left_box_login_date);
            loginDate.setId(i + 1);

            // "0" stands for an empty loginDate from the server, so the date line is hidden
            // instead of showing 0.
            if(loginDates[i].equals("0")) {
                loginDate.setVisibility(View.GONE);
            } else {
                loginDate.setVisibility(View.VISIBLE);
            }

            loginDate.setText(loginDates[i]);

            Button signOutBtn = (Button)findViewById(R.id.concurrent_right_box_sign_out);
            signOutBtn.setId(i + 1);

            // No sign-out button for entries without a macAddress or for this device itself: with
            // this device's id "x", a row whose macAddress is "x" shows none.
            if(macAddresses[i].equals("0") || macAddresses[i].equals(thisDeviceId)) {
                signOutBtn.setVisibility(View.GONE);
            } else {
                signOutBtn.setVisibility(View.VISIBLE);
            }

            // Effectively final copy of the loop index, so each button's lambda keeps its own row
            // position.
            int index = i;

            signOutBtn.setOnClickListener((view) -> {
                onSignOutClicked(index, view);
            });
        }
    }

    /**
     * The position indexes deviceIds, which holds the server's device id rather than the
     * ANDROID_ID stored while drawing.
     */
    private void onSignOutClicked(int index, View view) {
        Log.e("TEST", "어떤기기 로갓? : " + deviceNames[index]);
        // LogoutTask sends whatever selectedDeviceId holds when it is created.
        selectedDeviceId = deviceIds[index];
        signOutDevice();
    }

    private void onBackClicked(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void signOutDevice() {
        new LogoutTask().execute(null, null, null);
    }

    private class DeviceListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                // Authenticated GET; MainMenu.accessToken must already be set, since its value
                // goes into the Bearer header as is.
                URL url = new URL(StartApp.apiUrl + "/app/users/my-devices");
                conn = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // getInputStream sends the request and throws on HTTP error statuses, which lands
                // in the catch and the "(1)" toast.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(streamReader);
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                reader.close();

                Log.e("TEST", "다른 디바이스 로그인 정보 : " +  sb.toString());

                // Expected shape: a top-level object whose responseObject is read as a string and
                // parsed as its own object holding a contents array; any missing key throws and is
                // caught below.
                JSONObject resultSet = new JSONObject(sb.toString());
                JSONObject responseObj = new JSONObject(resultSet.getString("responseObject"));
                JSONArray contents = responseObj.getJSONArray("contents");

                // Values other than deviceName are comma-joined and then split. Empty loginDate and macAddress become
                // "0" because split drops trailing empty strings: "a,," gives ["a"], and the
                // arrays would no longer line up.
                String[] _deviceNames = new String[contents.length()];
                String _loginDates = "";
                String _macAddresses = "";
                String _deviceIds = "";

                for(int i = 0; i < contents.length(); ++i) {
                    JSONObject deviceObject = contents.getJSONObject(i);

                    _deviceNames[i] = deviceObject.getString("deviceName");

                    if(deviceObject.getString("loginDate").equals("")) {
                        _loginDates += "0" + ",";
                    } else {
                        _loginDates += deviceObject.getString("loginDate") + ",";
                    }
                    if(deviceObject.getString("macAddress").equals("")) {
                        _macAddresses += "0" + ",";
                    } else {
                        _macAddresses += deviceObject.getString("macAddress") + ",";
                    }
                    _deviceIds += deviceObject.getString("deviceId") + ",";
                }

                // Assigned on the worker thread; showDevices reads them only after runOnUiThread
                // posts to the UI thread.
                deviceNames = _deviceNames;
                loginDates = _loginDates.split(",");
                macAddresses = _macAddresses.split(",");
                deviceIds = _deviceIds.split(",");

                runOnUiThread(() -> onDevicesLoaded());
            } catch (Exception e) {
                runOnUiThread(() ->showLoadError());
            } finally {
                // Runs after success or failure, so the connection is released either way.
                if (conn != null) conn.disconnect();
            }

            return null;
        }

        private void onDevicesLoaded() {
            showDevices();
        }

        private void showLoadError() {
            Toast.makeText(Setting_Concurrent.this, getString(R.string.toast_network_check) + "(1)", Toast.LENGTH_LONG).show();
        }
    };

    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read once when the task is constructed, so a later tap that changes selectedDeviceId
         * does not alter a request already created.
         */
        private final String deviceId = selectedDeviceId;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/users/my-devices/logout");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                StringBuilder sb = new StringBuilder();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject requestBody = new JSONObject();

                // Body is {"deviceId": id}, with the server id that onSignOutClicked copied from
                // deviceIds.
                requestBody.put("deviceId", deviceId);

                OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(requestBody.toString());
                writer.flush();

                CookieManager manager = CookieManager.getInstance();
                // Writes the WebView cookie store out to persistent storage.
                manager.flush();

                // Reading the input stream waits for the server's reply and throws on HTTP error
                // statuses.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(streamReader);
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                writer.close();
                reader.close();
                conn.disconnect();

                // Starts a new DeviceListTask once the reply is read, so the rows are rebuilt from
                // the server's current list; skipped if any earlier step throws.
                fetchDevices();
            } catch(Exception e) {
                // Failures log the exception and show the network toast without the "(1)" suffix
                // used by the list load.
                runOnUiThread(() -> showLogoutError(e));
            }

            return null;
        }

        private void showLogoutError(Exception e) {
            Log.e("TEST", "Settings_Concurrent -> logout() : " + e);
            Toast.makeText(Setting_Concurrent.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }
    };
}
