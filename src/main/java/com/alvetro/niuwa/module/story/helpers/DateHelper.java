/*
 * Static Joda-Time helpers for parsing and printing ISO 8601 date-times, reading the device's
 * current UTC offset, and counting the whole hours between two instants.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateHelper {

    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser();
    /**
     * The printer omits milliseconds, so parsing a string and printing it again drops any
     * fractional seconds.
     */
    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTimeNoMillis();

    public static DateTime parseISO8601Date(@NotNull String iso8601DateString) {
        return PARSER.parseDateTime(iso8601DateString);
    }

    public static String formatISO8601Date(DateTime dateTime) {
        return PRINTER.print(dateTime);
    }

    /**
     * Returns the current offset of the default time zone from UTC, in seconds.
     */
    public static int getTimezoneOffset() {
        long miliseconds = new Date().getTime();
        // getOffset at the current instant includes daylight saving: at UTC+2 it returns 7200000
        // ms, which becomes 7200.
        return TimeZone.getDefault().getOffset(miliseconds) / 1000;
    }

    public static long getWholeHoursBetween(DateTime start, DateTime end) {
        Duration duration = new Duration(start, end);
        // getStandardHours truncates toward zero, so 90 minutes gives 1 and an end before the
        // start gives a negative count.
        return duration.getStandardHours();
    }
}
