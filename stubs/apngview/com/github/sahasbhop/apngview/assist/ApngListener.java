/*
 * Stand-in for apng-view (com.github.sahasbhop.apngview, not served by any registry): shows an
 * animated PNG in an ImageView. Here the image is decoded as a plain PNG, so its default (first)
 * frame is shown; a run "plays" for the given number of plays at one frame per play and then
 * ends, telling the listener.
 */
package com.github.sahasbhop.apngview.assist;

import com.github.sahasbhop.apngview.ApngDrawable;

public class ApngListener {
    public void onAnimationStart(ApngDrawable apng) {
    }

    public void onAnimationEnd(ApngDrawable apng) {
    }
}
