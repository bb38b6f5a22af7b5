package v4.app.lanrovel.b2b.menu_account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import app.lanrovel.Device;

@RunWith(RobolectricTestRunner.class)
public class AdminAndManualsTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        device.launchSignedIn("user@example.com", "password123");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    /** Opens a settings screen as Setting_Main does. */
    private void open(Class<? extends Activity> screen) {
        device.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private String text(String idName) {
        return ((TextView) device.find(idName)).getText().toString();
    }

    /** Opens a topic and checks that its video page loads a video that the server serves. */
    private void playTopic(String topic) throws Exception {
        device.tap(topic);
        assertTrue(device.top() instanceof Setting_Manual_Detail);
        // Robolectric's WebView does not play anything; its shadow records the last URL it was
        // asked to load.
        String video = shadowOf((WebView) device.find("device_manual")).getLastLoadedUrl();
        assertTrue(video.endsWith(".mp4"));
        // The video URL must be one the server answers with 200.
        assertEquals(200, ((HttpURLConnection) new URL(video).openConnection()).getResponseCode());
        device.back();
    }

    @Test
    public void manualsListTheirTopicsWithPicturesAndPlayEachTopicsVideo() throws Exception {
        open(Setting_Manual.class);
        device.tap("manual_prinker_s");
        assertTrue(device.top() instanceof Setting_Manual_S);
        // The Device waits for the server to receive the picture request for the first S manual
        // page.
        assertTrue(device.waitForRequest("/MANUAL/S/android/01.png"));
        playTopic("preparation");
        // playTopic's back returns to the topic list, and this back returns to the manual menu.
        device.back();

        device.tap("manual_prinker_pro");
        assertTrue(device.top() instanceof Setting_Manual_Pro);
        playTopic("what_is_in_the_box");
        device.back();

        device.tap("manual_prinker_web");
        assertTrue(device.top() instanceof Setting_Manual_Web);
        playTopic("counter");
        assertTrue(device.waitForRequest("/MANUAL/WEB/counter.png"));
    }

    @Test
    public void deviceTabLooksUpBlocksAndChangesThePrinter() {
        open(Master.class);
        // A 7-character serial is refused with a toast; the full 15-character serial below is
        // looked up.
        device.type("device_serial", "PKP3A00");
        device.tap("device_search");
        assertEquals("Please Insert correct Serial", device.toast());

        device.type("device_serial", "PKP3A0000000001");
        device.tap("device_search");
        assertEquals("user@example.com", text("device_lastuser_txt2"));
        assertEquals("ORD-1001", text("device_ordernum_txt2"));
        assertTrue(text("device_status_txt2").contains("42"));
        assertEquals("KR - Seoul", text("device_lastlocation_txt2"));

        // The test expects field 2 of the printer's server record to read "Y" after the block tap
        // and a search, and "N" after one more search.
        device.tap("block_device");
        device.tap("device_search");
        assertEquals("Y", device.server.admin.printers.get("PKP3A0000000001")[2]);
        device.tap("device_search");
        assertEquals("N", device.server.admin.printers.get("PKP3A0000000001")[2]);

        device.tap("change_device");
        // The two parts PKP3A00 and 00000009 join into PKP3A0000000009, which the confirm dialog
        // shows.
        device.type("change_device_s1", "PKP3A00");
        device.type("change_device_s2", "00000009");
        device.tap("change_device_btn");
        device.tap("positive");
        assertTrue(device.dialogText().contains("PKP3A0000000009"));
        // Picking the paired printer by name stores its Bluetooth address in MainMenu.
        device.pick("TattooPrinter P3 000001");
        assertEquals("00:11:22:33:44:55", app.lanrovel.MainMenu.printerAddress);
    }

    @Test
    public void resultsLeadToTheOrderUserAndCartridgeTabs() {
        open(Master.class);
        device.type("device_serial", "PKP3A0000000001");
        device.tap("device_search");

        // Tapping a result field opens the matching tab (order, user or cartridge), filled from a
        // further server lookup.
        device.tap("device_ordernum_txt2");
        assertEquals("user@example.com", text("ordernum_order_user_txt2"));
        assertEquals(1, ((ViewGroup) device.find("ordernum_device_serial_blue")).getChildCount());

        device.tap("device_lastuser_txt2");
        assertEquals("free", text("user_sub_txt2"));

        device.tap("device_lastcartridge_l_txt2");
        assertTrue(device.server.requests.contains("POST /php/cartridge_Select.php"));
        assertEquals("2026-01-05", text("cartridge_sub_start_txt2"));
    }

    @Test
    public void deviceAndOrderRepliesShowBlockedUnknownAndEmptyCases() {
        open(Master.class);
        // A blocked serial shows who blocked it and why, and an empty last user.
        device.type("device_serial", "PKP4A0000000002");
        device.tap("device_search");
        assertTrue(text("device_status_txt2").contains("admin@example.com"));
        assertEquals("Reported stolen", text("device_status_block_comment_txt2"));
        assertEquals("", text("device_lastuser_txt2"));

        device.type("device_serial", "PKP9X0000000000");
        device.tap("device_search");
        // An unknown serial gets the "Search Error." toast.
        assertEquals("Search Error.", device.toast());

        device.tap("master_order_con");
        device.type("ordernum_search", "ORD-1002");
        device.tap("ordernum_search_btn");
        // Order ORD-1002 has no blue printers and one red printer.
        assertEquals("Blue : 0 대", text("blue_count"));
        assertEquals(1, ((ViewGroup) device.find("ordernum_device_serial_red")).getChildCount());
    }

    @Test
    public void objectControllerShowsAndSavesTheServersFlags() {
        open(Setting_Object_Controller.class);
        // The switches start from the server's flags (direct_update on, md_recommend off), and
        // each tap writes the flipped value back as "Y" or "N".
        assertTrue(((Switch) device.find("direct_update_switch")).isChecked());
        assertTrue(!((Switch) device.find("md_recommend_switch")).isChecked());

        device.tap("md_recommend_switch");
        assertEquals("N", device.server.admin.flags.get("md_recommend"));
        device.tap("direct_update_switch");
        assertEquals("Y", device.server.admin.flags.get("direct_update"));
    }
}
