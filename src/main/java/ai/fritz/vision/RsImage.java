/*
 * Pairs a RenderScript allocation with its width, height and element. It can be built from a
 * PreparedImage, a Bitmap, an existing allocation, or a YuvImage converted to RGBA on the CPU.
 * Each transform replaces the held allocation with the new one returned by the shared
 * RenderScriptProcessor. Rotation and resize also update the stored dimensions, so width and
 * height keep describing the current allocation. toPreparedImage and toBitmap copy out the current
 * pixels at 4 bytes per pixel.
 */
package ai.fritz.vision;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Size;

public class RsImage {
    private Allocation allocation;
    private Element element;
    private int width;
    private int height;

    public RsImage(PreparedImage preparedImage) {
        this.allocation = allocationFromPrepared(preparedImage);
        this.width = preparedImage.getWidth();
        this.height = preparedImage.getHeight();
        this.element = this.allocation.getElement();
    }

    public RsImage(YuvImage mediaImage) {
        this.allocation = allocationFromYuv(mediaImage);
        this.width = mediaImage.getWidth();
        this.height = mediaImage.getHeight();
        this.element = this.allocation.getElement();
    }

    public RsImage(Bitmap bitmap) {
        RenderScript renderScript = RenderScriptProcessor.getInstance().getRenderScript();
        this.allocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.element = this.allocation.getElement();
    }

    /**
     * Wraps the given allocation as is; the caller must pass the width and height that match it,
     * because later transforms and copies rely on them.
     */
    public RsImage(Allocation allocation, int width, int height) {
        this.allocation = allocation;
        this.width = width;
        this.height = height;
        this.element = this.allocation.getElement();
    }

    private Allocation allocationFromPrepared(PreparedImage preparedImage) {
        byte[] buffer = preparedImage.getData();
        int w = preparedImage.getWidth();
        int h = preparedImage.getHeight();

        return createRgbaAllocation(buffer, w, h);
    }

    /**
     * Builds an RGBA byte array, 4 bytes per pixel, from the three YUV 4:2:0 planes. Each 2x2
     * block of pixels shares one U and V sample. Row strides skip any padding at row ends, and the
     * pixel stride lets the same code read both interleaved and planar chroma.
     */
    private byte[] yuvToRgba(byte[] yBuffer, byte[] uBuffer, byte[] vBuffer,
                             int width, int height, int yRowStride, int uvRowStride, int uvPixelStride) {

        int Y, Cb = 0, Cr = 0, i, j;
        int rgb_index = 0;

        int total_rgb = width * height * 4;

        byte[] rgbBuffer = new byte[total_rgb];

        for (j = 0; j < height; j++) {
            int pY = yRowStride * j;
            // Chroma has half the rows and columns of luma, hence the shifts. For example, pixel
            // i=5, j=3 with uvRowStride 320 and uvPixelStride 2 gives pUV=320 and
            // uv_offset=320+2*2=324.
            int pUV = uvRowStride * (j >> 1);

            for (i = 0; i < width; i++) {
                int uv_offset = pUV + (i >> 1) * uvPixelStride;

                Y = yBuffer[pY + i] & 0xff;
                Cb = uBuffer[uv_offset] & 0xff;
                Cr = vBuffer[uv_offset] & 0xff;

                // Luma is offset by 16 and clamped at 0, while chroma is centred on 128 so it
                // becomes signed.
                Y = Y - 16;
                if (Y < 0) Y = 0;
                Cb -= 128;
                Cr -= 128;

                //ITU-R BT.601 conversion
                //
                //R = 1.164*Y + 1.596*Cr
                //G = 1.164*Y - 0.391*Cb - 0.813*Cr
                //B = 1.164*Y + 2.018*Cb

                int Y1192 = 1192 * Y;
                // The coefficients are the BT.601 factors times 1024: 1.164 becomes 1192, 1.596
                // becomes 1634, 0.813 becomes 833, 0.391 becomes 400 and 2.018 becomes 2066.
                int r = (Y1192 + 1634 * Cr);
                int g = (Y1192 - 833 * Cr - 400 * Cb);
                int b = (Y1192 + 2066 * Cb);

                // 262143 is 256*1024-1, the largest value whose top 8 bits stay within 0-255. For
                // example, Y=235 and Cr=128 give r=219*1192=261048, which maps to 254.
                r = r > 262143 ? 262143 : (r < 0 ? 0 : r);
                g = g > 262143 ? 262143 : (g < 0 ? 0 : g);
                b = b > 262143 ? 262143 : (b < 0 ? 0 : b);

                //Each channel is fixed-point scaled by 1024; keep its most significant
                //8 bits as 0-255 and pack the channels as ARGB

                int color = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

                // Unpacking yields each channel divided by 1024, in the range 0-255; alpha always
                // comes out as 255 from the 0xff000000 constant.
                int a = ((color >> 24) & 0xff);
                int r1 = ((color >> 16) & 0xff);
                int g1 = ((color >> 8) & 0xff);
                int b1 = (color & 0xff);

                //Obtain RGBA
                rgbBuffer[rgb_index++] = (byte) r1;
                rgbBuffer[rgb_index++] = (byte) g1;
                rgbBuffer[rgb_index++] = (byte) b1;
                rgbBuffer[rgb_index++] = (byte) a;
            }
        }
        return rgbBuffer;
    }

