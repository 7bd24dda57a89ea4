/*
 * Declares a single no-argument callback, onScrollStart, that implementing classes must provide.
 */
package io.rong.imkit.fragment;

public interface ListViewScrollListener {

    void onScrollStart();
}
