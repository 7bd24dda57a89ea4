package com.alvetro.niuwa.logic.network.http.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A tap widget: the right items, how many taps make a result, and the results by item set.
 */
public class TapWidget extends InteractWidget {
    public int resultCount;
    public int resultItemNum;
    public HashMap<String, ArrayList<String>> resultMapping;
}
