package com.alvetro.niuwa.common.helper.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import com.alvetro.niuwa.common.helper.checkable.CheckState;

/**
 * Feeds what the user types in an EditText into a {@link CheckState} under one key. This base
 * form takes an e-mail address (key 101); the subclasses take the other inputs of the forms.
 */
public class InputWatcherBinder implements TextWatcher {

    protected final CheckState mState;
    private final int mKey;
    protected EditText mInput;

    public InputWatcherBinder(CheckState state) {
        this(state, 101);
    }

    protected InputWatcherBinder(CheckState state, int key) {
        mState = state;
        mKey = key;
    }

    public void bind(EditText input) {
        mInput = input;
        input.addTextChangedListener(this);
        afterTextChanged(input.getText());
    }

    protected boolean isValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString().trim();
        mState.update(mKey, isValid(text), text);
    }
}
