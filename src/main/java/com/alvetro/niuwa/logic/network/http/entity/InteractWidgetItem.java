package com.alvetro.niuwa.logic.network.http.entity;

import java.util.HashMap;

/**
 * An item of a tap or drag widget: position and size as fractions of the screen (X, Y, width,
 * height), its pictures and sound; the layout fills in its place in pixels (absPos, size), its
 * view, the targets it may go to and the target it is on.
 */
public class InteractWidgetItem implements java.io.Serializable {
    public String id;
    public float X;
    public float Y;
    public float width;
    public float height;
    public String thumbNormal;
    public String thumbSelected;
    public String sound;
    public boolean draggable;
    public Point absPos;
    public Point size;
    public int attachedViewId;
    public InteractWidgetItem curTar;
    public HashMap<String, InteractWidgetItem> targetMap = new HashMap<>();

    public String getItemThumbNormal() {
        return thumbNormal;
    }

    public String getItemThumbSelected() {
        return thumbSelected;
    }

    public static class Point implements java.io.Serializable {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
