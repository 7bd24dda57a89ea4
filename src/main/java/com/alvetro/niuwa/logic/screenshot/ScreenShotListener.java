/*
 * Receives the file path of a screenshot once one is detected.
 */
package com.alvetro.niuwa.logic.screenshot;

public interface ScreenShotListener {
    void onScreenShot(String path);
}
