/*
 * Exposes one shared PredictionCreator through the static instance field; its create method builds
 * each Prediction directly from a PredictionInput and PredictionOptions.
 */
package ai.fritz.vision;

import ai.fritz.vision.base.ResultFactory;
import ai.fritz.vision.prediction.Prediction;
import ai.fritz.vision.prediction.PredictionInput;
import ai.fritz.vision.prediction.PredictionOptions;

public class PredictionFactory {

    /**
     * Generate a {@link Prediction} from a result and {@link PredictionOptions}.
     */
    static public PredictionCreator instance = new PredictionCreator();

    public static class PredictionCreator extends ResultFactory<Prediction, PredictionOptions, Object, PredictionInput> {
        @Override
        public Prediction create(PredictionInput input, PredictionOptions options) {
            return new Prediction(input, options);
        }
    }

}
