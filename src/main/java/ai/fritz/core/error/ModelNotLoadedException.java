package ai.fritz.core.error;

/**
 * Thrown when a model is used before it has been loaded.
 */

public final class ModelNotLoadedException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message is always the same.
     */
    public ModelNotLoadedException() {
        super("Model is not loaded yet.");
    }
}
