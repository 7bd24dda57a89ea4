package com.alvetro.niuwa.common.helper.watcher;

import android.text.Editable;
import android.widget.EditText;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/**
 * The password typed again (key 110): the same as the password under key 103. It is checked again
 * whenever the password field changes too.
 */
public class PasswordConfirmBinder extends InputWatcherBinder {

    public PasswordConfirmBinder(CheckState state) {
        super(state, 110);
    }

    /** Binds the confirmation field; the password field's own binder must be bound first. */
    public void bind(EditText input, EditText password) {
        bind(input);
        password.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(mInput.getText());
    }

    @Override
    protected boolean isValid(String text) {
        return !text.isEmpty() && text.equals(mState.getValue(103));
    }
}
