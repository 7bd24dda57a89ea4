package com.alvetro.niuwa.common.widget.spinner;

/** What a {@link NiceSpinner} reports: the picked row, and its list opening and closing. */
public interface SpinnerListener {
    void onItemSelected(int position);

    default void onOpened() {
    }

    default void onClosed() {
    }

    default void onShown() {
    }

    default void onHidden() {
    }

    default void onCancelled() {
    }

    default void onDismissed() {
    }

    default void onFocused() {
    }
}
