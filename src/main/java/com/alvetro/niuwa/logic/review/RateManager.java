/*
 * Decides when to show the rating dialog and hands it to DialogChain. One process-wide instance,
 * built by getInstance and tuned through chained setters, holds the thresholds, while counts and
 * timestamps live in RatePrefs. The static tryShow, showForced and showIfEligible read that
 * instance directly, so getInstance must run before any of them. isEligible combines launch count,
 * install time and last show time, and checkAndShow also requires the app-open count to pass its
 * threshold. recordLaunch, recordAction and onRated update the stored counters these checks read.
 */
package com.alvetro.niuwa.logic.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;

import java.util.Date;

/**
 * Rate dialog manager.
 */
public class RateManager {

    /**
     * Set once by getInstance; the static entry points dereference it without a null check.
     */
    private static RateManager instance;

    /**
     * Application context, so the long-lived singleton holds no Activity.
     */
    private Context appContext;

    /**
     * Defaults: at least 3 days since the last show, 3 launches to pass at once, and no wait after
     * install.
     */
    private int lastShowIntervalDays = 3;
    private int launchCountThreshold = 3;
    private int installIntervalDays = 0;

    /**
     * -1 disables the app-open gate: isAppOpenReached is then false, so checkAndShow shows only
     * when forceShow is set.
     */
    private int appOpenCountThreshold = -1;

    private boolean cancelOnTouchOutside = true;
    private boolean cancelable = true;

    /**
     * anchorView and listener are passed to RateDialogs.createDialog; forceShow makes every entry
     * point show regardless of the checks.
     */
    private View anchorView;
    private RateCallback listener;
    private boolean forceShow = false;

    /** A daily prompt is shown at most once a day, however many launches there were. */
    private boolean dailyPrompt = false;

    private RateManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation; only the first caller's context is used, and later ones are
     * ignored.
     */
    public static RateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stamps PREFS_DIALOG_SHOW_TIME before showing so RateDialogs.isReshowAllowed measures from
     * this show; when not shown it still registers a null dialog with DialogChain under
     * REVIEW_DIALOG.
     */
    public static boolean tryShow(Activity from) {
        boolean showDialog = instance.forceShow || instance.isEligible();
        if (showDialog) {
            PreferenceHelper.putLongAsync(RateDialogs.PREFS_DIALOG_SHOW_TIME, System.currentTimeMillis());
            instance.showDialog(from);
        } else {
            DialogChain.addDialogToChain(null, "REVIEW_DIALOG");
        }
        return showDialog;
    }

    /**
     * Skips the eligibility check, but checkAndShow still needs the app-open threshold unless
     * forceShow is set.
     */
    public static boolean showForced(Activity from) {
        return checkAndShow(from, true);
    }

    /**
     * isEligible is evaluated before checkAndShow raises the open count, and both it and the
     * app-open threshold must pass unless forceShow is set.
     */
    public static boolean showIfEligible(Activity from) {
        return checkAndShow(from, instance.isEligible());
    }

    /**
     * The open count is incremented and stored before the check, so this open counts: with
     * threshold 2 and 2 stored opens, the count becomes 3 and 3 > 2 passes.
     */
    private static boolean checkAndShow(Activity from, boolean showCheck) {
        Context appContext = from.getApplicationContext();
        int count = RatePrefs.getAppOpenCount(appContext);
        ++count;
        RatePrefs.setAppOpenCount(appContext, count);

        boolean showDialog = instance.forceShow || (instance.isAppOpenReached() && showCheck);
        if (showDialog) {
            instance.showDialog(from);
        }
        return showDialog;
    }

    public RateManager setLaunchCountThreshold(int launchCountThreshold) {
        this.launchCountThreshold = launchCountThreshold;
        return this;
    }

    public RateManager setLastShowIntervalDays(int lastShowIntervalDays) {
        this.lastShowIntervalDays = lastShowIntervalDays;
        return this;
    }

    public RateManager setInstallIntervalDays(int installIntervalDays) {
        this.installIntervalDays = installIntervalDays;
        return this;
    }

    public RateManager setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RateManager setAppOpenCountThreshold(int appOpenCountThreshold) {
        this.appOpenCountThreshold = appOpenCountThreshold;
        return this;
    }

    public RateManager setDailyPrompt(boolean dailyPrompt) {
        this.dailyPrompt = dailyPrompt;
        return this;
    }

    /** In debug mode the dialog shows at every try, as with forceShow. */
    public RateManager setDebugMode(boolean debugMode) {
        this.forceShow = debugMode;
        return this;
    }

