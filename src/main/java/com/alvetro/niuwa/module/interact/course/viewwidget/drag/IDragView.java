package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.content.Context;

import com.alvetro.niuwa.module.interact.course.viewwidget.InterViewAction;

/**
 * The drag widget's view as its controller sees it.
 */
public interface IDragView extends InterViewAction {
    void reportScore(String act, String question, String result);

    Context getCurrentContext();

    String getDragDuringMusic(String item);
}
