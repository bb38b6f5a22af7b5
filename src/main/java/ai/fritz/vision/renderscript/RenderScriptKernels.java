package ai.fritz.vision.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The flip and rotate kernels RenderScriptProcessor runs, in the shape of a reflected ScriptC
 * class (globals set through setters, one forEach per kernel) but written in Java, since there is
 * no RenderScript compiler here.
 *
 * <p>Like such a kernel, each forEach reads its pixels from the global input allocation
 * ({@link #setInput(Allocation)}, of width x height pixels) and writes every pixel of aout; ain
 * only stands for the launch dimensions and is not read (RenderScriptProcessor passes the output
 * allocation for both). Pixels are moved whole, element by element, so any 8-bit element type
 * works (RGBA_8888 here: RsImage's allocations). Rotations are clockwise; for 90 and 270 aout is
 * height x width.
 */
public class RenderScriptKernels {
    private final RenderScript renderScript;
    private int width;
    private int height;
    private Allocation input;

    public RenderScriptKernels(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** out(x, y) = in(width - 1 - x, y). */
    public void forEachFlipHorizontal(Allocation ain, Allocation aout) {
        run(aout, FLIP_HORIZONTAL);
    }

    /** out(x, y) = in(x, height - 1 - y). */
    public void forEachFlipVertical(Allocation ain, Allocation aout) {
        run(aout, FLIP_VERTICAL);
    }

    /** Clockwise: in(x, y) lands at out(height - 1 - y, x). */
    public void forEachRotate90(Allocation ain, Allocation aout) {
        run(aout, ROTATE_90);
    }

    /** in(x, y) lands at out(width - 1 - x, height - 1 - y). */
    public void forEachRotate180(Allocation ain, Allocation aout) {
        run(aout, ROTATE_180);
    }

    /** Clockwise: in(x, y) lands at out(y, width - 1 - x). */
    public void forEachRotate270(Allocation ain, Allocation aout) {
        run(aout, ROTATE_270);
    }

    private static final int FLIP_HORIZONTAL = 0;
    private static final int FLIP_VERTICAL = 1;
    private static final int ROTATE_90 = 2;
    private static final int ROTATE_180 = 3;
    private static final int ROTATE_270 = 4;

    /**
     * Copies the input's pixels out, places each one where the kernel sends it, and copies the
     * result into aout.
     */
    private void run(Allocation aout, int kernel) {
        if (input == null) {
            throw new IllegalStateException("setInput() must be called before a kernel runs");
        }
        int bytesPerPixel = input.getElement().getBytesSize();
        byte[] src = new byte[width * height * bytesPerPixel];
        byte[] dst = new byte[src.length];
        input.copyTo(src);

        // Output row length in pixels: the rotations by 90 and 270 swap the dimensions.
        boolean swapped = kernel == ROTATE_90 || kernel == ROTATE_270;
        int outWidth = swapped ? height : width;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX;
                int outY;
                switch (kernel) {
                    case FLIP_HORIZONTAL:
                        outX = width - 1 - x;
                        outY = y;
                        break;
                    case FLIP_VERTICAL:
                        outX = x;
                        outY = height - 1 - y;
                        break;
                    case ROTATE_90:
                        outX = height - 1 - y;
                        outY = x;
                        break;
                    case ROTATE_180:
                        outX = width - 1 - x;
                        outY = height - 1 - y;
                        break;
                    default: // ROTATE_270
                        outX = y;
                        outY = width - 1 - x;
                        break;
                }
                int from = (y * width + x) * bytesPerPixel;
                int to = (outY * outWidth + outX) * bytesPerPixel;
                for (int b = 0; b < bytesPerPixel; b++) {
                    dst[to + b] = src[from + b];
                }
            }
        }
        aout.copyFrom(dst);
    }
}
