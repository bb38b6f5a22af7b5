package ai.fritz.core.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of a session as the server sends them: a JSON object kept as a copy, stored inside the
 * session's JSON.
 */
public final class SessionSettings {
    private final JSONObject values;

    public SessionSettings(JSONObject values) {
        try {
            this.values = new JSONObject(values.toString());
        } catch (JSONException e) {
            // A JSONObject's own text always parses.
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the settings, so the stored ones cannot be changed through it. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(values.toString());
    }
}
