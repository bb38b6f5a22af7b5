/*
 * Copies the three planes of a camera Image into separate byte arrays and records the width,
 * height, luma row stride and the first chroma plane's row and pixel strides. Only plane 1's
 * strides are stored, and RsImage's conversion reads the V plane with them as well. The getters
 * hand out the arrays themselves rather than copies.
 */
package ai.fritz.vision;

import android.media.Image;

import java.nio.ByteBuffer;

public class YuvImage {
    private int width;
    private int height;
    private byte[] yBytes;
    private byte[] uBytes;
    private byte[] vBytes;
    private int yRowStride;
    private int uvRowStride;
    private int uvPixelStride;

    public YuvImage(Image image) {
        this.width = image.getWidth();
        this.height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        yRowStride = planes[0].getRowStride();
        uvRowStride = planes[1].getRowStride();
        uvPixelStride = planes[1].getPixelStride();

        ByteBuffer yData = planes[0].getBuffer();
        // Copies from the buffer's current position to its limit, so the array length is
        // remaining() and not capacity().
        yBytes = new byte[yData.remaining()];
        yData.get(yBytes);
        // Rewinding restores the buffer position so that later readers of the same plane start
        // from the beginning again.
        yData.rewind();

        ByteBuffer uData = planes[1].getBuffer();
        uBytes = new byte[uData.remaining()];
        uData.get(uBytes);
        uData.rewind();

        ByteBuffer vData = planes[2].getBuffer();
        vBytes = new byte[vData.remaining()];
        vData.get(vBytes);
        vData.rewind();
    }

    public int getHeight() {
        return height;
    }

    public byte[] getUBytes() {
        return uBytes;
    }

    public int getUvPixelStride() {
        return uvPixelStride;
    }

    public int getUvRowStride() {
        return uvRowStride;
    }

    public byte[] getVBytes() {
        return vBytes;
    }

    public int getWidth() {
        return width;
    }

    public byte[] getYBytes() {
        return yBytes;
    }

    public int getYRowStride() {
        return yRowStride;
    }
}
