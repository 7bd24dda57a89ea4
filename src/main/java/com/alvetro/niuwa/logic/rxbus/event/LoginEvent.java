package com.alvetro.niuwa.logic.rxbus.event;

/**
 * An account event on the {@link com.alvetro.niuwa.logic.rxbus.EventBus}: the code (also read as
 * {@code type} and {@code eventType}) says what happened, for example 4176 forced logout or 2457 sign in again.
 */
public class LoginEvent {

    public final int code;
    public final int type;
    public final int eventType;
    public String source;
    private String data;
    private String url;

    public LoginEvent(int code) {
        this.code = code;
        this.type = code;
        this.eventType = code;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The event's argument, e.g. the level to open for 4178. */
    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /** The address whose request was refused (codes 4132 and 4149). */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LoginEvent{code=" + code + ", source=" + source + '}';
    }
}
