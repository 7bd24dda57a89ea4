package com.alvetro.niuwa.common.base;

/**
 * What a presenter talks to: the screen (activity, fragment or view) it drives.
 */
public interface BaseUI {
}
