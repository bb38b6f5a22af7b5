package ai.fritz.core.metrics;

import ai.fritz.core.OnDeviceModel;

/**
 * SharedPreferences keys of the stored model data. The prefixes end in ':' and none is a prefix
 * of another, so no key of one kind can equal a key of another kind whatever the model id.
 */
public final class ModelKeys {
    private ModelKeys() {}

    /** Key of a model's JSON. */
    public static String getModelKeyForId(String modelId) {
        return "model:" + modelId;
    }

    /** Key of a model's version, stored as an int next to the JSON. */
    public static String getModelVersionKeyForId(String modelId) {
        return "model_version:" + modelId;
    }

    public static String getModelKey(OnDeviceModel model) {
        return getModelKeyForId(model.getModelId());
    }

    public static String getModelVersionKey(OnDeviceModel model) {
        return getModelVersionKeyForId(model.getModelId());
    }

    /**
     * Key of the flag "this version of the included model was installed (its event sent)"; one
     * per id and version.
     */
    public static String getIncludedSavedKey(String modelId, int modelVersion) {
        return "included_saved:" + modelId + ":" + modelVersion;
    }
}
