/*
 * Payload recording how long one operation on one model version took, written as three JSON fields
 * under an Event's "data" key.
 */
package ai.fritz.core.event;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timing information describing how long an operation took to complete.
 */
public final class TimingEventData implements EventData {
    private String modelUid;
    private int modelVersion;
    private long elapsedNanos;

    public TimingEventData(String modelUid, int modelVersion, long elapsedNanos) {
        Intrinsics.checkParameterIsNotNull(modelUid, "modelUid");
        this.modelUid = modelUid;
        this.modelVersion = modelVersion;
        this.elapsedNanos = elapsedNanos;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject eventData = new JSONObject();
        eventData.put("model_uid", modelUid);
        eventData.put("model_version", modelVersion);
        // The raw nanosecond count is stored as given, with no unit conversion, so the value in
        // JSON is exactly the caller's measurement.
        eventData.put("elapsed_nano_seconds", elapsedNanos);
        return eventData;
    }
}
