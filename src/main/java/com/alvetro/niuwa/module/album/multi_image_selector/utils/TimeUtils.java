/*
 * Formats timestamps and durations as display strings: epoch milliseconds become dates, a file
 * path becomes the date it was last modified, and durations become minute-and-second text or whole
 * minutes.
 */
package com.alvetro.niuwa.module.album.multi_image_selector.utils;

import com.alvetro.log.JlglLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * A new formatter is built on each call, so callers share no formatter state.
     */
    public static String timeFormat(long time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return simpleDateFormat.format(new Date(time));
    }

    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }

    /**
     * A path with no existing file yields the fixed string below instead of a date.
     */
    public static String formatPhotoDate(final String path) {
        File file = new File(path);
        if(file.exists()){
            return formatPhotoDate(file.lastModified());
        }
        return "1970-01-01";
    }

    /**
     * Example: 125000 gives 125.0 seconds, minute_int 2 and second_int 5, so "2'5\""; under a
     * minute the minute part is dropped, so 0 gives "0\"".
     */
    public static String millSecTranslate(final long  mis) {
        float second = (float)mis / 1000;
        StringBuilder sb = new StringBuilder();
        int minute_int = (int) (second / 60);
        int second_int = (int) (second % 60);
        JlglLog.logDebug(TAG, "minute_int = %d, second_int = %d", minute_int, second_int);
        if(minute_int != 0) {
            sb.append(minute_int).append("'");
        }
        if(second_int != 60) {
            sb.append(second_int).append("\"");
        }
        return sb.toString();
    }

    /**
     * Values from 1 to 60 count as 1; otherwise division truncates, so 90 gives 1, 150 gives 2 and
     * 0 gives 0.
     */
    public static int secToMin(final long sec) {
        if(sec <= 60 && sec > 0) {
            return 1;
        } else {
            return (int)(sec / 60);
        }
    }
}
