/*
 * Robolectric tests of app start-up: each launches StartApp on a Device backed by a local test
 * server and checks which screen ends on top, which dialog shows and which requests the server
 * saw. setUp starts the server and tearDown stops it. Tests change the server's state, the granted
 * permissions or the saved preferences before calling launch, since the start-up flow is checked
 * from that call on.
 */
package app.lanrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import v4.app.lanrovel.b2b.login.Login;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    /**
     * Resolves a string resource so assertions compare against the app's own message text rather
     * than a literal.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void onlineStartAsksPermissionsChecksUpdateAndShowsSignIn() {
        device.launch();

        assertTrue(device.top() instanceof Login);
        assertTrue(device.server.requests.contains("GET /app_new/APP_SERVER_LIVE.php"));
        assertTrue(device.server.requests.contains("GET /php/APP_START_UPDATE_AOS.php"));
        // StartApp keeps these static addresses from the server list; here both point at paths on
        // the local server.
        assertEquals(device.server.baseUrl() + "/code", StartApp.serverCode);
        assertEquals(device.server.baseUrl() + "/v2", StartApp.apiUrl);
        assertNull(device.dialog());
    }

    @Test
    public void newerVersionOnServerOffersTheStore() {
        // With forceUpdate left at its default, a higher version code keeps the app on the splash
        // with the store offer.
        device.server.latestVersionCode = 2;
        device.launch();

        assertTrue(device.top() instanceof StartApp);
        assertTrue(device.dialogText().contains(text(R.string.start_notice_message2)));
        device.tap("positive");
        // The most recent intent the device recorded leaving the app.
        Intent store = device.leftApp.get(device.leftApp.size() - 1);
        assertEquals("market://details?id=v4.app.lanrovel.b2b", store.getDataString());
    }

    @Test
    public void updateThatIsNotForcedGoesOnToSignIn() {
        device.server.latestVersionCode = 2;
        // "N" makes the update optional, so start-up carries on to Login.
        device.server.forceUpdate = "N";
        device.launch();

        assertTrue(device.top() instanceof Login);
    }

    @Test
    public void deniedPermissionSendsTheUserToTheAppSettings() {
        device.deny(Manifest.permission.CAMERA);
        device.launch();

        assertTrue(device.top() instanceof StartApp);
        assertTrue(device.dialogText().contains(text(R.string.start_notice_permission)));
        // No request containing UPDATE shows that the update check never ran once a permission was
        // refused.
        assertTrue(device.server.requests.stream().noneMatch(r -> r.contains("UPDATE")));
    }

    @Test
    public void anInterruptedPermissionRequestWithNoResultsKeepsTheSplash() {
        device.deny(Manifest.permission.CAMERA);
        device.launch();

        // Empty name and result arrays for request code 1 stand for a request that ended without
        // an answer.
        device.top().onRequestPermissionsResult(1, new String[0], new int[0]);
        device.idle();
        assertTrue(device.top() instanceof StartApp);
    }

    @Test
    public void unreachableServerListShowsNetworkCheckThenCloses() {
        // Stopping the server before launch makes the server list unreachable.
        device.server.stop();
        device.launch();

        assertTrue(device.dialogText().contains(text(R.string.toast_network_check)));
        device.tap("positive");
        // After the dialog is confirmed, no activity is left on top, so the app has closed.
        assertNull(device.top());
    }

    @Test
    public void serverListWithTooFewFieldsShowsNetworkCheck() {
        // Dropping one entry leaves the server list with too few fields to read.
        device.server.serverList.remove(2);
        device.launch();

        assertTrue(device.top() instanceof StartApp);
        assertTrue(device.dialogText().contains(text(R.string.toast_network_check)));
    }

    @Test
    public void offlineModeOpensTheMainMenuWithoutTheServer() {
        // commit writes the offline flag synchronously, so it is in place when launch reads
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("offline_mode00", Context.MODE_PRIVATE)
                .edit().putString("offline_mode_XML00", "1").commit();
        device.launch();

        assertTrue(device.top() instanceof MainMenu);
        assertTrue(device.server.requests.isEmpty());
    }
}
