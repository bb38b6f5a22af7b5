/*
 * Persists models, the session and flags as key-value entries in one private SharedPreferences
 * file, storing models and the session as JSON strings. The typed getters and putters are the only
 * route to that file; the model and session helpers build on them, with keys supplied by ModelKeys
 * or fixed as "fritz_session". Writes use apply(), so the in-memory preferences change at once
 * while the disk write happens in the background.
 */
package ai.fritz.core.storage;

import ai.fritz.core.FritzCore;
import ai.fritz.core.OnDeviceModel;
import ai.fritz.core.metrics.ModelKeys;
import ai.fritz.core.session.Session;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelStorage {

    public static final String getString(Context context, String key) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // An absent key returns null, which getModel and loadSession treat as nothing stored.
        return getPrefs(context).getString(key, null);
    }

    public static final void putString(Context context, String key, String value) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        getPrefs(context).edit().putString(key, value).apply();
    }

    public static final boolean getBoolean(Context context, String key) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // Defaults to false, so a flag that was never written reads as unset.
        return getPrefs(context).getBoolean(key, false);
    }

    public static final void putBoolean(Context context, String key, boolean value) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static final int getInt(Context context, String key) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Returns -1 when the key is absent, which is what a caller sees for a model whose version
        // was never saved.
        return getPrefs(context).getInt(key, -1);
    }

    public static final void putInt(Context context, String key, int value) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static final OnDeviceModel getModel(Context context, String modelId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(modelId, "modelId");

        OnDeviceModel result = null;
        String modelJson = getString(context, ModelKeys.getModelKeyForId(modelId));

        if (modelJson != null) {
            try {
                JSONObject json = new JSONObject(modelJson);
                result = OnDeviceModel.Companion.fromJson(json);
            } catch (JSONException e) {
                // Malformed stored JSON is rethrown as a RuntimeException rather than being
                // returned as null.
                throw new RuntimeException(e);
            }
        }
        // Null here means no model is stored under this id.
        return result;
    }

    public static final void saveModel(Context context, OnDeviceModel savedModel) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (savedModel == null) Intrinsics.throwNpe();

        // The model's JSON and its version go under separate keys, so the version can be read as
        // an int without parsing the model.
        JSONObject json = savedModel.toJson();
        putString(context, ModelKeys.getModelKey(savedModel), String.valueOf(json));
        putInt(context, ModelKeys.getModelVersionKey(savedModel), savedModel.getModelVersion());
    }

    public static final Session getSession() {
        Context context = FritzCore.getAppContext();
        // Depends on FritzCore's app context; if that is null, the null check in loadSession
        // fails.
        return loadSession(context);
    }

    public static final Session loadSession(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        Session currentSession = null;
        String sessionJson = getString(context, "fritz_session");
        if (sessionJson != null) {
            try {
                JSONObject json = new JSONObject(sessionJson);
                currentSession = new Session(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return currentSession;
    }

    public static final void saveSession(Session session) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        Context context = FritzCore.getAppContext();
        saveSessionInContext(context, session);
    }

    public static final void saveSessionInContext(Context context, Session session) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");
        try {
            // A single key holds the session, so each save replaces the previous one.
            putString(context, "fritz_session", session.toJson().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static final boolean isIncludedSaved(Context context, OnDeviceModel onDeviceModel) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onDeviceModel, "onDeviceModel");
        // The key combines model id and version, so a new version of the same model reads as not
        // yet saved.
        return getBoolean(context, ModelKeys.getIncludedSavedKey(onDeviceModel.getModelId(), onDeviceModel.getModelVersion()));
    }

    public static final void setIncludedSaved(Context context, OnDeviceModel onDeviceModel, boolean included) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(onDeviceModel, "onDeviceModel");

        putBoolean(context, ModelKeys.getIncludedSavedKey(onDeviceModel.getModelId(), onDeviceModel.getModelVersion()), included);
    }

    private static final SharedPreferences getPrefs(Context context) {
        if (context == null) Intrinsics.throwNpe();
        String packageName = context.getPackageName();
        // The file name is the package name with "com.fritz.core" appended directly, opened in
        // private mode.
        SharedPreferences prefs = context.getSharedPreferences(packageName + "com.fritz.core", Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(prefs, "context.getSharedPrefere\u2026ID, Context.MODE_PRIVATE)");
        return prefs;
    }
}
