/*
 * Shows a bottom-anchored payment sheet for an item or an existing order, lets the user pick a
 * coupon and a payment channel, and hands the actual charge to PayDialogPresenter. The constructor
 * builds the views through init(); show() then either applies a coupon supplied through
 * setUseCoupon or fetches the coupon list, and every coupon change goes through showVoucher, which
 * recomputes the displayed amount and passes the voucher id to the presenter. Pay clicks disable
 * the buttons and show progress until the presenter calls back through the PayDialogUI methods,
 * which forward results to the registered CallBack; dismiss() also cancels any pending coupon
 * request.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.services.SystemMsgService;

import java.text.DecimalFormat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderPayDialog implements View.OnClickListener, PayDialogUI {

    /**
     * Values for the requestChargeWay constructor argument, which is handed unchanged to
     * PayDialogPresenter.
     */
    public final static String REQUEST_CHARGE_WECHAT = "REQUEST_CHARGE_WECHAT";
    public final static String REQUEST_CHARGE_USE_POST = "REQUEST_CHARGE_USE_POST";
    public final static String REQUEST_CHARGE_USE_GET = "REQUEST_CHARGE_USE_GET";

    /**
     * Forces two decimals for non-whole prices in getPriceString, e.g. 19.5 becomes "19.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private Activity mActivity;
    private View mConfirm;
    private Dialog mDialog;
    private TextView mPayMoney;
    private RelativeLayout mWeiXinContainer;
    private RelativeLayout mZhiFuBaoContainer;
    private PayDialog.onPayClickListenr mOnPayClickListener;
    private PayDialogPresenter mPresenter;
    private String mMoneyAccount;
    private String mItemId;
    private String mComment;
    private String mOid;
    private String mRequestChargeWay;
    private PayDialog.CallBack mCallBack;
    private CouponListTemplate mCouponListTemplate;
    private View mVoucherContainer;
    private TextView mVoucherCount;
    private PayVoucherDialog mVoucherDialog;
    /**
     * mUseCoupon is a coupon supplied from outside before show(); mSelCoupon is the one currently
     * applied, whose id the presenter also holds, and it is passed along with the pay result.
     */
    private CouponListTemplate.Data mUseCoupon, mSelCoupon;
    private TextView mVoucherChoose;
    private TextView mVoucherDesc;
    private LinearLayout mPayContainer;

    /**
     * Cached so show() can tell whether a coupon count was already loaded by an earlier display.
     */
    private String mVoucherCountText;


    private CircleProgressBar mProgressBar;

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Used for buying an item: the presenter is built with the item id; init() runs last so the
     * views exist before any setter touches them.
     */
    public OrderPayDialog(
            Activity activity,
            String moneyAccount,
            String itemId,
            String requestChargeWay) {
        mActivity = activity;
        mMoneyAccount = moneyAccount;
        mItemId = itemId;
        mRequestChargeWay = requestChargeWay;
        mPresenter = new PayDialogPresenter(this, mItemId, mRequestChargeWay);
        init();
    }

    /**
     * Used for paying an existing order: the presenter gets the comment and order id, and the
     * money argument comes last here, unlike the item constructor.
     */
    public OrderPayDialog(
            Activity activity,
            String comment,
            String orderId,
            String requestChargeWay,
            String moneyAccount) {
        mActivity = activity;
        mComment = comment;
        mMoneyAccount = moneyAccount;
        mOid = orderId;
        mRequestChargeWay = requestChargeWay;
        mPresenter = new PayDialogPresenter(this, mComment, mOid, mRequestChargeWay);
        init();
    }

    /**
     * Writes the raw amount text; the coupon-reduced amount is only recomputed when showVoucher
     * runs again.
     */
    public void setMoneyAccount(String moneyAccount) {
        mMoneyAccount = moneyAccount;
        if (mPayMoney != null) {
            mPayMoney.setText(mMoneyAccount);
        }
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
        if (mPresenter != null) {
            mPresenter.setItemId(mItemId);
        }
    }

    public void setComment(String comment) {
        mComment = comment;
        if (mPresenter != null) {
            mPresenter.setComment(mComment);
        }
    }

    /**
     * A null or empty text hides the whole voucher row, which is how the absence of coupons is
     * shown.
     */
    private void setVoucherCount(String voucherCountText) {
        mVoucherCountText = voucherCountText;
        if (!TextUtils.isEmpty(mVoucherCountText)) {
            mVoucherContainer.setVisibility(View.VISIBLE);
            mVoucherCount.setText(voucherCountText);
        } else {
            mVoucherContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only takes effect if called before show(), which checks it to skip the coupon request.
     */
    public void setUseCoupon(CouponListTemplate.Data mUseCoupon) {
        this.mUseCoupon = mUseCoupon;
    }

    private void init() {
        mDialog = new Dialog(mActivity, R.style.FullScreenBottomUpTransDialogStyle);
        mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;

        // Only an exact landscape request gets the landscape layout; any other requested
        // orientation, including unspecified, falls to the portrait one.
        int layoutId = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                R.layout.dialog_order_pay : R.layout.dialog_order_pay_portrait;
        View pay = LayoutInflater.from(mActivity).inflate(layoutId, null);
        mDialog.setContentView(pay);

        mPayContainer = (LinearLayout) pay.findViewById(R.id.pay_container);

        mWeiXinContainer = (RelativeLayout) pay.findViewById(R.id.weixin_container);
        mWeiXinContainer.setOnClickListener(this);
        mZhiFuBaoContainer = (RelativeLayout) pay.findViewById(R.id.zhifubao_container);
        mZhiFuBaoContainer.setOnClickListener(this);
        mPayMoney = (TextView) pay.findViewById(R.id.pay_money);
        mPayMoney.setText(mMoneyAccount);
        // Full width and content height, so together with bottom gravity the sheet slides up from
        // the screen's lower edge.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mVoucherContainer = pay.findViewById(R.id.voucher_container);
        mVoucherContainer.setOnClickListener(this);
        mVoucherCount = (TextView) pay.findViewById(R.id.voucher_count);
        mVoucherChoose = (TextView) pay.findViewById(R.id.voucher_choose);
        mVoucherDesc = (TextView) pay.findViewById(R.id.voucher_desc);

        pay.findViewById(R.id.pay_close).setOnClickListener(this);
        mConfirm = pay.findViewById(R.id.pay_confirm);
        mConfirm.setOnClickListener(this);

        mProgressBar = (CircleProgressBar) pay.findViewById(R.id.loading_progress);
    }

    public void show() {

        if (mDialog == null) {
            return;
        }

        // Keep the window unfocusable while showing so system bars stay hidden
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        toggleFullScreen();
        mDialog.show();
        if (window != null) {
            // Cleared only after show() so the window can take focus again once it has been
            // created with the immersive flags in place.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }

        // On a first display this text is still null, so the event is logged only when a coupon
        // count was loaded by an earlier show().
        if (!TextUtils.isEmpty(mVoucherCountText)) {
            AmplitudeTracker.getInstance().logEvent("Select Coupon");
        }

        // A preset coupon with a non-empty id bypasses the network: the count row is hidden and
        // the coupon is applied directly; otherwise the list is fetched or reused.
        if (mUseCoupon != null && !TextUtils.isEmpty(mUseCoupon._id)) {
            setVoucherCount(null);
            showVoucher(mUseCoupon);
        } else {
            requestVoucher();
        }
    }

    public void toggleFullScreen() {
        if (DeviceUtil.isImmersive(mActivity) && mDialog != null && mDialog.getWindow() != null) {
            DeviceUtil.setImmersiveFlags(mDialog.getWindow());
        }
    }

    /**
     * Unsubscribing here stops a pending coupon response from updating the views after the sheet
     * is closed.
     */
    public void dismiss() {
        if (mDialog == null)
            return;
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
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
            case R.id.pay_close:
                dismiss();
                break;
            case R.id.pay_confirm:
                onFreeConfirm();
                break;
            case R.id.voucher_container:
                goPayVoucher();
                break;
        }
    }

    /**
     * The confirm button is only visible when a coupon brings the price to zero, so this path asks
     * the presenter for a free payment instead of a channel charge.
     */
    private void onFreeConfirm() {
        showProgress();
        disablePayBtn();
        mPresenter.onFreePayClick();
    }

    /**
     * The voucher picker is created once and reused; choosing a coupon or none routes back into
     * showVoucher, and setVoucherDialog fills it immediately if the list is already cached.
     */
    private void goPayVoucher() {
        if (mVoucherDialog == null) {
            int screenOrientation = mActivity.getRequestedOrientation();
            mVoucherDialog = new PayVoucherDialog(mItemId, mActivity, screenOrientation);
            mVoucherDialog.setListener(new PayVoucherListener() {
                @Override
                public void onDontUse() {
                    showVoucher(null);
                }

                @Override
                public void onChoose(CouponListTemplate.Data data) {
                    showVoucher(data);
                }
            });
            setVoucherDialog();
        }
        mVoucherDialog.show();
        AmplitudeTracker.getInstance().logEvent("Select Coupon Click");
    }

    /**
     * The field is reassigned to whatever the helper returns, and dismiss() unsubscribes whatever
     * the field holds at that moment.
     */
    private CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    /**
     * A cached list is reused on later shows; otherwise the coupons for this item and the current
     * baby are fetched on an IO thread and handled on the main thread.
     */
    private void requestVoucher() {
        if (mCouponListTemplate != null) {
            initVoucher();
            return;
        }

        getSubscriptions().add(
                ApiClient.getInstance().getApiService()
                        .getPingPPCoupons(mItemId, UserManager.getInstance().getCurrentBabyId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CouponListTemplate>() {

                            public void handleTemplate(CouponListTemplate template) {
                                mCouponListTemplate = template;
                                initVoucher();
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the template stays null, so initVoucher hides the
                                // voucher row and applies no coupon.
                                initVoucher();
                            }

                            @Override
                            public void onNext(CouponListTemplate couponListTemplate) {
                                handleTemplate(couponListTemplate);
                            }
                        })
        );
    }

    /**
     * Order matters: the count row is set first, then the default coupon may replace it with the
     * deduction text, then the picker is given the list.
     */
    private void initVoucher() {
        setVoucherCount(getCouponCountStr());
        showVoucher(getDefaultCoupon());
        setVoucherDialog();
    }

    private void setVoucherDialog() {
        if (mCouponListTemplate != null && mCouponListTemplate.data != null &&
                mVoucherDialog != null) {
            mVoucherDialog.updateData(mCouponListTemplate.data);
        }
    }

    /**
     * Returns the first coupon flagged chosen, or null when none is flagged or the list is
     * missing.
     */
    private CouponListTemplate.Data getDefaultCoupon() {
        if (mCouponListTemplate != null && mCouponListTemplate.data != null) {
            for (CouponListTemplate.Data data : mCouponListTemplate.data) {
                if (data.chosen) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * For example, three coupons give "3个可用"; an empty or missing list gives null, which hides the
     * voucher row.
     */
    private String getCouponCountStr() {
        if (mCouponListTemplate != null && mCouponListTemplate.data != null &&
                mCouponListTemplate.data.size() > 0) {
            return mCouponListTemplate.data.size() + "个可用";
        } else {
            return null;
        }
    }

    /**
     * For example, 20.0 gives "20", 19.5 gives "19.50", and exactly 0 gives "0.00" rather than
     * "0".
     */
    private String getPriceString(double price) {
        if (price == 0) {
            return "0.00";
        }

        // 判断浮点数是否为整数
        String result;
        if (isIntegerForDouble(price)) {
            result = String.valueOf((int) price);
        } else {
            result = df.format(price);
        }
        return result;
    }

    /**
     * 判断浮点数是否为整数
     *
     * @param obj 浮点数
     * @return true:浮点数为整数；false:浮点数不是整数
     */
    private static boolean isIntegerForDouble(double obj) {
        // Only the fractional part below floor is checked, so 19.99999999 counts as non-integer
        // and is formatted as "20.00".
        return obj - Math.floor(obj) < 1e-10;
    }


    private void showVoucher(CouponListTemplate.Data data) {
        mSelCoupon = data;
        if (mSelCoupon != null) {
            // Coupon amounts are in hundredths of the money unit: with money "30" and amount 1000,
            // the deduction shows as 10 and the payable amount (3000 - 1000) / 100 = 20.
            double couponAmount = mSelCoupon.amount / 100;
            double payAmount = StringUtils.parseDecimal(mMoneyAccount) * 1.0 * 100 -
                    mSelCoupon.amount;
            payAmount = payAmount / 100;
            // A coupon worth more than the price, e.g. 5000 against "30", clamps the payable
            // amount to 0, which swaps the channel buttons for the free confirm button.
            if (payAmount <= 0) {
                payAmount = 0;
            }
            mVoucherChoose.setVisibility(View.VISIBLE);
            mVoucherCount.setVisibility(View.GONE);
            mVoucherChoose.setText(String.format("- ¥ %s", getPriceString(couponAmount)));
            mPayMoney.setText(String.format("¥ %s", getPriceString(payAmount)));
            if (payAmount == 0) {
                mConfirm.setVisibility(View.VISIBLE);
                mPayContainer.setVisibility(View.GONE);
            } else {
                mConfirm.setVisibility(View.GONE);
                mPayContainer.setVisibility(View.VISIBLE);
            }
            mVoucherDesc.setVisibility(View.VISIBLE);
            mVoucherDesc.setText("金额 " + mMoneyAccount + "，优惠券减 ¥ " + getPriceString(couponAmount));
            mPresenter.setVoucherId(mSelCoupon._id);
            AmplitudeTracker.getInstance().logEvent("Use Coupon");
        } else {
            mVoucherChoose.setVisibility(View.GONE);
            mVoucherCount.setVisibility(View.VISIBLE);
            mVoucherDesc.setVisibility(View.GONE);
            mConfirm.setVisibility(View.GONE);
            mPayContainer.setVisibility(View.VISIBLE);
            mPayMoney.setText(mMoneyAccount);
            mPresenter.setVoucherId(null);
        }
    }

    /**
     * The external listener is told first; the buttons stay disabled until the presenter calls
     * enablePayButton.
     */
    public void onClickZhiFuBao() {
        if (mOnPayClickListener != null) {
            mOnPayClickListener.onZhiFuBaoPayClick();
        }
        showProgress();
        disablePayBtn();
        mPresenter.onZhiFuBaoPayClick(mMoneyAccount);
    }

    public void onClickWeiXin() {

        // Without WeChat only a message is shown, so the buttons stay enabled and no charge is
        // started.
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
     * Clickability is toggled instead of visibility, so whichever of the channel buttons or
     * confirm button is showing stays where it is.
     */
    public void enablePayBtn() {
        if (mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(true);
        }

        if (mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(true);
        }

        if (mConfirm != null) {
            mConfirm.setClickable(true);
        }
    }

    public void disablePayBtn() {
        if (mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(false);
        }

        if (mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(false);
        }

        if (mConfirm != null) {
            mConfirm.setClickable(false);
        }
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void setOnPayClickListener(PayDialog.onPayClickListenr l) {
        this.mOnPayClickListener = l;
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public void onReceivedPayResultTimeout() {

        if (mCallBack != null) {
            mCallBack.onReceivedPayResultTimeout();
        }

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
            mCallBack.onReceivedPayResult(
                    data,
                    mPresenter.getPayAmount(),
                    mPresenter.getItemId(),
                    mPresenter.getChannel(),
                    mPresenter.getOrderId(),
                    mSelCoupon,
                    0);
        }
        // When the result's xx flag is set, the analytics user property GuaClassPurchased is set
        // to true.
        if (data.xx) {
            AmplitudeTracker.getInstance().setUserProperty("GuaClassPurchased", true);
        }
    }

    @Override
    public void onPayError() {

    }

    /**
     * Called by the presenter to undo disablePayBtn once a charge attempt has finished.
     */
    @Override
    public void enablePayButton() {
        enablePayBtn();
    }

    public void setCallBack(PayDialog.CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Delegates directly to the presenter, which holds the order state.
     */
    public void reportOrderNoStatusToServer() {
        mPresenter.reportOrderNoStatusToServer();
    }


    /**
     * Delegates directly to the presenter for a single pay-result query without retrying.
     */
    public void requestOrderResultWithNoRetry() {
        mPresenter.requestOrderPayResultWithNoRetry();
    }
}
