/*
 * Plain holder of four public string fields with no logic.
 */
package com.alvetro.niuwa.logic.network.json;

public class WebDepth {
    public String Deepest;
    public String Left;
    public String Type;
    public String ID;
}
