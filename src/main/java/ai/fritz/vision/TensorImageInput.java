package ai.fritz.vision;

import ai.fritz.core.TensorInput;
import ai.fritz.vision.base.FloatTransform;
import android.util.Size;

import java.nio.ByteBuffer;

/**
 * Specialized wrapper for inputs that take an image.
 */
public final class TensorImageInput extends TensorInput {

    public TensorImageInput(final String name, final int insertLoc) {
        super(name, insertLoc);
    }

    /**
     * Get the input size associated with a the input.
     */
    public final Size getSize() {
        // Assumes the shape is [batch, height, width, channels]. For example, [1, 224, 224, 3]
        // gives Size(224, 224).
        int[] shape = getTensor().getShape();

        int height = shape[1];
        int width = shape[2];

        return new Size(width, height);
    }

    /**
     * Fill a {@link java.nio.FloatBuffer} from this input.
     */
    protected final void fillFloatBuffer(PreparedImage preparedImage, FloatTransform transform) {
        // Writing starts at position 0 on every load, so the same buffer is reused.
        getBuffer().rewind();

        byte[] imgBuffer = preparedImage.getData();

        int i = 0;
        for (byte b: imgBuffer) {
            // i is counted from 1, so bytes 4, 8, 12 and so on, the A of each RGBA pixel, are
            // skipped. A 224x224 image writes 150528 values.
            i++;
            // Drop the alpha channel
            if (i % 4 == 0) {
                continue;
            }

            // Masked to the unsigned range 0-255. Without a transform the raw value is written.
            float normV = b & 0xFF;

            if (transform != null) {
                normV = transform.apply(normV);
            }
            getBuffer().putFloat(normV);
        }
    }

    /**
     * Fill a {@link ByteBuffer} from this input.
     */
    protected final void fillByteBuffer(PreparedImage preparedImage) {
        getBuffer().rewind();

        byte[] imgBuffer = preparedImage.getData();
        int i = 0;
        for (byte b: imgBuffer) {
            i++;
            // Drop the alpha channel
            if (i % 4 == 0) {
                continue;
            }

            getBuffer().put(b);
        }
    }

    /**
     * Add a {@link VisionImage} to the input.
     */
    public final void loadImage(VisionImage image, FloatTransform transform) {
        // The image is resized to the tensor's size, so the RGB byte count matches the buffer.
        PreparedImage preparedImage = image.process(getSize());

        boolean useBytes = isByteInput();

        if (useBytes) {
            fillByteBuffer(preparedImage);
        } else {
            fillFloatBuffer(preparedImage, transform);
        }
    }
}
