package com.alvetro.niuwa.logic.network.http.entity;

import java.util.ArrayList;

/**
 * A widget whose items the child taps or drags.
 */
public class InteractWidget extends InteractWidgetBase {
    public ArrayList<InteractWidgetItem> items;
    public ArrayList<String> correctAnswers;
}
