package ai.fritz.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One input of a model: its name, its index among the interpreter's inputs, the tensor it feeds
 * and the direct buffer the input is written into (bytes for a uint8 tensor, 4-byte floats
 * otherwise, in native order as interpreters read them).
 */
public class TensorInput {
    private final String name;
    private final int insertLoc;
    private Tensor tensor;
    private ByteBuffer buffer;

    public TensorInput(String name, int insertLoc) {
        this.name = name;
        this.insertLoc = insertLoc;
    }

    /**
     * The tensor this input feeds; null until {@link #setTensor(Tensor)}.
     */
    public final Tensor getTensor() {
        return tensor;
    }

    /**
     * Attaches the model's input tensor (at insertLoc) and allocates a buffer of exactly its size.
     */
    public final void setTensor(Tensor tensor) {
        this.tensor = tensor;
        int bytesPerValue = tensor.isByteData() ? 1 : 4;
        this.buffer = ByteBuffer.allocateDirect(tensor.getNumElements() * bytesPerValue)
                .order(ByteOrder.nativeOrder());
    }

    public final ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * True when the tensor takes raw uint8 values, false when it takes floats.
     */
    public final boolean isByteInput() {
        return tensor.isByteData();
    }

    /**
     * Shape and value type of a model tensor, e.g. [1, H, W, 3] uint8 for an image input.
     */
    public static final class Tensor {
        private final int[] shape;
        private final boolean byteData;

        public Tensor(int[] shape, boolean byteData) {
            this.shape = shape.clone();
            this.byteData = byteData;
        }

        /** A copy, so the tensor's shape cannot be changed through it. */
        public int[] getShape() {
            return shape.clone();
        }

        public boolean isByteData() {
            return byteData;
        }

        int getNumElements() {
            int count = 1;
            for (int dim : shape) {
                count *= dim;
            }
            return count;
        }
    }
}
