/*
 * Marks key 105 valid when the trimmed text has the shape year-month-day.
 */
package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A baby's birthday (key 105): a date such as 2020-01-31. */
public class BirthdayTextWatcher extends InputWatcherBinder {

    public BirthdayTextWatcher(CheckState state) {
        super(state, 105);
    }

    @Override
    protected boolean isValid(String text) {
        // Only the shape is checked: 2020-13-45 passes, while 2020/1/31 fails.
        return text.matches("\\d{4}-\\d{1,2}-\\d{1,2}");
    }
}
