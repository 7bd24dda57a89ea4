package com.alvetro.niuwa.logic.rxbus.event;

import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

/**
 * A lesson event on the {@link com.alvetro.niuwa.logic.rxbus.EventBus}: 4131 a sub-lesson finished,
 * 4133 its progress could not be sent (both with the sub-lesson's ticket), 4166 next lesson, 4182
 * a lesson bought.
 */
public class EventMessage {

    public final int code;
    public final int type;
    public McPcSubTaskTicket ticket;
    public boolean needsRefresh;

    public EventMessage(int code) {
        this.code = code;
        this.type = code;
    }

    public EventMessage(int code, McPcSubTaskTicket ticket) {
        this(code);
        this.ticket = ticket;
    }
}
