package com.alvetro.niuwa.logic.network.http.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A drag widget: which source items may go to which targets (mapping), how many each target
 * holds, the right answers and the results by placement.
 */
public class DragWidget extends InteractWidget {
    public HashMap<String, ArrayList<String>> mapping;
    public HashMap<String, Integer> targetCapacity;
    public int resultItemNum;
    public HashMap<String, HashMap<String, ArrayList<String>>> resultMapping;
}
