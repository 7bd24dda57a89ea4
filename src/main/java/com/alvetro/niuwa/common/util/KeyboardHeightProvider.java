/*
 * Detects the soft keyboard opening and closing from global layout passes of a watched view and
 * reports each change to one listener. attach registers the shared instance on the view's tree
 * observer, after detaching any earlier view. Each layout pass compares the root view's height
 * with the bottom of the visible window frame. A difference above the stored threshold counts as
 * the keyboard being up, and keyboardShown makes sure only changes of state are reported.
 */
package com.alvetro.niuwa.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alvetro.log.JlglLog;

public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "u";

    private int keyboardHeight;
    private boolean keyboardShown;

    /**
     * Threshold in pixels, set in attach from DeviceUtil.getStatusBarHeight. onGlobalLayout
     * shadows this name with a local holding the root view height.
     */
    private int screenHeight;

    private View contentView;

    private KeyboardListener listener;

    private KeyboardHeightProvider() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class.
     */
    static class SingletonHolder {
        static KeyboardHeightProvider INSTANCE = new KeyboardHeightProvider();
    }

    public static KeyboardHeightProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void attach(Activity activity, View container, KeyboardListener l) {
        // Detaching first removes this listener from any previous view's observer before the
        // fields are overwritten; without it, the old view would keep calling back.
        detach();
        screenHeight = DeviceUtil.getStatusBarHeight(activity);
        contentView = container;
        listener = l;

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach() {
        if (contentView != null) {
            // removeOnGlobalLayoutListener exists from API 16; older releases only have the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            contentView = null;
            listener = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        if (contentView == null || listener == null) {
            return;
        }
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        int screenHeight = contentView.getRootView().getHeight();
        JlglLog.logDebug(TAG, "screenHeight = %d", screenHeight);

        // For example, a root height of 1920 and a visible bottom of 1100 give 820. With a
        // threshold of 60 that counts as shown, with height 820. A difference at or below the
        // threshold counts as hidden.
        int heightDifference = screenHeight - r.bottom;
        JlglLog.logDebug(TAG, "heightDiff = %d", heightDifference);

        // Recorded on every layout pass while shown, so later reports use the current
        // measurement.
        if (heightDifference > this.screenHeight) {
            /**
             * When we call keyboard, the GUI will lay up, so the heightDiff > mScreenHeight
             */
            keyboardHeight = heightDifference;
        }

        JlglLog.logDebug(TAG, "mKeyboardHeight = %d", keyboardHeight);
        // keyboardHeight keeps its last value while hidden; only the transition decides which
        // callback fires.
        if (keyboardShown) {
            if (heightDifference <= this.screenHeight) {
                keyboardShown = false;
                listener.onKeyboardHidden();
            }
        } else {
            if (heightDifference > this.screenHeight) {
                keyboardShown = true;
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }
}
