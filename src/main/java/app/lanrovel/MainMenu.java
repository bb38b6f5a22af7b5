package app.lanrovel;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import v4.app.lanrovel.b2b.menu_create.Create;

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
    public static Activity currentActivity;
    public static String currentScreen = "0";

    // Analytics
    public static FirebaseAnalytics analytics;
    public static Bundle analyticsParams = new Bundle();

    // The design to print
    public static String printRotation = "N";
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
    public static String printerAddress = "";

    // Written by Create
    public static String skonName = "";
    public static String sendSource = "";
    public static String sendCategory = "";
    public static String transferMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);

        mainMenuActivity = this;
        currentActivity = this;
        currentScreen = "0";

        accessToken = readPreference("user_token_cash00", "user_token_cash_XML00", "");
        userId = readPreference("user_id_cash00", "user_id_cash_XML00", "");
        subscriptionPlan = readPreference("subscription_cash00", "subscription_cash_XML00", "free");
        analytics = FirebaseAnalytics.getInstance(this);

        forYouMenuButton = findViewById(R.id.foryou_menu_btn);
        searchMenuButton = findViewById(R.id.search_menu_btn);
        createMenuButton = findViewById(R.id.create_menu_btn);
        listsMenuButton = findViewById(R.id.lists_menu_btn);
        prinkerMenuButton = findViewById(R.id.prinker_menu_btn);

        createMenuButton.setOnClickListener(v -> startActivity(new Intent(this, Create.class)));

        String deepLink = getIntent().getStringExtra("Deep_Link");
        if ("designs/upload".equals(deepLink)) {
            createMenuButton.performClick();
        }
    }

    private String readPreference(String file, String key, String defaultValue) {
        SharedPreferences preferences = getSharedPreferences(file, Activity.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }
}
