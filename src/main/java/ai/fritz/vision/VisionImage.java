package ai.fritz.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.renderscript.Allocation;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * Represent an image either as a camera {@link android.media.Image} or a {@link Bitmap}. Memory allocations for image
 * processing are cached to allow image processing to be performed during each inference without incurring an
 * allocation cost.
 */
public class VisionImage {
    private static final String TAG = "c";

    private enum SourceType {
        BITMAP,
        MEDIA_IMAGE,
        BYTE
    }


    private YuvImage mediaImage;
    private Bitmap bitmap;
    private PreparedImage cachedImage;
    private SourceType sourceType;
    private Allocation allocation;
    private int allocWidth;
    private int allocHeight;

    private Rotation rotation;

    private VisionImage(Bitmap bitmap, Rotation rotation) {
        this.bitmap = bitmap;
        this.sourceType = SourceType.BITMAP;
        this.rotation = rotation;
    }

    private VisionImage(Image image, Rotation rotation) {
        this.mediaImage = new YuvImage(image);
        this.sourceType = SourceType.MEDIA_IMAGE;
        this.rotation = rotation;
    }

    /**
     * Any source type other than BITMAP or MEDIA_IMAGE is built from cachedImage.
     */
    private RsImage toRsImage() {
        switch (sourceType) {
            case BITMAP:
                return new RsImage(this.bitmap);
            case MEDIA_IMAGE:
                return new RsImage(this.mediaImage);
            default:
                return new RsImage(this.cachedImage);
        }
    }

    /**
     * Generate an VisionImage from native camera image.
     *
     * @return VisionImage.
     */
    public static VisionImage fromImage(Image image, Rotation rotation) {
        // A format other than YUV_420_888 is decoded as an encoded image from plane 0 and then
        // handled as a bitmap.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();

            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
            return new VisionImage(bitmap, rotation);
        }

        return new VisionImage(image, rotation);
    }

    /**
     * Initialised when the class loads, so it is set before fromImage can run even though it is
     * declared later.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Get a renderscript allocation from the current buffer.
     */
    private RsImage getRsImage() {
        // Once cached, the allocation is already rotated and flipped, so orientation is applied
        // only once per VisionImage.
        if (hasAllocation()) {
            return new RsImage(this.allocation, this.allocWidth, this.allocHeight);
        }
        final RsImage rsImage = toRsImage();
        // Orientation is applied before caching, so the cached width and height are the values
        // after rotation (swapped for 90 or 270).
        rsImage.applyOrientation(this.rotation);
        // resize() in process() replaces the RsImage's allocation with a new one. The cached
        // allocation stays at full size and the original orientation for later calls.
        this.allocation = rsImage.getAllocation();
        this.allocWidth = rsImage.getWidth();
        this.allocHeight = rsImage.getHeight();
        return rsImage;
    }

    private boolean hasAllocation() {
        return this.allocation != null;
    }

    /**
     * Return the current image as an RGBA bitmap.
     */
    public Bitmap getBitmap() {
        final RsImage rsImage = getRsImage();
        return rsImage.toBitmap();
    }

    /**
     * Create renderscript kernels for the original image if needed, perform any
     * necessary resizing and return the image in the correct format for the model.
     *
     * @return PreparedImage
     */
    public synchronized PreparedImage process(Size desiredSize) {
        long start = System.currentTimeMillis();

        RsImage rsImage = getRsImage();
        // A null size keeps the size after orientation.
        if (desiredSize != null) {
            rsImage.resize(desiredSize);
        }

        final PreparedImage preparedImage = rsImage.toPreparedImage();
        long end = System.currentTimeMillis();
        Log.d(TAG, "Image Processing Time(ms): " + (end - start));
        return preparedImage;
    }
}
