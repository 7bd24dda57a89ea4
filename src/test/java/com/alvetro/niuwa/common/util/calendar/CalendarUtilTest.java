package com.alvetro.niuwa.common.util.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The month grid of the check-in calendar rests on these rules. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    @Test
    public void leapYearsAndMonthLengths() {
        CalendarUtil util = new CalendarUtil();
        assertTrue(util.isLeapYear(2000));
        assertFalse(util.isLeapYear(1900));
        assertTrue(util.isLeapYear(2024));
        assertFalse(util.isLeapYear(2026));
        assertEquals(29, util.daysInMonth(true, 2));
        assertEquals(28, util.daysInMonth(false, 2));
        assertEquals(30, util.daysInMonth(false, 11));
        assertEquals(31, util.daysInMonth(false, 12));
        // a month out of range keeps the last answer
        assertEquals(31, util.daysInMonth(false, 13));
    }

    @Test
    public void firstWeekdayOfAMonth() {
        CalendarUtil util = new CalendarUtil();
        assertEquals(2, util.firstDayOfWeek(2026, 12)); // 1 December 2026 is a Tuesday
        assertEquals(0, util.firstDayOfWeek(2026, 11)); // 1 November 2026 is a Sunday
    }
}