    private Allocation allocationFromYuv(YuvImage yuvImage) {
        byte[] rgbBuffer = yuvToRgba(yuvImage.getYBytes(), yuvImage.getUBytes(), yuvImage.getVBytes(),
                yuvImage.getWidth(), yuvImage.getHeight(), yuvImage.getYRowStride(),
                yuvImage.getUvRowStride(), yuvImage.getUvPixelStride());

        return createRgbaAllocation(rgbBuffer, yuvImage.getWidth(), yuvImage.getHeight());
    }

    /**
     * bytes must hold width*height*4 values in R, G, B, A order to fill this RGBA_8888 allocation.
     */
    private Allocation createRgbaAllocation(byte[] bytes, int width, int height) {
        RenderScript renderScript = RenderScriptProcessor.getInstance().getRenderScript();

        Type type = Type.createXY(renderScript, Element.RGBA_8888(renderScript), width, height);
        Allocation rgbaAllocation = Allocation.createTyped(renderScript, type, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        rgbaAllocation.copyFrom(bytes);
        return rgbaAllocation;
    }

    public PreparedImage toPreparedImage() {
        // Four bytes per pixel, matching the RGBA_8888 layout the allocation is built with.
        int bufferSize = width * height * 4;
        byte[] buffer = new byte[bufferSize];

        allocation.copyTo(buffer);

        return new PreparedImage(buffer, width, height);
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        allocation.copyTo(bitmap);
        return bitmap;
    }

    public void flipHorizontally() {
        // Keeps the new flipped allocation; width and height are unchanged by a flip.
        allocation = RenderScriptProcessor.getInstance().flipHorizontal(this.allocation, this.element, this.width, this.height);
    }

    public void flipVertically() {
        allocation = RenderScriptProcessor.getInstance().flipVertical(this.allocation, this.element, this.width, this.height);
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The rotation runs first, so the flips then act on the turned image and its swapped
     * dimensions. The degrees > 0 check avoids calling rotate with 0, which RenderScriptProcessor
     * rejects; any other value besides 90, 180 or 270 still throws there.
     */
    public void applyOrientation(Rotation orientation) {
        if (orientation.degrees > 0) {
            rotate((int) orientation.degrees);
        }
        if (orientation.isFlippedVertically()) {
            flipVertically();
        }
        if (orientation.isFlippedHorizontally()) {
            flipHorizontally();
        }
    }

    public void resize(Size sz) {
        // The stored dimensions are updated only after the resize, which itself needs the old
        // allocation as input.
        allocation = RenderScriptProcessor.getInstance().resize(this.allocation, this.element, sz);
        width = sz.getWidth();
        height = sz.getHeight();
    }

    public void rotate(int degrees) {
        allocation = RenderScriptProcessor.getInstance().rotate(this.allocation, this.element, width, height, degrees);

        // Swapping keeps width and height in step with the rotated allocation; for example 640x480
        // turned 90 degrees becomes 480x640, which later flips, resizes and copies rely on.
        if (degrees == 90 || degrees == 270) {
            int tmp = width;
            width = height;
            height  = tmp;
        }
    }
}
