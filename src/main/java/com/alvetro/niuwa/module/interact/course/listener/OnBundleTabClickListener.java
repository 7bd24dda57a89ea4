/*
 * Declares one callback that receives the integer index of a clicked tab.
 */
package com.alvetro.niuwa.module.interact.course.listener;

public interface OnBundleTabClickListener {
    public void onBundleTabClick(int index);
}
