package ai.fritz.vision.prediction;

/**
 * What a {@link Prediction} is made from: a model's output, one confidence in [0, 1] per pixel of
 * a width x height grid, row by row.
 */
public class PredictionInput {
    private final float[] confidences;
    private final int width;
    private final int height;

    public PredictionInput(float[] confidences, int width, int height) {
        this.confidences = confidences;
        this.width = width;
        this.height = height;
    }

    public float[] getConfidences() {
        return confidences;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
