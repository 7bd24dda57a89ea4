package com.alvetro.niuwa.module.SuperRoadMap.subcourse;

import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.network.json.Lessons;

import java.util.List;
import java.util.Locale;

/**
 * Server data of ApiService's PreviewCourse answers (BaseTemplate data): the preview level's
 * title, state, mask, header banner, lessons and its purchase button with a countdown.
 */
public class PreviewCourse {
    private String title;
    private String state;
    private String mask;
    private String header;
    private boolean paidCurLv;
    private int currentPosition;
    private List<Lessons> lessons;
    private PurchaseButton purchaseButton;

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public String getMask() {
        return mask;
    }

    public String getHeader() {
        return header;
    }

    public boolean getPaidCurLv() {
        return paidCurLv;
    }

    /** Index in lessons of the lesson the child is at. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public List<Lessons> getLessons() {
        return lessons;
    }

    public PurchaseButton getPurchaseButton() {
        return purchaseButton;
    }

    /** The purchase button: its picture, its target and the offer's time left in milliseconds. */
    public static class PurchaseButton {
        private String imgButton;
        private String target;
        private long duration;
        private transient long[] parts = new long[3];

        public String getImgButton() {
            return imgButton;
        }

        public String getTarget() {
            return target;
        }

        public long getDuration() {
            return duration;
        }

        /** The time left as reported: hours, minutes and seconds of the last split. */
        public String getLeftTime() {
            return getHourStr() + ":" + getMinuteStr() + ":" + getSecondStr();
        }

        /** Splits a time left in milliseconds into the hour, minute and second labels. */
        public void splitDuration(long millis) {
            parts = DateUtils.splitDuration(millis / 1000);
        }

        public String getHourStr() {
            return String.format(Locale.US, "%02d", parts[0]);
        }

        public String getMinuteStr() {
            return String.format(Locale.US, "%02d", parts[1]);
        }

        public String getSecondStr() {
            return String.format(Locale.US, "%02d", parts[2]);
        }
    }
}
