/*
 * Shows print counts for a date range passed in the starting Intent, either per printer serial or
 * per design image, with two tabs switching between them. Each tab handler restyles both tabs,
 * shows its own panel, sets countType to "0" (printer) or "1" (design), shows the progress overlay
 * and starts CountLoadTask. The task picks the endpoint from countType, fetches and parses the
 * JSON off the UI thread, then on the UI thread showCounts rebuilds the matching list and the
 * overlay is hidden whether or not the load worked. onCreate ends by clicking the printer tab,
 * which performs the first load.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import app.lanrovel.DeviceCountRow;
import app.lanrovel.ImageCountRow;

public class Setting_Counter_Detail extends Activity {
    RelativeLayout backgroundLayout;
    /**
     * Picks both the endpoint and the branch of showCounts: "0" for the printer list, anything
     * else for designs; read on the worker thread and again on the UI thread.
     */
    String countType = "0";
    /**
     * Parallel arrays for the printer list; index i of both describes one device serial.
     */
    String[] deviceSerials = null;
    String[] deviceCounts = null;
    /**
     * Parallel arrays for the design list: image URL and print count per design, without the
     * create entry.
     */
    String[] thumbnails = null;
    String[] imageCounts = null;

    RelativeLayout progressLayout;

    Button printerTab;
    Button designTab;

    RelativeLayout printerLayout;
    RelativeLayout designLayout;
    Button backButton;

    TextView unsavedCountText;

    TextView dateText;

    /**
     * Raw values from the Intent, sent unchanged as the start and end query parameters.
     */
    String startDate;
    String endDate;
    public static int screenHeight;

    /*
     카운터 출력
    */

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_counter_detail);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        backgroundLayout = findViewById(R.id.counter_background);
        progressLayout = (RelativeLayout)findViewById(R.id.progressbar_layout);

        backButton = findViewById(R.id.counter_back);
        backButton.setOnClickListener(this::onBackClicked);

        Intent data = getIntent();

        // A missing extras bundle fails here; a missing key gives null, which makes the
        // StringBuffer constructors below throw.
        startDate = data.getExtras().getString("start_date");
        endDate = data.getExtras().getString("end_date");

        dateText = findViewById(R.id.setting_counter_device_mid_group_date);

        StringBuffer displayStartDate = new StringBuffer(data.getExtras().getString("start_date"));

        // Inserts dots at offsets 4, 7 and 10 of the growing string: an 8-character YYYYMMDD
        // becomes YYYY.MMDD, then YYYY.MM.DD, then YYYY.MM.DD. with a trailing dot. Input shorter
        // than 8 characters throws StringIndexOutOfBoundsException on the last insert.
        displayStartDate.insert(4, ".");
        displayStartDate.insert(7, ".");
        displayStartDate.insert(10, ".");

        StringBuffer displayEndDate = new StringBuffer(data.getExtras().getString("end_date"));

        displayEndDate.insert(4, ".");
        displayEndDate.insert(7, ".");
        displayEndDate.insert(10, ".");

        dateText.setText(displayStartDate + " ~ " + displayEndDate);


        printerLayout = findViewById(R.id.setting_counter_device_mid_group_count_prinker);
        designLayout = findViewById(R.id.setting_counter_device_mid_group_count_design);


        printerTab = findViewById(R.id.account_account_menu_counter_prinker);
        printerTab.setOnClickListener(this::onPrinterTabClicked);

        designTab = findViewById(R.id.account_account_menu_counter_designs);
        designTab.setOnClickListener(this::onDesignTabClicked);

        unsavedCountText = (TextView)findViewById(R.id.unsaved_counter);

        Log.e("TEST", "디바이스 별 카운트 : " + MainMenu.userId +
                "/" + data.getExtras().getString("start_date") +
                "/" + data.getExtras().getString("end_date"));

        // Runs onPrinterTabClicked, which sets countType to "0", shows the progress overlay and
        // starts the first load; it relies on the tab listeners wired above.
        printerTab.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // 화면의 높이
        screenHeight = size.y;

        // Forces the background to the full display height measured above, repeated on every focus
        // change.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(lp);
    }

    private void fetchCounts() {
        new CountLoadTask().execute(null, null, null);
    }

    private void onBackClicked(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private class CountLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url;

                if(countType.equals("0")) {
                    url = new URL(StartApp.apiUrl + "/app/prints/count/prinker?start=" + startDate + "&end=" + endDate);
                } else {
                    url = new URL(StartApp.apiUrl + "/app/prints/count/design?start=" + startDate + "&end=" + endDate);
                }

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");

                // GET with a form content type and the bearer token from MainMenu.accessToken.
                conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // The reply is decoded as UTF-8; getInputStream throws on HTTP error statuses,
                // ending in the catch with the "(3)" log.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);

                BufferedReader reader = new BufferedReader(streamReader);
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                String responseText = sb.toString();
                Log.e("TEST", "Settings -> Setting_Counter_Detail -> img_count_detail : " + responseText);

                // Expected shape: a result field read as a string plus a responseObject array; a
                // missing key or a non-array value throws into the catch below.
                JSONObject responseJson = new JSONObject(responseText);
                String result = responseJson.getString("result");
                JSONArray responseArray = responseJson.getJSONArray("responseObject");

                // result and responseArray are effectively final locals, so the lambda can carry
                // them to the UI thread, where all view work happens.
                runOnUiThread(() -> showCounts(result, responseArray));
            } catch (Exception e) {
                Log.e("TEST", "Setting_Counter_Detail -> 검색 에러(3) : " + countType + e);
                runOnUiThread(() -> showNetworkError());
            }

            // Outside the try, so the overlay is hidden on both the success and the error path;
            // runOnUiThread posts in order, so this runs after showCounts or showNetworkError.
            runOnUiThread(() -> hideProgress());
            return null;
        }

        private void showCounts(String result, JSONArray array) {
            // Any result other than the string "true" leaves the rows from the previous load in
            // place and only shows the toast.
            if(result.equals("true")) {
                try {
                    if(countType.equals("0")) {

                        String tempDeviceSerial = "";
                        String tempDeviceCount = "";

                        // Fields are comma-joined here and split back into arrays below.
                        for(int i=0; i < array.length(); i++) {
                            JSONObject deviceObject = array.getJSONObject(i);

                            tempDeviceSerial += deviceObject.getString("deviceSerial") + ",";
                            tempDeviceCount += deviceObject.getString("count") + ",";
                        }

                        // The isEmpty check matters because splitting an empty string gives one
                        // empty element: with no devices, split would yield [""] and build one
                        // blank row, while this yields zero rows. deviceCounts needs no check,
                        // since it is only indexed within deviceSerials' length.
                        deviceSerials = tempDeviceSerial.isEmpty() ? new String[0] : tempDeviceSerial.split(",");
                        deviceCounts = tempDeviceCount.split(",");

                        LinearLayout deviceList = (LinearLayout)findViewById(R.id.count_device_list_online);
                        // Drops the rows of an earlier load, so switching tabs or reloading does
                        // not stack duplicates.
                        deviceList.removeAllViews();

                        for(int i = 0; i < deviceSerials.length; ++i) {
                            DeviceCountRow row = new DeviceCountRow(getApplicationContext());
                            deviceList.addView(row);

                            // Looks up by layout id across the activity; only the row just added
                            // still has this id, since each earlier pass renamed its views to i +
                            // 1 with setId.
                            TextView deviceSerial = (TextView)findViewById(R.id.count_device_list_device_serial_online);
                            deviceSerial.setId(i + 1);
                            deviceSerial.setText(deviceSerials[i]);

                            TextView deviceSerialCount = (TextView)findViewById(R.id.count_device_list_device_serial_count_online);
                            deviceSerialCount.setId(i + 1);

                            // A count that is not an integer throws NumberFormatException, caught
                            // below with the toast; rows already added stay on screen.
                            int number = Integer.parseInt(deviceCounts[i]);
                            // Groups digits for the default locale, e.g. 1234 shows as 1,234 times
                            // in an English locale; 0 and 1 take the singular "time".
                            String formattedNumber = NumberFormat.getInstance().format(number);

                            if(number < 2) {
                                deviceSerialCount.setText(formattedNumber + " time");
                            } else {
                                deviceSerialCount.setText(formattedNumber + " times");
                            }
                        }

                    } else {

                        String tempThumbnails = "";
                        String tempImageCounts = "";

                        for(int j=0; j < array.length(); j++) {
                            JSONObject designObject = array.getJSONObject(j);

                            // The entry with printType create is not a design row: its count goes
                            // to unsavedCountText and the loop skips it. If several appear, the
                            // last one wins; if none appears, the text keeps whatever it showed
                            // before.
                            if(designObject.getString("printType").equals("create")) {
                                int unsavedCount = Integer.parseInt(designObject.getString("count"));
                                String formattedUnsavedCount = NumberFormat.getInstance().format(unsavedCount);

                                if(unsavedCount < 2) {
                                    unsavedCountText.setText(formattedUnsavedCount + " time");
                                } else {
                                    unsavedCountText.setText(formattedUnsavedCount + " times");
                                }

                                continue;
                            }

                            tempThumbnails += designObject.getString("thumbnail") + ",";
                            tempImageCounts += designObject.getString("count") + ",";
                        }

                        // Same empty-string guard as for serials: with only a create entry, or no
                        // entries, the design list gets zero rows.
                        thumbnails = tempThumbnails.isEmpty() ? new String[0] : tempThumbnails.split(",");
                        imageCounts = tempImageCounts.split(",");

                        LinearLayout imageList = (LinearLayout)findViewById(R.id.count_images_list_online);
                        imageList.removeAllViews();

                        for(int k = 0; k < thumbnails.length; ++k) {
                            ImageCountRow row = new ImageCountRow(getApplicationContext());
                            imageList.addView(row);

                            ImageView thumbnailImageView = (ImageView)findViewById(R.id.count_images_list_img_online);
                            thumbnailImageView.setId(k + 1);


                            // Glide ties the load to this activity's lifecycle and fills the image
                            // view from the URL in thumbnails[k]. thumbnail(0.02f) first shows a
                            // copy decoded at 2% of full size, and DiskCacheStrategy.ALL keeps
                            // both the source and the decoded image on disk.
                            RequestBuilder<Drawable> request = Glide.with(Setting_Counter_Detail.this)
                                    .load(thumbnails[k]);
                            request.thumbnail(0.02f);
                            request.diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailImageView);

                            TextView imageCount = (TextView)findViewById(R.id.count_images_list_count_online);
                            imageCount.setId(k + 1);

                            int number = Integer.parseInt(imageCounts[k]);
                            String formattedNumber = NumberFormat.getInstance().format(number);

                            if(number < 2) {
                                imageCount.setText(formattedNumber + " time");
                            } else {
                                imageCount.setText(formattedNumber + " times");
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("TEST", "Setting_Counter_Detail -> 검색 에러(1) : " + countType + e);
                    // Parse or display failures and a non-true result share this toast; the log
                    // tag tells them apart: (1) here, (2) for a non-true result, (3) for network
                    // or JSON errors on the worker thread.
                    Toast.makeText(Setting_Counter_Detail.this, "Please check your wifi & prinker device", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("TEST", "Setting_Counter_Detail -> 검색 에러(2)");
                Toast.makeText(Setting_Counter_Detail.this, "Please check your wifi & prinker device", Toast.LENGTH_SHORT).show();
            }
        }

        private void showNetworkError() {
            Toast.makeText(Setting_Counter_Detail.this, "Please check your wifi & prinker device", Toast.LENGTH_SHORT).show();
        }

        private void hideProgress() {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The selected tab gets the pressed background and dark text; the other gets its rounded
     * inactive background and gray text.
     */
    private void onPrinterTabClicked(View view) {
        printerTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
        printerTab.setTextColor(Color.parseColor("#121212"));

        designTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
        designTab.setTextColor(Color.parseColor("#8E8E93"));

        printerLayout.setVisibility(View.VISIBLE);
        designLayout.setVisibility(View.GONE);

        // Set before fetchCounts so the new task requests the printer endpoint; the overlay stays
        // until hideProgress runs.
        countType = "0";

        progressLayout.setVisibility(View.VISIBLE);

        fetchCounts();
    }

    private void onDesignTabClicked(View view) {
        printerTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_left_radius);
        printerTab.setTextColor(Color.parseColor("#8E8E93"));

        designTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
        designTab.setTextColor(Color.parseColor("#121212"));

        printerLayout.setVisibility(View.GONE);
        designLayout.setVisibility(View.VISIBLE);

        // Same sequence as the printer tab but with "1", so the task requests the design endpoint
        // and showCounts fills the image list.
        countType = "1";

        progressLayout.setVisibility(View.VISIBLE);

        fetchCounts();
    }
}
