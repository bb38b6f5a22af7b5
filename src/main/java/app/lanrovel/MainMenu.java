/*
 * The main menu activity: onCreate loads the saved session from SharedPreferences into public
 * statics, wires each menu button and For You entry to the screen it starts, and shows the For You
 * page, or opens a screen named by a Deep_Link extra. The For You and lists pages are filled on
 * background threads whose results are applied with runOnUiThread. Printing takes an order of
 * steps: choosePrinter stores printerDevice and printerAddress, a screen fills the print fields,
 * and printDesign downloads the print file and posts to an ObexSendHandler on its own
 * HandlerThread, whose finish callback returns to the UI thread. Dialogs go on currentActivity, or
 * on this activity when it is null.
 */
package app.lanrovel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import v4.app.lanrovel.b2b.bluetooth.ObexSendHandler;
import v4.app.lanrovel.b2b.menu_account.Account_Main;
import v4.app.lanrovel.b2b.menu_account.settings.Master;
import v4.app.lanrovel.b2b.menu_create.Create;
import v4.app.lanrovel.b2b.menu_foryou.Artist;
import v4.app.lanrovel.b2b.menu_foryou.ForYou;
import v4.app.lanrovel.b2b.menu_foryou.Like_Pick;
import v4.app.lanrovel.b2b.menu_foryou.Md_Recommend;
import v4.app.lanrovel.b2b.menu_foryou.Noun;
import v4.app.lanrovel.b2b.menu_foryou.Shop_Ad_1;
import v4.app.lanrovel.b2b.menu_foryou.Shop_Ad_2;
import v4.app.lanrovel.b2b.menu_foryou.Shop_Ad_3;
import v4.app.lanrovel.b2b.menu_foryou.Three_Print_Tutorial;
import v4.app.lanrovel.b2b.menu_foryou.Top20;
import v4.app.lanrovel.b2b.menu_foryou.Whats_New;
import v4.app.lanrovel.b2b.menu_lists.Group_Create;
import v4.app.lanrovel.b2b.menu_lists.Lists_Online;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

/**
 * The main menu: the hub that every screen returns to. It holds the state that the screens share
 * as statics, and registers itself as the main and current activity.
 */
public class MainMenu extends Activity {

    // Session
    public static String accessToken = "";
    public static String userId = "";
    public static String subscriptionPlan = "free";
    public static String isSafeMode = "true";
    public static String deviceModel = "";
    public static String masterFlag = "";
    public static String artistName = "";
    public static String artistDescription = "";
    public static int pageSize = 10;

    // Navigation
    public static Activity mainMenuActivity;
    /**
     * Printing, the printer dialog and the print error dialog attach to this activity; onCreate
     * sets it to this, and each use falls back to this when it is null.
     */
    public static Activity currentActivity;
    public static String currentScreen = "0";

    // Analytics
    public static FirebaseAnalytics analytics;
    public static Bundle analyticsParams = new Bundle();

    // The design to print
    public static String printRotation = "N";
    /**
     * printDesign builds its download address from these two fields: printSkonPath "p" and
     * printFileName "x_N" give "p/x_N.zip".
     */
    public static String printFileName = "";
    public static String printSkonPath = "";
    public static String printImageId = "";

    // Buttons of the main menu that other screens press
    public static View prinkButton;
    public static View listsMenuButton;
    public static View forYouMenuButton;
    public static View searchMenuButton;
    public static View createMenuButton;
    public static View prinkerMenuButton;
    public static View changeDeviceButton;

    // Printer
    public static BluetoothDevice printerDevice;
    /**
     * Null means no printer has been chosen yet; printDesign then stops with a toast instead of
     * downloading.
     */
    public static String printerAddress;

    // Written by Create
    public static String skonName = "";
    public static String sendSource = "";
    public static String sendCategory = "";
    public static String transferMode = "";

