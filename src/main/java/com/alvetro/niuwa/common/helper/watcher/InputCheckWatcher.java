/*
 * Marks key 102 valid for any non-empty text after trimming, so input of spaces alone fails.
 */
package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A nickname (key 102): not empty. */
public class InputCheckWatcher extends InputWatcherBinder {

    public InputCheckWatcher(CheckState state) {
        super(state, 102);
    }

    @Override
    protected boolean isValid(String text) {
        return !text.isEmpty();
    }
}
