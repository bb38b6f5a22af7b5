/*
 * Robolectric tests that drive the Create drawing screen through a Device backed by a local test
 * server. Each test signs in and opens Create, then taps, drags and types by view id. Results are
 * checked in pixels rendered from the canvas, in static fields of Create and DrawingCanvas, in
 * shared preferences, or in what the server received. A server is started and stopped for each
 * test, and tests that need another account or seeded data stop it and build their own Device.
 * Photo imports go through Create_Filter and posting goes through Create_Save.
 */
package v4.app.lanrovel.b2b.menu_create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import server.Designs;
import v4.app.lanrovel.b2b.menu_create.tool.DrawingCanvas;
import v4.app.lanrovel.b2b.menu_create.tool.zoom.ZoomView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTest {

    /**
     * Some tests replace this, so tearDown stops whichever server the last Device owns.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.launchSignedIn("user@example.com", "password123");
        device.tap("create_menu_btn");
        assertTrue(device.top() instanceof Create);
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    /** The canvas as it shows now. */
    private static Bitmap canvas() {
        // Reads the static canvas that Create holds, so it needs a Create screen to have been
        // built. The bitmap has the view's own size, so getPixel throws for coordinates past its
        // width or height.
        DrawingCanvas view = Create.drawingCanvas;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean dark(int pixel) {
        // A pixel counts as dark only when it is nearly opaque and every channel is below 60.
        // Opaque black 0xFF000000 passes; a fully transparent pixel fails whatever its colour.
        return Color.alpha(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void threePensDrawWithTheThicknessOfTheirBar() {
        device.tap("pen_1_btn");
        // A short drag from x 5 to 40 leaves the bar near its low end, so the brush size read next
        // must stay under 50.
        device.drag("brush_thickness_seek_bar", 5, 10, 40, 10);
        int thin = Create.brushSize;
        assertTrue(thin < 50);
        device.tap("spen_popup_close_pen");
        // Each stroke runs horizontally from x 50 to 250, so x 150 is its midpoint. The three
        // strokes sit at y 50, 150 and 250.
        device.drag("drawing_canvas", 50, 50, 250, 50);
        assertEquals(1, DrawingCanvas.penStyle);
        assertTrue(dark(canvas().getPixel(150, 50)));

        device.tap("pen_2_btn");
        assertEquals(2, DrawingCanvas.penStyle);
        device.drag("drawing_canvas", 50, 150, 250, 150);
        assertTrue(dark(canvas().getPixel(150, 150)));

        device.tap("pen_3_btn");
        assertEquals(3, DrawingCanvas.penStyle);
        device.drag("drawing_canvas", 50, 250, 250, 250);
        // The third pen only has to leave some ink that is not transparent; it does not have to be
        // dark.
        assertTrue(Color.alpha(canvas().getPixel(150, 250)) > 0);
        // Three strokes have been drawn, and the snapshot index is expected to advance once per
        // stroke.
        assertEquals(3, DrawingCanvas.snapshotIndex);
    }

    @Test
    public void eraserRubsOutAndUndoRedoStepThroughTheSnapshots() {
        device.drag("drawing_canvas", 50, 100, 250, 100);
        device.tap("eraser_btn");
        device.tap("eraser_btn");
        device.drag("eraser_seek_bar", 5, 10, 200, 10);
        device.tap("spen_popup_close_eraser");
        // A vertical wipe at x 150 crosses the stroke at y 100. Its midpoint is erased, while x 60
        // on the same stroke stays dark.
        device.drag("drawing_canvas", 150, 20, 150, 200);
        assertFalse(dark(canvas().getPixel(150, 100)));
        assertTrue(dark(canvas().getPixel(60, 100)));

        // The first undo steps from snapshot 2 back to 1, which restores the erased midpoint. The
        // second undo removes the stroke as well.
        device.tap("undo_Btn");
        assertEquals(1, DrawingCanvas.snapshotIndex);
        assertTrue(dark(canvas().getPixel(150, 100)));
        device.tap("undo_Btn");
        assertFalse(dark(canvas().getPixel(60, 100)));

        // Two redos return to snapshot 2, the erased state, and leave nothing to redo, which the
        // undo count of 0 checks.
        device.tap("redo_Btn");
        device.tap("redo_Btn");
        assertEquals(2, DrawingCanvas.snapshotIndex);
        assertFalse(dark(canvas().getPixel(150, 100)));
        assertTrue(dark(canvas().getPixel(60, 100)));
        assertEquals(0, DrawingCanvas.undoCount);
    }

    @Test
    public void bucketFillStopsAtTheShapesEdge() {
        device.tap("template_Btn");
        device.tap("create_template_3");
        device.tap("positive");
        // Samples a point inside the template's shape before any fill has been made.
        int inside = canvas().getPixel(Create.drawingCanvas.getHeight() / 2, Create.drawingCanvas.getHeight() * 3 / 4);
        // Passes only when the sample is greenish, with green above 100 and red below 120. For any
        // other colour the right side becomes the raw pixel, which cannot equal Color.GREEN, so
        // the assertion fails.
        assertEquals(Color.GREEN, Color.green(inside) > 100 && Color.red(inside) < 120 ? Color.GREEN : inside);

        device.tap("fill_btn");
        // With the fill tool selected, the centre pixel must turn dark while the earlier sample
        // stays unchanged, which shows the fill stopped at the shape's edge.
        device.tap("drawing_canvas");
        Bitmap filled = canvas();
        int tapped = filled.getPixel(Create.drawingCanvas.getWidth() / 2, Create.drawingCanvas.getHeight() / 2);
        assertTrue(dark(tapped));
        assertEquals(inside, filled.getPixel(Create.drawingCanvas.getHeight() / 2, Create.drawingCanvas.getHeight() * 3 / 4));
    }

    @Test
    public void pickedColourDrawsAndIsKeptAmongTheSwatches() {
        Context app = RuntimeEnvironment.getApplication();
        device.tap("current_color_selection");
        View hue = device.find("ambilwarna_viewHue");
        // A drag that starts and ends on the same spot acts as a single touch, here two thirds of
        // the way along the hue bar.
        device.drag("ambilwarna_viewHue", hue.getWidth() * 2 / 3f, 5, hue.getWidth() * 2 / 3f, 5);
        View square = device.find("ambilwarna_viewSatBri");
        // Touches the top-right corner of the saturation and brightness square.
        device.drag("ambilwarna_viewSatBri", square.getWidth() - 1, 1, square.getWidth() - 1, 1);
        String picked = Create.currentColor;
        // The pick must have moved the current colour away from black.
        assertNotEquals("#000000", picked);

        device.tap("color_pick_add_btn");
        // Adding stores the pick under the first swatch preference, while the second swatch
        // preference must keep its fixed value.
        assertEquals(picked, app.getSharedPreferences("color100", Context.MODE_PRIVATE).getString("color1_XML00", ""));
        assertEquals("#ff1a54", app.getSharedPreferences("color200", Context.MODE_PRIVATE).getString("color2_XML00", ""));
        device.tap("spen_popup_close_color");

        device.drag("drawing_canvas", 50, 100, 250, 100);
        int drawn = canvas().getPixel(150, 100);
        int wanted = Color.parseColor(picked);
        // Each channel of the stroke's midpoint must be within 3 of the picked colour.
        assertTrue(Math.abs(Color.red(drawn) - Color.red(wanted)) < 4 && Math.abs(Color.green(drawn) - Color.green(wanted)) < 4
                && Math.abs(Color.blue(drawn) - Color.blue(wanted)) < 4);
    }

    @Test
    public void textInAChosenFontIsMovedThenBakedIn() {
        device.tap("text_Btn");
        device.type("input_text", "Hello");
        device.pick("text_font", "5");
        device.tap("input_text_enter");
        // The box must show the typed text in the typeface Create selected for font 5.
        assertEquals("Hello", Create.textBox.getText().toString());
        assertEquals(Create.selectedFont, Create.textBox.getTypeface());

        float before = Create.textBox.getX();
        // Dragging the box 80 px right and 30 px down must increase its x.
        device.drag("text_box", 10, 10, 90, 40);
        assertTrue(Create.textBox.getX() > before);

        // Switching to a pen must hide the text editor and leave the text drawn into the canvas,
        // so the scan below looks for ink under the box's last position.
        device.tap("pen_1_btn");
        assertEquals(View.GONE, Create.textEditLayout.getVisibility());
        Bitmap baked = canvas();
        int left = (int) Create.textBox.getX();
        int top = (int) Create.textBox.getY();
        // Right and bottom are clamped to the bitmap, because the moved box can reach past the
        // canvas edge and getPixel would throw there.
        int right = Math.min(baked.getWidth(), left + Create.textBox.getWidth());
        int bottom = Math.min(baked.getHeight(), top + Create.textBox.getHeight());
        boolean inked = false;
        // Both loops stop at the first dark pixel found.
        for (int x = left; x < right && !inked; x++) {
            for (int y = top; y < bottom && !inked; y++) {
                inked = dark(baked.getPixel(x, y));
            }
        }
        assertTrue(inked);
    }

    @Test
    public void templateLengthNewAndTheLastDrawingComingBack() {
        device.tap("template_Btn");
        device.tap("create_template_1");
        device.tap("positive");
        // Template 1 must leave some ink at the point (h/2, h/2), where h is the canvas height.
        assertTrue(Color.alpha(canvas().getPixel(Create.drawingCanvas.getHeight() / 2, Create.drawingCanvas.getHeight() / 2)) > 0);

        View length = device.find("canvas_size_img");
        // Dragging the length handle 200 px to the right must widen the canvas layout past 3000 px
        // and change the size label from its starting value.
        device.drag("canvas_size_img", length.getWidth() / 2f, 5, length.getWidth() / 2f + 200, 5);
        assertTrue(Create.drawingCanvas.getLayoutParams().width > 3000);
        assertNotEquals("50mm * 22mm", ((android.widget.TextView) device.find("canvas_size_txt")).getText().toString());

        // Choosing New and confirming must clear every stored draw item.
        device.tap("new_Btn");
        device.tap("positive");
        assertTrue(DrawingCanvas.drawItems.isEmpty());

        // A stroke drawn after clearing must still show at its midpoint after leaving Create and
        // opening it again.
        device.drag("drawing_canvas", 50, 100, 250, 100);
        device.tap("exit_Btn");
        device.tap("create_menu_btn");
        assertTrue(dark(canvas().getPixel(150, 100)));
    }

    /** Imports a blue photo of this size from the gallery (the first import asks for storage first). */
    private void importPhoto(String name, int width, int height) throws Exception {
        // The photo is written to the cache directory as a lossless PNG; the quality value of 100
        // has no effect for PNG.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        device.tap("import_Btn");
        // A second tap is made only when the first one neither reached Create_Filter nor sent an
        // intent out of the app.
        if (!(device.top() instanceof Create_Filter) && device.leftApp.isEmpty()) {
            device.tap("import_Btn");
        }
        device.answerPickedFile(photo.getAbsolutePath());
        assertTrue(device.top() instanceof Create_Filter);
    }

    @Test
    public void importedPhotoIsFilteredOnTheServerAndPlaced() throws Exception {
        importPhoto("photo.png", 60, 40);

        device.tap("filter_edge_btn");
        // The edge filter must post to the server and write a non-empty filter.png in the app's
        // files directory.
        assertTrue(device.server.requests.contains("POST /v2/app/designs/filter"));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "filter.png").length() > 0);
        device.tap("filter_rotate_btn");
        device.tap("create_filter_done_btn");

        assertTrue(device.top() instanceof Create);
        // The 60 by 40 photo was rotated once, so a width of 40 shows the quarter turn carried
        // over to the placed image.
        assertEquals(40, Create.selectedImage.getWidth());
        // The placed image goes into a visible edit layer whose first child is a ZoomView.
        assertTrue(Create.imageEditLayout.getChildAt(0) instanceof ZoomView);
        assertEquals(View.VISIBLE, Create.imageEditLayout.getVisibility());
    }

    @Test
    public void aSecondPhotosFilteredAndTurnedPreviewShowsItsOwnResult() throws Exception {
        importPhoto("wide.png", 60, 40);
        device.tap("filter_edge_btn");
        device.tap("filter_rotate_btn");
        // Back leaves the first, rotated result unplaced before the second import starts.
        device.back();
        importPhoto("tall.png", 30, 50);
        device.tap("filter_edge_btn");

        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) device.find("filter_img")).getDrawable();
        // The 30 by 50 photo's preview must be taller than it is wide. A quarter turn must then
        // make it wider than tall, so the preview follows the second photo and its own rotation.
        assertTrue(shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
        device.tap("filter_rotate_btn");
        shown = ((android.widget.ImageView) device.find("filter_img")).getDrawable();
        assertTrue(shown.getIntrinsicWidth() > shown.getIntrinsicHeight());
    }

    @Test
    public void postingSendsTheDesignWithItsDetails() {
        device.drag("drawing_canvas", 50, 100, 250, 100);
        device.tap("save_Btn");
        assertTrue(device.top() instanceof Create_Save);
        device.type("description_edt", "Rose #flower");
        device.pick("cartegory_spinner", "2");
        device.pick("openrange_spinner", "2");
        device.pick("openage_spinner", "1");
        device.tap("create_save_done_btn");
        device.tap("positive");

        // After the success dialog, the first design the server holds from this account must carry
        // the chosen details and a PNG larger than 1000 bytes.
        assertTrue(device.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.popup_create_save_success)));
        Designs.Design design = device.server.designs.postedBy("user@example.com").get(0);
        assertEquals("Rose #flower", design.description);
        assertEquals("2", design.categoryId);
        assertEquals("2", design.accessibility);
        assertEquals("0", design.ageGroup);
        assertTrue(design.png.length > 1000);
    }

    @Test
    public void postingWithTheServerDownShowsTheFailureDialog() throws Exception {
        // Starts over with a fresh server and a different account.
        device.server.stop();
        device = Device.withServer();
        device.launchSignedIn("subscriber@example.com", "password123");
        device.tap("create_menu_btn");
        device.drag("drawing_canvas", 50, 100, 250, 100);
        device.tap("save_Btn");
        device.type("description_edt", "Rose #flower");
        device.pick("cartegory_spinner", "2");
        device.pick("openrange_spinner", "2");
        // The server is stopped only after the form is filled, so only the posting step meets a
        // server that is down.
        device.server.stop();
        device.tap("create_save_done_btn");
        device.tap("positive");

        assertTrue(device.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.popup_create_save_failed)));
    }

    @Test
    public void uploadDeepLinkOpensCreateFromTheMainMenu() {
        device.tap("exit_Btn");
        // Relaunching MainMenu with the upload deep link must bring Create to the top.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class).putExtra("Deep_Link", "designs/upload"));

        assertTrue(device.top() instanceof Create);
    }

    @Test
    public void freePlanWithNoUploadsLeftGetsTheCountDialog() throws Exception {
        device.server.stop();
        device = Device.withServer();
        // Seeds three earlier designs by this account, ids 100 to 102, before sign-in. Saving must
        // then stay on Create and show the posting-count dialog.
        for (int i = 0; i < 3; i++) {
            device.server.designs.all.add(new Designs.Design(100 + i, "user@example.com", "old", "1", "2", "0", new byte[1]));
        }
        device.launchSignedIn("user@example.com", "password123");
        device.tap("create_menu_btn");
        device.tap("save_Btn");

        assertTrue(device.top() instanceof Create);
        assertTrue(device.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.popup_create_posting_count)));
    }
}
