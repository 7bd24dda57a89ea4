package com.alvetro.niuwa.common.helper.watcher;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/** An account (key 108): a mobile number or an e-mail address. */
public class AccountInputBinder extends InputWatcherBinder {

    public AccountInputBinder(CheckState state) {
        super(state, 108);
    }

    @Override
    protected boolean isValid(String text) {
        return text.matches("1\\d{10}") || android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
