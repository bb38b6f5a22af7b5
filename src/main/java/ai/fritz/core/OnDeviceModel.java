package ai.fritz.core;

import ai.fritz.core.storage.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model file on the device with its id, version, whether it came over the air, and the labels
 * and metadata the server may change later. Stored by ModelStorage as the JSON of
 * {@link #toJson()} and read back with {@link Companion#fromJson(JSONObject)}.
 */
public class OnDeviceModel {
    private static final String KEY_MODEL_PATH = "model_path";
    private static final String KEY_MODEL_ID = "model_id";
    private static final String KEY_MODEL_VERSION = "model_version";
    private static final String KEY_IS_OTA = "is_ota";
    private static final String KEY_LABELS = "labels";
    private static final String KEY_METADATA = "metadata";

    /** The Kotlin-style companion holding the JSON factory. */
    public static final Companion Companion = new Companion();

    private final String modelPath;
    private final String modelId;
    private final int modelVersion;
    private final boolean isOta;
    private List<String> labels;
    private Map<String, String> metadata;

    /**
     * modelPath is the model file's path on the device (FritzModelManager checks that it exists).
     */
    public OnDeviceModel(String modelPath, String modelId, int modelVersion, boolean isOta) {
        this.modelPath = modelPath;
        this.modelId = modelId;
        this.modelVersion = modelVersion;
        this.isOta = isOta;
    }

    public final String getModelPath() {
        return modelPath;
    }

    public final String getModelId() {
        return modelId;
    }

    public final int getModelVersion() {
        return modelVersion;
    }

    public final boolean isOta() {
        return isOta;
    }

    /** Null clears the labels; they are then left out of the JSON. */
    public final void setLabels(List<String> labels) {
        this.labels = labels;
    }

    /** Null clears the metadata; it is then left out of the JSON. */
    public final void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Every field as JSON. A failing put (not expected for these values) is rethrown unchecked.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_MODEL_PATH, modelPath);
            json.put(KEY_MODEL_ID, modelId);
            json.put(KEY_MODEL_VERSION, modelVersion);
            json.put(KEY_IS_OTA, isOta);
            if (labels != null) {
                json.put(KEY_LABELS, JsonUtils.toJsonArray(labels));
            }
            if (metadata != null) {
                json.put(KEY_METADATA, new JSONObject(metadata));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The inverse of {@link OnDeviceModel#toJson()}; path, id and version are required,
         * is_ota defaults to false, labels and metadata stay null when absent.
         */
        public final OnDeviceModel fromJson(JSONObject json) throws JSONException {
            OnDeviceModel model = new OnDeviceModel(json.getString(KEY_MODEL_PATH),
                    json.getString(KEY_MODEL_ID), json.getInt(KEY_MODEL_VERSION),
                    json.optBoolean(KEY_IS_OTA, false));

            if (json.has(KEY_LABELS)) {
                model.setLabels(JsonUtils.toStringList(json.getJSONArray(KEY_LABELS)));
            }
            if (json.has(KEY_METADATA)) {
                model.setMetadata(JsonUtils.toStringMap(json.getJSONObject(KEY_METADATA)));
            }
            return model;
        }
    }
}
