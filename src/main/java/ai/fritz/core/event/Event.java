package ai.fritz.core.event;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event {
    private final String name;
    private final EventData eventData;
    private final long timestamp;

    public Event(String name, EventData eventData, long timestamp) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(eventData, "eventData");

        this.name = name;
        this.eventData = eventData;
        this.timestamp = timestamp;
    }

    /**
     * The name of the event.
     */
    public final String getName() {
        return name;
    }

    /**
     * Transform the event and its data to a Json object.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Produces {"type": name, "timestamp": ..., "data": {...}}; the timestamp is stored as
        // passed in, which is whole seconds when built by EventFactory.
        json.put("type", name);
        json.put("timestamp", timestamp);
        JSONObject data = eventData.toJson();
        json.put("data", data);

        return json;
    }

    /**
     * Equality check based on event type and its timestamp
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // Event is final, so only Event instances get past this check.
        if (!Event.class.isAssignableFrom(other.getClass())) {
            return false;
        }

        final Event checkEvent = (Event) other;
        // Only name and timestamp are compared here; eventData is not part of equality.
        return StringsKt.equals(this.name, checkEvent.name, true)
                && this.timestamp == checkEvent.timestamp;
    }

    /**
     * Generate a hash based off the event's name (ignoring case) and timestamp.
     */
    @Override
    public int hashCode() {
        return Objects.hash(caseInsensitiveHash(this.name), this.timestamp);
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    /**
     * String representation of the event
     */
    @Override
    public String toString() {
        // Only the name is shown; timestamp and data are left out.
        return Event.class.getSimpleName() + "(" + this.name + ")";
    }
}
