package ai.fritz.core.event;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata to describe a model installed in the app.
 */
public final class ModelInstallData implements EventData {

    private final String modelUid;
    private final int modelVersion;

    /** Flag to capture whether the model was downloaded via OTA. */
    private final boolean isOta;

    /**
     * The version and OTA flag are stored as given; only the key names below shape the install
     * payload.
     */
    public ModelInstallData(String modelUid, int modelVersion, boolean isOta) {
        Intrinsics.checkParameterIsNotNull(modelUid, "modelUid");
        this.modelUid = modelUid;
        this.modelVersion = modelVersion;
        this.isOta = isOta;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject eventData = new JSONObject();
        // Renaming these keys changes the JSON every install event carries.
        eventData.put("model_uid", modelUid);
        eventData.put("model_version", modelVersion);
        eventData.put("is_ota", isOta);
        return eventData;
    }
}
