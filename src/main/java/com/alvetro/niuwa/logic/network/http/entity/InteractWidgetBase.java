package com.alvetro.niuwa.logic.network.http.entity;

import java.util.HashMap;

/**
 * One widget of an interactive lesson: its type ("speak", "drag", "tap"), its videos (opening,
 * main, ending, one per result) and how long the child may take.
 */
public class InteractWidgetBase implements java.io.Serializable {
    public String id;
    public String widgetType;
    public String videoSrc;
    public String openingSrc;
    public String endingSrc;
    public HashMap<String, String> resultSrc;
    public boolean transition;
    public long interactMaxDur;

    public boolean isSpeakWidget() {
        return "speak".equals(widgetType);
    }
}
