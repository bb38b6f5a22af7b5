// Stand-in for the device's camera (a device: not rebuilt). It films one scene, a head with dark
// hair before a light wall, as YUV_420_888 frames: a full-size Y plane and quarter-size U and V
// planes (pixel stride 1). Its sensor lies sideways in the phone, as a phone camera's does: the top
// of the head is toward the frame's right edge, and turning the frame for a portrait screen puts
// it on top.
package camera;

public class Camera {
    public final int width;
    public final int height;

    public Camera(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The luma of each pixel, row by row. */
    public byte[] yPlane() {
        byte[] y = new byte[width * height];
        double cx = width / 2.0;
        double cy = height / 2.0;
        double rx = width / 4.0;
        double ry = height / 3.0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                double dx = (col - cx) / rx;
                double dy = (row - cy) / ry;
                boolean head = dx * dx + dy * dy <= 1;
                boolean hair = head && col > cx + rx / 3;
                y[row * width + col] = (byte) (hair ? 30 : head ? 150 : 210);
            }
        }
        return y;
    }

    /** A chroma plane: the scene has no colour, so every sample is neutral. */
    public byte[] chromaPlane() {
        byte[] chroma = new byte[(width / 2) * (height / 2)];
        java.util.Arrays.fill(chroma, (byte) 128);
        return chroma;
    }
}
