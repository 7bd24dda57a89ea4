package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * What a handwriting page reports back: the addresses of its screenshots.
 */
public class WriteResult {
    public ArrayList<String> screenshots;
}
