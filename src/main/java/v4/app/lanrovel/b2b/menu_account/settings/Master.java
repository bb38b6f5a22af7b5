/*
 * Runs an administrator screen with four tabs that look up a device, a cartridge, a user and an
 * order number on remote servers, and that can also block a device. Each lookup starts an
 * AsyncTask. The device, cartridge, order and block tasks POST form fields to PHP endpoints and
 * split a one-line reply on "+" or "/", while the user task POSTs JSON with a bearer token and
 * parses a JSON reply. Values from a device result (last user, order number, cartridges) are kept
 * in fields, so tapping them switches tabs, fills that tab's search box and clicks its search
 * button. onCreate must bind every view before any task or listener touches them.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.OrdernumDeviceItem;
import app.lanrovel.R;
import app.lanrovel.StartApp;

/**
 * Everything runs on the main thread except the doInBackground bodies, and results reach the views
 * only through onPostExecute or runOnUiThread.
 */
public class Master extends Activity {

    /**
     * Color chosen in the device-change color group: "Blue" for blue_d, "Red" for red_d, otherwise
     * "Black". It is static, so it outlives this activity and code elsewhere can read it.
     */
    public static String selectedColor = "Blue";

    //디바이스 화면 요소들
    RelativeLayout changeDeviceGroup;
    RadioGroup colorGroup;
    Button changeDeviceButton;
    /**
     * Static so code outside this activity can reach the two serial boxes; onDestroy clears them
     * only when they still belong to this instance's layout.
     */
    public static EditText changeDeviceSerialPart1;
    public static EditText changeDeviceSerialPart2;

    //카트리지 화면 요소들
    ScrollView cartridgeInfo;
    RadioGroup cartridgeLrGroup;
    RadioGroup cartridgeSelectGroup;
    EditText cartridgeSearch;
    Button cartridgeSearchButton;
    RelativeLayout cartridgeResultGroup;
    TextView cartridgeSubText;
    TextView cartridgeSubStartText;
    TextView cartridgeSubEndText;

    /**
     * Full cartridge names from the latest device result; the L and R click handlers split them on
     * "-" to refill the cartridge search.
     */
    String lastCartridgeLName;
    String lastCartridgeRName;

    //유저 화면 요소들
    ScrollView userInfo;
    TextView userSubText;
    TextView userSubStartText;
    TextView userSubEndText;
    RelativeLayout userResultGroup;
    Button userSearchButton;
    EditText userSearch;

    /**
     * Login id from the latest device result, set only when the server reported a user; tapping
     * the last-user text searches for it.
     */
    String lastUser;

    //주문번호 화면 요소들
    ScrollView ordernumInfo;
    TextView orderUserText;
    TextView orderCountryText;
    TextView orderDateText;
    TextView deliveryDateText;
    LinearLayout blueDeviceList;
    LinearLayout redDeviceList;
    Button ordernumSearchButton;
    EditText ordernumSearch;
    RelativeLayout ordernumResultGroup;

    TextView blueCountText;
    TextView redCountText;
    /**
     * Order number from the latest device result, reused when the order number text is tapped.
     */
    String lastOrdernum;

    /**
     * Full display height in pixels, refreshed on each window focus change.
     */
    public static int displayHeight;

    RelativeLayout background;
    RadioGroup topTabGroup;

    InputMethodManager inputMethodManager;

    //디바이스 화면 요소들
    ScrollView deviceInfo;

    RelativeLayout selectDeviceGroup;
    RelativeLayout deviceResultGroup;
    RadioGroup deviceModeGroup;
    EditText deviceSerial;

    TextView deviceStatusText;  //기기 상태
    RelativeLayout blockCommentGroup;
    TextView blockCommentText;
    TextView deviceOrdernumText;
    TextView deviceLastUserText;
    TextView firstDateText;
    TextView lastDateText;
    TextView lastLocationText;
    TextView lastCartridgeLText;
    TextView lastCartridgeRText;
    Button deviceSearchButton;

    /**
     * These endpoint addresses are built once, when the activity object is created, from the base
     * URL held by StartApp.updateServerUrl at that moment.
     */
    String deviceSelectUrl = StartApp.updateServerUrl + "/APP_DEVICE_SELECT_MASTER.php";     //PHP파일의 주소
    String deviceBlockUrl = StartApp.updateServerUrl + "/APP_DEVICE_BLOCK_MASTER.php";       //PHP파일의 주소
    String cartridgeSelectUrl = StartApp.updateServerUrl + "/cartridge_Select.php";     //PHP파일의 주소
    String ordernumSelectUrl = StartApp.updateServerUrl + "/ordernum_Select.php";     //PHP파일의 주소

    /**
     * Modes are compared as strings in onDeviceSearchClick; mode 1 has no action on the search
     * button there, and mode 3 hides the serial input.
     */
    String searchMode = "0";    //0: 디바이스 검색, 1: 디바이스 교체, 2: 디바이스 블락, 3: 그 외

