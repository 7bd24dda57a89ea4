/*
 * Marks key 103 valid for 6 to 16 characters after trimming, so surrounding spaces neither count
 * nor get stored.
 */
package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A password (key 103): 6 to 16 characters. */
public class PasswordInputBinder extends InputWatcherBinder {

    public PasswordInputBinder(CheckState state) {
        super(state, 103);
    }

    @Override
    protected boolean isValid(String text) {
        return text.length() >= 6 && text.length() <= 16;
    }
}
