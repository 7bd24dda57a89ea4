/*
 * Extends the in-app web page for a purchase flow with an abandon-confirmation dialog, plus
 * Amplitude events for when it shows and which button is pressed. Three triggers open the dialog:
 * cancelling the pay dialog, pressing back while the page reports an abandon status, and a
 * showModal request from the page. On back, the result of the page's abandonedStatus() is parsed;
 * the user is asked only when it yields a status, otherwise the screen closes. For showModal, the
 * user's choice goes back to the page by calling the modal's resolve or reject function.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.AbandonedStatus;
import com.alvetro.niuwa.logic.network.json.ShowModalData;
import com.alvetro.niuwa.module.pingplusplus.PurchaseCancelConfirmDialog;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

import java.util.HashMap;
import java.util.Map;

public class GuaClassPurchaseActivity extends InternalWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableShowPayFailDilaog(true);
    }

    @Override
    protected void reportClickDepth(String url) {
        // disable
    }

    @Override
    protected void reportClickPurchase(String amount, boolean success) {
        // disable
    }

    @Override
    protected void onPayDialogCancel() {
        super.onPayDialogCancel();
        // The status carries the current item id and type so both dialog events can be tied to it.
        final AbandonedStatus status = new AbandonedStatus();
        status.id = getItemId();
        status.type = getType();
        showCancelConfirm(status, new PurchaseCancelConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                reportRevenueAbandonDialogClick(status, true);
                // Continuing reopens the last pay dialog; giving up only logs the click and leaves
                // the page open.
                showLastPayDialog();
            }

            @Override
            public void onCancel() {
                reportRevenueAbandonDialogClick(status, false);
            }
        });
    }

    private void showCancelConfirm(AbandonedStatus status, PurchaseCancelConfirmDialog.ConfirmListener cancelListener) {
        // The show event is logged every time, before the dialog appears.
        reportRevenueAbandonDialog(status);
        PurchaseCancelConfirmDialog dialog = new PurchaseCancelConfirmDialog(this, cancelListener);
        dialog.show();
    }

    private void reportRevenueAbandonDialog(AbandonedStatus status) {
        if (status != null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("ID", status.id);
            properties.put("Type", status.type);
            AmplitudeTracker.getInstance().logEventWithProperties("Revenue Abandon Dialog", properties);
        }
    }

    private void reportRevenueAbandonDialogClick(AbandonedStatus status, boolean isContinue) {
        if (status != null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("ID", status.id);
            properties.put("Type", status.type);
            properties.put("ButtonType", isContinue ? "ContinueToPay" : "GiveUp");
            AmplitudeTracker.getInstance().logEventWithProperties("Revenue Abandon Dialog Click", properties);
        }
    }

    @Override
    public void onBackPressed() {
        // evaluateJavascript exists from KitKat on, so older devices close the screen without
        // asking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            callJs("abandonedStatus", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String status) {
                    handleStatus(status);
                }

                public void handleStatus(String status) {
                    final AbandonedStatus mStatus = JsonUtil.fromJson(status, AbandonedStatus.class);
                    if (mStatus != null) {
                        showCancelConfirm(mStatus, new PurchaseCancelConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The meaning is reversed from the pay-dialog case: continuing
                                // only logs and stays, while giving up closes the screen.
                                reportRevenueAbandonDialogClick(mStatus, true);
                            }

                            @Override
                            public void onCancel() {
                                reportRevenueAbandonDialogClick(mStatus, false);
                                back();
                            }
                        });
                    } else {
                        back();
                    }
                }
            });
        } else {
            back();
        }
    }

    private void callJs(String func, ValueCallback<String> callback) {
        // The script runs as a call with no arguments; any exception is printed and swallowed, and
        // a null callback means the result is not read.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // func为javascript的方法名
                mWebView.evaluateJavascript(func + "()", callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showModal(final ShowModalData modal) {
        // Requests arriving while the screen is not in front, or without a modal, are dropped.
        if (!isFront) {
            return;
        }
        if (modal == null) {
            return;
        }
        // A null modal.data still shows the dialog, but the report methods skip logging for it.
        showCancelConfirm(modal.data, new PurchaseCancelConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                reportRevenueAbandonDialogClick(modal.data, true);
                callJs(modal.resolve, null);
            }

            @Override
            public void onCancel() {
                reportRevenueAbandonDialogClick(modal.data, false);
                callJs(modal.reject, null);
            }
        });
    }

    private void back() {
        // Calls the base onBackPressed directly so this class's override, and its page query, does
        // not run again.
        super.onBackPressed();
    }
}