    /**
     * Side ("L" or "R") placed in the searched serial and sent as cartridge_lr; updated by the L/R
     * radio group.
     */
    String cartridgeLr = "L";
    /**
     * Serial prefix: "PAC" for the pacl radio button and "PKC" for any other.
     */
    String cartridgeType = "PAC";

    /**
     * Serials parsed from the latest order result. Each stays null until an order with devices of
     * that color is loaded, and keeps its earlier value when a new order has none of that color.
     */
    String[] blueDeviceSerials = null;
    String[] redDeviceSerials = null;

    /**
     * Fetches subscription details for the login id typed in the user tab. It returns Void, so
     * instead of using onPostExecute it posts its UI work with runOnUiThread.
     */
    private class UserInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                // Unlike the other lookups, this goes to StartApp.serverCode rather than the PHP
                // update server, and it authenticates with MainMenu.accessToken.
                URL seturl = new URL(StartApp.serverCode + "/app/user/info");

                conn = (HttpURLConnection) seturl.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream is called, or the JSON body could
                // not be written.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject json = new JSONObject();
                // Body is a single JSON object, for example {"loginId":"abc"} when the search box
                // holds abc.
                json.put("loginId", userSearch.getText().toString());
                String strJson = json.toString();

                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(os);
                writer.write(strJson);
                writer.flush();
                writer.close();
                // Persists the WebView cookie store after the request body is sent.
                CookieManager manager = CookieManager.getInstance();
                manager.flush();

                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;

                // Reads the whole reply, adding a newline after every line, before it is parsed.
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                reader.close();

                String strresult = builder.toString();
                Log.e("TEST", "유저정보 호출 정보(관리자) : " + strresult);
                JSONObject jobj = null;

                // Any JSON problem, including a missing productName, subscriptionStart or
                // subscriptionEnd key, throws and lands in the catch below.
                jobj = new JSONObject(strresult);

                String subText = jobj.getString("productName");
                String subStartText = jobj.getString("subscriptionStart");
                String subEndText = jobj.getString("subscriptionEnd");

