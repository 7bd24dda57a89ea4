/*
 * Marks key 109 valid only for four to six digits after trimming: 123 and 1234567 both fail.
 */
package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A verification code (key 109): 4 to 6 digits. */
public class CodeInputBinder extends InputWatcherBinder {

    public CodeInputBinder(CheckState state) {
        super(state, 109);
    }

    @Override
    protected boolean isValid(String text) {
        return text.matches("\\d{4,6}");
    }
}
