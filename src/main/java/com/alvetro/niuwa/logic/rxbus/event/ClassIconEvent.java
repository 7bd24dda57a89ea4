package com.alvetro.niuwa.logic.rxbus.event;

/**
 * The class room entry of the home screen: its icon name and whether it is open.
 */
public class ClassIconEvent {

    private final String mClassName;
    private final boolean mAvailable;

    public ClassIconEvent(String className, boolean available) {
        mClassName = className;
        mAvailable = available;
    }

    public String getClassName() {
        return mClassName;
    }

    public boolean isAvailable() {
        return mAvailable;
    }
}
