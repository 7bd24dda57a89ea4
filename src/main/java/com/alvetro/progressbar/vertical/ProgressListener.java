/*
 * Called by VerticalProgressBar after drawing its upper bar, with that bar's bottom edge and the
 * view height.
 */
package com.alvetro.progressbar.vertical;

public interface ProgressListener {
    void onProgressDrawn(int position, int totalProgress);
}
