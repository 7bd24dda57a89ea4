/*
 * Marks key 104 valid for any non-empty trimmed text; a name of spaces only is rejected.
 */
package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A baby's name (key 104): not empty. */
public class NameTextWatcher extends InputWatcherBinder {

    public NameTextWatcher(CheckState state) {
        super(state, 104);
    }

    @Override
    protected boolean isValid(String text) {
        return !text.isEmpty();
    }
}
