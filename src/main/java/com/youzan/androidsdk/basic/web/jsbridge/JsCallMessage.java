/*
 * Parses one bridge call message, a JSON object with a method name, a types array and an args
 * array. It exposes the method and, only when the first type is string, the first argument. The
 * raw text is kept as given and drives toString, equals and hashCode, so two messages with
 * identical text are equal even if parsing failed.
 */
package com.youzan.androidsdk.basic.web.jsbridge;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsCallMessage {
    private String rawJson;
    private boolean parsed = false;
    private String arg;
    private String method;

    public JsCallMessage(String json) {
        parse(json);
    }

    public boolean isParsed() {
        return parsed;
    }

    private void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public String getArg() {
        return arg;
    }

    private void setArg(String arg) {
        this.arg = arg;
    }

    public String getMethod() {
        return method;
    }

    private void setMethod(String method) {
        this.method = method;
    }

    private void parse(String json) {
        rawJson = json;
        // Null input leaves parsed false and both method and arg null.
        if (json == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray type = jsonObject.getJSONArray("types");
            JSONArray args = jsonObject.getJSONArray("args");
            setMethod(jsonObject.getString("method"));
            String t = type.length() > 0 ? type.getString(0) : null;
            // For example, {"method":"m","types":["string"],"args":["x"]} gives arg x. With types
            // ["number"] or empty args, arg stays null while parsed still becomes true.
            if ("string".equalsIgnoreCase(t) && args.length() > 0) {
                setArg(args.optString(0));
            }
            setParsed(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return rawJson;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        JsCallMessage jsCallMessage = (JsCallMessage) o;

        return !(rawJson != null ? !rawJson.equals(jsCallMessage.rawJson) : jsCallMessage.rawJson != null);
    }

    @Override
    public int hashCode() {
        return rawJson != null ? rawJson.hashCode() : 0;
    }
}