    /**
     * Handler bound to printThread's looper; printDesign posts an empty message 0 to it once
     * SKON.zip is written, and its listener reports the outcome.
     */
    private ObexSendHandler printSender;
    private HandlerThread printThread;
    private View forYouPage;
    private View listsPage;
    /**
     * Only the latest print's dialog is referenced; a new print replaces it, and onPrintSent
     * dismisses whichever is current.
     */
    private ProgressTipDialog printTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);

        // The statics are set before anything else so that dialogs opened from this screen have an
        // activity to attach to.
        mainMenuActivity = this;
        currentActivity = this;
        currentScreen = "0";

        // Each value comes from its own preferences file and key; a missing value gives "" or, for
        // the plan, "free".
        accessToken = readPreference("user_token_cash00", "user_token_cash_XML00", "");
        userId = readPreference("user_id_cash00", "user_id_cash_XML00", "");
        subscriptionPlan = readPreference("subscription_cash00", "subscription_cash_XML00", "free");
        masterFlag = readPreference("subscription_cash00", "master_cash_XML00", "");
        analytics = FirebaseAnalytics.getInstance(this);

        forYouMenuButton = findViewById(R.id.foryou_menu_btn);
        searchMenuButton = findViewById(R.id.search_menu_btn);
        createMenuButton = findViewById(R.id.create_menu_btn);
        listsMenuButton = findViewById(R.id.lists_menu_btn);
        prinkerMenuButton = findViewById(R.id.prinker_menu_btn);

        createMenuButton.setOnClickListener(v -> startActivity(new Intent(this, Create.class)));
        searchMenuButton.setOnClickListener(v -> startActivity(new Intent(this, Search_Main.class).putExtra("category_id", "0")));
        forYouPage = findViewById(R.id.mainmenu_foryou_page);
        forYouMenuButton.setOnClickListener(v -> showForYouPage());
        listsPage = findViewById(R.id.mainmenu_lists_page);
        listsMenuButton.setOnClickListener(v -> showListsPage());
        findViewById(R.id.mainmenu_lists_add).setOnClickListener(v -> startActivity(new Intent(this, Group_Create.class)));
        // This entry does not open a screen directly: openRecommended first counts the user's
        // likes over the network.
        findViewById(R.id.foryou_entry_like).setOnClickListener(v -> openRecommended());
        findViewById(R.id.foryou_entry_artist).setOnClickListener(v -> {
            // The shared artist fields are filled from string resources before Artist is started.
            artistName = getString(R.string.foryou_artist_name);
            artistDescription = getString(R.string.foryou_artist_description);
            startActivity(new Intent(this, Artist.class));
        });
        findViewById(R.id.foryou_entry_md).setOnClickListener(v -> startActivity(new Intent(this, Md_Recommend.class).putExtra("md_recommend", "0")));
        findViewById(R.id.foryou_entry_md_before).setOnClickListener(v -> startActivity(new Intent(this, Md_Recommend.class).putExtra("md_recommend", "1")));
        findViewById(R.id.foryou_entry_top20).setOnClickListener(v -> startActivity(new Intent(this, Top20.class)));
        findViewById(R.id.foryou_entry_noun).setOnClickListener(v -> startActivity(new Intent(this, Noun.class)));
        findViewById(R.id.foryou_entry_print_tutorial).setOnClickListener(v -> startActivity(new Intent(this, Three_Print_Tutorial.class)));
        findViewById(R.id.foryou_entry_whats_new).setOnClickListener(v -> startActivity(new Intent(this, Whats_New.class)));
        findViewById(R.id.foryou_entry_shop_1).setOnClickListener(v -> startActivity(new Intent(this, Shop_Ad_1.class).putExtra("shop_ad", "Shop_AD_1")));
        findViewById(R.id.foryou_entry_shop_2).setOnClickListener(v -> startActivity(new Intent(this, Shop_Ad_2.class).putExtra("shop_ad", "Shop_AD_2")));
        findViewById(R.id.foryou_entry_shop_3).setOnClickListener(v -> startActivity(new Intent(this, Shop_Ad_3.class).putExtra("shop_ad", "Shop_AD_3")));
        findViewById(R.id.account_menu_btn).setOnClickListener(v -> startActivity(new Intent(this, Account_Main.class)));
        prinkerMenuButton.setOnClickListener(v -> choosePrinter(getString(R.string.printer_select_title)));
        changeDeviceButton = findViewById(R.id.mainmenu_change_device_btn);
        changeDeviceButton.setOnClickListener(v -> changePrinter());

        // The thread must be started before getLooper is called, since a HandlerThread that has
        // not started returns a null looper.
        printThread = new HandlerThread("MainMenu print");
        printThread.start();
        printSender = new ObexSendHandler(printThread.getLooper(), getApplicationContext(), new ObexSendHandler.Listener() {
            @Override
            public void onProgress(long percent) {
            }

            @Override
            public void onSendFinished(boolean sent) {
                // The callback runs on the print thread, while onPrintSent touches dialogs, so it
                // is moved to the UI thread.
                runOnUiThread(() -> onPrintSent(sent));
            }
        });
        prinkButton = findViewById(R.id.mainmenu_prink_btn);
        prinkButton.setOnClickListener(v -> printDesign());

        // The For You page is shown first; a deep link then opens its screen on top. A missing or
        // unknown Deep_Link leaves the main menu as it is.
        showForYouPage();
        String deepLink = getIntent().getStringExtra("Deep_Link");
        if ("designs/upload".equals(deepLink)) {
            // Goes through the create button's own listener, so it starts Create exactly as a tap
            // would.
            createMenuButton.performClick();
        } else if ("recommend/like".equals(deepLink)) {
            startActivity(new Intent(this, ForYou.class));
        } else if ("recommend/monthly".equals(deepLink)) {
            startActivity(new Intent(this, Whats_New.class));
        } else if ("recommend/md".equals(deepLink)) {
            startActivity(new Intent(this, Md_Recommend.class).putExtra("md_recommend", "0"));
        }
    }

    /**
     * The For You page: an entry per feed, shown as the server's object-controller flags say
     * ("Y" shows it): like, artist, md_recommend, md_recommend_before, top20, another_company.
     */
    private void showForYouPage() {
        listsPage.setVisibility(View.GONE);
        forYouPage.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // The answer is one line of fields separated by '/'; the first must be SUCCESS and
            // index 11 is read, so at least 12 fields are needed. A failed request gives "", which
            // splits into one field and returns here, leaving the entries as they were.
            String[] flags = readLine(StartApp.updateServerUrl + "/APP_OBJECT_CONTROLLER.php").split("/");
            if (flags.length < 12 || !flags[0].equals("SUCCESS")) {
                return;
            }
            // Views may only change on the UI thread; flags is effectively final, so the lambda
            // can capture it.
            runOnUiThread(() -> {
                show(R.id.foryou_entry_like, flags[3]);
                show(R.id.foryou_entry_artist, flags[11]);
                show(R.id.foryou_entry_md, flags[2]);
                show(R.id.foryou_entry_md_before, flags[10]);
                show(R.id.foryou_entry_top20, flags[4]);
                show(R.id.foryou_entry_noun, flags[5]);
            });
        }).start();
    }

    /** The lists page: the user's lists from the server, each opening its designs, and "+" for a new one. */
    private void showListsPage() {
        forYouPage.setVisibility(View.GONE);
        listsPage.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<String[]> lists = new ArrayList<>();
            try {
                // responseObject holds JSON as a string, so it is parsed a second time to reach
                // contents.
                JSONObject reply = new JSONObject(readLine(StartApp.apiUrl + "/app/lists/my-list?type=list"));
                JSONArray contents = new JSONObject(reply.getString("responseObject")).getJSONArray("contents");
                for (int i = 0; i < contents.length(); i++) {
                    lists.add(new String[]{contents.getJSONObject(i).getString("listId"), contents.getJSONObject(i).getString("listName")});
                }
            } catch (Exception e) {
                // On any failure the rows parsed before it are still shown; on a failed request
                // the list is empty.
                Log.e("MainMenu", "lists: " + e);
            }
            runOnUiThread(() -> {
                ViewGroup rows = findViewById(R.id.mainmenu_lists);
                // Each visit rebuilds the rows, so opening the page again does not add duplicates.
                rows.removeAllViews();
                for (String[] list : lists) {
                    Button row = (Button) getLayoutInflater().inflate(R.layout.mainmenu_list_row, rows, false);
                    row.setText(list[1]);
                    // Each row captures its own id and name; Lists_Online gets them with
                    // group_isOffline "0".
                    row.setOnClickListener(v -> startActivity(new Intent(this, Lists_Online.class)
                            .putExtra("group_id", list[0]).putExtra("group_name", list[1]).putExtra("group_isOffline", "0")));
                    rows.addView(row);
                }
            });
        }).start();
    }

    private void show(int entry, String flag) {
        // Any flag other than exactly "Y" hides the entry.
        findViewById(entry).setVisibility("Y".equals(flag) ? View.VISIBLE : View.GONE);
    }

    /** The recommended feed, or Like_Pick first while the user has fewer than 10 likes. */
    private void openRecommended() {
        new Thread(() -> {
            int likes = 0;
            try {
                JSONObject reply = new JSONObject(readLine(StartApp.apiUrl + "/app/designs/init"));
                JSONArray tiles = new JSONObject(reply.getString("responseObject")).getJSONArray("contents");
                for (int i = 0; i < tiles.length(); i++) {
                    // Counts the tiles whose isLike is "true"; with 7 such tiles the user goes to
                    // Like_Pick with like_count "7", with 10 or more to ForYou.
                    likes += "true".equals(tiles.getJSONObject(i).getString("isLike")) ? 1 : 0;
                }
            } catch (Exception e) {
                Log.e("MainMenu", "likes: " + e);
            }
            // likes changes in the loop, so a final copy is needed for the lambda; a failed
            // request leaves it 0 and leads to Like_Pick.
            int count = likes;
            runOnUiThread(() -> startActivity(count >= 10 ? new Intent(this, ForYou.class)
                    : new Intent(this, Like_Pick.class).putExtra("like_count", String.valueOf(count))));
        }).start();
    }

    /** The first line of a server's answer to a GET with the session token, or "" on failure. */
    private static String readLine(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The current session token is sent; before login it is "" and the header is just
            // "Bearer ".
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream(),
                    java.nio.charset.StandardCharsets.UTF_8))) {
                // Only the first line is read; an empty body gives "". HTTP error statuses make
                // getInputStream throw an IOException and also end as "".
                String line = in.readLine();
                return line == null ? "" : line;
            }
        } catch (IOException e) {
            Log.e("MainMenu", url + ": " + e);
            return "";
        }
    }

    /** Master's device change: the printer page, for the serial and colour typed in Master. */
    private void changePrinter() {
        // The serial is the two parts typed in Master's fields joined without a separator; those
        // fields must exist when the change-device button is pressed.
        String serial = Master.changeDeviceSerialPart1.getText().toString() + Master.changeDeviceSerialPart2.getText().toString();
        choosePrinter(getString(R.string.printer_change_title, serial, Master.selectedColor));
    }

    /** The printer page: the bonded printers; the one chosen prints from now on. */
    private void choosePrinter(String title) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or with Bluetooth off the dialog is not shown and the chosen printer
        // stays as it was.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.toast_connect_prinker), Toast.LENGTH_SHORT).show();
            return;
        }
        // The bonded set is copied once into a list, so the index the dialog returns picks the
        // same device its row was built from.
        ArrayList<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        ArrayList<DeviceItem> items = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            items.add(new DeviceItem(device.getName()));
        }
        Activity screen = currentActivity != null ? currentActivity : this;
        AlertDialog.Builder builder = new AlertDialog.Builder(screen, R.style.myDialog);
        builder.setTitle(title);
        builder.setAdapter(new DeviceListAdapter(screen, R.layout.device_list_item, items), (dialog, which) -> {
            printerDevice = devices.get(which);
            printerAddress = printerDevice.getAddress();
            // The model is the second word of the device name: "ABC K2" gives "K2"; a one-word
            // name gives "".
            String[] nameParts = printerDevice.getName().split(" ");
            deviceModel = nameParts.length > 1 ? nameParts[1] : "";
        });
        builder.setNegativeButton(R.string.select_cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Prints the design that a screen put in the print fields: downloads its print file
     * (printSkonPath / printFileName .zip, printFileName ending in _N or _R for the rotation) as
     * SKON.zip and sends it to the printer, showing tips meanwhile. The dialogs go on the screen
     * in front.
     */
    private void printDesign() {
        Activity screen = currentActivity != null ? currentActivity : this;
        if (printerAddress == null) {
            Toast.makeText(screen, getString(R.string.toast_connect_prinker), Toast.LENGTH_SHORT).show();
            return;
        }
        // The rotation is only logged here; it reaches the printer through the file name's suffix.
        Log.i("MainMenu", "print " + printImageId + " " + printFileName + " (" + printRotation + ")");
        // The tips are shown before the download starts and stay until onPrintSent, whether the
        // print succeeds or fails.
        printTips = new ProgressTipDialog(screen);
        printTips.show();
        String url = printSkonPath + "/" + printFileName + ".zip";
        new Thread(() -> {
            if (downloadPrintFile(url)) {
                // The send runs on the print thread; a failed download skips it and reports
                // failure at once.
                printSender.sendEmptyMessage(0);
            } else {
                runOnUiThread(() -> onPrintSent(false));
            }
        }).start();
    }

    private boolean downloadPrintFile(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // MODE_PRIVATE replaces any earlier SKON.zip, so the file always holds the last
            // download; both streams close even when copying fails.
            try (InputStream in = connection.getInputStream(); OutputStream out = openFileOutput("SKON.zip", MODE_PRIVATE)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop; it would return 0
                // only for an empty buffer.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("MainMenu", "print file download: " + e);
            return false;
        }
    }

    private void onPrintSent(boolean sent) {
        // Null only if no print has started from this activity.
        if (printTips != null) {
            printTips.dismiss();
        }
        if (!sent) {
            Activity screen = currentActivity != null ? currentActivity : this;
            // The error dialog goes on the screen in front, since the user may have left the main
            // menu while printing.
            new ErrorDialog(screen).show(getString(R.string.print_failed_title), getString(R.string.print_failed_message1),
                    getString(R.string.print_failed_message2), "D/E");
        }
    }

    @Override
    protected void onDestroy() {
        if (printThread != null) {
            // quitSafely handles the messages already due, such as a queued send, before the
            // looper stops.
            printThread.quitSafely();
        }
        super.onDestroy();
    }

    private String readPreference(String file, String key, String defaultValue) {
        // Each file name opens a separate preferences file, so the same key in two files holds two
        // values.
        SharedPreferences preferences = getSharedPreferences(file, Activity.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }
}
