/*
 * Bottom-sheet payment dialog that offers two pay options and passes the choice, with the money
 * amount, to a PayDialogPresenter created in its constructor. init builds the dialog view once,
 * and show and dismiss only act on that instance. Tapping an option notifies an optional click
 * listener, shows the progress spinner and makes both options unclickable until the presenter
 * calls enablePayButton. The presenter reports outcomes through the PayDialogUI methods. This
 * class relays them to an optional CallBack, and for a received result it adds the presenter's
 * amount, item, channel, order id and bean-use values.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.services.SystemMsgService;

public class GuaDouPayDialog implements View.OnClickListener, PayDialogUI {

    private final PayDialogPresenter mPresenter;

    /**
     * Amount passed to the presenter on each pay click; setMoneyAccount changes it for later
     * clicks without touching the presenter.
     */
    private String mMoneyAccount;
    private String mItemId;
    private String mRequestChargeWay;
    private PayDialog.CallBack mCallBack;
    private PayDialog.onPayClickListenr mOnPayClickListener;

    // UI references.
    private Activity mActivity;
    private Dialog mDialog;
    private CircleProgressBar mProgressBar;
    private RelativeLayout mWeiXinContainer;
    private RelativeLayout mZhiFuBaoContainer;

    public GuaDouPayDialog(Activity activity, String moneyAccount, String itemId, String chargeWay) {
        mActivity = activity;
        mMoneyAccount = moneyAccount;
        mItemId = itemId;
        mRequestChargeWay = chargeWay;
        // Created before init, so the view fields are still null while the presenter's constructor
        // runs.
        mPresenter = new PayDialogPresenter(this, mItemId, mRequestChargeWay);

        init();
    }

    public void setMoneyAccount(String moneyAccount) {
        mMoneyAccount = moneyAccount;
     }

    /**
     * Also pushed to the presenter, which received its own item id at construction.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
        if (mPresenter != null) {
            mPresenter.setItemId(mItemId);
        }
    }

    private void init() {
        mDialog = new Dialog(mActivity, R.style.FullScreenBottomUpTransDialogStyle);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Uses the dialog theme's style resource as the window animation style as well.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View v = layoutInflater.inflate(R.layout.dialog_guadou_pay_portrait, null);
        mDialog.setContentView(v);

        mWeiXinContainer = (RelativeLayout) v.findViewById(R.id.weixin_container);
        mWeiXinContainer.setOnClickListener(this);
        mZhiFuBaoContainer = (RelativeLayout) v.findViewById(R.id.zhifubao_container);
        mZhiFuBaoContainer.setOnClickListener(this);
        // Set after setContentView so that the window spans the full screen width and is only as
        // tall as its content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mProgressBar = (CircleProgressBar) v.findViewById(R.id.loading_progress);
    }

    public void show() {
        if (mDialog == null) {
            return;
        }

        Window window = mDialog.getWindow();
        if (window != null) {
            // The window is made non-focusable while it is shown and the immersive flags are
            // applied, and focus is restored afterwards. This is a common Android pattern that
            // keeps the dialog from bringing back system bars hidden by immersive mode.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        toggleFullScreen();
        mDialog.show();

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void toggleFullScreen() {
        // Applies the immersive flags only when DeviceUtil reports the activity as immersive, so
        // the dialog matches its host screen.
        if (DeviceUtil.isImmersive(mActivity) && mDialog != null
                && mDialog.getWindow() != null) {
            DeviceUtil.setImmersiveFlags(mDialog.getWindow());
        }
    }

    public void dismiss() {
        if (mDialog == null) {
            return;
        }

        // Skipped when the dialog is not showing, so calling dismiss twice is harmless.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin_container:
                onClickWeiXin();
                break;
            case R.id.zhifubao_container:
                onClickZhiFuBao();
                break;
        }
    }

    private void onClickZhiFuBao() {
        if (mOnPayClickListener != null) {
            mOnPayClickListener.onZhiFuBaoPayClick();
        }
        showProgress();
        disablePayBtn();
        mPresenter.onZhiFuBaoPayClick(mMoneyAccount);
    }

    private void onClickWeiXin() {
        // When the app is not installed, only a message is shown: the options stay clickable, no
        // progress appears and the presenter is not called.
        if (AppInstallChecker.getInstance().isWeChatInstalled()) {
            if (mOnPayClickListener != null) {
                mOnPayClickListener.onWeixinPayClick();
            }

            showProgress();
            disablePayBtn();
            mPresenter.onWeixinPayClick(mMoneyAccount);
        } else {
            SystemMsgService.showMessage("没有检测到微信，请下载！");
        }
    }

    /**
     * Restores both options after a pay attempt; enablePayButton is the PayDialogUI entry point
     * that leads here.
     */
    public void enablePayBtn() {
        if (mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(true);
        }
        if (mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(true);
        }
    }

    public void disablePayBtn() {
        if (mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(false);
        }
        if (mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(false);
        }
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void setOnPayClickListener(PayDialog.onPayClickListenr onPayClickListener) {
        mOnPayClickListener = onPayClickListener;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onFreePayResult() {
        if (mCallBack != null) {
            mCallBack.onFreePayResult();
        }
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data) {
        if (mCallBack != null) {
            // The remaining order details are read from the presenter when the result arrives; the
            // sixth argument is always null here.
            mCallBack.onReceivedPayResult(data, mPresenter.getPayAmount(), mPresenter.getItemId(),
                    mPresenter.getChannel(), mPresenter.getOrderId(), null, mPresenter.getGuaBeanUse());
        }
    }

    @Override
    public void onPayError() {
    }

    @Override
    public void onReceivedPayResultTimeout() {
        if (mCallBack != null) {
            mCallBack.onReceivedPayResultTimeout();
        }
    }

    @Override
    public void enablePayButton() {
        enablePayBtn();
    }

    public void setCallBack(PayDialog.CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Delegates directly to the presenter, so the dialog's owner can make these order-status calls
     * without holding the presenter.
     */
    public void reportOrderNoStatusToServer() {
        mPresenter.reportOrderNoStatusToServer();
    }

    public void requestOrderResultWithNoRetry() {
        mPresenter.requestOrderPayResultWithNoRetry();
    }
}
