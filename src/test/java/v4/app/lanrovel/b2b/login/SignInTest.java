/*
 * Robolectric tests that drive the sign-in screens through a Device made with its own server, then
 * check the screen on top, the shared preferences, the static fields of MainMenu and the server's
 * account records. setUp builds a fresh device and launches the app before every test, and
 * tearDown stops the server afterwards, so no test inherits another's session. The helpers read
 * stored preferences and string resources, and signIn fills the email, then the password, then
 * taps the button. A test that needs an empty field types and taps by hand instead of calling
 * signIn.
 */
package v4.app.lanrovel.b2b.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.Start_Welcome_Tutorial;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        // The device is created before launch because launch acts on it; a new one per test keeps
        // sessions apart.
        device = Device.withServer();
        device.launch();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is stopped after every test.
        device.server.stop();
    }

    /**
     * Returns null when the key is absent, which lets a test tell a missing value from a stored
     * empty string.
     */
    static String pref(String file, String key) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Checks compare against the resource text, so they follow the app's current wording rather
     * than fixed strings.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void signIn(String email, String password) {
        device.type("insert_email", email);
        device.type("insert_password", password);
        device.tap("signin_Btn");
    }

    @Test
    public void firstSignInSavesTheSessionThenShowsTheTutorialThenTheMainMenu() {
        // A fresh launch has not seen the welcome pages, so the first sign-in must land on the
        // tutorial and not on MainMenu.
        signIn("user@example.com", "password123");

        assertTrue(device.top() instanceof Start_Welcome_Tutorial);
        // The saved token must map back, on the server, to the account just signed in.
        String token = pref("user_token_cash00", "user_token_cash_XML00");
        assertEquals("user@example.com", device.server.accounts.userOfToken(token).loginId);
        assertEquals("user@example.com", pref("user_id_cash00", "user_id_cash_XML00"));
        assertEquals("free", pref("subscription_cash00", "subscription_cash_XML00"));
        // The account's first registered device is named after this phone's Build.MODEL.
        assertEquals(Build.MODEL, device.server.accounts.user("user@example.com").devices.get(0).get("deviceName"));

        // Three taps step through the three welcome pages; the last lands on MainMenu and stores
        // "1" as the seen flag.
        device.tap("start_welcome_1page_btn");
        device.tap("start_welcome_2page_btn");
        device.tap("start_welcome_3page_btn");

        assertTrue(device.top() instanceof MainMenu);
        assertEquals("1", pref("start_welcome00", "start_welcome_XML00"));
        // The static session fields on MainMenu must match what was saved, and both activity
        // references point at the activity now on top.
        assertEquals(token, MainMenu.accessToken);
        assertEquals("user@example.com", MainMenu.userId);
        assertEquals("free", MainMenu.subscriptionPlan);
        assertSame(device.top(), MainMenu.mainMenuActivity);
        assertSame(device.top(), MainMenu.currentActivity);
        assertEquals("0", MainMenu.currentScreen);
        assertNotNull(MainMenu.analytics);
        assertNotNull(MainMenu.listsMenuButton);
    }

    @Test
    public void laterSignInGoesStraightToTheMainMenuWithThePlan() {
        // welcomeSeen skips the tutorial, and this account's plan is "s04" rather than "free".
        device.welcomeSeen();
        signIn("subscriber@example.com", "password123");

        assertTrue(device.top() instanceof MainMenu);
        assertEquals("s04", MainMenu.subscriptionPlan);
    }

    @Test
    public void refusedSignInsShowWhy() {
        // Each refusal is checked through its own dialog text: wrong password, unknown email,
        // blocked account.
        signIn("user@example.com", "wrong-password");
        assertTrue(device.dialogText().contains(text(R.string.toast_pwd_check)));
        device.tap("positive");
        // Dismissing the wrong-password dialog leaves the password field empty.
        assertEquals("", ((android.widget.EditText) device.find("insert_password")).getText().toString());

        signIn("nobody@example.com", "password123");
        assertTrue(device.dialogText().contains(text(R.string.toast_email_check)));
        device.tap("positive");

        signIn("blocked@example.com", "password123");
        assertTrue(device.dialogText().contains(text(R.string.toast_user_block_check)));
        device.tap("positive");
        assertTrue(device.top() instanceof Login);
    }

    @Test
    public void emptyFieldsAskForTheSignInDetails() {
        // Only the email is typed, so the app must refuse on the device: no request whose text
        // contains /auth/login may reach the server.
        device.type("insert_email", "user@example.com");
        device.tap("signin_Btn");

        assertEquals(text(R.string.login_toast_insert_info), device.toast());
        assertTrue(device.server.requests.stream().noneMatch(r -> r.contains("/auth/login")));
    }

    @Test
    public void storedTokenSignsInAutomaticallyOnTheNextStart() throws Exception {
        device.welcomeSeen();
        signIn("user@example.com", "password123");
        String token = pref("user_token_cash00", "user_token_cash_XML00");

        device.restart();

        assertTrue(device.top() instanceof MainMenu);
        // The restart signs in with the stored token through the auto-login call, and MainMenu
        // ends up holding that same token.
        assertTrue(device.server.requests.contains("POST /v2/app/auth/auto-login"));
        assertEquals(token, MainMenu.accessToken);
    }

    @Test
    public void linkThatOpensTheAppReachesItsPageThroughTheAutomaticSignIn() {
        device.welcomeSeen();
        signIn("user@example.com", "password123");

        device.openLink("https://api.service.example/recommend/monthly");

        assertTrue(device.top() instanceof v4.app.lanrovel.b2b.menu_foryou.Whats_New);
        // Exactly one auto-login request is expected: opening the link must not sign in a second
        // time.
        assertTrue(device.server.requests.stream().filter(r -> r.equals("POST /v2/app/auth/auto-login")).count() == 1);
    }

    @Test
    public void staleTokenLeavesTheUserOnTheSignInScreen() {
        // commit writes synchronously, unlike apply, so the revoked token is stored before restart
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_token_cash00", Context.MODE_PRIVATE)
                .edit().putString("user_token_cash_XML00", "revoked-token").commit();
        device.restart();

        assertTrue(device.top() instanceof Login);
        // A token the server rejects brings up the same dialog as a wrong password.
        assertTrue(device.dialogText().contains(text(R.string.toast_pwd_check)));
    }

    @Test
    public void forgottenPasswordSendsTheMailToAKnownAddressOnly() {
        device.tap("login_forgot_pwd");
        assertTrue(device.top() instanceof Forgot_Password);

        // An unknown address gets the network dialog, not the mail-sent dialog.
        device.type("insert_email", "nobody@example.com");
        device.tap("confirm_Btn");
        assertTrue(device.dialogText().contains(text(R.string.toast_network_check)));
        device.tap("positive");

        device.type("insert_email", "user@example.com");
        device.tap("confirm_Btn");
        assertTrue(device.dialogText().contains(text(R.string.popup_join_send_email)));
        device.tap("positive");
        assertTrue(device.top() instanceof Login);
    }

    @Test
    public void forgottenPasswordWithTheServerDownShowsTheNetworkDialog() {
        device.tap("login_forgot_pwd");
        // The server is stopped after the screen opens, so only the confirm request meets the
        // outage; tearDown calls stop a second time.
        device.server.stop();

        device.type("insert_email", "user@example.com");
        device.tap("confirm_Btn");
        assertTrue(device.dialogText().contains(text(R.string.toast_network_check)));
    }
}
