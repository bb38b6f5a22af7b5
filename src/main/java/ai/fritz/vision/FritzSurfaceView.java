/*
 * Blends a mask over an image with GPUImage and shows the result in this view. Both bitmaps are
 * first scaled to the view's current size, and a two-input blend filter is picked from the
 * FilterType. When invert is set, the filter and the GPUImage both get the same 180-degree
 * rotation with the vertical-flip flag. The time taken is logged in milliseconds.
 */
package ai.fritz.vision;

import ai.fritz.vision.prediction.FilterType;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

/**
 * A {@link jp.co.cyberagent.android.gpuimage.GPUImageView} that supports different blending modes for
 * blending a mask over an image.
 */
public class FritzSurfaceView extends jp.co.cyberagent.android.gpuimage.GPUImageView {
    private static final String TAG = FritzSurfaceView.class.getSimpleName();

    public FritzSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HUE selects hue blending and COLOR selects color blending; any other value, including null,
     * falls back to normal blending.
     */
    private jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter createFilter(FilterType type) {
        if (type == FilterType.HUE) {
            return new jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter();
        } else if (type == FilterType.COLOR) {
            return new jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter();
        } else {
            return new jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter();
        }
    }

    public void blend(VisionImage image, Bitmap mask, FilterType blendMode, boolean invert) {
        long start = System.currentTimeMillis();
        // Scale to match GPUImageView dims
        Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), getWidth(), getHeight(), false);
        // The mask is scaled to the same size as the image so the filter's second input lines up
        // pixel for pixel. The view must already be laid out, because Bitmap.createScaledBitmap
        // rejects a width or height of zero.
        mask = Bitmap.createScaledBitmap(mask, getWidth(), getHeight(), false);

        jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter filter = createFilter(blendMode);
        filter.setBitmap(mask);

        this.setImage(bitmap);
        this.setFilter(filter);

        if (invert) {
            jp.co.cyberagent.android.gpuimage.util.Rotation rotation = jp.co.cyberagent.android.gpuimage.util.Rotation.ROTATION_180;
            // The same rotation is set on the filter (the mask side) and on the GPUImage (the
            // image side), so both inputs stay aligned.
            filter.setRotation(rotation, false, true);
            this.getGPUImage().setRotation(rotation, false, true);
        } else {
            // Resets to NORMAL explicitly so that an inverted rotation from an earlier call does
            // not carry over.
            this.getGPUImage().setRotation(jp.co.cyberagent.android.gpuimage.util.Rotation.NORMAL, false, false);
        }

        long end = System.currentTimeMillis();

        Log.d(TAG, "Blend Time: " + (end - start));
    }
    
}
