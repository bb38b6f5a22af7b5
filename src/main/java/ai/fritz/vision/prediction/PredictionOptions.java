package ai.fritz.vision.prediction;

/**
 * Options a {@link Prediction} is made with: the confidence from which a pixel counts as part of
 * the mask.
 */
public class PredictionOptions {
    private final float threshold;

    public PredictionOptions(float threshold) {
        this.threshold = threshold;
    }

    public float getThreshold() {
        return threshold;
    }
}
