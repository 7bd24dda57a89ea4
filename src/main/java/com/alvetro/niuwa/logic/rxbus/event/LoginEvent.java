package com.alvetro.niuwa.logic.rxbus.event;

/**
 * An account event on the {@link com.alvetro.niuwa.logic.rxbus.EventBus}: the code (also read as
 * {@code type}) says what happened, for example 4176 forced logout or 2457 sign in again.
 */
public class LoginEvent {

    public final int code;
    public final int type;
    public String source;

    public LoginEvent(int code) {
        this.code = code;
        this.type = code;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "LoginEvent{code=" + code + ", source=" + source + '}';
    }
}
