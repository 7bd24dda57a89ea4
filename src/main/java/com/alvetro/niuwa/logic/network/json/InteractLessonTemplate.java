package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An interactive lesson as IWidgetDeserializer builds it: entry widget, widgets by id, jumps by id and resource packages.
 */
public class InteractLessonTemplate implements java.io.Serializable {
    public int code;
    public InteractData data;

    public static class InteractData implements java.io.Serializable {
        public String _id;
        public String widgetEntryId;
        public HashMap<String, InteractWidgetBase> widgetDict;
        public HashMap<String, HashMap<String, String>> jumpDict;
        public ArrayList<String> zipUrls;
    }
}
