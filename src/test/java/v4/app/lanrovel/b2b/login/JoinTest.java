/*
 * Robolectric tests of sign-up. setUp launches the app and taps join, so every test starts on Join
 * with the test server running. verify asks for an e-mail check code, reads back the code the
 * server's Accounts recorded as sent, and confirms it. fillIn sets the name, both passwords and
 * the gender. Tests then press join and check the toasts, the dialogs and the user the server
 * stored. text comes from SignInTest.
 */
package v4.app.lanrovel.b2b.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static v4.app.lanrovel.b2b.login.SignInTest.text;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lanrovel.Device;
import app.lanrovel.R;
import server.Accounts;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Pri;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Term;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.launch();
        device.tap("join_Btn");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    /** Gets a check code for the e-mail and types it back. */
    private void verify(String email) {
        device.type("join_insert_email", email);
        device.tap("join_insert_email_send_code");
        assertTrue(device.dialogText().contains(text(R.string.popup_join_send_code_success)));
        device.tap("positive");
        // The code is read from the server's record of what it sent to that address.
        device.type("join_insert_code_txt", device.server.accounts.sentCode(email));
        device.tap("join_insert_code_confirm_btn");
        assertTrue(device.dialogText().contains(text(R.string.popup_join_insert_code_1)));
        device.tap("positive");
    }

    private void fillIn(String password1, String password2) {
        device.type("join_insert_nickname", "New Artist");
        device.type("join_insert_pwd1", password1);
        device.type("join_insert_pwd2", password2);
        // The gender is picked by its displayed text; the stored user's gender is checked as
        // "other".
        device.pick("gender_spinner", text(R.string.join_gender_other));
    }

    @Test
    public void signUpWithACheckedEmailCreatesTheUser() {
        assertTrue(device.top() instanceof Join);
        verify("new@example.com");
        fillIn("secret-pass", "secret-pass");
        // The first join press is followed by the parental choice and a second press; the user is
        // then checked with isSafeMode "false".
        device.tap("join_join_btn");
        device.tap("parental_false_outer");
        device.tap("join_join_btn");

        assertTrue(device.dialogText().contains(text(R.string.popup_join_success_title)));
        Accounts.User user = device.server.accounts.user("new@example.com");
        assertEquals("New Artist", user.username);
        assertEquals("secret-pass", user.password);
        assertEquals("false", user.isSafeMode);
        assertEquals("other", user.gender);
        // Confirming the success dialog leads back to Login.
        device.tap("confirmButton");
        assertTrue(device.top() instanceof Login);
    }

    @Test
    public void registeredEmailGetsNoCode() {
        device.type("join_insert_email", "user@example.com");
        device.tap("join_insert_email_send_code");

        assertTrue(device.dialogText().contains(text(R.string.popup_join_send_code_exist)));
        // No code is recorded for an address that is already registered.
        assertNull(device.server.accounts.sentCode("user@example.com"));
    }

    @Test
    public void wrongCodeIsNotAccepted() {
        device.type("join_insert_email", "new@example.com");
        device.tap("join_insert_email_send_code");
        device.tap("positive");
        // A code the server never sent.
        device.type("join_insert_code_txt", "not-the-code");
        device.tap("join_insert_code_confirm_btn");

        assertTrue(device.dialogText().contains(text(R.string.popup_join_insert_code_2)));
    }

    @Test
    public void missingOrMismatchedFieldsShowTheAppsMessages() {
        // Pressing join on the empty form gives the blank-fields toast.
        device.tap("join_join_btn");
        assertEquals(text(R.string.toast_insert_info_blank), device.toast());

        verify("new@example.com");
        // The two passwords differ.
        fillIn("secret-pass", "other-pass");
        device.tap("join_join_btn");
        assertEquals(text(R.string.toast_pwd_check), device.toast());

        // "short" matches itself yet gets the same toast as the mismatch, while the
        // eleven-character "secret-pass" passes.
        fillIn("short", "short");
        device.tap("join_join_btn");
        assertEquals(text(R.string.toast_pwd_check), device.toast());
        // None of the rejected attempts created a user.
        assertNull(device.server.accounts.user("new@example.com"));
    }

    @Test
    public void unverifiedEmailCannotGoOn() {
        device.type("join_insert_email", "new@example.com");
        fillIn("secret-pass", "secret-pass");
        device.tap("join_join_btn");

        assertEquals(text(R.string.toast_email_varify), device.toast());
    }

    @Test
    public void anEmailEditedAfterItsCheckMustBeCheckedAgain() {
        verify("new@example.com");
        // Changing the address after its check means the new address is unverified.
        device.type("join_insert_email", "other@example.com");
        fillIn("secret-pass", "secret-pass");
        device.tap("join_join_btn");

        assertEquals(text(R.string.toast_email_varify), device.toast());
        assertNull(device.server.accounts.user("other@example.com"));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPagesOncePerTap() {
        verify("new@example.com");
        fillIn("secret-pass", "secret-pass");
        device.tap("join_join_btn");

        device.tap("join_txt2");
        assertTrue(device.top() instanceof Setting_Term);
        WebView page = (WebView) device.find("term");
        // The terms page loads from the server code address plus /public/pop/terms.
        assertEquals(device.server.baseUrl() + "/code/public/pop/terms", shadowOf(page).getLastLoadedUrl());
        // Back lands on Join, so one tap opened exactly one page.
        device.back();
        assertTrue(device.top() instanceof Join);

        device.tap("join_txt4");
        assertTrue(device.top() instanceof Setting_Pri);
        device.back();
        assertTrue(device.top() instanceof Join);
    }
}
