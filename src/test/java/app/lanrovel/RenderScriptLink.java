/*
 * Robolectric shadows that let bitmaps pass through RenderScript in tests by giving Allocation a
 * byte store and the resize intrinsic a real scaler. Memory sizes its store from the allocation's
 * Type on first use. createFromBitmap packs ARGB ints into RGBA bytes, copyFrom and copyTo move
 * bytes clipped to the shorter array, and copyTo(Bitmap) unpacks them again. Resize reads its
 * input through copyTo and writes the scaled bytes with copyFrom, so setInput must come before
 * forEach_bicubic.
 */
package app.lanrovel;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's RenderScript, as far as the lab goes (Robolectric creates RenderScript objects but
 * moves no pixels): an Allocation keeps its bytes, and the resize intrinsic scales them (nearest
 * pixel). The lab's own flip and rotate kernels run on these bytes as they are.
 */
public final class RenderScriptLink {

    /**
     * Only a holder for the nested shadows; the private constructor keeps other classes from
     * creating one.
     */
    private RenderScriptLink() {
    }

    /** An Allocation's memory: its element's bytes, pixel by pixel, row by row. */
    @Implements(Allocation.class)
    public static class Memory {
        /**
         * Robolectric injects the Allocation this shadow stands for, so bytes() can read its Type.
         */
        @RealObject
        private Allocation allocation;
        /**
         * Null until the first copy needs it.
         */
        private byte[] bytes;

        private byte[] bytes() {
            if (bytes == null) {
                Type type = allocation.getType();
                // X × max(Y, 1) × element size; the max gives a one-dimensional Type (Y of 0) a
                // single row, and a 30×20 RGBA_8888 type gets 30 × 20 × 4 = 2400 bytes.
                bytes = new byte[type.getX() * Math.max(type.getY(), 1) * type.getElement().getBytesSize()];
            }
            return bytes;
        }

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, Allocation.MipmapControl mips, int usage) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The allocation is always RGBA_8888 whatever the bitmap's config, so every pixel is
            // four bytes.
            Allocation allocation = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs), width, height), mips, usage);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] rgba = new byte[pixels.length * 4];
            for (int i = 0; i < pixels.length; i++) {
                // ARGB int to R, G, B, A bytes: opaque red 0xFFFF0000 becomes FF, 00, 00, FF.
                rgba[i * 4] = (byte) (pixels[i] >> 16);
                rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
                rgba[i * 4 + 2] = (byte) pixels[i];
                rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
            }
            allocation.copyFrom(rgba);
            return allocation;
        }

        @Implementation
        protected void copyFrom(byte[] data) {
            // Copies only as many bytes as both arrays hold: a longer source is cut off, and a
            // shorter one leaves the rest of the store unchanged.
            System.arraycopy(data, 0, bytes(), 0, Math.min(data.length, bytes().length));
        }

        @Implementation
        protected void copyTo(byte[] data) {
            // Same clipping; if data is longer than the store, its tail is left as it was.
            System.arraycopy(bytes(), 0, data, 0, Math.min(data.length, bytes().length));
        }

        /** RGBA pixels into the bitmap's ARGB ones. */
        @Implementation
        protected void copyTo(Bitmap bitmap) {
            byte[] rgba = bytes();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // Stops when either the bitmap's pixels or the complete four-byte groups run out; any
            // pixels past that stay 0.
            for (int i = 0; i < pixels.length && i * 4 + 3 < rgba.length; i++) {
                // Undoes the packing, masking each byte with 0xFF so a negative byte does not
                // sign-extend into the higher channels.
                pixels[i] = (rgba[i * 4 + 3] & 0xFF) << 24 | (rgba[i * 4] & 0xFF) << 16 | (rgba[i * 4 + 1] & 0xFF) << 8 | (rgba[i * 4 + 2] & 0xFF);
            }
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /** The resize intrinsic: each output pixel takes the input pixel under its centre. */
    @Implements(ScriptIntrinsicResize.class)
    public static class Resize {
        /**
         * Null until setInput; forEach_bicubic reads it without a check.
         */
        private Allocation input;

        @Implementation
        protected void setInput(Allocation input) {
            this.input = input;
        }

        @Implementation
        protected void forEach_bicubic(Allocation output) {
            int inWidth = input.getType().getX();
            int inHeight = input.getType().getY();
            int outWidth = output.getType().getX();
            int outHeight = output.getType().getY();
            // The output is written with the input's element size.
            int size = input.getElement().getBytesSize();
            byte[] from = new byte[inWidth * inHeight * size];
            byte[] to = new byte[outWidth * outHeight * size];
            input.copyTo(from);
            for (int y = 0; y < outHeight; y++) {
                // Centre sampling: 20 rows into 10 gives y 0 → 1 and y 9 → 19; 2 rows into 4 gives
                // y 3 → (3.5 × 2 / 4) = 1. The index stays below inHeight because (y + 0.5) /
                // outHeight is under 1.
                int inY = (int) ((y + 0.5) * inHeight / outHeight);
                for (int x = 0; x < outWidth; x++) {
                    int inX = (int) ((x + 0.5) * inWidth / outWidth);
                    // Copies one whole pixel, all of its element bytes at once.
                    System.arraycopy(from, (inY * inWidth + inX) * size, to, (y * outWidth + x) * size, size);
                }
            }
            output.copyFrom(to);
        }
    }
}