                // Views may only be touched on the main thread, so the parsed strings are handed
                // over there.
                runOnUiThread(() -> {
                    showUserInfo(subText, subStartText, subEndText);
                });

            } catch (Exception e) {
                // Network errors, HTTP error statuses (getInputStream throws on them) and parse
                // failures all end here: the result panel is hidden and a toast is shown.
                Log.e("TEST", "유저정보 호출 실패(관리자) : " + e);
                runOnUiThread(() -> {
                    userResultGroup.setVisibility(View.GONE);
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Runs on success and on failure, so the connection is released whenever it was
                // opened.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread; it shows the result group that onCreate hides and marks the
         * product name green.
         */
        private void showUserInfo(String subText, String subStartText, String subEndText) {
            userResultGroup.setVisibility(View.VISIBLE);
            userSubText.setText(subText);
            userSubText.setTextColor(Color.GREEN);
            userSubStartText.setText(subStartText);
            userSubEndText.setText(subEndText);
        }
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    private void searchUser() {
        UserInfoTask userInfoTask = new UserInfoTask();
        userInfoTask.execute(null, null, null);
    }

    /**
     * serialNum is the full cartridge serial built by onCartridgeSearchClick, and type is the side
     * L or R, sent as cartridge_lr.
     */
    private void searchCartridge(String serialNum, String type){
        // Local class so each call gets a fresh task that writes into this activity's cartridge
        // views.
        class CartridgeSearchTask extends AsyncTask<String, Void, String> {
            @Override

            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    String serial = params[0];
                    // Here type is the side, shadowing the outer parameter of the same name.
                    String type = params[1];

                    //파라메터를 구성한다.
                    String data  = URLEncoder.encode("cartridge_serial", "UTF-8") + "=" + URLEncoder.encode(serial, "UTF-8");
                    // URL-encoded form body, e.g. cartridge_serial=PACL101-0042&cartridge_lr=L.
                    data += "&" + URLEncoder.encode("cartridge_lr", "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8");

                    URL url = new URL(cartridgeSelectUrl);
                    // Once setDoOutput is true, an http(s) URLConnection sends the written data as
                    // a POST body.
                    URLConnection conn = url.openConnection();

                    conn.setDoOutput(true); // 쓰기모드 지정

                    // 서버로 요청 전송
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();
                    wr.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    String result ="";

                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                        // The break keeps only the first line of the reply, so onPostExecute
                        // parses a single line.
                        break;
                    }
                    reader.close();
                    result = sb.toString(); // 결과를 String으로 받고

                    return result;

                } catch (Exception e) {
                    // Errors are returned as text instead of being thrown; because this text never
                    // starts with SUCCESS, onPostExecute takes its error branch.
                    return "Exception: " + e;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(카트리지 검색) : " +result);

                // Reply is slash separated: SUCCESS, start, end, count. For example, SUCCESS/a/b/3
                // shows "3 회" with a and b as the dates.
                String[] resultSplit = result.split("/");

                //검색 성공시
                if(resultSplit[0].equals("SUCCESS")) {

                    try{
                        // After a SUCCESS reply, any index out of range is caught below and clears
                        // the three texts, while the result group stays visible.
                        cartridgeResultGroup.setVisibility(View.VISIBLE);
                        cartridgeSubText.setText(resultSplit[3] + " 회");
                        // A count of "0" blanks both dates even when the server sent some.
                        if(resultSplit[3].equals("0")){
                            cartridgeSubStartText.setText("");
                            cartridgeSubEndText.setText("");
                        } else {
                            cartridgeSubStartText.setText(resultSplit[1]);
                            cartridgeSubEndText.setText(resultSplit[2]);
                        }

                    } catch (Exception e){
                        cartridgeSubText.setText("");
                        cartridgeSubStartText.setText("");
                        cartridgeSubEndText.setText("");
                    }

                } else {
                    // On failure the result group keeps its current state and only a toast is
                    // shown.
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        CartridgeSearchTask task = new CartridgeSearchTask();
        // The arguments reach doInBackground as params[0] and params[1], in this order.
        task.execute(serialNum, type);
    }

    /**
     * Looks up one device serial and fills the device result texts. It also stores the last user,
     * order number and cartridge names that the tap-through handlers reuse.
     */
    private void queryDevice(String deviceSerial){
        //AsyncTask를 이용하여 DB 접근(서버 요청)을 비동기 처리
        class DeviceSearchTask extends AsyncTask<String, Void, String> {
            @Override

            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    String serial = params[0];

                    // Only device_serial is sent; the caller has already checked that it is 15
                    // characters long.
                    String data  = URLEncoder.encode("device_serial", "UTF-8") + "=" + URLEncoder.encode(serial, "UTF-8");

                    URL url = new URL(deviceSelectUrl);
                    URLConnection conn = url.openConnection();

                    conn.setDoOutput(true); // 쓰기모드 지정

                    // 서버로 요청 전송
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();
                    wr.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    String result ="";

                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                        // Only the first reply line is kept, as in the other form lookups.
                        break;
                    }
                    reader.close();
                    result = sb.toString(); // 결과를 String으로 받고

                    return result;

                } catch (Exception e) {
                    return "Exception: " + e;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(디바이스 검색) : " +result);

                // Reply fields are separated by "+": 0 SUCCESS, 1 last user or N, 2 block flag, 3
                // use count, 4 first date, 5 last date, 6 and 7 location parts, 8 order number, 9
                // and 10 the L and R cartridges, 11 a value shown beside the count, 12 and 13 the
                // blocking admin and the block comment.
                String[] resultSplit = result.split("\\+");

                for(int i=0;i<resultSplit.length;i++){
                    if(resultSplit[i].equals("")){
                        resultSplit[i] = "";
                    }
                }

                //검색 성공시
                if(resultSplit[0].equals("SUCCESS")) {

                    //lastUser
                    try{
                        // N means no user. The text is disabled so a tap does not start a user
                        // search, and lastUser keeps its previous value.
                        if(resultSplit[1].equals("N")) {
                            deviceLastUserText.setText("");
                            deviceLastUserText.setEnabled(false);
                        } else {
                            deviceLastUserText.setText(resultSplit[1]);
                            deviceLastUserText.setEnabled(true);
                            lastUser = resultSplit[1];
                        }
                    } catch (Exception e){
                        // Each field has its own try, so a reply cut short blanks only the fields
                        // whose index is missing, and the fields before it stay filled.
                        deviceLastUserText.setText("");
                    }

                    //DeviceStatus
                    try{
                        // The comment group is hidden first and shown again only for a blocked
                        // device, so a block comment from an earlier lookup does not stay on
                        // screen.
                        blockCommentGroup.setVisibility(View.GONE);
                        // N means in use (green); Y means blocked (red, with the admin and the
                        // comment); any other flag shows the unregistered-device text. For
                        // example, flag N with count 12 shows "사용중 - 12 회 사용 (x)", where x is
                        // field 11.
                        if(resultSplit[2].equals("N")) {
                            deviceStatusText.setTextColor(Color.GREEN);
                            deviceStatusText.setText("사용중" + " - " + resultSplit[3] + " 회 사용" + " (" + resultSplit[11] + ")");
                        } else if(resultSplit[2].equals("Y")) {
                            deviceStatusText.setTextColor(Color.RED);
                            deviceStatusText.setText("관리자" + "(" + resultSplit[12] + ")" + "에 의한 사용정지" + " - " + resultSplit[3] + " 회 사용" + " (" + resultSplit[11] + ")");
                            blockCommentGroup.setVisibility(View.VISIBLE);
                            blockCommentText.setText(resultSplit[13]);
                        } else {
                            deviceStatusText.setTextColor(Color.RED);
                            deviceStatusText.setText("미 등록 기기");
                        }
                    } catch (Exception e){
                        deviceStatusText.setText("");
                    }

                    //firstDate
                    try{
                        // When the field holds exactly that literal text, it is treated as no date
                        // and the view is blanked.
                        if(resultSplit[4].equals("date_default_timezone_get()"))
                            firstDateText.setText("");
                        else
                            firstDateText.setText(resultSplit[4]);
                    } catch (Exception e){
                        // A missing first date clears both date views, not only this one.
                        firstDateText.setText("");
                        lastDateText.setText("");
                    }

                    //lastDate
                    try{
                        if(resultSplit[5].equals("date_default_timezone_get()"))
                            lastDateText.setText("");
                        else
                            lastDateText.setText(resultSplit[5]);
                    } catch (Exception e){
                        firstDateText.setText("");
                        lastDateText.setText("");
                    }

                    //lastLocation
                    try{
                        // Location is shown as field 7, a dash, then field 6.
                        lastLocationText.setText(resultSplit[7] + " - " + resultSplit[6]);

                    } catch (Exception e){
                        lastLocationText.setText("");
                    }

                    //OrdernumText
                    try{
                        deviceOrdernumText.setText(resultSplit[8]);
                        // Stored even when empty, so tapping the order number repeats the search
                        // with whatever the latest reply held.
                        lastOrdernum = resultSplit[8];
                    } catch (Exception e){
                        deviceOrdernumText.setText("");
                    }

                    //lastCartridgeL
                    try{
                        // The trailing comma separates the L name from the R name shown after it.
                        lastCartridgeLText.setText(resultSplit[9] + ",");
                        // For example PACL101-0042; onLastCartridgeLClick keeps only the part
                        // after the dash.
                        lastCartridgeLName = resultSplit[9];
                    } catch (Exception e){
                        lastCartridgeLText.setText("");
                    }

                    //lastCartridgeR
                    try{
                        lastCartridgeRText.setText(resultSplit[10]);
                        lastCartridgeRName = resultSplit[10];
                    } catch (Exception e){
                        lastCartridgeRText.setText("");
                    }

                } else {
                    // A failed lookup clears every detail text, but the stored last values from
                    // earlier lookups are kept.
                    deviceStatusText.setText("");
                    deviceOrdernumText.setText("");
                    firstDateText.setText("");
                    lastDateText.setText("");
                    deviceLastUserText.setText("");
                    lastLocationText.setText("");
                    lastCartridgeLText.setText("");
                    lastCartridgeRText.setText("");
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        DeviceSearchTask task = new DeviceSearchTask();
        task.execute(deviceSerial);
    }

    /**
     * Looks up an order and lists its blue and red device serials in two lists; the caller empties
     * both lists first.
     */
    private void queryOrdernum(String orderNum){
        //AsyncTask를 이용하여 DB 접근(서버 요청)을 비동기 처리
        class OrdernumSearchTask extends AsyncTask<String, Void, String> {
            @Override

            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    String ordernum = params[0];

                    String data  = URLEncoder.encode("ordernum", "UTF-8") + "=" + URLEncoder.encode(ordernum, "UTF-8");

                    URL url = new URL(ordernumSelectUrl);
                    URLConnection conn = url.openConnection();

                    conn.setDoOutput(true); // 쓰기모드 지정

                    // 서버로 요청 전송
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();
                    wr.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    String result ="";

                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                        break;
                    }
                    reader.close();
                    result = sb.toString(); // 결과를 String으로 받고

                    return result;

                } catch (Exception e) {
                    return "Exception: " + e;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(주문번호 검색) : " +result);

                // Reply is "+" separated: SUCCESS, a JSON array for blue devices, one for red,
                // then order user, country, order date and delivery date.
                String[] resultSplit = result.split("\\+");

                //검색 성공시
                if(resultSplit[0].equals("SUCCESS")) {
                    //ordernumResultGroup에 내용 추가
                    try{
                        // Each array element is an object whose device_serial string is listed; a
                        // malformed array or a missing key throws into the catch below.
                        JSONArray blueRegisteredSerial = new JSONArray(resultSplit[1]);
                        int blueCount = blueRegisteredSerial.length();

                        JSONArray redRegisteredSerial = new JSONArray(resultSplit[2]);
                        int redCount = redRegisteredSerial.length();

                        //Blue가 0개 일 때
                        if(blueCount == 0){
                            blueCountText.setText("Blue : 0 대");
                        } else {
                            // Serials are joined with commas and split again. For example, A1 and
                            // B2 give "A1,B2,", and split drops the trailing empty item, leaving
                            // two.
                            String resultDeviceList="";
                            for(int i = 0; i < blueRegisteredSerial.length();i++){
                                JSONObject order = blueRegisteredSerial.getJSONObject(i);
                                String deviceSerial = order.getString("device_serial");
                                resultDeviceList += deviceSerial+",";
                            }
                            blueDeviceSerials = resultDeviceList.split(",");

                            for(int i=0;i<blueDeviceSerials.length;i++){
                                // Each serial gets a new OrdernumDeviceItem row appended to the
                                // list.
                                OrdernumDeviceItem deviceItem = new OrdernumDeviceItem(getApplicationContext());
                                blueDeviceList.addView(deviceItem);
                                // The row's text view is found by its shared id and then renamed
                                // to i+1. Later lookups by that id skip it and reach the next new
                                // row.
                                final TextView text = (TextView) findViewById(R.id.ordernum_device_serial);
                                text.setId(i+1);
                                text.setText(blueDeviceSerials[i]);
                            }
                            // The count shown is the number of split items, e.g. "Blue : 2 대".
                            blueCountText.setText("Blue : " + String.valueOf(blueDeviceSerials.length) + " 대");

                        }

                        //Red가 0개 일 때
                        if(redCount == 0){
                            redCountText.setText("Red : 0 대");
                        } else {
                            String resultDeviceList="";
                            for(int i = 0; i < redRegisteredSerial.length();i++){
                                JSONObject order = redRegisteredSerial.getJSONObject(i);
                                String deviceSerial = order.getString("device_serial");
                                resultDeviceList += deviceSerial+",";
                            }
                            // Same join and split as the blue list.
                            redDeviceSerials = resultDeviceList.split(",");

                            for(int i=0;i<redDeviceSerials.length;i++){
                                OrdernumDeviceItem deviceItem = new OrdernumDeviceItem(getApplicationContext());
                                redDeviceList.addView(deviceItem);
                                final TextView text = (TextView) findViewById(R.id.ordernum_device_serial);
                                text.setId(i+1);
                                text.setText(redDeviceSerials[i]);
                            }
                            redCountText.setText("Red : " + String.valueOf(redDeviceSerials.length) + " 대");

                        }

                        // Order details are filled only after both lists. A failure in either list
                        // therefore leaves them unchanged and hides the whole result group.
                        orderUserText.setText(resultSplit[3]);
                        orderCountryText.setText(resultSplit[4]);
                        orderDateText.setText(resultSplit[5]);
                        deliveryDateText.setText(resultSplit[6]);



                    } catch (Exception e){
                        Log.e("TEST", "Master.java(주문번호 검색) 처리 실패 : " + e);
                        // Hiding the group also hides any rows already added;
                        // onOrdernumSearchClick removes them on the next search.
                        ordernumResultGroup.setVisibility(View.GONE);
                        Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ordernumResultGroup.setVisibility(View.GONE);
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        OrdernumSearchTask task = new OrdernumSearchTask();
        task.execute(orderNum);
    }




    /**
     * Sends a device serial together with the signed-in user id; the reply says whether the device
     * is now blocked or unblocked.
     */
    private void blockDevice(String deviceSerial, String userId){
        //AsyncTask를 이용하여 DB 접근(서버 요청)을 비동기 처리
        class DeviceBlockTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    String deviceSerial = params[0];
                    String userId = params[1];

                    //파라메터를 구성한다.
                    String data  = URLEncoder.encode("device_serial", "UTF-8") + "=" + URLEncoder.encode(deviceSerial, "UTF-8");
                    // Form body, e.g. device_serial=<serial>&user_id=<MainMenu.userId>, both
                    // URL-encoded.
                    data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");

                    URL url = new URL(deviceBlockUrl);
                    URLConnection conn = url.openConnection();

                    conn.setDoOutput(true); // 쓰기모드 지정

                    // 서버로 요청 전송
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                    wr.write(data);
                    wr.flush();
                    wr.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    String result ="";

                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                        break;
                    }
                    reader.close();
                    result = sb.toString(); // 결과를 String으로 받고

                    return result;

                } catch (Exception e) {
                    return "Exception: " + e;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(디바이스 블락) : " +result);

                // Reply is slash separated: SUCCESS, then the resulting block flag.
                String[] resultSplit = result.split("/");

                //요청 성공시
                if(resultSplit[0].equals("SUCCESS")) {

                    //DeviceStatus
                    try{
                        // Y gives the blocked toast; any other value gives the unblocked one.
                        if(resultSplit[1].equals("Y")) {
                            Toast.makeText(Master.this, "디바이스 블락", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Master.this, "디바이스 블락 해제", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e){
                        // A SUCCESS reply with no flag shows the same serial hint as a failed
                        // request.
                        Toast.makeText(Master.this, "Please Insert correct serial", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(Master.this, "Please Insert correct serial", Toast.LENGTH_SHORT).show();
                }
            }
        }

        DeviceBlockTask task = new DeviceBlockTask();
        task.execute(deviceSerial, userId);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master);

        // Sets the slide-in animation used as this screen opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // Used only to hide the soft keyboard once the device serial is complete.
        inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);

        Log.e("TEST", "Master -> 관리자 모드 시작");

        // Stretched to the full display height in onWindowFocusChanged.
        background = (RelativeLayout) findViewById(R.id.master_background);

        //Device 정보 화면
        deviceInfo = (ScrollView) findViewById(R.id.device_info);

        // Only the device tab starts visible; the other three panels stay hidden until their tab
        // is chosen.
        cartridgeInfo = (ScrollView) findViewById(R.id.cartridge_info);
        cartridgeInfo.setVisibility(View.GONE);

        userInfo = (ScrollView) findViewById(R.id.user_info);
        userInfo.setVisibility(View.GONE);

        ordernumInfo = (ScrollView) findViewById(R.id.ordernum_info);
        ordernumInfo.setVisibility(View.GONE);

        topTabGroup = (RadioGroup) findViewById(R.id.radioGroup_top);
        // Each of the first three branches shows one panel and falls through to hide the order
        // panel. Any other id, the order tab, shows the order panel and returns early so it stays
        // visible.
        topTabGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if(checkedId == R.id.master_device_con){
                deviceInfo.setVisibility(View.VISIBLE);
                cartridgeInfo.setVisibility(View.GONE);
                userInfo.setVisibility(View.GONE);

            } else if(checkedId == R.id.master_cartridge_con) {
                deviceInfo.setVisibility(View.GONE);
                cartridgeInfo.setVisibility(View.VISIBLE);
                userInfo.setVisibility(View.GONE);

            } else if(checkedId == R.id.master_user_con) {
                deviceInfo.setVisibility(View.GONE);
                cartridgeInfo.setVisibility(View.GONE);
                userInfo.setVisibility(View.VISIBLE);

            } else {
                deviceInfo.setVisibility(View.GONE);
                cartridgeInfo.setVisibility(View.GONE);
                userInfo.setVisibility(View.GONE);
                ordernumInfo.setVisibility(View.VISIBLE);
                return;
            }
            ordernumInfo.setVisibility(View.GONE);
        });

        deviceResultGroup = (RelativeLayout) findViewById(R.id.device_result_group);
        deviceResultGroup.setVisibility(View.GONE);
        selectDeviceGroup = (RelativeLayout) findViewById(R.id.select_device_group);

        deviceModeGroup = (RadioGroup) findViewById(R.id.deivce_radio_group);
        // Switching mode always hides an earlier result. The change mode returns early so
        // changeDeviceGroup stays visible; every other mode hides it at the end.
        deviceModeGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            deviceResultGroup.setVisibility(View.GONE);
            if(checkedId == R.id.select_device){
                searchMode = "0";
                deviceSearchButton.setText("Search");
                selectDeviceGroup.setVisibility(View.VISIBLE);
            } else if(checkedId == R.id.change_device){
                searchMode = "1";
                selectDeviceGroup.setVisibility(View.GONE);
                changeDeviceGroup.setVisibility(View.VISIBLE);
                return;
            } else if(checkedId == R.id.block_device){
                searchMode = "2";
                // In block mode the same button calls blockDevice instead of a lookup.
                deviceSearchButton.setText("Block");
                selectDeviceGroup.setVisibility(View.VISIBLE);
            } else {
                searchMode = "3";
                deviceSearchButton.setText("Search");
                selectDeviceGroup.setVisibility(View.GONE);
            }
            changeDeviceGroup.setVisibility(View.GONE);
        });

        deviceSerial = (EditText) findViewById(R.id.device_serial);
        deviceSerial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the serial reaches the 15 characters the search requires, the soft keyboard
                // is hidden.
                if(deviceSerial.length() == 15){
                    inputMethodManager.hideSoftInputFromWindow(deviceSerial.getWindowToken(),0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        deviceStatusText = (TextView) findViewById(R.id.device_status_txt2);

        deviceOrdernumText = (TextView) findViewById(R.id.device_ordernum_txt2);
        // Device result texts act as links to the other tabs through the click handlers further
        // down.
        deviceOrdernumText.setOnClickListener(v -> onOrdernumClick(v));

        blockCommentGroup = (RelativeLayout) findViewById(R.id.device_detail_block_comment_group);
        blockCommentText = (TextView) findViewById(R.id.device_status_block_comment_txt2);
        deviceLastUserText = (TextView) findViewById(R.id.device_lastuser_txt2);
        deviceLastUserText.setOnClickListener(v -> onLastUserClick(v));
        firstDateText = (TextView) findViewById(R.id.device_first_date_txt2);
        lastDateText = (TextView) findViewById(R.id.device_last_date_txt2);
        lastLocationText = (TextView) findViewById(R.id.device_lastlocation_txt2);
        lastCartridgeLText = (TextView) findViewById(R.id.device_lastcartridge_l_txt2);
        lastCartridgeLText.setOnClickListener(v -> onLastCartridgeLClick(v));
        lastCartridgeRText = (TextView) findViewById(R.id.device_lastcartridge_r_txt2);
        lastCartridgeRText.setOnClickListener(v -> onLastCartridgeRClick(v));

        deviceSearchButton = (Button) findViewById(R.id.device_search);
        deviceSearchButton.setText("Search");
        deviceSearchButton.setOnClickListener(v -> {
            onDeviceSearchClick(v);
        });

        changeDeviceGroup = (RelativeLayout) findViewById(R.id.change_device_group);
        changeDeviceGroup.setVisibility(View.GONE);

        changeDeviceSerialPart1 = (EditText) findViewById(R.id.change_device_s1);
        changeDeviceSerialPart2 = (EditText) findViewById(R.id.change_device_s2);
        changeDeviceSerialPart1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // After exactly four characters, focus jumps to the second serial box.
                if(s.toString().length()==4) {
                    changeDeviceSerialPart2.requestFocus();
                }
            }
        });
        colorGroup = (RadioGroup) findViewById(R.id.radioGroup);
        colorGroup.setOnCheckedChangeListener(( radioGroup, checkedId ) -> {
            // blue_d gives Blue, red_d gives Red, and any other id gives Black.
            selectedColor = checkedId == R.id.blue_d ? "Blue":(checkedId == R.id.red_d) ? "Red" : "Black";
        });

        changeDeviceButton = (Button) findViewById(R.id.change_device_btn);
        changeDeviceButton.setOnClickListener(v -> {
            onChangeDeviceClick(v);
        });



        //카트리지 화면
        cartridgeSearch = (EditText) findViewById(R.id.cartridge_search);

        cartridgeLrGroup = (RadioGroup) findViewById(R.id.cartridge_lr_radio_group);
        cartridgeLrGroup.setOnCheckedChangeListener(( radioGroup, checkedId ) -> {
            // Only select_l_cartridge gives L; any other checked id, including -1 for a cleared
            // group, gives R.
            cartridgeLr = checkedId == R.id.select_l_cartridge ? "L":"R";
        });

        cartridgeSelectGroup = (RadioGroup) findViewById(R.id.cartridge_select_radio_group);
        cartridgeSelectGroup.setOnCheckedChangeListener(( radioGroup, checkedId ) -> {
            // Only select_pacl_cartridge gives PAC; any other id gives PKC.
            cartridgeType = checkedId == R.id.select_pacl_cartridge ? "PAC" : "PKC" ;
        });

        cartridgeSearchButton = (Button) findViewById(R.id.cartridge_search_btn);
        cartridgeSearchButton.setOnClickListener(v -> {
            onCartridgeSearchClick(v);
        });

        cartridgeResultGroup = (RelativeLayout) findViewById(R.id.cartridge_result_group);
        // Hidden until a cartridge search succeeds.
        cartridgeResultGroup.setVisibility(View.GONE);

        cartridgeSubText = (TextView) findViewById(R.id.cartridge_sub_txt2);
        cartridgeSubStartText = (TextView) findViewById(R.id.cartridge_sub_start_txt2);
        cartridgeSubEndText = (TextView) findViewById(R.id.cartridge_sub_end_txt2);



        //유저 화면
        userSearch = (EditText) findViewById(R.id.user_search);

        userSearchButton = (Button) findViewById(R.id.user_search_btn);
        userSearchButton.setOnClickListener(v -> {
            onUserSearchClick(v);
        });

        userResultGroup = (RelativeLayout) findViewById(R.id.user_result_group);
        // Hidden until a user search succeeds.
        userResultGroup.setVisibility(View.GONE);

        userSubText = (TextView) findViewById(R.id.user_sub_txt2);
        userSubStartText = (TextView) findViewById(R.id.user_sub_start_txt2);
        userSubEndText = (TextView) findViewById(R.id.user_sub_end_txt2);

        //주문번호 정보 화면
        ordernumSearch = (EditText) findViewById(R.id.ordernum_search);
        ordernumResultGroup = (RelativeLayout) findViewById(R.id.ordernum_result_group);
        // Shown by onOrdernumSearchClick and hidden again when an order search fails.
        ordernumResultGroup.setVisibility(View.GONE);

        ordernumSearchButton = (Button) findViewById(R.id.ordernum_search_btn);
        ordernumSearchButton.setOnClickListener(v -> {
            onOrdernumSearchClick(v);
        });
        orderUserText = (TextView) findViewById(R.id.ordernum_order_user_txt2);
        orderCountryText = (TextView) findViewById(R.id.ordernum_order_country_txt2);
        orderDateText = (TextView) findViewById(R.id.ordernum_order_date_txt2);
        deliveryDateText = (TextView) findViewById(R.id.ordernum_delivery_date_txt2);
        blueDeviceList = (LinearLayout) findViewById(R.id.ordernum_device_serial_blue);
        redDeviceList = (LinearLayout) findViewById(R.id.ordernum_device_serial_red);
        blueCountText = (TextView) findViewById(R.id.blue_count);
        redCountText = (TextView) findViewById(R.id.red_count);

    }

    // 디바이스 검색
    private void onDeviceSearchClick(View v) {
        // Mode 0 looks the serial up and mode 2 blocks it with MainMenu.userId; both need exactly
        // 15 characters and show a hint otherwise. Modes 1 and 3 do nothing here.
        if(searchMode.equals("0")) {
            if(deviceSerial.getText().toString().length() == 15) {
                // The result group is shown before the reply arrives, so it holds the previous
                // texts until onPostExecute replaces them.
                deviceResultGroup.setVisibility(View.VISIBLE);
                queryDevice(deviceSerial.getText().toString());
            } else {
                Toast.makeText(this, "Please Insert correct Serial", Toast.LENGTH_SHORT).show();
            }
        } else if(searchMode.equals("1")) {

        } else if(searchMode.equals("2")) {
            if(deviceSerial.getText().toString().length() == 15) {
                blockDevice(deviceSerial.getText().toString(), MainMenu.userId);
            } else {
                Toast.makeText(this, "Please Insert correct Serial", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // 디바이스 교체 누름
    private void onChangeDeviceClick(View v) {
        // Asks for confirmation in the app's dialog style before anything changes.
        AlertDialog.Builder builder = new AlertDialog.Builder(Master.this, R.style.myDialog);
        builder.setMessage("변경하시겠습니까?");
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
            // Confirming clicks the change-device button that MainMenu holds statically, so that
            // button's own handler carries out the change.
            MainMenu.changeDeviceButton.performClick();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create();
        builder.show();
    }

    // 카트리지 검색 누름
    private void onCartridgeSearchClick(View v) {
        Log.e("TEST", "검색 카트리지 : " + cartridgeType + cartridgeLr + "101-" + cartridgeSearch.getText().toString());

        // The searched serial is prefix, side, "101-" and the typed text. For example, PAC, L and
        // 0042 give PACL101-0042, sent with side L.
        searchCartridge(cartridgeType + cartridgeLr + "101-" + cartridgeSearch.getText().toString(),cartridgeLr);
    }

    // 유저 검색 누름
    private void onUserSearchClick(View v) {
        searchUser();
    }

    // 주문번호 검색 누름
    private void onOrdernumSearchClick(View v) {
        // Both lists are emptied first so rows from an earlier order do not stay under the new
        // one.
        ordernumResultGroup.setVisibility(View.VISIBLE);
        blueDeviceList.removeAllViews();
        redDeviceList.removeAllViews();
        queryOrdernum(ordernumSearch.getText().toString());
    }

    // 주문번호 누름
    private void onOrdernumClick(View v) {
        // Checking the order tab fires the tab listener, which shows the order panel, before the
        // search box is filled and the search is clicked.
        topTabGroup.check(R.id.master_order_con);
        ordernumSearch.setText(lastOrdernum);
        ordernumSearchButton.performClick();
    }

    // 최근 유저 누름
    private void onLastUserClick(View v) {
        // If no user was ever reported, lastUser is null and setText leaves the box empty before
        // the search runs.
        topTabGroup.check(R.id.master_user_con);
        userSearch.setText(lastUser);
        userSearchButton.performClick();
    }

    // 최근 카트리지 L 누름
    private void onLastCartridgeLClick(View v) {
        // Selects the L side and the PAC prefix, then refills only the part after the dash,
        // because onCartridgeSearchClick rebuilds the prefix.
        topTabGroup.check(R.id.master_cartridge_con);
        cartridgeLrGroup.check(R.id.select_l_cartridge);
        cartridgeSelectGroup.check(R.id.select_pacl_cartridge);
        String[] splitCartridge = lastCartridgeLName == null ? new String[0] : lastCartridgeLName.split("-");
        // A missing name, or one without a dash, stops here after the tab has already switched.
        if (splitCartridge.length < 2) return;
        cartridgeSearch.setText(splitCartridge[1]);
        cartridgeSearchButton.performClick();

    }

    // 최근 카트리지 R 누름
    private void onLastCartridgeRClick(View v) {
        // Same as the L handler, but with the R side selected.
        topTabGroup.check(R.id.master_cartridge_con);
        cartridgeLrGroup.check(R.id.select_r_cartridge);
        cartridgeSelectGroup.check(R.id.select_pacl_cartridge);
        String[] splitCartridge = lastCartridgeRName == null ? new String[0] : lastCartridgeRName.split("-");
        if (splitCartridge.length < 2) return;
        cartridgeSearch.setText(splitCartridge[1]);
        cartridgeSearchButton.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static boxes are cleared only while they still hold this instance's own view. A
        // newer Master that already reassigned them keeps its references.
        if (changeDeviceSerialPart1 != null && changeDeviceSerialPart1 == findViewById(R.id.change_device_s1)) {
            changeDeviceSerialPart1 = null;
            changeDeviceSerialPart2 = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss; getSize reports the app's usable display area in
        // pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        displayHeight = outSize.y;

        // The background gets full width and a height equal to the display, e.g. 1920 on a 1080 by
        // 1920 screen.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);

        background.setLayoutParams(layoutParams);
    }
}
