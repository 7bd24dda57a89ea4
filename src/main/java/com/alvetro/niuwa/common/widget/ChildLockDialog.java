/*
 * A dialog fragment in full-screen style that makes the user hold an unlock button for three
 * seconds before it reports success and dismisses itself. getInstance reuses a dialog already
 * registered under the class's canonical name, and showIfAbsent adds it under that tag. onCreate
 * reads the optional source argument, and onCreateView inflates the layout, wires the touch
 * listener, creates the Handler and Timer and logs a shown event. A touch-down schedules a
 * TimerTask on the Timer thread; when it fires, it posts to the main looper to log success, notify
 * the Listener and dismiss. Cancelling the dialog logs a failure and notifies the Listener;
 * onDestroyView cancels the Timer.
 */
package com.alvetro.niuwa.common.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChildLockDialog extends DialogFragment implements View.OnTouchListener {

    private static final String TAG = "g";

    /**
     * The canonical name is the fragment tag, so both getInstance overloads and showIfAbsent look
     * up and register the same instance in a FragmentManager.
     */
    private static final String FRAGMENT_TAG = ChildLockDialog.class.getCanonicalName();

    /**
     * Hold time in milliseconds: 3 * 1000 = 3000, passed to Timer.schedule on each touch-down.
     */
    private static final int UNLOCK_DELAY_MS = 3 * 1000;
    private TextView unlockText;

    private LinearLayout unlockButtonContainer;

    /**
     * Created in initViews and cancelled in onDestroyView; its background thread runs holdTask.
     */
    private Timer timer;
    private View contentView;
    /**
     * Bound to the main looper so the hold task, which runs on the Timer's thread, can log, notify
     * and dismiss on the UI thread.
     */
    private Handler handler;
    private TimerTask holdTask;
    /**
     * Read from the "source" argument in onCreate and sent as the "Source" property with both
     * analytics events; stays null when no arguments were set.
     */
    private String source;
    private Listener listener;

    /**
     * Returns the dialog already attached under FRAGMENT_TAG, or a new one without arguments,
     * whose source then stays null.
     */
    public static ChildLockDialog getInstance(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        ChildLockDialog dialog = (ChildLockDialog) fragment;
        if (dialog == null) {
            dialog = new ChildLockDialog();
        }

        return dialog;
    }

    /**
     * When a dialog already exists under the tag, the given source is ignored and that dialog
     * keeps the arguments it was created with.
     */
    public static ChildLockDialog getInstance(FragmentManager fm, String source) {
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        ChildLockDialog dialog = (ChildLockDialog) fragment;
        if (dialog == null) {
            dialog = new ChildLockDialog();
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            dialog.setArguments(bundle);
        }

        return dialog;
    }

    /**
     * The isAdded check keeps the same instance from being added twice. Committing after the
     * activity saved its state throws IllegalStateException, which is logged here, and the dialog
     * is then not shown.
     */
    public void showIfAbsent(FragmentManager fm) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            if (!isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commit();
            }
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.source = bundle.getString("source");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // An outside touch cancels the dialog, which runs the cancel listener below and records
        // the unlock as failed.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportUnlockResult(false);
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.layout_safe_mode, container);
        initViews();
        // Runs on every view creation, so a recreated view logs the shown event again.
        reportShown();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer drops a pending hold task, so the unlock cannot fire after the view
        // is gone; initViews makes a new timer if the view is created again.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    private void initViews() {
        unlockText = (TextView) contentView.findViewById(R.id.unlock);
        unlockButtonContainer = (LinearLayout) contentView.findViewById(R.id.unlocl_btn_container);
        unlockButtonContainer.setOnTouchListener(this);
        handler = new Handler(Looper.getMainLooper());
        timer = new Timer();
    }

    private void reportShown() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("Source", source);
        AmplitudeTracker.getInstance().logEventWithProperties("Child Lock Dialog", properties);
    }

    private void reportUnlockResult(boolean success) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("Source", source);
        String result = success ? "Success" : "Fail";
        properties.put("Result", result);
        AmplitudeTracker.getInstance().logEventWithProperties("Child Lock Unlock Result", properties);
    }

    // Unlocks only after the button has been held down for the full delay.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the button container is handled, but every event is still consumed by the return
        // below.
        if (v.getId() == R.id.unlocl_btn_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A fresh task per press; it runs 3000 ms later unless ACTION_UP or
                    // ACTION_CANCEL cancels it first.
                    holdTask = new TimerTask() {
                        @Override
                        public void run() {
                            JlglLog.logDebug(TAG, "onclick 3second");
                            // The Timer thread must not touch the fragment, so the unlock work is
                            // posted to the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reportUnlockResult(true);
                                    if (listener != null) {
                                        listener.onUnlocked();
                                    }
                                    // Allowing state loss keeps the dismiss from throwing if the
                                    // activity has already saved its state.
                                    dismissAllowingStateLoss();
                                }
                            });


                        }
                    };
                    timer.schedule(holdTask, UNLOCK_DELAY_MS);
                    if (unlockButtonContainer != null) {
                        // Highlights the button for as long as it is held.
                        unlockButtonContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.confirm_sign_out_highlight_shape));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing before 3000 ms stops the unlock; releasing later does nothing
                    // more, because the task has already run.
                    holdTask.cancel();
                    if (unlockButtonContainer != null) {
                        unlockButtonContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_page_confirm_sign_out__normal_shape));
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    holdTask.cancel();
                    if (unlockButtonContainer != null) {
                        unlockButtonContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_page_confirm_sign_out__normal_shape));
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning true consumes ACTION_DOWN, which is what makes the view keep delivering the
        // ACTION_UP and ACTION_CANCEL events of the same gesture.
        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onUnlocked();
        void onCancelled();
    }
}
