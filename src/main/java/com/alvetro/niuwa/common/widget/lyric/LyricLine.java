package com.alvetro.niuwa.common.widget.lyric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of lyrics with its start time and duration in milliseconds. An LRC line such as
 * "[00:12.50][01:02.00]text" gives one entry a time tag; a plain-text line gets its line number as
 * start time, so sorting keeps the text's order.
 */
public class LyricLine implements Comparable<LyricLine> {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private long startTime;
    private long duration;
    private String content;

    public LyricLine(long startTime, String content) {
        this.startTime = startTime;
        this.content = content;
    }

    /**
     * The entries of one LRC line; null when it carries no time tag (titles, empty lines).
     */
    public static List<LyricLine> parseLrcLine(String line) {
        Matcher m = TIME_TAG.matcher(line);
        List<Long> times = new ArrayList<>();
        int end = 0;
        while (m.find() && m.start() == end) {
            long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
            if (m.group(3) != null) {
                String frac = (m.group(3) + "00").substring(0, 3);
                ms += Long.parseLong(frac);
            }
            times.add(ms);
            end = m.end();
        }
        if (times.isEmpty()) {
            return null;
        }
        String text = line.substring(end).trim();
        List<LyricLine> rows = new ArrayList<>();
        for (Long t : times) {
            rows.add(new LyricLine(t, text));
        }
        return rows;
    }

    /**
     * A line of a plain-text lyric; empty lines give null.
     */
    public static List<LyricLine> parseLrcLine(String line, int lineNo) {
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        List<LyricLine> rows = new ArrayList<>();
        rows.add(new LyricLine(lineNo, line.trim()));
        return rows;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int compareTo(LyricLine another) {
        return Long.compare(startTime, another.startTime);
    }
}
