/*
 * Builds the app-rating dialog and answers whether it may be shown again. createDialog returns an
 * unshown full-screen dialog whose message depends on the stored install type. Its OK button opens
 * the app market, and its cancel path does not; both log a Review Action event and clear the
 * pending-rate flag before dismissing. Dismissal stamps the close time through RatePrefs. The
 * context passed to createDialog is kept in a static field that openFeedbackPage reads and
 * clearContext empties. isReshowAllowed compares the current time with the show time that
 * RateManager stores under PREFS_DIALOG_SHOW_TIME.
 */
package com.alvetro.niuwa.logic.review;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog helper.
 */

public final class RateDialogs {

    private static final String TAG = "b";

    /**
     * Preference key for the last show time in milliseconds; it is package-private because
     * RateManager.tryShow writes it and isReshowAllowed here reads it.
     */
    static final String PREFS_DIALOG_SHOW_TIME = "PREFS_DIALOG_SHOW_TIME";

    /**
     * Minimum reshow gap in minutes, since isReshowAllowed divides milliseconds by 60,000; 180
     * minutes is three hours.
     */
    private static final int GAP_BETWEEN_11_DIALOG = 180;

    /**
     * Context from the most recent createDialog call, shared by every dialog; openFeedbackPage
     * only acts on it when it is a FragmentActivity, and clearContext sets it back to null.
     */
    private static Context dialogContext;

    private RateDialogs() {
    }

    /**
     * Builds and configures the dialog but does not show it; the caller decides when it appears,
     * as RateManager.showDialog does through DialogChain.
     */
    static Dialog createDialog(final Context context, boolean dialogCancelable, boolean canceledOnTouchOutside, final RateCallback listener, View anchorView) {
        dialogContext = context;
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();

        dialog.setContentView(R.layout.rate_dialog_layout);
        // Width comes from a dimension resource in pixels, truncated to int, while height wraps
        // the content.
        int width = (int) (context.getResources().getDimension(R.dimen.popup_width));
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(dialogCancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        TextView messageTv = (TextView) dialog.findViewById(R.id.rate_dialog_content);
        // Only the two listed install types change the message; any other value keeps the text set
        // in the layout.
        final String installType = RatePrefs.getInstallType(context);
        switch (installType) {
            case "newly_install":
                messageTv.setText(R.string.rate_dialog_message_for_newly_installed);
                break;
            case "update":
                messageTv.setText(R.string.rate_dialog_message_for_update_installed);
                break;
            default:
                break;
        }

        // OK sends the user to the market, clears the pending flag and logs the review action
        // before dismissing.
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openMarket(context);
                RatePrefs.setRatePending(context, false);
                Map<String, Object> params = new HashMap<>();
                params.put("Type", "review");
                AmplitudeTracker.getInstance().logEventWithProperties("Review Action", params);
                dialog.dismiss();
            }
        });

        // Shared with the cancel listener below, which calls it with a null view; the handler
        // never reads its view argument.
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatePrefs.setRatePending(context, false);
                Map<String, Object> params = new HashMap<>();
                params.put("Type", "cancel");
                AmplitudeTracker.getInstance().logEventWithProperties("Review Action", params);
                dialog.dismiss();
            }
        };

        // Back press, or an outside touch when allowed, cancels the dialog; routing that through
        // cancelListener logs it the same as a cancel action.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelListener.onClick(null);
            }
        });

        // Runs after OK and cancel alike, since both end in dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 记录关闭弹窗时间
                RatePrefs.recordDismissTime(context);
            }
        });

        // The show event is logged each time the dialog appears; a failure while attaching the
        // listener is logged under TAG and the dialog is still returned.
        try {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AmplitudeTracker.getInstance().logEvent("Review Dialog");
                }
            });
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
        }

        return dialog;
    }

    /**
     * Opens the forum secondary page as board 8 with a fixed feedback title and writing allowed,
     * reusing an existing fragment when the manager has one; it does nothing when the stored
     * context is null or not a FragmentActivity.
     */
    private static void openFeedbackPage() {
        if (dialogContext == null) {
            return;
        }
        if (dialogContext instanceof FragmentActivity) {
            final String boidTitle = String.valueOf("意见反馈");
            final boolean readOnly = Boolean.valueOf("false");
            final ForumSecondaryPageFragment forumSecondaryPageFragment =
                    ForumSecondaryPageFragment.findOrCreateFragment(((FragmentActivity) dialogContext).getSupportFragmentManager());
            forumSecondaryPageFragment.setBoid(Integer.parseInt(String.valueOf(8)));
            forumSecondaryPageFragment.setBoidTitle(boidTitle);
            forumSecondaryPageFragment.setReadOnly(readOnly);

            final FragmentTransaction ft = ((FragmentActivity) dialogContext).getSupportFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
            // A new fragment is added to root_container and pushed on the back stack so Back pops
            // it; one already added is only shown.
            if (!forumSecondaryPageFragment.isAdded()) {
                ft.add(R.id.root_container, forumSecondaryPageFragment, ForumSecondaryPageFragment.FRAGMENT_TAG);
                ft.addToBackStack(ForumSecondaryPageFragment.FRAGMENT_TAG);
            } else {
                ft.show(forumSecondaryPageFragment);
            }
            // Commits even after the activity has saved its state, at the cost of the change being
            // lost if that state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    public static void clearContext() {
        dialogContext = null;
    }

    /**
     * Returns true when no show time is stored (default -1); otherwise the whole minutes since
     * then must exceed 180. Shown 181 minutes ago passes; 180 minutes 59 seconds truncates to 180
     * and fails.
     */
    public static boolean isReshowAllowed() {
        long lastShowTime = PreferenceHelper.getLong(PREFS_DIALOG_SHOW_TIME, -1);
        if (lastShowTime == -1) {
            return true;
        }
        long now = System.currentTimeMillis();
        Long lastShowGap = (now - lastShowTime) / (1000 * 60);
        return lastShowGap > GAP_BETWEEN_11_DIALOG;
    }
}
