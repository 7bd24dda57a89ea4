package com.alvetro.niuwa.module.interact.course;

import java.io.Serializable;

/**
 * The result a lesson widget reached: its name keys the widget's jump table and result videos
 * ("timeout" when the child did not answer in time).
 */
public class InteractResult implements Serializable {
    private final String name;

    public InteractResult(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
