package com.alvetro.niuwa.logic.rxbus.event;

/**
 * A picture chosen for the account on the event bus: 4112 a baby's avatar, 4113 a picture of the
 * kind {@link #getPicType()} (3 the parent's avatar); the path is a local file or an uploaded URL.
 */
public class PictureEvent {

    public final int type;
    private final int mPicType;
    private final String mPath;

    public PictureEvent(int type, int picType, String path) {
        this.type = type;
        this.mPicType = picType;
        this.mPath = path;
    }

    public int getPicType() {
        return mPicType;
    }

    public String getPath() {
        return mPath;
    }

    public String getPicUrl() {
        return mPath;
    }

    @Override
    public String toString() {
        return "PictureEvent{type=" + type + ", picType=" + mPicType + ", path=" + mPath + '}';
    }
}
