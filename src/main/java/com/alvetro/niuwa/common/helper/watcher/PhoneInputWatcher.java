package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** A mainland mobile number (key 107): eleven digits starting with 1. */
public class PhoneInputWatcher extends InputWatcherBinder {

    public PhoneInputWatcher(CheckState state) {
        super(state, 107);
    }

    @Override
    protected boolean isValid(String text) {
        return text.matches("1\\d{10}");
    }
}
