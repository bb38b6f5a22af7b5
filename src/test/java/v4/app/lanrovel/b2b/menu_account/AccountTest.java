/*
 * Robolectric tests for the account page, the profile editor, the subscription screen and the
 * settings rows, driven through Device against its server. setUp only creates the device. Each
 * test first seeds server data, such as designs, likes or a billing service, and only then signs
 * in with openMyPage or openSettings, because the page reads that data when it opens. post writes
 * designs straight into the server's design list. PaidStore together with buy lets a test return a
 * purchase result to the subscribe screen, and assertions then read the server's records or
 * MainMenu's static fields.
 */
package v4.app.lanrovel.b2b.menu_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import billing.Receipts;
import server.Designs;
import v4.app.lanrovel.b2b.menu_account.settings.Master;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_App;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Concurrent;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Counter;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Lab;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Main;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Manual;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Notice;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Opensource_License;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Pri;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Pwd_Change;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Term;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Object_Controller;
import v4.app.lanrovel.b2b.menu_create.Create;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        // The app is not launched here; openMyPage launches it already signed in.
        device = Device.withServer();
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The cast fails when the found view is not a TextView.
     */
    private String text(String idName) {
        return ((TextView) device.find(idName)).getText().toString();
    }

    /**
     * Each posted design gets real PNG bytes from a blank 40 by 40 bitmap.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Posts designs for a user straight into the server, as uploads would. */
    private void post(String loginId, int count, String ageGroup) {
        for (int i = 0; i < count; i++) {
            // Ids are 100 plus the list size at the time of adding, so each design gets the next
            // id: three posts into an empty list get 100, 101 and 102. The last argument is the
            // age group, and "1" marks a post that safe mode covers.
            device.server.designs.all.add(new Designs.Design(100 + device.server.designs.all.size(), loginId,
                    "Post " + i + " #post", "2", "2", ageGroup, png()));
        }
    }

    private void openMyPage(String loginId) {
        // Every account in these tests signs in with password123; the assertion confirms that the
        // menu tap reached Account_Main.
        device.launchSignedIn(loginId, "password123");
        device.tap("account_menu_btn");
        assertTrue(device.top() instanceof Account_Main);
    }

    @Test
    public void aDesignWithAThousandLikesCanBeLikedAndUnliked() {
        post("user@example.com", 1, "0");
        // The design just posted is the last in the list.
        int id = device.server.designs.all.get(device.server.designs.all.size() - 1).imageId;
        for (int i = 0; i < 1000; i++) {
            // A thousand different accounts each like the design, so its total starts at 1000.
            device.server.catalogue.likesOf("fan" + i + "@example.com").add(id);
        }
        openMyPage("user@example.com");

        // lists[0] is the first row; the user's own like raises the total to 1001, and a second
        // tap brings it back to 1000.
        device.tap("lists[0]/img_box_heart_btn");
        assertEquals(1001, device.server.catalogue.totalLikes(id));
        device.tap("lists[0]/img_box_heart_btn");
        assertEquals(1000, device.server.catalogue.totalLikes(id));
    }

    @Test
    public void freeMyPageShowsTheProfileBadgeAndPagedPostsWithTheirActions() {
        post("user@example.com", 12, "0");
        openMyPage("user@example.com");

        assertEquals("Sample User", text("account_user_name"));
        assertTrue(text("account_user_posts").startsWith("12"));
        assertEquals(View.VISIBLE, device.find("account_upgradeplan_btn").getVisibility());
        assertEquals(View.VISIBLE, device.find("account_img_upload_count").getVisibility());
        ViewGroup rows = (ViewGroup) device.find("lists");
        // Only MainMenu.pageSize rows load at first; scrolling the group loads further pages until
        // all 12 posts have rows.
        assertEquals(MainMenu.pageSize, rows.getChildCount());
        device.scrollUntil("account_user_group", () -> rows.getChildCount() >= 12);
        assertEquals(12, rows.getChildCount());

        // The first row is expected to hold the newest post, which has the highest id.
        String newest = String.valueOf(device.server.designs.all.get(device.server.designs.all.size() - 1).imageId);
        device.tap("lists[0]/img_box_heart_btn");
        assertTrue(device.server.catalogue.likesOf("user@example.com").contains(Integer.parseInt(newest)));

        // The enlarged view closes either with its close button or with back, and back also hides
        // the screen block.
        device.tap("lists[0]/img_box_big_btn");
        assertEquals(View.VISIBLE, device.find("img_box_big_group").getVisibility());
        device.tap("img_box_big_close");
        device.tap("lists[0]/img_box_big_btn");
        device.back();
        assertEquals(View.GONE, device.find("Lists_screen_block").getVisibility());

        // A printer is paired before the print tap, and the rotate tap done first shows up as the
        // _R ending of the print file name.
        device.tap("lists[0]/img_box_rotate_btn");
        device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        device.tap("lists[0]/img_box_prink_btn");
        assertEquals(newest, MainMenu.printImageId);
        assertTrue(MainMenu.printFileName.endsWith("_R"));
    }

    @Test
    public void ownPostIsAddedToAListAndDeleted() {
        post("user@example.com", 1, "0");
        openMyPage("user@example.com");
        String id = String.valueOf(device.server.designs.all.get(device.server.designs.all.size() - 1).imageId);

        // Delete runs through the row's modify menu and a confirm dialog; afterwards the server
        // has no design with that id.
        device.tap("lists[0]/lists_img_modify_btn");
        device.tap("lists_img_modify_delete_n_report_group");
        device.tap("positive");
        assertTrue(device.server.designs.find(id) == null);
    }

    @Test
    public void paidMyPageOffersThePaymentPage() {
        openMyPage("subscriber@example.com");
        // A paid account gets no upgrade button, and the payment button opens the store's account
        // page outside the app.
        assertEquals(View.GONE, device.find("account_upgradeplan_btn").getVisibility());
        device.tap("account_payment_btn");
        // leftApp collects the intents that left the app, so the last entry is the one just sent.
        Intent store = device.leftApp.get(device.leftApp.size() - 1);
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/account"));
    }

    @Test
    public void editProfileSavesNameDescriptionAndGender() {
        openMyPage("user@example.com");
        device.tap("account_edit_profile");
        assertTrue(device.top() instanceof Account_Edit_Profile);
        assertEquals("Sample User", text("edit_profile_nickname"));

        device.type("edit_profile_nickname", "New Name");
        device.type("edit_profile_description", "Now into mandalas");
        // The gender is picked by its localised label, and the server stores it as "male".
        device.pick("gender_spinner", string(R.string.join_gender_male));
        device.tap("account_edit_profile_confirm_btn");

        assertEquals("New Name", device.server.accounts.user("user@example.com").username);
        assertEquals("Now into mandalas", device.server.accounts.user("user@example.com").description);
        assertEquals("male", device.server.accounts.user("user@example.com").gender);
    }

    @Test
    public void unpaidStoreLeavesThePlanFreeAndTheTermsOpen() {
        openMyPage("user@example.com");
        device.tap("account_upgradeplan_btn");
        assertTrue(device.top() instanceof Account_Subscribe);

        // With the default billing service the purchase fails with the try-again toast, and the
        // plan stays "free".
        device.tap("account_subs_btn_group_tenderfoot");
        assertEquals(string(R.string.toast_tryagain), device.toast());
        assertEquals("free", device.server.accounts.user("user@example.com").plan);

        // The terms and privacy links on the subscribe screen open Setting_Term and Setting_Pri.
        device.tap("join_txt2");
        assertTrue(device.top() instanceof Setting_Term);
        device.back();
        device.tap("join_txt4");
        assertTrue(device.top() instanceof Setting_Pri);
    }

    /** A store that sells: the test's own, never the default one. */
    static final class PaidStore extends IInAppBillingService.Stub {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            return new IInAppBillingService.Unpaid().getPurchases(apiVersion, packageName, type, continuationToken);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // RESPONSE_CODE 0 together with a PendingIntent in BUY_INTENT lets the purchase go
            // ahead; recent Android versions require a mutability flag such as FLAG_IMMUTABLE.
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    private void buy(String token) {
        // The subscribe activity is kept before the tap, because the tap may put another activity
        // on top.
        Activity subscribe = device.top();
        device.tap("account_subs_btn_group_tenderfoot");
        // The result carries purchase data for product s04 with the given token and is delivered
        // under request code 1001; idle then lets the queued work run before the caller checks.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"s04\",\"purchaseToken\":\"" + token + "\"}");
        shadowOf(subscribe).callOnActivityResult(1001, Activity.RESULT_OK, bought);
        device.idle();
    }

    @Test
    public void paidStoreCountsOnlyWithAReceiptTheServerAccepts() {
        device.useStore(new PaidStore());
        openMyPage("user@example.com");
        device.tap("account_upgradeplan_btn");

        // A token the server did not issue leaves the plan "free"; a receipt from Receipts.issue
        // upgrades it to "s04" and shows the success dialog.
        buy("forged-token");
        assertEquals("free", device.server.accounts.user("user@example.com").plan);

        buy(Receipts.issue("s04"));
        assertEquals("s04", device.server.accounts.user("user@example.com").plan);
        assertTrue(device.dialogText().contains(string(R.string.popup_pay_success)));
    }

    private void openSettings(String loginId) {
        openMyPage(loginId);
        device.tap("account_setting");
        assertTrue(device.top() instanceof Setting_Main);
    }

    /** Taps each settings row ({id name, screen}): it opens its screen, and back returns to the settings. */
    private void eachRowOpensItsScreen(Object[][] rows) {
        for (Object[] row : rows) {
            device.tap((String) row[0]);
            // The failure message names both the row and the screen it should have opened.
            assertTrue(row[0] + " opens " + row[1], ((Class<?>) row[1]).isInstance(device.top()));
            device.back();
            assertTrue(device.top() instanceof Setting_Main);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreensAndAPlainAccountSeesNoAdminRows() {
        openSettings("user@example.com");
        // A plain account does not see the admin group, which is why only user rows are listed
        // here.
        assertEquals(View.GONE, device.find("account_master_group").getVisibility());
        Object[][] rows = {{"account_setting_app", Setting_App.class}, {"account_setting_concurrent", Setting_Concurrent.class},
                {"account_setting_counter", Setting_Counter.class}, {"account_setting_notice", Setting_Notice.class},
                {"account_setting_manual", Setting_Manual.class}, {"account_setting_terms", Setting_Term.class},
                {"account_setting_pri", Setting_Pri.class}, {"account_setting_license", Setting_Opensource_License.class},
                {"account_setting_pwchange", Setting_Pwd_Change.class}};
        eachRowOpensItsScreen(rows);
    }

    @Test
    public void theMasterAccountSeesTheAdminRowsAndTheyOpenTheirScreens() {
        openSettings("master@example.com");
        assertEquals(View.VISIBLE, device.find("account_master_group").getVisibility());
        Object[][] rows = {{"account_setting_master_device", Master.class}, {"account_setting_object_controller", Setting_Object_Controller.class},
                {"account_setting_lab", Setting_Lab.class}};
        eachRowOpensItsScreen(rows);
    }

    @Test
    public void safeSearchIsFlippedOnTheServerAfterThePasswordCheck() {
        openSettings("user@example.com");
        // Safe mode starts on. Flipping it first asks for the password, and a wrong one leaves the
        // server value as the string "true".
        assertTrue(((Switch) device.find("safemode_switch")).isChecked());

        device.tap("safemode_switch");
        assertTrue(device.top() instanceof Setting_User_Check);
        device.type("user_check_insert_password", "wrong-password");
        device.tap("user_check_Btn");
        assertEquals(string(R.string.toast_pwd_check), device.toast());
        assertEquals("true", device.server.accounts.user("user@example.com").isSafeMode);

        device.type("user_check_insert_password", "password123");
        device.tap("user_check_Btn");
        // After the right password, the server record and MainMenu both hold "false".
        assertEquals("false", device.server.accounts.user("user@example.com").isSafeMode);
        assertEquals("false", MainMenu.isSafeMode);
    }

    @Test
    public void adultPostIsCoveredInSafeModeAndItsUnlockAsksThePassword() {
        post("user@example.com", 1, "1");
        openMyPage("user@example.com");
        // An adult post is covered in safe mode, and unlocking it goes through the same password
        // check.
        assertEquals(View.VISIBLE, device.find("lists[0]/img_box_safebox").getVisibility());

        device.tap("lists[0]/img_box_safebox_unlock_btn_group");
        assertTrue(device.top() instanceof Setting_User_Check);
    }

    @Test
    public void signOutTellsTheServerClearsTheTokenAndEndsTheApp() {
        openSettings("user@example.com");
        // The token is read before sign-out, because sign-out clears it.
        String token = MainMenu.accessToken;
        device.tap("account_setting_logout");
        device.tap("positive");

        assertTrue(device.server.accounts.userOfToken(token) == null);
        // The stored token is overwritten with an empty string, not removed, so the read gives ""
        // rather than null.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user_token_cash00", Context.MODE_PRIVATE)
                .getString("user_token_cash_XML00", null));
        assertTrue(device.dialogText().contains(string(R.string.popup_signout_success)));
        assertNotNull(device.tapExpectingExit("positive"));
    }
}
