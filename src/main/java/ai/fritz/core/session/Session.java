package ai.fritz.core.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's session: its instance id, app token, user agent and the settings last received for
 * it. Saved by ModelStorage as the JSON of {@link #toJson()} and read back with
 * {@link #Session(JSONObject)}.
 */
public final class Session {
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final String KEY_APP_TOKEN = "app_token";
    private static final String KEY_USER_AGENT = "user_agent";
    private static final String KEY_SETTINGS = "settings";

    private final String instanceId;
    private final String appToken;
    private final String userAgent;
    private SessionSettings settings;

    /** A new session, with no settings yet. */
    public Session(String instanceId, String appToken, String userAgent) {
        this.instanceId = instanceId;
        this.appToken = appToken;
        this.userAgent = userAgent;
    }

    /** The inverse of {@link #toJson()}; the three strings are required, settings optional. */
    public Session(JSONObject json) throws JSONException {
        this(json.getString(KEY_INSTANCE_ID), json.getString(KEY_APP_TOKEN), json.getString(KEY_USER_AGENT));
        JSONObject settingsJson = json.optJSONObject(KEY_SETTINGS);
        if (settingsJson != null) {
            this.settings = new SessionSettings(settingsJson);
        }
    }

    /** Replaces the settings with the updated ones. */
    public void updateSettings(SessionSettings updatedSettings) {
        this.settings = updatedSettings;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_INSTANCE_ID, instanceId);
        json.put(KEY_APP_TOKEN, appToken);
        json.put(KEY_USER_AGENT, userAgent);
        if (settings != null) {
            json.put(KEY_SETTINGS, settings.toJson());
        }
        return json;
    }
}
