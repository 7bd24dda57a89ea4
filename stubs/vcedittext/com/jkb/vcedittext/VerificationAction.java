/*
 * Stand-in for VerificationCodeEditText (com.jkb.vcedittext, not served by any registry): what
 * a verification-code field tells the app.
 */
package com.jkb.vcedittext;

public interface VerificationAction {
    interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }
}
