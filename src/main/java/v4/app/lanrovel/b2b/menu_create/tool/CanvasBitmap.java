package v4.app.lanrovel.b2b.menu_create.tool;

import android.graphics.Bitmap;

/**
 * Bitmaps that DrawingCanvas keeps among its draw items.
 */
public final class CanvasBitmap {

    private CanvasBitmap() {
    }

    /**
     * One bitmap, drawn at the canvas origin scaled to width × height.
     */
    public static class BitmapItem {
        private final Bitmap bitmap;
        private final int width;
        private final int height;

        public BitmapItem(Bitmap bitmap, int width, int height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
