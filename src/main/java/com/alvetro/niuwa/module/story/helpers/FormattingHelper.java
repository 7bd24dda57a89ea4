/*
 * Turns byte counts, fractions and Joda-Time dates into display strings through static methods.
 * The date methods share three formatters held in static fields, which are built once when the
 * class initializes, before any method can run.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Formatting helper for sizes, percentages and dates.
 */
public class FormattingHelper {

    /**
     * Divides by 1024 squared, so 1572864 bytes prints as "1.50 MB"; the decimal separator follows
     * the default locale.
     */
    public static String formatBytesAsMegabytes(long bytes) {
        final double MB = 1024.0 * 1024.0;
        return String.format(Locale.getDefault(), "%.2f MB", ((double) bytes) / MB);
    }

    /**
     * Expects a fraction, not a percent: 0.456 is multiplied to 45.6 and rounded to "(46%)".
     */
    public static String formatPercentageInBrackets(double percentage) {
        return String.format(Locale.getDefault(), "(%.0f%%)", percentage * 100.0);
    }

    /**
     * Measures from startTime to now; with the formatter's trailing spaces, 1 day 2 hours 5
     * minutes becomes "1 d 2 hrs 5 mins ago".
     */
    public static String formatDateAsTimeAgo(DateTime startTime) {
        Period period = new Period(startTime, new DateTime());
        String result = PERIOD_FORMATTER.print(period) + "ago";
        return result;
    }

    public static String formatDateAsFriendlyString(DateTime startTime) {
        return FRIENDLY_DATETIME_FORMATTER.print(startTime);
    }

    public static String formatDateAsYMDHM(DateTime startTime) {
        return HMYMD_DATETIME_FORMATTER.print(startTime);
    }



    /**
     * Year through hour fields print only when nonzero, while printZeroAlways makes minutes always
     * print, so a period under a minute still gives "0 mins "; seconds are never shown.
     */
    private static final PeriodFormatter PERIOD_FORMATTER = new PeriodFormatterBuilder()
            .appendYears().appendSuffix(" y ")
            .appendMonths().appendSuffix(" m ")
            .appendWeeks().appendSuffix(" w ")
            .appendDays().appendSuffix(" d ")
            .appendHours().appendSuffix(" hr ", " hrs ")
            .printZeroAlways().appendMinutes().appendSuffix(" min ", " mins ")
            .toFormatter();
    private static final DateTimeFormatter FRIENDLY_DATETIME_FORMATTER = DateTimeFormat.forPattern("MMMM dd, yyyy");
    private static final DateTimeFormatter HMYMD_DATETIME_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");

}
