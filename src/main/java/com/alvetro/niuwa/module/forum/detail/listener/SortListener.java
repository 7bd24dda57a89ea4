package com.alvetro.niuwa.module.forum.detail.listener;

/**
 * The host of the forum sorting and jump-to-floor dialogs: told which order or floor the reader picked.
 */
public interface SortListener {

    void onSortNew();

    void onSortOld();

    void onOnlyShowRoot();

    void onJumpFlr(int flr);
}
