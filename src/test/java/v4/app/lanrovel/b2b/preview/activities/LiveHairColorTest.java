/*
 * Robolectric tests for the hair-colour preview reached from the lab settings menu. Setup installs
 * the camera before signing in, then opens Setting_Lab and taps its hair entry, so each test
 * starts from the screen that tap opens. One test films frames and reads the blend filter's mask
 * to check where the hair tint lands. The others check that closing returns to the lab menu, that
 * camera degrees and lens facing map to Fritz Rotation values, and that the private YUV-to-RGBA
 * conversion in RsImage gives the expected colours.
 */
package v4.app.lanrovel.b2b.preview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import ai.fritz.core.FritzCore;
import ai.fritz.vision.CameraRotations;
import ai.fritz.vision.FritzSurfaceView;
import ai.fritz.vision.RsImage;
import ai.fritz.vision.Rotation;
import app.lanrovel.CameraLink;
import app.lanrovel.Device;
import camera.Camera;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Lab;

@RunWith(RobolectricTestRunner.class)
public class LiveHairColorTest {

    private Device device;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        camera = device.installCamera();
        device.launchSignedIn("user@example.com", "password123");
        device.launch(new Intent(RuntimeEnvironment.getApplication(), Setting_Lab.class));
        device.tap("account_setting_lab_hair");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    @Test
    public void previewBlendsTheTintedHairMaskOverEachFrame() {
        assertTrue(device.top() instanceof LiveHairColorActivity);
        // film is expected to return true while the preview is open and false once it has closed,
        // as the closing test checks.
        assertTrue(device.film(camera, 2));

        FritzSurfaceView preview = (FritzSurfaceView) device.find("hair_color_preview");
        assertTrue(preview.getFilter() instanceof GPUImageColorBlendFilter);
        Bitmap mask = ((GPUImageColorBlendFilter) preview.getFilter()).getBitmap();
        // The mask must match the preview's width so that its pixels line up with the screen.
        assertEquals(preview.getWidth(), mask.getWidth());
        // The filmed head stands in the middle; its dark hair covers its top, with the light wall above.
        assertEquals(LiveHairColorActivity.HAIR_COLOR, mask.getPixel(mask.getWidth() / 2, mask.getHeight() * 9 / 24));
        assertEquals(Color.TRANSPARENT, mask.getPixel(mask.getWidth() / 2, 1));
        // Mid-height is the face: Camera films the centre of the frame as head but not hair, so no
        // tint belongs there.
        assertEquals(Color.TRANSPARENT, mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2));
    }

    @Test
    public void closingThePreviewReturnsToTheLabMenu() {
        device.back();

        assertTrue(device.top() instanceof Setting_Lab);
        assertFalse(device.film(camera, 1));
    }

    @Test
    public void cameraRotationsTurnAndMirrorTheFrontCamera() {
        int back = CameraCharacteristics.LENS_FACING_BACK;
        int front = CameraCharacteristics.LENS_FACING_FRONT;
        assertEquals(Rotation.UP, CameraRotations.fromDegreesAndFacing(0, back));
        assertEquals(Rotation.RIGHT, CameraRotations.fromDegreesAndFacing(90, back));
        assertEquals(Rotation.DOWN, CameraRotations.fromDegreesAndFacing(180, back));
        assertEquals(Rotation.LEFT, CameraRotations.fromDegreesAndFacing(270, back));
        // Front-lens turns come back mirrored, yet 45 degrees, which is not a right angle, falls
        // back to plain UP. Unlike 0 degrees on the same lens, it is not flipped.
        assertEquals(Rotation.RIGHT_MIRRORED, CameraRotations.fromDegreesAndFacing(90, front));
        assertTrue(CameraRotations.fromDegreesAndFacing(0, front).isFlippedHorizontally());
        assertEquals(Rotation.UP, CameraRotations.fromDegreesAndFacing(45, front));
    }

    @Test
    public void yuvFramesTurnIntoRgbaPixels() throws Exception {
        FritzCore.setAppContext(RuntimeEnvironment.getApplication());
        byte[] y = {16, (byte) 235, 81, 81};
        byte[] u = {90};
        byte[] v = {(byte) 240};
        RsImage image = new RsImage(new ai.fritz.vision.YuvImage(new CameraLink.Frame(2, 2, y, u, v)));
        // yuvToRgba is private, so it is looked up by reflection and opened with setAccessible.
        Method convert = RsImage.class.getDeclaredMethod("yuvToRgba", byte[].class, byte[].class, byte[].class,
                int.class, int.class, int.class, int.class, int.class);
        convert.setAccessible(true);
        // Two luma samples with neutral chroma 128: video-range Y 16 must give black 0 and Y 235
        // near-white. Byte 7 is the second pixel's alpha, since RGBA takes four bytes a pixel.
        byte[] grey = (byte[]) convert.invoke(image, new byte[]{16, (byte) 235}, new byte[]{(byte) 128}, new byte[]{(byte) 128}, 2, 1, 2, 1, 1);
        assertEquals(0, grey[0] & 0xFF);
        assertTrue((grey[4] & 0xFF) >= 254);
        assertEquals(255, grey[7] & 0xFF);

        // Y 81, Cb 90, Cr 240 is BT.601 video-range red. Bytes 8 to 10 are the third pixel's RGB,
        // which must come out near pure red.
        byte[] red = (byte[]) convert.invoke(image, y, u, v, 2, 2, 2, 1, 1);
        int r = red[8] & 0xFF;
        int g = red[9] & 0xFF;
        int b = red[10] & 0xFF;
        assertTrue("red " + r + "," + g + "," + b, r > 230 && g < 20 && b < 20);
    }
}
