package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** The password typed again (key 110): the same as the password under key 103. */
public class PasswordConfirmBinder extends InputWatcherBinder {

    public PasswordConfirmBinder(CheckState state) {
        super(state, 110);
    }

    @Override
    protected boolean isValid(String text) {
        return !text.isEmpty() && text.equals(mState.getValue(103));
    }
}
