/*
 * Bundles the five string values of an email registration request into one Serializable object.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class EmailRegisterTemplate implements Serializable {

    public String u;
    public String p;
    public String typ;
    public String nick;
    public String ava;

    public EmailRegisterTemplate(String u, String p, String typ, String nick, String ava) {
        this.u = u;
        this.p = p;
        this.typ = typ;
        this.nick = nick;
        this.ava = ava;
    }

    /**
     * Static factory that only forwards its arguments, in the same order, to the constructor.
     */
    public static EmailRegisterTemplate generator(String u, String p, String typ, String nick, String ava) {
        return new EmailRegisterTemplate(u, p, typ, nick, ava);
    }
}
