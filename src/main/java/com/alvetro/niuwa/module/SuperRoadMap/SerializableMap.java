/*
 * Wraps a map from string keys to lesson lists in a Serializable holder. The setter stores the
 * caller's reference and the getter returns that same reference. Java serialization succeeds only
 * if the stored map implementation and its lists are themselves serializable.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SerializableMap implements Serializable {
    private Map<String, List<SuperRoadMapItem.DataBean.LessonsBean>> map;

    public Map<String, List<SuperRoadMapItem.DataBean.LessonsBean>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<SuperRoadMapItem.DataBean.LessonsBean>> map) {
        this.map = map;
    }
}
