/*
 * Reads and writes JSON through Gson instances that rename a few Java fields to keys that are not
 * legal Java identifiers. fromJson reports parse failures to CrashReporter and returns null, while
 * the other readers let Gson's exceptions through. Each call builds a fresh Gson.
 */
package com.alvetro.niuwa.logic.network;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtil<T> {

    private static final String TAG = "e";

    private static <T> T fromReader(JsonReader jsonReader, Class<T> tlass) {
        Gson gson = createGson();

        try {
            // Any exception, such as malformed JSON or a type mismatch, is reported and turned
            // into null, so callers must null-check the result.
            return gson.fromJson(jsonReader, tlass);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }

        return null;
    }

    public static <T> T fromJson(String json, Class<T> tclass) {
        // json must not be null: the StringReader constructor rejects null before the catch in
        // fromReader can apply.
        return fromReader(new JsonReader(new StringReader(json)), tclass);
    }

    private static Gson createGson() {
        return new GsonBuilder().setFieldNamingStrategy(new FieldNameTranslator()).create();
    }

    private static class FieldNameTranslator implements FieldNamingStrategy {
        /**
         * The mapping applies both when reading and when writing. A field isNew maps to the JSON
         * key "new" and default_board maps to "default"; other fields keep their Java name.
         */
        @Override
        public String translateName(Field f) {

            if("isNew".equals(f.getName())) {
                return "new";

            } else if("audios_target".equals(f.getName())) {
                return "audios-target";

            } else if("videos_target".equals(f.getName())) {
                return "videos-target";

            } else if("default_board".equals(f.getName())) {
                return "default";

            }
            return f.getName();
        }
    }

    public static String toJson(Object object) {
        return createGson().toJson(object);
    }

    /**
     * Unlike fromJson, toMap and fromJsonOfType let Gson exceptions reach the caller. In the map, JSON
     * numbers come back as Double.
     */
    public static Map<String, Object> toMap(String json) {
        return createGson().fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
    }

    public static <T> T fromJsonOfType(String json, Type type) {
        return createGson().fromJson(json, type);
    }

    private static void logError(String json, Exception ex) {
        CrashReporter.setString("JSON_STR", json);
        CrashReporter.logException(ex);
        JlglLog.logErrorWithThrowable(TAG, "Error ... ", ex);
    }

}
