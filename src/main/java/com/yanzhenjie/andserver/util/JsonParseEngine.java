/*
 * Converts between JSON text and Java objects with Gson, renaming four field names so JSON keys
 * that are not valid Java identifiers map onto fields. Every method builds its Gson through
 * getGsonInstance, so the renaming applies to parsing and generation alike. Only the Class-based
 * parseJson swallows errors and returns null; convertJsonToMap and converJsonToMaps let Gson
 * exceptions reach the caller.
 */
package com.yanzhenjie.andserver.util;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.alvetro.log.JlglLog;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonParseEngine<T> {

    private static final String TAG = "JsonParseEngine";
    /**
     * Convert json string to specific object
     *
     * @param reader  the json reader in stream
     * @param bClass parse object class
     * @return  parsed object
     */
    private static <T> T parseJson(JsonReader reader, Class<T> bClass) {
        Gson gson = getGsonInstance();
        try {
            // Any Exception, including malformed JSON or a type mismatch, is turned into a null
            // result.
            return gson.fromJson(reader, bClass);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseJson(String json, Class<T> bClass) {
        return parseJson(new JsonReader(new StringReader(json)), bClass);

    }

    /**
     * A new Gson is built on every call, so no instance is shared between threads or calls.
     */
    private static Gson getGsonInstance() {
        return new GsonBuilder()
                .setFieldNamingStrategy(new SpecifyFieldReplaceStrategy()).create();
    }

    public static String generateJsonFromObj(Object obj) {
        Gson gson = getGsonInstance();
        return gson.toJson(obj);
    }

    public static Map<String, Object> convertJsonToMap(String json) {
        Gson gson = getGsonInstance();
        // The anonymous TypeToken subclass keeps the generic Map<String, Object> type at runtime;
        // with Gson's defaults, JSON numbers in such a map come back as Double.
        Type type = new TypeToken<Map<String,Object>>(){}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * The caller supplies the full generic Type, and the result is cast to T without a check, so a
     * wrong T fails only where the value is used.
     */
    public static <T> T converJsonToMaps(String json, Type type) {
        Gson gson = getGsonInstance();
        return gson.fromJson(json, type);
    }

    private static void logError(String message, Exception e) {
        JlglLog.logErrorWithThrowable(TAG ,"Error ... " , e);
    }


    /**
     * Applied in both directions: the field default_board is read from and written to the key
     * "default", isNew maps to "new", and the two *_target fields use hyphens; other fields keep
     * their declared names.
     */
    private static class SpecifyFieldReplaceStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(Field f) {
            if ("isNew".equals(f.getName())) {
                return "new";
            } else if ("audios_target".equals(f.getName())) {
                return "audios-target";
            } else if ("videos_target".equals(f.getName())) {
                return "videos-target";
            } else if ("default_board".equals(f.getName())) {
                return "default";
            } else {
                return f.getName();
            }
        }
    }
}
