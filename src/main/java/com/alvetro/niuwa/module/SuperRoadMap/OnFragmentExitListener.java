/*
 * Single callback with no arguments, delivered to implementers through onFragmentExit.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

public interface OnFragmentExitListener {
    void onFragmentExit();
}
