/*
 * Runs image transforms on RenderScript allocations through one lazily created, process-wide
 * object. It holds a RenderScript context built from the app context, a bicubic resize intrinsic
 * and a custom kernel script. Each flip or rotate call writes width, height and input into the
 * shared kernel script, creates a new output allocation of the right type and runs one kernel on
 * it. Those calls are synchronized because the script globals are shared state: two callers
 * interleaving between the setters and the forEach would mix their inputs. Every call returns a
 * newly created allocation.
 */
package ai.fritz.vision;

import ai.fritz.core.FritzCore;
import ai.fritz.vision.renderscript.RenderScriptKernels;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;
import android.util.Size;

/**
 * Abstracts away elementary {@link ScriptIntrinsicResize} and {@link ScriptC} kernel invocations to
 * perform image processing on Renderscript allocations. A wrapper that provides methods to
 * compose operations on the image, e.g. resize, rotate, flip
 */
public class RenderScriptProcessor {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private static volatile RenderScriptProcessor instance;

    private RenderScript renderScript;
    private ScriptIntrinsicResize resizer;
    private RenderScriptKernels kernels;

    private RenderScriptProcessor() {
        renderScript = RenderScript.create(FritzCore.getAppContext());
        kernels = new RenderScriptKernels(renderScript);
        resizer = ScriptIntrinsicResize.create(renderScript);
    }

    public static RenderScriptProcessor getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both passed the first test from each creating one.
        if (instance == null) {
            synchronized (RenderScriptProcessor.class) {
                if (instance == null) {
                    instance = new RenderScriptProcessor();
                }
            }
        }
        return instance;
    }

    public synchronized Allocation flipHorizontal(Allocation in, Element element, int width, int height) {
        kernels.setWidth(width);
        kernels.setHeight(height);
        kernels.setInput(in);

        Type type = Type.createXY(renderScript, element, width, height);
        Allocation out = Allocation.createTyped(renderScript, type);

        // The source pixels reach the kernel through the input global set above, while out
        // receives the flipped result with the same width and height.
        kernels.forEachFlipHorizontal(out, out);
        return out;
    }

    public synchronized Allocation flipVertical(Allocation in, Element element, int width, int height) {
        kernels.setWidth(width);
        kernels.setHeight(height);
        kernels.setInput(in);

        Type type = Type.createXY(renderScript, element, width, height);
        Allocation out = Allocation.createTyped(renderScript, type);

        kernels.forEachFlipVertical(out, out);
        return out;
    }

    public RenderScript getRenderScript() {
        return renderScript;
    }

    /**
     * Still synchronized, although the kernels are unused, because the shared resizer's input is
     * set and then consumed in two steps.
     */
    public synchronized Allocation resize(Allocation in, Element element, Size sz) {
        Type type = Type.createXY(renderScript, element, sz.getWidth(), sz.getHeight());

        Allocation out = Allocation.createTyped(renderScript, type);

        resizer.setInput(in);
        resizer.forEach_bicubic(out);

        return out;
    }

    public synchronized Allocation rotate(Allocation in, Element element, int width, int height, int degrees) {
        kernels.setWidth(width);
        kernels.setHeight(height);
        kernels.setInput(in);

        Allocation out;
        Type type;
        // For 90 and 270 the output type swaps the dimensions, so a 640x480 input gives a 480x640
        // allocation; 180 keeps them. Any other value, including 0, throws, so callers must skip
        // rotation when nothing is to be turned.
        switch (degrees) {
            case 90:
                type = Type.createXY(renderScript, element, height, width);
                out = Allocation.createTyped(renderScript, type);
                kernels.forEachRotate90(out, out);
                break;
            case 180:
                type = Type.createXY(renderScript, element, width, height);
                out = Allocation.createTyped(renderScript, type);
                kernels.forEachRotate180(out, out);
                break;
            case 270:
                type = Type.createXY(renderScript, element, height, width);
                out = Allocation.createTyped(renderScript, type);
                kernels.forEachRotate270(out, out);
                break;
            default:
                throw new IllegalArgumentException("rotateClockwise() only supports 90 degree increments");
        }

        return out;
    }
}
