package com.alvetro.niuwa.module.interact.course.viewwidget.tap;

import android.content.Context;

import com.alvetro.niuwa.module.interact.course.viewwidget.InterViewAction;

/**
 * The tap widget's view as its controller sees it.
 */
public interface ITapView extends InterViewAction {
    void reportScore(String uuid, String sign, String clientTime);

    Context getCurrentContext();

    void onSelectItem(int position);

    void onUnSelectItem(int position);
}
