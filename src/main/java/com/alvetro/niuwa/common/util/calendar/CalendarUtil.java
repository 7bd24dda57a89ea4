/*
 * Gregorian calendar helpers for building month grids: a leap-year test, the number of days in a
 * month numbered 1 to 12, and the weekday a month starts on.
 */
package com.alvetro.niuwa.common.util.calendar;

import java.util.Calendar;

public class CalendarUtil {

    private int daysInMonthValue = 0;
    private int firstWeekdayValue = 0;

    public boolean isLeapYear(int year) {
        // True when divisible by 400, or by 4 but not by 100. For example, 2000 and 2024 are leap
        // years and 1900 is not.
        return ((0 == year % 100) && (0 == year % 400)) || ((0 != year % 100) && (0 == year % 4));
    }

    /**
     * A month outside 1..12 matches no case and returns the previous call's result, or 0 on a
     * fresh instance.
     */
    public int daysInMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2 :
                daysInMonthValue = isLeapYear ? 29 : 28;
                break;
            case 1 :
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonthValue = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonthValue = 30;
                break;
        }
        return daysInMonthValue;
    }

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based month. Returns 0 for Sunday
     * through 6 for Saturday, because DAY_OF_WEEK runs from 1 (SUNDAY) to 7.
     */
    public int firstDayOfWeek(int currentYear, int currentMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(currentYear, currentMonth - 1, 1);
        firstWeekdayValue = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekdayValue;
    }
}
