package ai.fritz.vision;

import java.util.Arrays;

/**
 * Pixel bytes with their width and height. From RsImage these are RGBA, 4 bytes per pixel, so
 * length = width * height * 4.
 */
public class PreparedImage {
    private byte[] data;
    private int height;
    private int width;

    public PreparedImage(byte[] data, int width, int height) {
        // The array is stored as given, not copied.
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Get a copy of the native byte representation of the image.
     *
     * @return byte[] the image data.
     */
    public byte[] getData() {
        // Each call allocates a full copy, so callers cannot change the stored pixels.
        return Arrays.copyOf(data, data.length);
    }

    /**
     * Get the height of the image.
     *
     * @return int the height of the image.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the width of the image.
     *
     * @return int the width of the image.
     */
    public int getWidth() {
        return width;
    }

}
