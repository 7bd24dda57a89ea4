package com.alvetro.niuwa.logic.network.http.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A speak widget: the sentences to say, how many results there are and the result by score band.
 */
public class SpeakWidget extends InteractWidgetBase {
    public ArrayList<InteractSpeakItem> items;
    public int resultCount;
    public HashMap<String, String> resultMapping;
}
