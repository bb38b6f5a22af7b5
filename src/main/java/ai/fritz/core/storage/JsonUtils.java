/*
 * Helpers that convert between org.json values and plain Java strings, lists and maps, plus a
 * loader that parses a JSON file from the app's assets using the context FritzCore holds. Checked
 * JSON and IO exceptions never escape as declared checked exceptions: they are wrapped in
 * RuntimeException or rethrown undeclared.
 */
package ai.fritz.core.storage;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ai.fritz.core.FritzCore;

public final class JsonUtils {
    public static final JSONObject loadJsonAsset(String assetPath) {
        Intrinsics.checkParameterIsNotNull(assetPath, "assetPath");
        Context context = FritzCore.getAppContext();
        try {
            // A missing app context raises NullPointerException before any asset is opened.
            if (context == null) Intrinsics.throwNpe();
            InputStream is = context.getAssets().open(assetPath);

            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            Charset charset = Charsets.UTF_8;
            String jsonString = new String(buffer, charset);

            return new JSONObject(jsonString);
        } catch (IOException ex) {
            // An unreadable or absent asset surfaces as a RuntimeException that names the path.
            throw new RuntimeException("Unable to load model config file from: " + assetPath);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static final List<String> toStringList(JSONArray jsonArray) {
        Intrinsics.checkParameterIsNotNull(jsonArray, "jsonArray");
        List<String> strings = new ArrayList<String>();

        try {
            // Keeps the array's order; an empty array yields an empty list.
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                String name = jsonArray.getString(i);
                Intrinsics.checkExpressionValueIsNotNull(name, "name");
                strings.add(name);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        return strings;
    }

    public static final JSONArray toJsonArray(List<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        JSONArray jsonArray = new JSONArray();

        for (String str : list) {
            jsonArray.put(str);
        }

        return jsonArray;
    }

    public static final Map<String,String> toStringMap(JSONObject jsonObject) {
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");

        Map<String,String> map = new HashMap<String, String>();
        // Entries go into a HashMap, so the original key order is not kept.
        Iterator iterator = jsonObject.keys();

        try {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                String value = jsonObject.getString(key);

                Intrinsics.checkExpressionValueIsNotNull(key, "key");
                Intrinsics.checkExpressionValueIsNotNull(value, "value");
                map.put(key, value);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        return map;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op, so the original checked exception is thrown as is
        // without a throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e) so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
