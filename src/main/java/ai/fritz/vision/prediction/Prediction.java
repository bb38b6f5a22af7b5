package ai.fritz.vision.prediction;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A prediction result, built by PredictionFactory from the input it was made from and the
 * options it was made with.
 */
public class Prediction {
    private final PredictionInput input;
    private final PredictionOptions options;

    public Prediction(PredictionInput input, PredictionOptions options) {
        this.input = input;
        this.options = options;
    }

    /**
     * The mask in a colour: the pixels whose confidence reaches the threshold take the colour,
     * opaque; the rest stay transparent.
     */
    public Bitmap buildMask(int color) {
        int width = input.getWidth();
        int height = input.getHeight();
        float[] confidences = input.getConfidences();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = confidences[i] >= options.getThreshold() ? color : Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
