/*
 * Plain data holder that pairs a log payload, an event with a name and property map plus user
 * properties, with a web path string.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.Map;

public class DeepShareTemplate {
    public LogData log;
    public String web_path;

    public static class LogData {
        public EventData event;

        public Map<String, Object> user_property;

    }

    public static class EventData {
        public String name;

        public Map<String, Object> property;
    }
}
