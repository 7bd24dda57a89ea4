/*
 * Converts between date strings, epoch milliseconds, Date objects and readable labels such as age
 * ranges, durations and relative times. Parsing of "yyyy-M-d" and ISO strings runs in UTC and
 * reports failure as -1, while most formatting runs in the default zone. Local and UTC conversions
 * shift by the zone's raw offset. Each call builds its own SimpleDateFormat except the public
 * dateFormat and isoFormat fields, which are shared static instances reused by parseIsoDate,
 * parseDateOnly and formatDateOnly.
 */
package com.alvetro.niuwa.common.util;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final String datePattern = "yyyy-MM-dd";

    private static final String logTag = "g";
    /**
     * Days per month
     */
    private static final int daysPerMonth = 30;
    /**
     * Hours per day.
     */
    private static final int hoursPerDay = 24;
    /**
     * Milliseconds per second.
     */
    private static final int millisPerSecond = 1000;
    /**
     * Months per year.
     */
    public static final int monthsInYear = 12;

    public static final String isoPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Seconds per minute
     */
    private static final int secondsPerMinute = 60;
    private static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    private static final String yearPattern = "yyyy";
    private static final String monthPattern = "MM";
    private static final String shortDatePattern = "yyyy-M-d";
    private static final String yearMonthPattern = "yyyyMM";
    private static final String compactDatePattern = "yyyyMMdd";
    private static final String isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String slashYearMonthPattern = "yyyy/M";
    /**
     * Shared static formatters built without an explicit zone or locale, so they use the defaults
     * in place when the class loads; any caller can also reach and change them through these
     * public fields.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
    public static SimpleDateFormat isoFormat = new SimpleDateFormat(isoPattern);

    /**
     * Convert date string from one pattern to another.
     *
     * @throws ParseException
     */
    public static final String convertPattern(String shortDateStr, String toPattern) throws ParseException {
        // The input is parsed as UTC midnight but formatted below in the default zone, so the
        // output date follows the device zone rather than UTC.
        long millis = parseShortDateMillis(shortDateStr);
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(toPattern);
        return sdf.format(date);
    }

    /**
     * Calculate the age range, from date of birth to current date.
     */
    public static final String getAgeRange(String birthday) {
        long birthdayMillis = parseShortDateMillis(birthday);
        long nowMillis = new Date().getTime();
        long difference = nowMillis - birthdayMillis;
        // Divides by one day in millis and adds one, so a birthday earlier today counts as day 1;
        // e.g. a difference of 800 days plus a few hours gives 801.
        long differenceDayTemp = (difference / (24 * 60 * 60 * 1000)) + 1;
        // Integer division truncates toward zero, so this is only negative once the birthday lies
        // two or more full days in the future.
        if (differenceDayTemp < 0) {
            // Something wrong.
            return "<0";
        }
        // Uses 365-day years with no leap adjustment; e.g. 801 days gives age 2, which maps to
        // "2-3".
        int age = (int) differenceDayTemp / 365;
        System.out.println(age);
        switch (age) {
            case 0:
                return "0-1";
            case 1:
                return "1-2";
            case 2:
                return "2-3";
            case 3:
                return "3-4";
            case 4:
                return "4-5";
            case 5:
                return "5-6";
            case 6:
                return "6+";
            // Ages 7 and up also land here and return the open-ended range.
            default:
                return "6+";
        }
    }

    /**
     * 将过去的ISO 时间转成日期的格式“yyyy-MM-dd”
     */
    public static String isoToDateString(String pastTime) {
        // A failed ISO parse gives -1, which is formatted as a real instant just before the epoch
        // rather than rejected.
        long millis = parseIsoMillis(pastTime);
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 将ISO 时间转成毫秒数
     */
    public static final long parseIsoMillis(String isoStr) {
        // Empty or null input returns -1, the same sentinel used for parse failures, so callers
        // must check for it.
        if (TextUtils.isEmpty(isoStr)) {
            return -1;
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat(isoDateTimePattern);
        // Input without a zone in the text is read as UTC.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormatter.parse(isoStr).getTime();
        } catch (Exception ex) {
            // Falls back to Joda's ISO dateTime parser when the SimpleDateFormat pattern does not
            // match, so the result is -1 only when both parsers fail.
            return parseJodaMillis(isoStr);
        }
    }

    /**
     * Second-stage ISO parser; reports any failure to CrashReporter and returns -1 instead of
     * throwing.
     */
    public static final long parseJodaMillis(final String isoStr) {
        try {
            return org.joda.time.format.ISODateTimeFormat.dateTime().parseDateTime(isoStr).getMillis();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
            return -1;
        }
    }

    /**
     * Formats in the default zone using the same pattern that parseIsoMillis reads.
     */
    private static final String formatIsoMillis(long millis) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(isoDateTimePattern);
        Date date = new Date(millis);
        return dateFormatter.format(date);
    }

    /**
     * Parse the short date string to millis, use UTC timezone
     *
     * @return long
     */
    public static final long parseShortDateMillis(String isoStr) {
        if (TextUtils.isEmpty(isoStr)) {
            return -1;
        }
        // Single-letter M and d still accept two-digit fields, so "2015-09-01" and "2015-9-1" both
        // parse to the same UTC midnight.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(shortDatePattern);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormatter.parse(isoStr).getTime();
        } catch (Exception ex) {
            // Cannot parse to date
            JlglLog.logErrorWithThrowable(logTag, "Error Caught.", ex);
            return -1;
        }
    }

    /**
     * Format the date to string in format of 'yyyyMMdd'.
     *
     * @param millis timestamp in millisecond.
     * @return The formatted date string.
     */
    public static final String formatCompactDate(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(compactDatePattern);
        // The default zone is set explicitly, so the day shown is the local calendar day of the
        // instant.
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(date);
    }

    /**
     * Format the date to string in format of 'yyyyMM'.
     *
     * @param millis timestamp in millisecond.
     * @return The formatted date string.
     */
    public static final String formatYearMonth(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(yearMonthPattern);
        // e.g. an instant in September 2015 gives "201509" in the default zone.
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(date);
    }

    /**
     * Format the date to short date format, e.g., 2015-9-1
     */
    public static String formatShortDate(long millis) {
        Date date = new Date(millis);
        // Fields are not zero-padded, so 1 September 2015 prints as "2015-9-1".
        SimpleDateFormat dateFormatter = new SimpleDateFormat(shortDatePattern);
        dateFormatter.setTimeZone(TimeZone.getDefault());
        return dateFormatter.format(date);
    }

    /**
     * 获得系统当前时区偏移值
     *
     * @return long
     */
    public static long getDefaultOffset() {
        TimeZone tz = getDefaultTimeZone();
        // Unlike the raw offset used by toLocalMillis and toUtcMillis, getOffset includes daylight
        // saving in effect at the current moment.
        return tz.getOffset(System.currentTimeMillis());
    }

    /**
     * Current calendar using system default timezone.
     */
    private static Calendar currentCalendar() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar;
    }

    /**
     * 获得该月第一天0点0分0秒
     */
    public static long firstMillisOfMonth(int offset) {
        Calendar c = currentCalendar();
        // The day is set to 1 before the month is shifted, so adding the offset never clamps from
        // a late day such as the 31st into a shorter month.
        c.set(Calendar.DATE, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        // offset 0 is the current month, -1 the previous and 1 the next; the result is local
        // midnight of that month's first day.
        c.add(Calendar.MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime();
    }

    /**
     * 获得该月最后一天的日期（按UTC零点）毫秒数
     */
    public static long lastMillisOfMonth(int offset) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(shortDatePattern);
        TimeZone tz = getDefaultTimeZone();
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = currentCalendar();
        // The month is shifted before the day is set, so getActualMaximum reads the length of the
        // target month, e.g. 29 for February of a leap year.
        cal.add(Calendar.MONTH, offset);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Formatting in UTC and parsing back through parseShortDateMillis yields UTC midnight of
        // the chosen date, not local midnight.
        String endDate = dateTimeFormat.format(cal.getTime());
        return parseShortDateMillis(endDate);
    }

    public static TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的字符串转换为时间
     *
     * @param strDateTime 时间字符串
     * @return Date
     */
    public static Date parseDateTime(String strDateTime) {
        return parseDate(strDateTime, dateTimePattern);
    }

    /**
     * 将符合参数2(pattern)的日期格式字符串转换成为时间
     *
     * @param strDate 时间字符串
     * @param pattern 见 DatePattern
     * @return Date
     */
    public static Date parseDate(String strDate, String pattern) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // A string that does not match returns null, after the stack trace is printed, rather
            // than throwing.
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 时间转换为字符串，格式："yyyy-MM-dd HH:mm:ss"
     *
     * @param date Date
     * @return String
     */
    public static String formatDateTime(Date date) {
        return formatDate(date, dateTimePattern);
    }

    /**
     * 时间转换为符合参数2(pattern)的日期格式字符串
     *
     * @param date    Date
     * @param pattern DatePattern
     * @return String
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 毫秒时间转换为字符串，格式："yyyy-MM-dd HH:mm:ss"
     *
     * @param millis 时间毫秒数
     * @return String
     */
    public static String formatMillisDateTime(long millis) {
        return formatMillis(millis, dateTimePattern);
    }

    /**
     * 毫秒时间转换为符合参数2(pattern)的日期格式字符串
     *
     * @param millis  时间毫秒数
     * @param pattern DatePattern
     * @return String
     */
    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The long is formatted directly as epoch millis in the default zone.
        return sdf.format(millis);
    }

    /**
     * 本地时间毫秒数转换为字符串，格式："yyyy-MM-dd HH:mm:ss"
     *
     * @param millis 时间毫秒数
     * @return String
     */
    public static String formatLocalDateTime(long millis) {
        return formatLocalMillis(millis, dateTimePattern);
    }

    /**
     * 本地时间毫秒数转换为符合参数2(pattern)的日期格式字符串
     *
     * @param millis  时间毫秒数
     * @param pattern DatePattern
     * @return String
     */
    public static String formatLocalMillis(long millis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Adds the raw offset before formatting in the default zone, so the printed time is
        // shifted by that offset once more; daylight saving is not included.
        return sdf.format(millis + TimeZone.getDefault().getRawOffset());
    }

    /**
     * 毫秒时间转换为时间
     *
     * @param millis 时间毫秒数
     * @return Date
     */
    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * 毫秒数转换为对应的本地时间
     *
     * @param millis 时间毫秒数
     * @return Date
     */
    public static Date toLocalDate(long millis) {
        // Adds only the raw offset, so the returned Date is shifted by the standard offset and
        // ignores daylight saving.
        return new Date(millis + TimeZone.getDefault().getRawOffset());
    }

    /**
     * 本地毫秒数转换为UTC毫秒数
     *
     * @param localMillis 本地毫秒数
     * @return long
     */
    public static long toUtcMillis(long localMillis) {
        // Inverse of toLocalMillis: subtracting the same raw offset returns the original value.
        return localMillis - TimeZone.getDefault().getRawOffset();
    }

    /**
     * UTC毫秒数转换为本地毫秒数
     *
     * @param utcMillis UTC毫秒数
     * @return long
     */
    public static long toLocalMillis(long utcMillis) {
        return utcMillis + TimeZone.getDefault().getRawOffset();
    }

    /**
     * 获取当前UTC毫秒数
     *
     * @return long
     */
    public static long currentUtcMillis() {
        // The Calendar time is already epoch millis, which count from UTC.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 获取当前本地毫秒数
     */
    public static long currentMillis() {
        // Same value as currentUtcMillis: epoch millis with no zone offset applied.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 时间从一个时区转换为另一个时区
     *
     * @param date     Date
     * @param fromTz   TimeZone
     * @param targetTz TimeZone
     * @return Date
     */
    public static Date convertTimeZone(Date date, TimeZone fromTz, TimeZone targetTz) {
        Date result = null;
        // A null date returns null without reading either zone.
        if (date != null) {
            long fromTime = fromTz.getRawOffset();
            long targetTime = targetTz.getRawOffset();
            // Only raw offsets are used; e.g. from a +8h zone to UTC subtracts 8 hours from the
            // instant.
            result = new Date(date.getTime() - (fromTime - targetTime));
        }
        return result;
    }

    /**
     * Converts duration in seconds to array of integer numbers, that represents hours, minutes and seconds.
     *
     * @param duration The duration in seconds.
     * @return The array containing the hours, minutes and seconds.
     */
    public static long[] splitDuration(long duration) {
        // e.g. 3725 seconds gives hrs 1, then 125 seconds remain, so mns is 2 and sds is 3725 % 60
        // = 5, returning [1, 2, 5].
        long hrs = duration / secondsPerMinute / secondsPerMinute;
        long mns = duration - hrs * secondsPerMinute * secondsPerMinute > 0 ? (duration - hrs * secondsPerMinute * secondsPerMinute) / secondsPerMinute : 0;
        // Below one minute the whole duration is the seconds part; otherwise the remainder after
        // whole minutes.
        long sds = duration >= secondsPerMinute ? duration % secondsPerMinute : duration;
        return new long[]{hrs, mns, sds};
    }

    /**
     * Format the time measured in seconds to a more comprehensible format, using following patterns:
     * 1) HH小时mm分ss秒
     * 2) if eventually some element is zero - not put it into resulted string
     *
     * @param duration The seconds to be formatted.
     * @return The formatted string representation of seconds.
     */
    public static String formatDuration(long duration) {
        long hrs = duration / secondsPerMinute / secondsPerMinute;
        String hrsString = "";
        if (hrs != 0) {
            // Values below 10 are padded, so 3725 seconds gives "01小时02分05秒".
            hrsString = (hrs < 10 ? "0" + hrs : hrs) + "小时";
        }
        long mns = duration - hrs * secondsPerMinute * secondsPerMinute > 0 ? (duration - hrs * secondsPerMinute * secondsPerMinute) / secondsPerMinute : 0;
        String mnsString = "";
        if (mns != 0) {
            mnsString = (mns < 10 ? "0" + mns : mns) + "分";
        }
        long sds = duration >= secondsPerMinute ? duration % secondsPerMinute : duration;
        String sdsString = "";
        // Zero parts are dropped, so exactly 60 seconds gives only "01分".
        if (sds != 0) {
            sdsString = (sds < 10 ? "0" + sds : sds) + "秒";
        }
        return hrsString + mnsString + sdsString;
    }

    /**
     * 将日期格式化成友好的字符串：刚刚、几分钟前、几小时前、昨天、几天前、几个月前、几年前，
     * 无法判断时为 'yyyy-M-d'
     *
     * @param date 时间毫秒数
     */
    public static String formatRelativeTime(long date) {
        // The short date is the fallback, kept only when the hour string cannot be split or parsed
        // below.
        String finalStr = formatShortDate(date);

        // The absolute difference is used, so future times get the same labels as past ones.
        long diffValue = Math.abs(new Date().getTime() - date);
        if (diffValue < 60000) {
            long seconds = diffValue / 1000;
            finalStr = "刚刚";
        } else {
            int minutes = (int) (diffValue / 1000 / 60);
            if (minutes < 60) {
                if (minutes <= 59) {
                    finalStr = minutes + "分钟前";
                } else {
                    finalStr = "1小时前";
                }
            } else {
                int hours = minutes / 60;
                if (hours < 24) {
                    finalStr = hours + "小时前";
                } else {
                    Date today = new Date(new Date().getTime());
                    // 只要时间, 时钟计时法
                    String[] values = new SimpleDateFormat("H:mm:ss").format(today).split(":");
                    if (values.length == 3) {
                        String hStr = values[0];
                        try {
                            int hInt = Integer.valueOf(hStr);
                            // e.g. at 10:00 now, a difference of 30 hours is under 24 + 10 and
                            // becomes "昨天".
                            if (hours < 24 + hInt) {
                                finalStr = "昨天";
                            } else {
                                // e.g. at 10:00 now, a difference of 60 hours gives (60 - 10) / 24
                                // + 1 = 3, shown as "3天前".
                                int intDivision = (hours - hInt) / 24 + 1;
                                if (intDivision < 30) {
                                    if (intDivision == 1) {
                                        finalStr = "今天";
                                    } else {
                                        finalStr = intDivision + "天前";
                                    }
                                } else {
                                    // Months are 30-day blocks and years are 12 of those; e.g. 45
                                    // days gives 1 month and 400 days gives 13 months, shown as
                                    // "1年前".
                                    int months = intDivision / 30;
                                    if (months < 12) {
                                        finalStr = months + "个月前";
                                    } else {
                                        finalStr = months / 12 + "年前";
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            JlglLog.logErrorWithThrowable(logTag, "Error.", exception);
                            return finalStr;
                        }
                    }
                }
            }
        }

        return finalStr;
    }

    public static Date parseIsoDate(String isoDateString) {
        try {
            return isoFormat.parse(isoDateString);
        } catch (Exception ex) {
            // Any parse failure, including null input, yields the current time instead of an
            // error.
            return new Date();
        }
    }

    /**
     * Parse with date format (yyyy-MM-dd)
     */
    public static Date parseDateOnly(String dateString) {
        try {
            return dateFormat.parse(dateString);
        } catch (Exception ex) {
            // Same fallback as parseIsoDate: a bad string becomes the current time.
            return new Date();
        }
    }

    /**
     * Format a date with date format (yyyy-MM-dd).
     */
    public static String formatDateOnly(Date date) {
        try {
            return dateFormat.format(date);
        } catch (Exception ex) {
            // Any formatting exception yields an empty string.
            return "";
        }
    }

    /**
     * Calculate the age, from date of birth to current date.
     */
    public static final int getAge(String birthday) {
        // Same day count as getAgeRange: UTC midnight of the birthday, days plus one, divided by
        // 365.
        long birthdayMillis = parseShortDateMillis(birthday);
        long nowMillis = new Date().getTime();
        long difference = nowMillis - birthdayMillis;
        long differenceDayTemp = (difference / (24 * 60 * 60 * 1000)) + 1;
        // A birthday two or more days in the future gives age 0 instead of a negative number.
        if (differenceDayTemp < 0) {
            // Something wrong.
            return 0;
        }
        int age = (int) differenceDayTemp / 365;
        JlglLog.logInfo(logTag, "age-->" + age);
        return age;
    }

    /**
     * 根据生日获取年龄及返回所在年龄组
     */
    public static String getAgeGroup(String birthday) {
        try {
            int age = getAge(birthday);
            // Ages 0 to 6, including the 0 returned for future birthdays, are keyed by birth year
            // and month; e.g. "2015-9-1" gives "201509".
            if (age <= 6) {
                return getYearMonthKey(birthday);
            } else {
                return "6+";
            }
        } catch (Exception ex) {
            JlglLog.logInfo(logTag, ex.toString());
            // Returns null rather than a group if anything throws.
            return null;
        }
    }

    /**
     * 根据生日获取该生日对应的关键字
     */
    public static String getYearMonthKey(String dateStr) {
        try {
            // Parsed in the default zone, unlike parseShortDateMillis, so the year and month read
            // below are those of local midnight.
            SimpleDateFormat format = new SimpleDateFormat(shortDatePattern);
            Date birthDay = format.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthDay);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONDAY) + 1;
            // Months below 10 get a leading zero so every key is six digits, e.g. "201509".
            if (month < 10) {
                return String.valueOf(year) + "0" + String.valueOf(month);
            } else {
                return String.valueOf(year) + String.valueOf(month);
            }
        } catch (Exception ex) {
            JlglLog.logInfo(logTag, ex.toString());
            // An unparseable date returns null.
            return null;
        }
    }

    /**
     * 判断后面的时间已经超过之前的时间多余一天
     */
    public static final boolean isMoreThanDayApart(Date earlierTime, Date laterTime) {
        // Strictly greater than 24 hours; exactly one day apart returns false, and a later time
        // before the earlier one is also false.
        return (laterTime.getTime() - earlierTime.getTime()) > (24 * 60 * 60 * 1000);
    }

    /**
     * 将秒转换为 H小时m分s秒
     *
     * @return String
     */
    public static String formatDurationCompact(long duration) {
        long hrs = duration / secondsPerMinute / secondsPerMinute;
        long mns = duration - hrs * secondsPerMinute * secondsPerMinute > 0 ? (duration - hrs * secondsPerMinute * secondsPerMinute) / secondsPerMinute : 0;
        long sds = duration >= secondsPerMinute ? duration % secondsPerMinute : duration;
        // Same split as splitDuration but without padding; e.g. 3725 seconds gives "1小时2分5秒", and
        // 0 gives an empty string.
        return (hrs == 0 ? "" : hrs + "小时") + (mns == 0 ? "" : mns + "分") + (sds == 0 ? "" : sds + "秒");
    }

    /**
     * Inclusive of exactly 24 hours, unlike isMoreThanDayApart; the order matters, since second
     * before first is never a day apart.
     */
    public static boolean isAtLeastOneDayApart(long first, long second) {
        return (second - first) >= (1000 * 60 * 60 * 24);
    }
}
