/*
 * Provides view helpers: logging a view's geometry, showing and hiding the soft keyboard now or
 * after a delay, measuring a view without parent constraints, colouring regex matches in text,
 * generating view IDs, and building selected/unselected colour lists. The delayed keyboard path
 * posts a KeyboardShowRunnable that holds the EditText weakly and calls showKeyboard when it runs.
 * A shared static AtomicInteger supplies view IDs only below API 17.
 */
package com.alvetro.niuwa.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {
    private final static String TAG = "ao";

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    public static boolean isVisible(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both return false.
        return view.getVisibility() == View.VISIBLE;
    }

    public static void logViewProperties(View view) {
        JlglLog.logVerbose(TAG, "###############################################");
        JlglLog.logVerbose(TAG, "          ...logViewProperties begin...        ");
        // Every line is logged at verbose level except the visibility line, which uses debug.
        JlglLog.logVerbose(TAG, "view = %s", view.toString());
        // 获取View的x坐标
        {
            float x = view.getX();
            float y = view.getY();
            JlglLog.logVerbose(TAG, "x = %f, y = %f", x, y);
        }

        // 获取View的left, top, right, bottom.
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();

        JlglLog.logVerbose(TAG, "left = %d, top = %d, right = %d, bottom = %d", left, top, right, bottom);

        // 获取View的宽和高
        {
            int width = view.getWidth();
            int height = view.getHeight();
            JlglLog.logVerbose(TAG, "width = %d, height = %d", width, height);
        }

        // 获取View的layout-parameter
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        int lp_width;
        int lp_height;
        // 获取layout-parameter中指定的宽和高
        {
            // The view must have layout params, otherwise reading lp.width throws a
            // NullPointerException. MATCH_PARENT and WRAP_CONTENT show as -1 and -2.
            lp_width = lp.width;
            lp_height = lp.height;
            JlglLog.logVerbose(TAG, "lp_width = %d, lp_height = %d", lp_width, lp_height);
        }

        // 不是RelativeLayout.LayoutParams时沿用View的left, top, right, bottom
        int lp_margin_left = left;
        int lp_margin_right = right;
        int lp_margin_top = top;
        int lp_margin_bottom = bottom;

        // 获取layout-parameter中指定的margin
        if (lp instanceof RelativeLayout.LayoutParams) {
            // Margins are read only from RelativeLayout params; any other params type logs the
            // view's bounds instead.
            RelativeLayout.LayoutParams rl_lp = (RelativeLayout.LayoutParams) lp;
            lp_margin_left = rl_lp.leftMargin;
            lp_margin_right = rl_lp.rightMargin;
            lp_margin_top = rl_lp.topMargin;
            lp_margin_bottom = rl_lp.bottomMargin;
        }
        JlglLog.logVerbose(TAG, "lp_margin, left = %d, top = %d, right = %d, bottom = %d",
                lp_margin_left, lp_margin_top, lp_margin_right, lp_margin_bottom);

        // 是否可见
        {
            if (view.getVisibility() == View.VISIBLE) {
                JlglLog.logDebug(TAG, "View VISIBLE.");
            } else {
                JlglLog.logDebug(TAG, "View NOT VISIBLE.");
            }
        }

        JlglLog.logVerbose(TAG, "          ...logViewProperties end...          ");
        JlglLog.logVerbose(TAG, "###############################################");
    }

    public static void showKeyboard(EditText editable) {
        if (editable == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editable.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showSoftInput acts on the focused view, so focus is requested first.
            editable.requestFocus();
            imm.showSoftInput(editable, 0);
        }
    }

    static class KeyboardShowRunnable implements Runnable {
        /**
         * Held weakly so a pending post does not keep the EditText, and through it its Context, in
         * memory.
         */
        WeakReference<EditText> textRef;

        KeyboardShowRunnable(EditText editable) {
            textRef = new WeakReference<EditText>(editable);
        }

        @Override
        public void run() {
            // A cleared reference means the field was collected before the delay ran, so nothing
            // is shown.
            EditText editable = textRef.get();
            if (editable != null) {
                showKeyboard(editable);
            }
        }
    }

    public static void showKeyboardDelayed(final EditText editable, int delay) {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one, normally the main thread. delay is in milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new KeyboardShowRunnable(editable), delay);
    }

    public static void hideKeyboardOf(EditText editable) {
        hideKeyboard(editable);
    }

    public static void hideKeyboard(View target) {
        if (target == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static int measureHeight(View target) {
        measure(target);
        // Each call measures again, overwriting the measured size left by the last layout pass.
        return target.getMeasuredHeight();
    }

    public static int measureWidth(View target) {
        measure(target);
        return target.getMeasuredWidth();
    }

    public static void measure(View target) {
        // UNSPECIFIED in both directions lets the view report its natural size, so the result can
        // be larger than the space a parent would grant.
        target.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static SpannableString highlightMatches(String source, String regex, int color) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(regex)) {
            // An empty source or regex gives an empty SpannableString, not null.
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(source);
        // regex comes from the caller and is matched case-insensitively; a pattern that can match
        // empty text adds zero-length spans.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            JlglLog.logDebug(TAG, "find start = %d, end = %d", start, end);
            // color is a colour resource ID resolved through the application context, not an ARGB
            // value.
            spannableString.setSpan(new ForegroundColorSpan(
                            MyApplication.getContext().getResources().getColor(color)),
                    start,
                    end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
    /**
     * Starts at 1 and is shared by every caller of nextViewId.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private static int nextViewId() {
        int viewId, nextViewId;
        do {
            // Compare-and-set retries until no other thread has changed the counter in between, so
            // concurrent callers get distinct IDs until the counter wraps. After 0xFFFFFF it wraps
            // to 1, keeping IDs in 1..0xFFFFFF, the range View.generateViewId uses, below resource
            // ID values.
            viewId = idCounter.get();
            nextViewId = viewId + 1;
            if (nextViewId > 0xffffff)
                nextViewId = 1;
        } while (!idCounter.compareAndSet(viewId, nextViewId));
        return viewId;
    }

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // View.generateViewId does not exist below API 17, so the local counter is used there.
        // SuppressLint silences the lint warning for the newer call.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return nextViewId();
        } else {
            return View.generateViewId();
        }
    }

    public static ColorStateList createColorStateList(String colorHexOn, String colorHexOff) {
        // State sets are matched in order and the first match wins: a selected view gets
        // colorHexOn, and any other view gets colorHexOff. Color.parseColor throws
        // IllegalArgumentException for strings it cannot parse, such as "#12".
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_selected}, // not selected
        };

        int[] colors = new int[]{
                Color.parseColor(colorHexOn),
                Color.parseColor(colorHexOff)
        };

        return new ColorStateList(states, colors);
    }
}
