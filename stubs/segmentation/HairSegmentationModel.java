// Stand-in for the on-device hair segmentation model (an ML model: there is no model file here,
// and no runtime for one loads on a JVM). It takes the same image input a model would, and scores
// each pixel from the pixel itself: dark pixels in the upper part of the frame count as hair.
package segmentation;

import java.nio.ByteBuffer;

import ai.fritz.core.TensorInput;
import ai.fritz.vision.TensorImageInput;
import ai.fritz.vision.prediction.PredictionInput;

public class HairSegmentationModel {
    /** The input and output are SIZE x SIZE pixels. */
    public static final int SIZE = 64;
    private static final int DARK = 80;

    /** An empty image input of the model's shape: [1, SIZE, SIZE, 3] bytes. */
    public TensorImageInput newInput() {
        TensorImageInput input = new TensorImageInput("image", 0);
        input.setTensor(new TensorInput.Tensor(new int[]{1, SIZE, SIZE, 3}, true));
        return input;
    }

    /** The hair confidence of each pixel of the loaded input, 1 for hair and 0 for the rest. */
    public PredictionInput run(TensorImageInput input) {
        ByteBuffer pixels = input.getBuffer();
        float[] confidences = new float[SIZE * SIZE];
        for (int i = 0; i < confidences.length; i++) {
            int r = pixels.get(i * 3) & 0xFF;
            int g = pixels.get(i * 3 + 1) & 0xFF;
            int b = pixels.get(i * 3 + 2) & 0xFF;
            boolean upper = i / SIZE < SIZE * 2 / 3;
            confidences[i] = upper && (r * 299 + g * 587 + b * 114) / 1000 < DARK ? 1f : 0f;
        }
        return new PredictionInput(confidences, SIZE, SIZE);
    }
}
