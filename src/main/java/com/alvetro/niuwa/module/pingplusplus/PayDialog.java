/*
 * A bottom-sheet payment dialog that shows an item's price, its discounts, coupons and bean
 * balance, and works out what is left to pay. On show() it starts two network requests, one for
 * coupons and one for the bean balance, and uses requestFlag as a counter of pending requests:
 * each request adds one and each response or error removes one. When the counter reaches zero,
 * testShowData redraws every section, and showPayPrice pushes the chosen voucher and bean amount
 * into PayDialogPresenter. Pay clicks go to the presenter, which reports back through the
 * PayDialogUI methods, and this class forwards those to CallBack.
 */
package com.alvetro.niuwa.module.pingplusplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blog.www.guideview.util.ScreenUtils;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.GuaDouBundle;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.services.SystemMsgService;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PayDialog implements DialogInterface.OnDismissListener, View.OnClickListener, PayDialogUI {
    public static final String REQUEST_CHARGE_USE_GET = "REQUEST_CHARGE_USE_GET";
    public static final String REQUEST_CHARGE_USE_POST = "REQUEST_CHARGE_USE_POST";
    public static final String REQUEST_CHARGE_WECHAT = "REQUEST_CHARGE_WECHAT";


    /**
     * The money fields and the coupon and discount amounts all count in hundredths of the currency
     * unit. mMoneyAccount is a decimal string that is multiplied by 100 before use, and every
     * display divides by 100 again.
     */
    private TextView mTitleTv;
    private Activity mActivity;
    private Dialog mDialog;
    private LinearLayout mPayContainer;
    private View mPayMoneyContainer;
    private View mDiscountContainer;
    private TextView mDiscountTitle;
    private TextView mDiscountCount;
    private RelativeLayout mWeiXinContainer;
    private RelativeLayout mZhiFuBaoContainer;
    private String mMoneyAccount;
    private TextView mPayMoney;
    private View mVoucherContainer;
    private TextView mVoucherCount;
    private TextView mVoucherChoose;
    private View mConfirm;
    private View mGuaBeanContainer;
    private TextView mGuaBeanCount;
    private TextView mPriceTv;
    private String mItemId;
    private String mTitle;
    /**
     * The voucher now applied to the price. It is read by showPayPrice and handed to
     * CallBack.onReceivedPayResult.
     */
    private CouponListTemplate.Data mSelCoupon;
    private CircleProgressBar mProgressBar;
    /**
     * A voucher set in advance by the caller. When it is non-null, show() skips the coupon request
     * and this voucher is shown as chosen.
     */
    private CouponListTemplate.Data mUseCoupon;
    private CompositeSubscription mSubscriptions;
    private String mVoucherCountText;
    private PayVoucherDialog mVoucherDialog;

    private CouponListTemplate mCouponListTemplate;
    private BaseTemplate<GuaDouBundle> guaDouBundleTemplate;
    private CallBack mCallBack;
    private String mOid;
    private String mComment;
    /**
     * Number of coupon and bean requests still pending. show() resets it to zero, each request
     * adds one and testShowData takes one away.
     */
    private int requestFlag;
    private String mRequestChargeWay;
    /**
     * Extra deduction in hundredths. showPayPrice subtracts it from the price, and the ph row
     * shows it only when it is positive.
     */
    private int mPhDiscount;
    /**
     * A discount already applied to the price. showTitlePrice adds its amount back to show the
     * original price, and the discount row lists it.
     */
    private CouponListTemplate.Data mCutOffDiscount;
    private TextView mPhCount;
    private View mPhContainer;
    private View mVoucherArrow;
    private boolean isLandscape = false;

    private onPayClickListenr mOnPayClickListener;

    private final PayDialogPresenter mPresenter;

    /**
     * Receives the final outcome of a payment. The pay-result variant also carries the presenter's
     * amount, item, channel, order id, the chosen voucher and the bean amount used.
     */
    public interface CallBack{
        void onFreePayResult();

        void onPayError();

        void onReceivedPayResult(PingPPPayResult.Data data, String payAmount, String itemId, String channel, String orderId, CouponListTemplate.Data voucherId, int guaBeanUse);

        void onReceivedPayResultTimeout();
    }
    /**
     * Notified on each pay click before the presenter starts the payment, for the caller's own
     * side effects.
     */
    public interface onPayClickListenr{
        void onWeixinPayClick();
        void onZhiFuBaoPayClick();
        void onConfirmClick();
    }

    /**
     * Always two decimal places, so 6 formats as "6.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * For order-based payment keyed by comment and oid. mItemId stays null here unless setItemId
     * is called, and the coupon request sends mItemId.
     */
    public PayDialog(Activity activity, String comment, String oid, String requestChargeWay, String moneyAccount) {
        mSubscriptions = new CompositeSubscription();
        this.mActivity = activity;
        mComment = comment;
        mMoneyAccount = moneyAccount;
        mOid = oid;
        mRequestChargeWay = requestChargeWay;
        mPresenter = new PayDialogPresenter(this, mComment, mOid, mRequestChargeWay);
        init();
    }

    /**
     * For item-based payment. The presenter gets the item id and charge way; comment and oid are
     * left unset.
     */
    public PayDialog(Activity activity, String moneyAccount, String itemId, String requestChargeWay) {
        mSubscriptions = new CompositeSubscription();
        this.mActivity = activity;
        mMoneyAccount = moneyAccount;
        mItemId = itemId;
        mRequestChargeWay = requestChargeWay;
        mPresenter = new PayDialogPresenter(this, mItemId, mRequestChargeWay);
        init();
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        if(mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }

    public void setMoneyAccount(String moneyAccount) {
        mMoneyAccount = moneyAccount;
    }

    /**
     * Updates the presenter as well, so later charge and coupon calls use the new item.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
        if(mPresenter != null) {
            mPresenter.setItemId(mItemId);
        }
    }

    public void setComment(String comment) {
        mComment = comment;
        if(mPresenter != null) {
            mPresenter.setComment(comment);
        }
    }

    /**
     * The arrow hides whenever the text is empty, and goPayVoucher refuses to open the picker
     * without the arrow. A null text therefore shows the row but makes it unclickable.
     */
    private void showVoucherVisible(boolean visible, String voucherText) {
        mVoucherCountText = voucherText;
        mVoucherContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        mVoucherArrow.setVisibility(TextUtils.isEmpty(voucherText) ? View.GONE : View.VISIBLE);
        mVoucherCount.setText(voucherText);
        if(visible) {
            AmplitudeTracker.getInstance().logEvent("Select Coupon");
        }
    }

    /**
     * Call before show() so that show() skips the coupon request and showVoucher picks this
     * voucher.
     */
    public void setUseCoupon(CouponListTemplate.Data couponId) {
        this.mUseCoupon = couponId;
    }

    public void setPhDiscount(int phDiscount) {
        this.mPhDiscount = phDiscount;
    }

    public void setCutOffDiscount(CouponListTemplate.Data cutOffCoupon) {
        this.mCutOffDiscount = cutOffCoupon;
    }

    /**
     * Only stored here; show() writes it into the title view through showTitlePrice.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Builds the dialog once, from the constructor, so the setters above run after it. The title
     * and price set here are replaced when show() calls showTitlePrice.
     */
    private void init() {
        mDialog = new Dialog(mActivity, R.style.FullScreenBottomUpTransDialogStyle);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        LayoutInflater factory = LayoutInflater.from(mActivity);
        // The layout is chosen once from the requested orientation. Rotating later does not switch
        // it.
        isLandscape = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        final View view = factory.inflate(isLandscape ? R.layout.dialog_pay : R.layout.dialog_pay_portrait, null);
        mDialog.setContentView(view);
        mPayContainer = (LinearLayout) view.findViewById(R.id.pay_container);
        mWeiXinContainer = (RelativeLayout) view.findViewById(R.id.weixin_container);
        mWeiXinContainer.setOnClickListener(this);
        mZhiFuBaoContainer = (RelativeLayout) view.findViewById(R.id.zhifubao_container);
        mZhiFuBaoContainer.setOnClickListener(this);
        mPayMoney = (TextView) view.findViewById(R.id.pay_money);
        // Full width, with height sized to the content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mVoucherContainer = view.findViewById(R.id.voucher_container);
        mVoucherContainer.setOnClickListener(this);
        mVoucherCount = (TextView) view.findViewById(R.id.voucher_count);
        mVoucherChoose = (TextView) view.findViewById(R.id.voucher_choose);
        mConfirm = view.findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mProgressBar = (CircleProgressBar) view.findViewById(R.id.loading_progress);
        mGuaBeanContainer = view.findViewById(R.id.guaBean_container);
        mGuaBeanCount = (TextView) view.findViewById(R.id.guaBean_count);
        mTitleTv = (TextView) view.findViewById(R.id.title);
        mTitleTv.setText(mTitle);
        mPriceTv = (TextView) view.findViewById(R.id.price);
        // At this point mMoneyAccount is formatted as given, without the times-100 scaling; show()
        // overwrites it with the scaled display price.
        mPriceTv.setText(getPriceString(StringUtils.parseDecimal(mMoneyAccount)));

        mPayMoneyContainer = view.findViewById(R.id.pay_money_container);
        mVoucherArrow = view.findViewById(R.id.arrow);


        mPhContainer = view.findViewById(R.id.ph_container);
        mPhCount = (TextView) view.findViewById(R.id.ph_count);

        mDiscountContainer = view.findViewById(R.id.discount_container);
        mDiscountTitle = (TextView) view.findViewById(R.id.discount_title);
        mDiscountCount = (TextView) view.findViewById(R.id.discount_count);

        adaptNotch(view);
        mDialog.setOnDismissListener(this);

    }

    /**
     * In landscape, shifts the left-hand labels right by the notch height so that a screen cutout
     * does not cover them. For example, a notch of 80 pixels moves each label by 80.
     */
    private void adaptNotch(View view) {
        if(isLandscape) {
            String tag = "PayDialog";
            int notchSize = ScreenUtils.getNotchHeight(getActivity().getApplicationContext());
            JlglLog.logDebug(tag, "adapt notch screen %d", notchSize);
            mTitleTv.setTranslationX(notchSize);
            view.findViewById(R.id.voucher_title).setTranslationX(notchSize);
            view.findViewById(R.id.guaBean_title).setTranslationX(notchSize);
            view.findViewById(R.id.ph_title).setTranslationX(notchSize);
        }
    }

    public void show() {
        if(mDialog == null) {
            return;
        }
        // The window is marked not focusable while it is shown, so that taking focus does not
        // reset the immersive flags set by toggleFullScreen. Focus is allowed again once the
        // window is up.
        Window window = mDialog.getWindow();
        if(window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        toggleFullScreen();
        mDialog.show();
        if(window != null) {
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        showTitlePrice();
        // Resetting to zero before starting the requests keeps the pending count correct on every
        // show(), even if an earlier show() left it off.
        requestFlag = 0;
        if(mUseCoupon == null && mCouponListTemplate == null){//已有优惠券数据时不再重复请求
            requestVoucher();
        }
        // The bean balance is fetched on every show(), unlike the coupons, so the balance shown is
        // always up to date.
        requestGuaBean();
    }

    public void toggleFullScreen(){
        if(DeviceUtil.isImmersive(mActivity) && mDialog != null && mDialog.getWindow() != null) {
            DeviceUtil.setImmersiveFlags(mDialog.getWindow());
        }
    }

    public void dismiss() {
        if(mDialog == null) {
            return;
        }
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.weixin_container:
                onClickWeiXin();
                break;
            case R.id.zhifubao_container:
                onClickZhiFuBao();
                break;
            case R.id.voucher_container:
                goPayVoucher();
                break;
            case R.id.confirm:
                onFreeConfirm();
                break;

        }

    }

    /**
     * Used when the remaining price is zero or less and the confirm button replaces the payment
     * channels. The buttons stay disabled until enablePayButton is called.
     */
    private void onFreeConfirm() {
        showProgress();
        disablePayBtn();
        mPresenter.onFreePayClick();
        if(mOnPayClickListener != null) {
            mOnPayClickListener.onConfirmClick();
        }
    }

    /**
     * Builds the voucher picker lazily, once, and fills it with any coupons already loaded. Later
     * loads refresh it through testShowData calling setVoucherDialog.
     */
    private void goPayVoucher() {
        if(mVoucherArrow.getVisibility() != View.VISIBLE) {
            return;
        }
        if(mVoucherDialog == null) {
            int orientation = mActivity.getRequestedOrientation();
            mVoucherDialog = new PayVoucherDialog(mItemId, mActivity, orientation);
            mVoucherDialog.setListener(new PayVoucherListener() {
                @Override
                public void onDontUse() {
                    onVoucherSelected(null);
                }

                @Override
                public void onChoose(@NotNull CouponListTemplate.Data item) {
                    onVoucherSelected(item);
                }
            });
            setVoucherDialog();
        }
        mVoucherDialog.show();
        AmplitudeTracker.getInstance().logEvent("Select Coupon Click");
    }

    /**
     * Reassigns the field from RxUtils before each add, because onDismiss clears the subscriptions
     * and later requests still need a holder.
     */
    private CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    private void requestVoucher() {
        requestFlag ++;
        showProgress();
        // The coupon list is fetched for the current item and baby id on an io thread, with
        // results handled on the main thread.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getPingPPCoupons(mItemId, UserManager.getInstance().getCurrentBabyId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CouponListTemplate>() {
            @Override
            public void onNext(CouponListTemplate couponListTemplate) {
                mCouponListTemplate = couponListTemplate;
                testShowData();
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the old coupon data is kept, and the pending count still drops so the
                // dialog can still finish drawing.
                testShowData();
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    private void requestGuaBean() {
        requestFlag ++;
        showProgress();
        // Fetches the bean balance in the same way. On error the earlier balance, if any, is kept.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getGuadouState("balance").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseTemplate<GuaDouBundle>>() {
            @Override
            public void onNext(BaseTemplate<GuaDouBundle> baseTemplate) {
                guaDouBundleTemplate = baseTemplate;
                testShowData();
            }

            @Override
            public void onError(Throwable throwable) {
                testShowData();
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * The choice is not saved in mUseCoupon, so a later testShowData redraw falls back to the
     * coupon the server marks as chosen.
     */
    private void onVoucherSelected(CouponListTemplate.Data voucherItem) {
        showSelVoucher(voucherItem);
        showPayPrice();
    }

    /**
     * Runs after each response or error and redraws only once every pending request has answered,
     * so sections are drawn from a complete set of data. The order matters: showVoucher sets
     * mSelCoupon before showPayPrice reads it.
     */
    private void testShowData() {
        requestFlag --;
        if(requestFlag <= 0) {
            hideProgress();
            showCutOffDiscount();
            showPhDeduction();
            showGuaBean();
            showVoucher();
            showPayPrice();
            setVoucherDialog();
        }
    }

    private void showTitlePrice() {
        if(mTitleTv != null) {
            mTitleTv.setText(mTitle);
        }
        // Shows the price before the cut-off discount. For example, "10.00" with a 200 discount
        // gives 1000 + 200 = 1200, shown as "¥ 12.00".
        double money = StringUtils.parseDecimal(mMoneyAccount) *100;
        if(mCutOffDiscount != null) {
            money += mCutOffDiscount.amount;
        }
        if(mPriceTv != null) {
            mPriceTv.setText(getDisplayPrice(money));
        }
    }

    /**
     * A voucher set in advance wins over the list. Otherwise the row appears only when coupons
     * exist, and the coupon marked chosen by the server, if any, is preselected.
     */
    private void showVoucher() {
        if(mUseCoupon != null) {
            showVoucherVisible(true, null);
            showSelVoucher(mUseCoupon);
        } else {
            String couponCountStr = getCouponCountStr();
            showVoucherVisible(!TextUtils.isEmpty(couponCountStr), couponCountStr);
            showSelVoucher(getDefaultCoupon());
        }
    }

    /**
     * The bean row is shown only for a positive balance. A missing template or missing data counts
     * as zero.
     */
    private void showGuaBean() {
        double balance = 0;
        if(guaDouBundleTemplate != null && guaDouBundleTemplate.getData() != null) {
            balance = guaDouBundleTemplate.getData().getBalance();
        }
        mGuaBeanContainer.setVisibility(balance > 0 ? View.VISIBLE : View.GONE);
    }

    private void showPhDeduction() {
        if(mPhDiscount > 0) {
            mPhContainer.setVisibility(View.VISIBLE);
            mPhCount.setText(getReducePrice(mPhDiscount));
        } else {
            mPhContainer.setVisibility(View.GONE);
        }
    }

    private void showCutOffDiscount() {
        if(mCutOffDiscount != null && mCutOffDiscount.amount > 0) {
            mDiscountContainer.setVisibility(View.VISIBLE);
            mDiscountTitle.setText(mCutOffDiscount.ttl);
            mDiscountCount.setText(getReducePrice(mCutOffDiscount.amount));
        } else {
            mDiscountContainer.setVisibility(View.GONE);
        }
    }

    private String getReducePrice(double amount) {
        return "- ¥ " + getPriceString(amount / 100);
    }

    private String getDisplayPrice(double amount) {
        return "¥ " + getPriceString(amount / 100);
    }

    private void setVoucherDialog() {
        if(mCouponListTemplate != null && mCouponListTemplate.data != null && mVoucherDialog != null) {
            mVoucherDialog.updateData(mCouponListTemplate.data);
        }
    }

    /**
     * Returns the first coupon whose chosen flag is set, or null if the list is missing, empty or
     * has none marked.
     */
    private CouponListTemplate.Data getDefaultCoupon() {
        if(mCouponListTemplate != null && mCouponListTemplate.data != null) {
            for(CouponListTemplate.Data item : mCouponListTemplate.data) {
                if(item.chosen) {
                    return item;
                }
            }
        }
        return null;
    }
    /**
     * Null when there are no coupons, which hides both the voucher row and its arrow.
     */
    private String getCouponCountStr() {
        String couponCount = null;
        if(mCouponListTemplate != null && mCouponListTemplate.data != null && mCouponListTemplate.data.size() > 0) {
            couponCount = mCouponListTemplate.data.size() + "个可用";
        }
        return couponCount;
    }

    /**
     * Zero is returned directly as "0.00"; every other value goes through df.
     */
    private String getPriceString(double fen) {
        if(fen == 0) {
            return "0.00";
        }
        return df.format(fen);
    }

    /**
     * Keeps the presenter's voucher id in step with the selection. A null selection clears it and
     * shows the available-count text instead.
     */
    private void showSelVoucher(CouponListTemplate.Data data) {
        mSelCoupon = data;
        if(mSelCoupon != null) {
            mVoucherChoose.setVisibility(View.VISIBLE);
            mVoucherCount.setVisibility(View.GONE);
            mVoucherChoose.setText(getReducePrice(mSelCoupon.amount));
            mPresenter.setVoucherId(mSelCoupon._id);
            AmplitudeTracker.getInstance().logEvent("Use Coupon");
        } else {
            mVoucherChoose.setVisibility(View.GONE);
            mVoucherCount.setVisibility(View.VISIBLE);
            mPresenter.setVoucherId(null);
        }

    }

    /**
     * Subtracts the voucher and ph deduction first, then beans only up to what is still owed. For
     * example, with 1000 owed, a voucher of 300, ph of 100 and 800 beans, 600 is left and 600 -
     * 800 = -200. Adding the -200 back gives 600 beans used, and the confirm button replaces the
     * pay channels. With 300 beans instead, 300 is left to pay, shown as "¥ 3.00".
     */
    private void showPayPrice() {
        double voucherAmount = mSelCoupon == null ? 0 : mSelCoupon.amount;
        double guaDou = 0;
        if(guaDouBundleTemplate != null && guaDouBundleTemplate.getData() != null) {
            guaDou = guaDouBundleTemplate.getData().getBalance();
        }
        double phDiscount = mPhDiscount;
        double money = StringUtils.parseDecimal(mMoneyAccount) * 100;
        money = money - voucherAmount - phDiscount;
        // When vouchers already cover the price, no beans are used at all.
        if(money <= 0) {
            guaDou = 0;
            showConfirm(true);
        } else {
            money = money - guaDou;
            if(money <= 0) {
                guaDou += money;
                showConfirm(true);
            } else {
                showConfirm(false);
                mPayMoney.setText(getDisplayPrice(money));
            }
        }

        mGuaBeanCount.setText(getReducePrice(guaDou));

        // The bean count is truncated to an int for the presenter, and CallBack later reports that
        // value back.
        mPresenter.setGuaBeanUse((int)guaDou);
    }

    /**
     * Free orders show only the confirm button; paid orders show the channel buttons and the
     * remaining amount.
     */
    private void showConfirm(boolean isShow) {
        if(isShow) {
            mConfirm.setVisibility(View.VISIBLE);
            mPayContainer.setVisibility(View.GONE);
            mPayMoneyContainer.setVisibility(View.GONE);
        } else {
            mConfirm.setVisibility(View.GONE);
            mPayContainer.setVisibility(View.VISIBLE);
            mPayMoneyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the original mMoneyAccount string to the presenter, not the amount left after
     * discounts.
     */
    public void onClickZhiFuBao() {
        if(mOnPayClickListener != null) {
            mOnPayClickListener.onZhiFuBaoPayClick();
        }
        showProgress();
        disablePayBtn();
        mPresenter.onZhiFuBaoPayClick(mMoneyAccount);
    }

    /**
     * Without WeChat installed, no payment starts and the buttons stay enabled; the user is shown
     * a message instead.
     */
    public void onClickWeiXin() {
        if(AppInstallChecker.getInstance().isWeChatInstalled()){
            if(mOnPayClickListener != null) {
                mOnPayClickListener.onWeixinPayClick();
            }
            showProgress();
            disablePayBtn();
            mPresenter.onWeixinPayClick(mMoneyAccount);
        } else {
            SystemMsgService.showMessage("没有检测到微信，请下载！");
        }
    }

    public void enablePayBtn() {
        if(mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(true);
        }
        if (mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(true);
        }
        if(mConfirm != null) {
            mConfirm.setClickable(true);
        }
    }

    /**
     * Stops repeated taps on any pay path while a payment is running.
     */
    public void disablePayBtn() {
        if(mWeiXinContainer != null) {
            mWeiXinContainer.setClickable(false);
        }
        if (mZhiFuBaoContainer != null) {
            mZhiFuBaoContainer.setClickable(false);
        }
        if(mConfirm != null) {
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

    public void setOnPayClickListener (onPayClickListenr onPayClickListener) {
        mOnPayClickListener = onPayClickListener;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onFreePayResult() {
        if(mCallBack != null) {
            mCallBack.onFreePayResult();
        }
    }

    @Override
    public void onPayError() {
        if(mCallBack != null) {
            mCallBack.onPayError();
        }
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data data) {
        if(mCallBack != null) {
            mCallBack.onReceivedPayResult(data, mPresenter.getPayAmount(), mPresenter.getItemId(), mPresenter.getChannel(), mPresenter.getOrderId(), mSelCoupon, mPresenter.getGuaBeanUse());
        }
    }

    @Override
    public void onReceivedPayResultTimeout() {
        if(mCallBack != null) {
            mCallBack.onReceivedPayResultTimeout();
        }
    }

    /**
     * PayDialogUI's path back from the presenter to re-enable the pay buttons after a pay click
     * disabled them.
     */
    @Override
    public void enablePayButton() {
        enablePayBtn();
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void reportOrderNoStatusToServer() {
        mPresenter.reportOrderNoStatusToServer();
    }

    public void requestOrderResultWithNoRetry() {
        mPresenter.requestOrderPayResultWithNoRetry();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mSubscriptions.clear();
    }
}
