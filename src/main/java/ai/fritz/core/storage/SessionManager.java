/*
 * Thin layer over ModelStorage for creating, reading and updating the single stored Session.
 */
package ai.fritz.core.storage;

import ai.fritz.core.session.Session;
import ai.fritz.core.session.SessionSettings;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class SessionManager {
    public final static Session createSession(Context context, String instanceId,
                                             String appToken, String userAgent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(instanceId, "instanceId");
        Intrinsics.checkParameterIsNotNull(appToken, "appToken");
        Intrinsics.checkParameterIsNotNull(userAgent, "userAgent");

        Session session = new Session(instanceId, appToken, userAgent);
        // Saving overwrites any session already stored, so the new session replaces the old one.
        ModelStorage.saveSessionInContext(context, session);

        return session;
    }

    public final static Session currentSession() {
        // Returns null when no session has been saved yet.
        return ModelStorage.getSession();
    }

    public final static Session sessionFromContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return ModelStorage.loadSession(context);
    }

    public final static Session updateSession(SessionSettings updatedSettings) {
        Intrinsics.checkParameterIsNotNull(updatedSettings, "updatedSettings");
        // With no stored session nothing is created or saved and null is returned; otherwise the
        // settings are applied in memory first and then persisted.
        Session session = ModelStorage.getSession();

        if (session != null) {
            session.updateSettings(updatedSettings);
            ModelStorage.saveSession(session);
        }

        return session;
    }
}
