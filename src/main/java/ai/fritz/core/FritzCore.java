package ai.fritz.core;

import ai.fritz.core.event.Event;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

/**
 * Process-wide entry point of the Fritz classes: holds the application context that storage,
 * asset loading and RenderScript read, and the client that receives tracked events.
 * {@link #setAppContext(Context)} must run before any of them is used.
 */
public final class FritzCore {
    private static volatile Context appContext;
    private static final EventClient eventClient = new EventClient();

    private FritzCore() {}

    /**
     * Keeps the application context (not the given Activity, so nothing leaks); a context without
     * an application context is kept as given.
     */
    public static void setAppContext(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
    }

    /**
     * The context given to {@link #setAppContext(Context)}, or null before that call.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static EventClient getEventClient() {
        return eventClient;
    }

    /**
     * Receives metric events (model installs, timings). There is no Fritz API to send them to, so
     * each event is written to the log as its JSON.
     */
    public static final class EventClient {
        private static final String TAG = EventClient.class.getSimpleName();

        private EventClient() {}

        public void trackEvent(Event event) {
            try {
                Log.d(TAG, "Event: " + event.toJson());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
