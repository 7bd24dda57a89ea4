/*
 * Represents a telemetry record as a version, a creation time in epoch milliseconds, a path and a
 * URL-encoded body, and converts it to and from a one-line text form. New events are stamped with
 * version 1 and the current time. Parsed events keep their stored values through the private
 * constructor. A batch is written one event per line, and reading a batch splits it on newlines
 * and drops each line that fromString rejects.
 */
package com.alvetro.niuwa.module.story.data.telemetry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class TelemetryEvent {
    /**
     * Separates the fields on one line. URL encoding leaves no "|" in the body, but the path is
     * written as it is.
     */
    private static final String DELIMITER = "|";
    private static final int CURRENT_VERSION = 1;

    private final int mVersion;
    private final long mTime;
    private final String mPath;
    private final String mBody;

    protected TelemetryEvent(final String path, final Map<String, String> parameters) {
        mVersion = CURRENT_VERSION;
        mTime = DateTime.now().getMillis();
        mPath = path;
        mBody = encodeParameters(parameters);
    }

    private TelemetryEvent(final int version, final long time,
                           final String path, final String body) {
        mVersion = version;
        mTime = time;
        mPath = path;
        mBody = body;
    }

    public static String stringify(final Iterable<TelemetryEvent> events) {
        StringBuilder sb = new StringBuilder();
        for (TelemetryEvent event : events) {
            String eventString = event.stringify();
            // A newline inside an event would split it into two lines when read back, so such an
            // event aborts the whole batch.
            if (eventString.contains("\n")) {
                throw new RuntimeException("Event string contains a newline.");
            }
            sb.append(eventString);
            sb.append("\n");
        }
        // trim drops the final newline, so two events A and B give "A\nB".
        return sb.toString().trim();
    }

    @Nullable
    public static TelemetryEvent fromString(String eventString) {
        // Pattern.quote is needed because "|" means alternation in a regex. The limit of four
        // keeps anything after the third delimiter inside the body.
        String[] fields = eventString.split(Pattern.quote(DELIMITER), 4);
        if (fields.length == 0) {
            return null;
        }

        final int version;
        try {
            version = Integer.parseInt(fields[0]);
        } catch (NumberFormatException e) {
            return null;
        }

        // Only version 1 is understood; lines with any other version are dropped by unstringify.
        if (version != 1) {
            return null;
        }

        if (fields.length != 4) {
            return null;
        }

        final long time = Long.parseLong(fields[1]);
        final String path = fields[2];
        final String body = fields[3];

        return new TelemetryEvent(version, time, path, body);
    }

    public static List<TelemetryEvent> unstringify(String eventString) {
        final String[] splitString = eventString.split("\n");
        List<TelemetryEvent> eventList = new ArrayList<>();
        for (String event : splitString) {
            TelemetryEvent event2 = TelemetryEvent.fromString(event);
            if (event2 != null) {
                eventList.add(event2);
            }
        }
        return eventList;
    }

    public String stringify() {
        StringBuilder sb = new StringBuilder();
        // Example: version 1, time 1000, path reads.json and body a=1& give
        // "1|1000|reads.json|a=1&".
        sb.append(getVersion())
                .append(DELIMITER)
                .append(getTime())
                .append(DELIMITER)
                .append(getPath())
                .append(DELIMITER)
                .append(getBody());
        return sb.toString();
    }

    protected int getVersion() {
        return mVersion;
    }

    public long getTime() {
        return mTime;
    }

    public String getPath() {
        return mPath;
    }

    public String getBody() {
        return mBody;
    }

    private String encodeParameters(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String encodedName = URLEncoder.encode(entry.getKey(), "UTF-8");
                // URLEncoder turns spaces into "+" and escapes "&", "=", "|" and newlines, so keys
                // and values cannot break the body or the line format.
                String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                encodedParams.append(encodedName);
                encodedParams.append('=');
                encodedParams.append(encodedValue);
                // Each pair, including the last, is followed by "&". An empty map gives an empty
                // body, and one pair gives "k=v&".
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }
    }
}
