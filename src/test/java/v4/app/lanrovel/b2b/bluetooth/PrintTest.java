/*
 * Robolectric tests of Bluetooth printing. setUp pairs a fake Printer and signs in on a Device
 * with a test server. Tests choose the printer through MainMenu's printer page, then print either
 * a drawing from Create or a design put into MainMenu's static print fields. They check the bytes
 * and name the printer received, the print the server recorded, and the toasts and dialogs shown.
 * The printer's refuseNext and dropAfterBytes settings make the next print fail.
 */
package v4.app.lanrovel.b2b.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import printer.Printer;
import v4.app.lanrovel.b2b.menu_create.Create;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    private Device device;
    private Printer printer;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        // The returned fake records what it receives, and tests read received and receivedName
        // from it.
        printer = device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        device.launchSignedIn("user@example.com", "password123");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void choosePrinter() {
        // Opens the printer list and picks the paired printer by its name.
        device.tap("prinker_menu_btn");
        device.pick("TattooPrinter P3 000001");
    }

    /** Puts a catalogue design in the print fields, as a feed does, and presses MainMenu's print. */
    private byte[] printCatalogueDesign() {
        // A 30×20 solid red bitmap, encoded as PNG, serves as the design.
        Bitmap design = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        design.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        design.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Hands the server the login, image id, a type, a name and the PNG bytes, and the returned
        // path goes into printSkonPath.
        MainMenu.printSkonPath = device.server.prints.skonPath("user@example.com", "7", "design", "rose", png.toByteArray());
        MainMenu.printRotation = "N";
        MainMenu.printFileName = "rose_N";
        MainMenu.printImageId = "7";
        // idle runs the work queued by the click before the caller asserts.
        MainMenu.prinkButton.performClick();
        device.idle();
        return png.toByteArray();
    }

    private static String zipEntry(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            // Only the first entry's name is read.
            return in.getNextEntry().getName();
        }
    }

    @Test
    public void printerPageKeepsTheChosenPrinterAndNoPrinterGivesTheToast() {
        // No printer has been chosen yet, so printing gives the toast.
        MainMenu.prinkButton.performClick();
        device.idle();
        assertEquals(text(R.string.toast_connect_prinker), device.toast());

        choosePrinter();
        assertEquals("00:11:22:33:44:55", MainMenu.printerAddress);
        assertEquals("00:11:22:33:44:55", MainMenu.printerDevice.getAddress());
        // The model is the second space-separated word of the device name, "P3" here.
        assertEquals("P3", MainMenu.deviceModel);
    }

    @Test
    public void aBondedDeviceWhoseNameHasNoSpaceIsListedAndCanBeChosen() {
        device.pairPrinter("Headset", "00:11:22:33:44:66");
        device.tap("prinker_menu_btn");
        device.pick("Headset");

        assertEquals("00:11:22:33:44:66", MainMenu.printerAddress);
        // A name without a space yields an empty model string.
        assertEquals("", MainMenu.deviceModel);
    }

    /** Draws a line in Create and prints it (the first print asks for storage and is started again). */
    private void printADrawingFromCreate() {
        device.tap("create_menu_btn");
        // Drags across the canvas so there is a line to print.
        device.drag("drawing_canvas", 20, 60, 280, 200);
        device.tap("prink_Btn");
        device.tap("positive");
        device.tap("prink_Btn");
        device.tap("positive");
    }

    @Test
    public void drawingPrintsFromCreateAndThePrinterHoldsTheServersFile() throws Exception {
        choosePrinter();
        printADrawingFromCreate();

        File skon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SKON.zip");
        assertTrue(skon.length() > 0);
        // The printer got the SKON.zip the app wrote to its files directory, byte for byte.
        assertArrayEquals(Files.readAllBytes(skon.toPath()), printer.received);
        assertEquals("SKON.zip", printer.receivedName);
        // The entry is named create_ followed by digits and .png.
        assertTrue(zipEntry(printer.received).matches("create_\\d+\\.png"));
        assertEquals("create", device.server.prints.all.get(0).printType);
        // After the print, the upload state is back to "0" and the progress layer is hidden.
        assertEquals("0", Create.uploadState);
        assertEquals(android.view.View.GONE, device.find("progressbar_layout").getVisibility());
    }

    @Test
    public void printingFromCreateWithNoPrinterChosenGivesTheToast() {
        // No printer is chosen, so the drawing cannot be sent.
        printADrawingFromCreate();

        assertEquals(text(R.string.toast_connect_prinker), device.toast());
        assertNull(printer.received);
    }

    @Test
    public void mainMenuPrintsWhatAScreenPutInThePrintFields() throws Exception {
        choosePrinter();
        printCatalogueDesign();

        // The zip entry is named after the design name given to skonPath.
        assertEquals("rose.png", zipEntry(printer.received));
        assertEquals("7", device.server.prints.all.get(0).imageId);
        assertEquals("user@example.com", device.server.prints.all.get(0).loginId);
        assertNull(device.dialog());
    }

    @Test
    public void refusedOrDroppedPrintShowsTheErrorAndTheNextPrintWorks() throws Exception {
        choosePrinter();
        // The fake refuses the next connection.
        printer.refuseNext = true;
        printCatalogueDesign();
        assertTrue(device.dialogText().contains(text(R.string.print_failed_title)));
        assertNull(printer.received);
        // The error dialog must be dismissed before the next print.
        device.tap("confirmButton");

        // The fake drops the link after ten bytes.
        printer.dropAfterBytes = 10;
        printCatalogueDesign();
        assertTrue(device.dialogText().contains(text(R.string.print_failed_title)));
        assertNull(printer.received);
        device.tap("confirmButton");

        // With no fault set, the third print succeeds, so the two failures left nothing behind
        // that blocks printing.
        printCatalogueDesign();
        assertNull(device.dialog());
        assertEquals("rose.png", zipEntry(printer.received));
    }
}
