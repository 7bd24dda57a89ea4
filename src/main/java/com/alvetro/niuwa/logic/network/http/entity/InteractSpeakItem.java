package com.alvetro.niuwa.logic.network.http.entity;

import com.alvetro.niuwa.logic.network.json.Pronunciation;

/**
 * A sentence of a speak widget, its language and pronunciation hints.
 */
public class InteractSpeakItem implements java.io.Serializable {
    public String content;
    public String language;
    public Pronunciation pronunciation;
}
