/*
 * Fixed set of event kinds; each constant carries the lowercase string that EventFactory passes as
 * the Event name and that Event writes out as "type".
 */
package ai.fritz.core.metrics;

public enum EventType {
    PREDICTION_TIMING("prediction"),

    MODEL_INSTALL("model_installed"),
    MODEL_PREPROCESS("model_preprocess"),
    MODEL_POSTPROCESS("model_postprocess"),

    MODEL_DOWNLOAD_COMPLETED("model_download_completed"),
    MODEL_DECRYPTION_COMPLETED("model_decryption_completed"),
    MODEL_DECRYPTION_FAILED("model_decryption_failed"),

    PREDICT_ANNOTATION("prediction_annotation");

    private final String value;

    private EventType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
