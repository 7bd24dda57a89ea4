package com.alvetro.niuwa.module.disney;

import java.util.ArrayList;

/**
 * One sub lesson of a CLesson group; groupId and index are set by CLesson.initGroupList.
 */
public class CSubLesson {
    public String id;
    public String name;
    public String type;
    public String status;
    public String thumbnail;
    public boolean isLocked;
    public boolean isCompleted;
    public boolean current;
    public Resource resource;
    public transient String groupId;
    public transient int index;

    /** Interaction games get their resource packages prepared before they start. */
    public boolean isInteractionGame() {
        return resource != null && "interaction".equals(resource.type);
    }

    public static class Resource {
        public String id;
        public String type;
        public ArrayList<String> packages;
    }

    @Override
    public String toString() {
        return "CSubLesson{id=" + id + ", type=" + type + ", index=" + index + "}";
    }
}