    public RateManager setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    /**
     * Marks a rating as pending again; both dialog buttons clear this flag.
     */
    public RateManager resetState() {
        RatePrefs.setRatePending(appContext, true);
        return this;
    }

    public RateManager setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public RateManager setListener(RateCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clears any stored launch record first, then adds one to the launch count that
     * isLaunchCountReached compares.
     */
    public void recordLaunch() {
        if (RatePrefs.hasLaunchRecord(appContext)) {
            RatePrefs.clearLaunchRecord(appContext);
        }
        int count = RatePrefs.getLaunchCount(appContext);
        ++count;
        RatePrefs.setLaunchCount(appContext, count);
    }

    /**
     * Nothing happens for a finishing activity. The dialog is not shown here but queued in
     * DialogChain, and its dismissal notifies the chain under the same key.
     */
    public void showDialog(Activity any) {
        if (!any.isFinishing()) {
            Dialog dialog = RateDialogs.createDialog(any, cancelable, cancelOnTouchOutside, listener, anchorView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogChain.notifyDialogDismiss("REVIEW_DIALOG");
                }
            });
            DialogChain.addDialogToChain(dialog, "REVIEW_DIALOG");
        }
    }

    /**
     * Strictly greater, so a threshold of 5 needs a sixth open.
     */
    public boolean isAppOpenReached() {
        return appOpenCountThreshold != -1 && RatePrefs.getAppOpenCount(appContext) > appOpenCountThreshold;
    }

    /**
     * Invalid launch data always blocks, and so does a daily prompt shown less than a day ago, or
     * an install more recent than the install interval. Reaching the launch count threshold passes
     * at once. Otherwise the last show interval must have passed since the last show.
     */
    public boolean isEligible() {
        boolean isValid = RatePrefs.isLaunchDataValid(appContext);
        if (!isValid) {
            return false;
        }
        if (dailyPrompt && !isIntervalPassed(RatePrefs.getLastShowTime(appContext), 1)) {
            return false;
        }
        if (!isInstallIntervalPassed()) {
            return false;
        }
        if (isLaunchCountReached()) {
            return true;
        }
        // 距离上次弹窗是否超过设定天数
        return isLastShowIntervalPassed();
    }

    /**
     * Uses >=, so with the default of 3 the third counted launch passes.
     */
    private boolean isLaunchCountReached() {
        return RatePrefs.getLaunchCount(appContext) >= launchCountThreshold;
    }

    private boolean isLastShowIntervalPassed() {
        return isIntervalPassed(RatePrefs.getLastShowTime(appContext), lastShowIntervalDays);
    }

    private boolean isInstallIntervalPassed() {
        return isIntervalPassed(RatePrefs.getInstallTime(appContext), installIntervalDays);
    }

    /**
     * -1 means no stored timestamp: the interval counts as passed and, as a side effect, the
     * dismiss time is recorded. Otherwise the gap must reach the given days; 3 days is 259,200,000
     * ms, and 24L keeps the product in long arithmetic. An interval of 0 passes for any past time.
     */
    private boolean isIntervalPassed(long time, int interval) {
        if (time == -1) {
            RatePrefs.recordDismissTime(appContext);
            return true;
        }
        long now = new Date().getTime();
        return now - time >= interval * 24L * 60 * 60 * 1000;
    }

    private boolean isForceShow() {
        return forceShow;
    }

    /**
     * Writes the same field as setDebugMode.
     */
    public RateManager setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
        return this;
    }

    /**
     * Marks rated when a launch record exists and not rated otherwise, then clears the record,
     * restarts the launch count at 1 and records the rated time.
     */
    public void onRated() {
        if (RatePrefs.hasLaunchRecord(appContext)) {
            RatePrefs.markRated(appContext);
        } else {
            RatePrefs.markNotRated(appContext);
        }
        RatePrefs.clearLaunchRecord(appContext);
        RatePrefs.setLaunchCount(appContext, 1);
        RatePrefs.recordRatedTime(appContext);
    }

    /**
     * Counts an action like a launch, raising the count that isLaunchCountReached checks, but
     * leaves any launch record in place.
     */
    public void recordAction() {
        int count = RatePrefs.getLaunchCount(appContext);
        ++count;
        RatePrefs.setLaunchCount(appContext, count);
    }

    /**
     * Drops the static dialog context held by RateDialogs; later openFeedbackPage calls then do
     * nothing.
     */
    public void release() {
        RateDialogs.clearContext();
    }
}
