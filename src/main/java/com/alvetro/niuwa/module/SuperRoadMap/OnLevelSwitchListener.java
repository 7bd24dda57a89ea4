/*
 * Single callback that hands implementers a level id string through onLevelSwitch.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

public interface OnLevelSwitchListener {
    void onLevelSwitch(String levelId);
}
