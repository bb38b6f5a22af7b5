/*
 * Contract for event payloads that an Event nests under its "data" key.
 */
package ai.fritz.core.event;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventData {
    JSONObject toJson() throws JSONException;
}
