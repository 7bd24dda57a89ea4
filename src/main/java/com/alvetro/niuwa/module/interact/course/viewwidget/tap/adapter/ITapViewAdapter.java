package com.alvetro.niuwa.module.interact.course.viewwidget.tap.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the tap widget its item views.
 */
public interface ITapViewAdapter {
    int getCount();

    Object getItem(int position);

    long getItemId(int position);

    View getView(int position, ViewGroup parent);
}
