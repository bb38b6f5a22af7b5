package v4.app.lanrovel.b2b.menu_account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Locale;

import app.lanrovel.Device;
import app.lanrovel.R;
import server.Prints;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.launchSignedIn("user@example.com", "password123");
    }

    @After
    public void tearDown() {
        device.server.stop();
        // Locale.setDefault affects the whole JVM, so it is put back after every test.
        Locale.setDefault(Locale.US);
    }

    /** Opens a settings screen as Setting_Main does. */
    private void open(Class<? extends Activity> screen) {
        device.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private String text(String idName) {
        return ((TextView) device.find(idName)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void appVersionShowsBothAndOffersTheStoreWhenTheServersIsNewer() {
        open(Setting_App.class);
        // With the server's default version the screen shows v1.0 and hides the update button.
        assertTrue(text("app_latest_text").contains("v1.0"));
        assertEquals(View.GONE, device.find("app_update_btn").getVisibility());
        device.back();

        device.server.latestVersionCode = 2;
        device.server.latestVersionName = "1.1";
        open(Setting_App.class);
        assertTrue(text("app_latest_text").contains("v1.1"));
        device.tap("app_update_btn");
        assertTrue(device.leftApp.get(device.leftApp.size() - 1).getDataString().startsWith("market://"));
    }

    @Test
    public void signedInDevicesListAndAnotherCanBeSignedOut() throws Exception {
        device.signInOnAnotherPhone("user@example.com", "password123");
        open(Setting_Concurrent.class);
        ViewGroup list = (ViewGroup) device.find("concurrent_list");
        // The list has two rows, one for this phone and one for the second device; only the second
        // row shows a sign-out button.
        assertEquals(2, list.getChildCount());
        assertTrue(device.screen().contains("Tablet X"));
        assertEquals(View.GONE, buttonOf((ViewGroup) list.getChildAt(0)).getVisibility());
        View otherRow = list.getChildAt(1);
        assertEquals(View.VISIBLE, buttonOf((ViewGroup) otherRow).getVisibility());

        device.tap(buttonOf((ViewGroup) otherRow));
        // Signing out the other device removes it from the server's record and from the list.
        assertEquals(1, device.server.accounts.user("user@example.com").devices.size());
        assertEquals(1, ((ViewGroup) device.find("concurrent_list")).getChildCount());
    }

    @Test
    public void aDeviceNameWithACommaStaysOneRow() throws Exception {
        device.signInOnAnotherPhone("user@example.com", "password123");
        // A comma inside the device name must not split it, so the list still has two rows.
        device.server.accounts.user("user@example.com").devices.get(1).put("deviceName", "Tablet, X");
        open(Setting_Concurrent.class);

        assertEquals(2, ((ViewGroup) device.find("concurrent_list")).getChildCount());
        assertTrue(device.screen().contains("Tablet, X"));
    }

    /**
     * Searches the row depth-first and returns the first Button in child order, or null if there
     * is none. For a row holding a layout with a TextView and a Button, it returns that Button.
     */
    private static View buttonOf(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof android.widget.Button) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View inner = buttonOf((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * For example, ("from", 1) taps "from_mon_group" and then
     * "account_account_menu_counter_mon_1".
     */
    private void pickMonth(String side, int month) {
        device.tap(side + "_mon_group");
        device.tap("account_account_menu_counter_mon_" + month);
    }

    /** Opens the print counter and enters 2026-01-01 to 2026-03-31. */
    private void countFromJanuaryToMarch2026() {
        open(Setting_Counter.class);
        pickMonth("from", 1);
        device.type("from_year", "2026");
        device.type("from_day", "01");
        pickMonth("to", 3);
        device.type("to_year", "2026");
        device.type("to_day", "31");
    }

    @Test
    public void printCounterCountsTheRangeAndShowsItByPrinterAndDesign() {
        String user = "user@example.com";
        // Both range ends count: Jan 1 and Mar 31 are inside, while the 2025 print and the other
        // user's print are left out, which gives "3 times".
        device.server.prints.all.add(new Prints.Print(user, "7", "design", "Phone A", LocalDate.of(2026, 1, 1)));
        device.server.prints.all.add(new Prints.Print(user, "7", "design", "Phone B", LocalDate.of(2026, 2, 10)));
        device.server.prints.all.add(new Prints.Print(user, "create_1", "create", "Phone A", LocalDate.of(2026, 3, 31)));
        device.server.prints.all.add(new Prints.Print(user, "8", "design", "Phone A", LocalDate.of(2025, 12, 31)));
        device.server.prints.all.add(new Prints.Print("subscriber@example.com", "7", "design", "Phone C", LocalDate.of(2026, 2, 1)));

        countFromJanuaryToMarch2026();
        assertEquals("3 times", text("counter_result_txt"));

        device.tap("counter_result_detail");
        assertTrue(device.top() instanceof Setting_Counter_Detail);
        ViewGroup printers = (ViewGroup) device.find("count_device_list_online");
        // The three prints came from two phones, Phone A and Phone B, so two printer rows are
        // shown.
        assertEquals(2, printers.getChildCount());

        device.tap("account_account_menu_counter_designs");
        ViewGroup designs = (ViewGroup) device.find("count_images_list_online");
        // Design "7" was printed twice but gets a single row; the "create" print is counted only
        // as unsaved.
        assertEquals(1, designs.getChildCount());
        assertTrue(text("unsaved_counter").contains("1"));
    }

    @Test
    public void aRangeWithOnlyAnUnsavedPrintListsNoDesignAndNoError() {
        device.server.prints.all.add(new Prints.Print("user@example.com", "create_1", "create", "Phone A", LocalDate.of(2026, 3, 31)));
        countFromJanuaryToMarch2026();
        device.tap("counter_result_detail");
        device.tap("account_account_menu_counter_designs");

        assertEquals(0, ((ViewGroup) device.find("count_images_list_online")).getChildCount());
        // With just one unsaved print there are no design rows, the count reads "1 time" in the
        // singular, and no toast appears.
        assertEquals("1 time", text("unsaved_counter"));
        assertNull(device.toast());
    }

    @Test
    public void noticesComeInTheDevicesLanguageAndOpenWithTheirParagraphs() {
        // The notice list follows the default locale: two notices for Japanese, one for Korean.
        Locale.setDefault(Locale.JAPAN);
        open(Setting_Notice.class);
        ViewGroup list = (ViewGroup) device.find("notice_list");
        assertEquals(2, list.getChildCount());
        assertTrue(device.server.requests.contains("POST /php/APP_ACCOUNT_NOTICE_AOS.php"));

        device.tap(list.getChildAt(0));
        assertTrue(device.top() instanceof Setting_Notice_Detail);
        assertEquals("Holiday delivery times", text("setting_notice_detail_title"));
        assertEquals("2026.12.01.", text("setting_notice_detail_date"));
        // The first notice opens with its title, its date in this dotted format and two paragraph
        // rows.
        assertEquals(2, ((ViewGroup) device.find("notice_detail_list")).getChildCount());
        device.back();
        device.back();

        Locale.setDefault(Locale.KOREA);
        open(Setting_Notice.class);
        assertEquals(1, ((ViewGroup) device.find("notice_list")).getChildCount());
    }

    @Test
    public void passwordChangeChecksTheOldOneThenSavesTheNew() {
        open(Setting_Pwd_Change.class);
        device.type("setting_pwd_change_insert_password_before", "wrong-password");
        device.tap("setting_pwd_confirm_Btn");
        // A wrong old password shows the toast, and the new-password fields are only filled after
        // the right one is confirmed.
        assertEquals(string(R.string.toast_pwd_check), device.toast());

        device.type("setting_pwd_change_insert_password_before", "password123");
        device.tap("setting_pwd_confirm_Btn");
        device.type("setting_pwd_change_insert_password_after_1", "new-secret-1");
        device.type("setting_pwd_change_insert_password_after_2", "new-secret-1");
        device.tap("setting_pwd_change_Btn");

        assertEquals("new-secret-1", device.server.accounts.user("user@example.com").password);
        assertFalse(device.top() instanceof Setting_Pwd_Change);
    }

    @Test
    public void newPasswordMustHaveEightToTwentyMatchingCharacters() {
        open(Setting_Pwd_Change.class);
        device.type("setting_pwd_change_insert_password_before", "password123");
        device.tap("setting_pwd_confirm_Btn");
        // Each refused pair leaves the password unchanged: 7 characters, 21 characters, and two
        // values that differ.
        for (String[] pair : new String[][]{{"short7!", "short7!"}, {"twenty-one-characters", "twenty-one-characters"},
                {"new-secret-1", "new-secret-2"}}) {
            device.type("setting_pwd_change_insert_password_after_1", pair[0]);
            device.type("setting_pwd_change_insert_password_after_2", pair[1]);
            device.tap("setting_pwd_change_Btn");
            assertEquals("password123", device.server.accounts.user("user@example.com").password);
        }
        // Exactly 20 characters is accepted, so the upper limit is inclusive.
        device.type("setting_pwd_change_insert_password_after_1", "twenty-characters-ok");
        device.type("setting_pwd_change_insert_password_after_2", "twenty-characters-ok");
        device.tap("setting_pwd_change_Btn");
        assertEquals("twenty-characters-ok", device.server.accounts.user("user@example.com").password);
    }

    @Test
    public void openSourceLicencePageShowsAndCloses() {
        open(Setting_Opensource_License.class);
        // The licence page must list Glide, and its back button closes it.
        assertTrue(device.screen().contains("Glide"));
        device.tap("opensource_license_back_btn");
        assertFalse(device.top() instanceof Setting_Opensource_License);
    }
}
