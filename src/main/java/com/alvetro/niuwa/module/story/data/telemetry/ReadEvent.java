/*
 * Builds a telemetry event for the reads.json path. It carries the story id, the percent read and
 * the event type, each sent as a string.
 */
package com.alvetro.niuwa.module.story.data.telemetry;

import com.alvetro.niuwa.module.story.data.json.Story;

import java.util.HashMap;
import java.util.Map;

/**
 * read event
 */
public class ReadEvent extends TelemetryEvent {
    public enum Type {
        OPEN,
        MIDPOINT,
        EXIT_STORY
    }

    public ReadEvent(Story story, int percentComplete, Type type) {
        super("reads.json", makeParameters(story, percentComplete, type));
    }

    public static Map<String, String> makeParameters(Story story, int percentComplete, Type type) {
        Map<String, String> map = new HashMap<>();
        map.put("percent_complete", Integer.toString(percentComplete));
        // Sends the ordinal, so OPEN is 0, MIDPOINT is 1 and EXIT_STORY is 2; reordering the enum
        // changes the recorded numbers.
        map.put("event_type", Integer.toString(type.ordinal()));
        map.put("story_id", story.get_id());
        return map;
    }
}
