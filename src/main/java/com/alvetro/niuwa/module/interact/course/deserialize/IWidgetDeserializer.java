/*
 * Gson deserializer that builds an InteractLessonTemplate from everything under the top-level
 * "data" object. deserialize copies the id, the entry widget id and the "packages" URL list, then
 * creates empty widget and jump maps for parseJumpDict and parseWidgetDict to fill in turn. Each
 * widget is routed by its "type" string to a concrete widget class and parsed again through
 * JsonUtil. Each jump entry becomes a flat string-to-string map.
 */
package com.alvetro.niuwa.module.interact.course.deserialize;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IWidgetDeserializer implements JsonDeserializer<InteractLessonTemplate> {

    private static final String TAG = "IWidgetDeserializer";

    @Override
    public InteractLessonTemplate deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        InteractLessonTemplate interactLessonTemplate = new InteractLessonTemplate();

        interactLessonTemplate.data = new InteractLessonTemplate.InteractData();

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Every key read here and below ("data", "_id", "entry", "packages", "widget_dict",
        // "jump_dict") must be present. Gson's get returns null for a missing key, so the chained
        // getAs call throws instead of leaving the field unset.
        JsonObject jsonData = jsonObject.get("data").getAsJsonObject();

        interactLessonTemplate.data._id = jsonData.get("_id").getAsString();

        interactLessonTemplate.data.widgetEntryId = jsonData.get("entry").getAsString();

        // Both maps must exist before parseJumpDict and parseWidgetDict run, because those methods
        // only put into them.
        interactLessonTemplate.data.widgetDict = new HashMap<>();

        interactLessonTemplate.data.jumpDict = new HashMap<>();

        interactLessonTemplate.data.zipUrls = new ArrayList<>();

        JsonArray array = jsonData.get("packages").getAsJsonArray();
        // URLs keep the array order, and an element that is an object or array makes getAsString
        // throw.
        for (int i = 0; i < array.size(); i++) {
            interactLessonTemplate.data.zipUrls.add(array.get(i).getAsString());
        }

        parseJumpDict(jsonData, interactLessonTemplate);

        parseWidgetDict(jsonData, interactLessonTemplate);

        return interactLessonTemplate;
    }

    private void parseWidgetDict(JsonObject jsonData, InteractLessonTemplate interactLessonTemplate) {
        JsonObject widgetDict = jsonData.get("widget_dict").getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> elements = widgetDict.entrySet();
        for (Map.Entry<String, JsonElement> element : elements) {
            String key = element.getKey();
            // Each widget value must be a JSON object that carries a "type" string.
            JsonObject widgetObject = element.getValue().getAsJsonObject();
            String widgetType = widgetObject.get("type").getAsString();
            JlglLog.logInfo(TAG, "widgetType = %s", widgetType);
            switch (widgetType) {
                case "speak":
                    // The object is written back to text and parsed again as the concrete class,
                    // so that class decides which widget fields are read.
                    SpeakWidget speakWidget = JsonUtil.fromJson(widgetObject.toString(), SpeakWidget.class);
                    interactLessonTemplate.data.widgetDict.put(key, speakWidget);
                    break;

                case "drag":
                    DragWidget dragWidget = JsonUtil.fromJson(widgetObject.toString(), DragWidget.class);
                    interactLessonTemplate.data.widgetDict.put(key, dragWidget);
                    break;

                case "tap":
                    TapWidget tapWidget = JsonUtil.fromJson(widgetObject.toString(), TapWidget.class);
                    interactLessonTemplate.data.widgetDict.put(key, tapWidget);
                    break;

                // Widgets of any other type are logged above but left out of widgetDict, so a
                // lookup by their key returns null.
                default:
                    break;
            }
        }
    }

    private void parseJumpDict(JsonObject jsonData, InteractLessonTemplate interactLessonTemplate) {
        JsonObject jumpDictJson = jsonData.get("jump_dict").getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> jumpDictJsonEntrySet = jumpDictJson.entrySet();

        // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type, which
        // erasure would drop from a plain class literal.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        for (Map.Entry<String, JsonElement> entry : jumpDictJsonEntrySet) {
            String key = entry.getKey();
            // Each jump entry must itself be a JSON object, and its values are read as strings
            // into a fresh map stored under the entry's key. Example: {"w1": {"ok": "w2"}} stores
            // jumpDict["w1"] = {ok=w2}.
            HashMap<String, String> jumpMap = JsonUtil.fromJsonOfType(entry.getValue().getAsJsonObject().toString(), type);
            interactLessonTemplate.data.jumpDict.put(key, jumpMap);
        }
    }
}
