/*
 * Shows an order confirmation page for one story item: receiver details, item summary, price
 * lines, a remark field and two payment-channel buttons. On resume it asks the presenter to create
 * an order from the ITEM_ID argument when none is loaded, or to reload the existing order by its
 * id. updateUI fills the views from the response and builds the PayDialog once an order id exists.
 * Payment clicks pass the remark to that dialog, whose callbacks re-enable and dismiss it and
 * forward results to the host activity when it is a QualityStoryPayPageActiivty. Address-related
 * views open KeepAddressActviity, and analytics events are reported for opening the page, channel
 * choice and confirmation.
 */
package com.alvetro.niuwa.module.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.Item;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.network.json.Receiver;
import com.alvetro.niuwa.logic.network.json.StoryOrderTemplete;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class QualityStoryFragment extends BaseMvpFragment<QualityStoryFragmentPresenter, QualityStoryFragmentView>
    implements View.OnClickListener, PayDialog.CallBack, PayDialog.onPayClickListenr, QualityStoryFragmentView {

    public static final String NAME = "QualityStoryFragment";
    public static final String TAG = "QualityStoryFragment";
    /**
     * Tag that findOrCreateFragment looks up in the FragmentManager.
     */
    public static final String FRAGMENT_TAG = QualityStoryFragment.class.getCanonicalName();
    private View mRootView;
    private ImageView mRightArrow;
    private RelativeLayout mWeiXinContainer;
    private RelativeLayout mZhiFuBaoContainer;
    private RelativeLayout mTextContainer;
    private EditText mRemarkEt;
    private TextView mAddAddressTv;
    private RelativeLayout mTopTextContainer;
    private TextView mName;
    private TextView mPhoneNum;
    private TextView mAddress;

    private TextView mTitle;
    private TextView mPrice;
    private TextView mCount;
    private PayDialog payDialog;
    private PayDialog mPayDialog;

    /**
     * Item id from the ITEM_ID argument; used for the create-order request and for every analytics
     * event.
     */
    private String mItemID;
    private TextView mMoneyTxt;
    private TextView mFreightMonet;
    private TextView mTotalMoney;
    private ImageView mIcon;

    /**
     * Latest order data from the presenter; null until the first response, which makes onResume
     * create an order rather than reload one.
     */
    private StoryOrderTemplete.Data mData;

    /**
     * Full remark text saved when the keyboard Done action shortens the field's display; restored
     * on the next tap.
     */
    private String lastRemarkText;
    /**
     * True while the remark field shows the ellipsized copy of lastRemarkText rather than the text
     * the user typed.
     */
    private boolean hasActionDone;

    public QualityStoryFragment() {

    }

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or a new one that is not yet
     * added; the caller must add it and set its arguments.
     */
    public static QualityStoryFragment findOrCreateFragment(FragmentManager manager) {
        QualityStoryFragment qsf = (QualityStoryFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (qsf == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            qsf = new QualityStoryFragment();
        }
        return qsf;
    }

    @Override
    protected QualityStoryFragmentPresenter createPresenter() {
        return new QualityStoryFragmentPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads ITEM_ID here so it is set before onResume issues the first order request and
        // before the view reports analytics.
        handleArguments();
    }

    private void handleArguments() {
        if (getArguments() != null) {
            mItemID = getArguments().getString("ITEM_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_quality_story, null);
        mRightArrow = (ImageView) mRootView.findViewById(R.id.right_arrow);
        mRightArrow.setOnClickListener(this);

        mWeiXinContainer = (RelativeLayout) mRootView.findViewById(R.id.weixin_container);
        mWeiXinContainer.setOnClickListener(this);

        mZhiFuBaoContainer = (RelativeLayout) mRootView.findViewById(R.id.zhifubao_container);
        mZhiFuBaoContainer.setOnClickListener(this);

        mTextContainer = (RelativeLayout) mRootView.findViewById(R.id.text_container);
        mTextContainer.setOnClickListener(this);

        mTopTextContainer = (RelativeLayout) mRootView.findViewById(R.id.default_txt_container);
        mTopTextContainer.setOnClickListener(this);

        mName = (TextView) mRootView.findViewById(R.id.name);
        mName.setOnClickListener(this);
        mPhoneNum = (TextView) mRootView.findViewById(R.id.phone_number);
        mPhoneNum.setOnClickListener(this);
        mAddress = (TextView) mRootView.findViewById(R.id.location);
        mAddress.setOnClickListener(this);

        mIcon = (ImageView) mRootView.findViewById(R.id.icon);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mPrice = (TextView) mRootView.findViewById(R.id.price);
        mCount = (TextView) mRootView.findViewById(R.id.count);
        mMoneyTxt = (TextView) mRootView.findViewById(R.id.money_txt);
        mFreightMonet = (TextView) mRootView.findViewById(R.id.freight_monet);
        mTotalMoney = (TextView) mRootView.findViewById(R.id.total_money);

        mAddAddressTv = (TextView) mRootView.findViewById(R.id.bottom_delivery_container);
        // The add-address prompt is visible only while the phone field is empty; no order has
        // loaded yet, so it starts visible unless the layout presets phone text.
        mAddAddressTv.setVisibility(TextUtils.isEmpty(mPhoneNum.getText()) ? View.VISIBLE : View.GONE);

        mRemarkEt = (EditText) mRootView.findViewById(R.id.remark_txt_content);
        // The cursor stays hidden until the field is tapped; onClick shows it again.
        mRemarkEt.setCursorVisible(false);
        mRemarkEt.setOnClickListener(this);
        mRemarkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mRemarkEt.setCursorVisible(false);
                    lastRemarkText = v.getText().toString();
                    // Shortens the remark to what fits in the field's current pixel width, ending
                    // in an ellipsis; the full text stays in lastRemarkText.
                    CharSequence ellipsizeStr = TextUtils.ellipsize(lastRemarkText, mRemarkEt.getPaint(), mRemarkEt.getWidth(),
                            TextUtils.TruncateAt.END);
                    mRemarkEt.setText(ellipsizeStr);
                    hasActionDone = true;
                    // Returning true consumes the Done action so the default editor handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        });
        // Reports purchase-click and purchase-dialog events each time the view is created, using
        // the mItemID already set in onCreate.
        reportLessonPurchaseClick();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the order; later resumes, such as after returning from
        // KeepAddressActviity, refetch it by order id so the views match the server. With data but
        // no order id, nothing is requested.
        if (mData == null) {
            getPresenter().requestStoryLessonByPut(mItemID);
        } else if (mData.hasOrderId()) {
            getPresenter().requestStoryLessonByGet(mData.order.oid);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // All seven address-area ids lead to the same address screen.
        switch (v.getId()) {
            case R.id.right_arrow:
            case R.id.default_txt:
            case R.id.text_container:
            case R.id.default_txt_container:
            case R.id.name:
            case R.id.phone_number:
            case R.id.location:
                goToKeepAddressActivity();
                break;
            case R.id.remark_txt_content:
                mRemarkEt.setCursorVisible(true);
                // Swaps the shortened display back to the full remark and puts the cursor at its
                // end so editing resumes after the last character.
                if (hasActionDone) {
                    mRemarkEt.setText(lastRemarkText);
                    mRemarkEt.setSelection(mRemarkEt.getText().length());
                    hasActionDone = false;
                }
                break;
            case R.id.weixin_container:
                // Payment buttons do nothing until updateUI has built mPayDialog from an order id.
                if (mPayDialog != null) {
                    // The full remark is read at click time, even while the field shows the shortened copy.
                    mPayDialog.setComment(hasActionDone ? lastRemarkText : mRemarkEt.getText().toString());
                    mPayDialog.onClickWeiXin();
                }
                break;
            case R.id.zhifubao_container:
                if (mPayDialog != null) {
                    mPayDialog.setComment(hasActionDone ? lastRemarkText : mRemarkEt.getText().toString());
                    mPayDialog.onClickZhiFuBao();
                }
                break;
        }
    }

    public void goToKeepAddressActivity() {
        Intent intent = new Intent(getActivity(), KeepAddressActviity.class);
        // Tells the address screen which page opened it through the SOURCE extra, set to NAME.
        intent.putExtra("SOURCE", NAME);
        getActivity().startActivity(intent);
    }

    @Override
    public void updateUI(StoryOrderTemplete.Data data) {
        // Stored before any view update so the next onResume chooses between create and reload
        // from it.
        mData = data;
        // The dialog is built once per fragment and bound to the first order id seen; later
        // responses keep the existing dialog.
        if (mData != null && mData.hasOrderId() && mPayDialog == null) {
            mPayDialog = new PayDialog(getActivity(), "", mData.order.oid, "REQUEST_CHARGE_USE_POST", "0");
            mPayDialog.setOnPayClickListener(this);
            mPayDialog.setCallBack(this);
        }
        if (data.hasReceiver()) {
            Receiver receiver = data.order.receiver;
            // An empty receiver name shows a required-field placeholder in an accent color instead
            // of the gray used for real names.
            if (!TextUtils.isEmpty(receiver.name)) {
                mName.setText(receiver.name);
                mName.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
            } else {
                mName.setText("必填");
                mName.setTextColor(Color.parseColor("#FD9061"));
            }
            // Phone and address are overwritten only when present, so a response lacking them
            // leaves the previous text; the address needs both region and addr, joined by one
            // space.
            if (receiver.tel != null) {
                mPhoneNum.setText(receiver.tel);
            }
            if (receiver.region != null && receiver.addr != null) {
                mAddress.setText(receiver.region + " " + receiver.addr);
            }
        }

        // Each item field is applied only when non-empty; quantity gets an "X " prefix, so a
        // quantity of 2 reads "X 2".
        if (data.hasItem()) {
            Item item = data.order.item;
            if (!TextUtils.isEmpty(item.thmb)) {
                ImageLoader.getInstance().displayImage(item.thmb, mIcon, ImageOptionsProvider.getInstance().getIconOptions());
            }
            if (!TextUtils.isEmpty(item.ttl)) {
                mTitle.setText(item.ttl);
            }
            if (!TextUtils.isEmpty(item.price)) {
                mPrice.setText(item.price);
            }
            if (!TextUtils.isEmpty(item.quantity)) {
                mCount.setText("X " + item.quantity);
            }
        }

        if (data.hasPayMoney()) {
            mMoneyTxt.setText(data.order.total);
        }

        if (data.hasShipping()) {
            // Shipping gets a "+ " prefix, so a value of 5 shows as "+ 5".
            mFreightMonet.setText("+ " + data.order.shipping);
        }

        if (data.hasSum()) {
            mTotalMoney.setText(data.order.sum);
        }

        // Recomputed after receiver data is applied: a non-empty phone now hides the add-address
        // prompt.
        if (mAddAddressTv != null && mPhoneNum != null) {
            mAddAddressTv.setVisibility(TextUtils.isEmpty(mPhoneNum.getText()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This and the next three helpers forward to mPayDialog and do nothing before an order id has
     * produced it.
     */
    public void hidePayPage(){
        if (mPayDialog != null){
            mPayDialog.dismiss();
        }
    }

    public void requestOrderResultWithNoRetry(){
        if (mPayDialog != null){
            mPayDialog.requestOrderResultWithNoRetry();
        }
    }

    public void enablePayDialogBtn(){
        if (mPayDialog != null){
            mPayDialog.enablePayBtn();
        }
    }

    public void updateOrderNoStatusToServer(){
        if (mPayDialog != null){
            mPayDialog.reportOrderNoStatusToServer();
        }
    }

    @Override
    public void onReceivedPayResultTimeout() {
        // Acts only when hosted by QualityStoryPayPageActiivty; otherwise the timeout is ignored
        // and the dialog is left as is.
        if (getActivity() instanceof QualityStoryPayPageActiivty){
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            ((QualityStoryPayPageActiivty)getActivity()).onReceivedPayResultTimeout();
        }
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data result, String payChannel, String remoteOrderNo,
                                    String orderNo, String title, CouponListTemplate.Data couponData, int orderIdType) {
        // Re-enables the pay button before dismissing, then hands the result to the activity;
        // remoteOrderNo and title are not forwarded.
        if (getActivity() instanceof QualityStoryPayPageActiivty){
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            ((QualityStoryPayPageActiivty)getActivity()).onReceivedPayResult(result, payChannel, orderNo,
                    couponData, orderIdType);
        }
    }

    @Override
    public void onFreePayResult() {
        if (getActivity() instanceof QualityStoryPayPageActiivty){
            ((QualityStoryPayPageActiivty)getActivity()).showPaySuccessDialog();
        }
    }

    @Override
    public void onWeixinPayClick() {
        // The waiting message appears only when name, phone and address all have text; the channel
        // event is reported either way.
        if(hasNecessaryInfo()){
            SystemMsgService.showMessage("正在进入微信,请稍后...");
        }
        reportPurchaseChannelSelect("Wechat");
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportPurchaseChannelSelect("Alipay");
    }

    @Override
    public void onPayError() {

    }

    public void reportPurchaseChannelSelect(String purchaseChannel){
        PurchaseEvents.reportItemPurchaseChannelSelect(mItemID, "story",
                purchaseChannel, false);
    }

    @Override
    public void onConfirmClick() {
        // Reports an empty channel name before the confirm event.
        reportPurchaseChannelSelect("");
        reportItemPurchaseConfirmClick();
    }

    private void reportItemPurchaseConfirmClick(){
        final Map<String, Object> propMap = new HashMap<>();
        propMap.put("ID", mItemID);
        propMap.put("Type", "story");
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Confirm Click", propMap);
    }

    public void reportLessonPurchaseClick(){
        PurchaseEvents.reportItemPurchaseClick(mItemID, "story", false);
        PurchaseEvents.reportItemPurchaseDialog(mItemID, "story", false);
    }

    /**
     * The fragment is its own view, so the presenter's getUi calls land back on this instance.
     */
    @Override
    protected QualityStoryFragmentView getUi() {
        return this;
    }

    /**
     * True only when all three receiver views currently display non-empty text.
     */
    public boolean hasNecessaryInfo(){
        return !TextUtils.isEmpty(mName.getText()) &&
                !TextUtils.isEmpty(mPhoneNum.getText()) && !TextUtils.isEmpty(mAddress.getText());
    }
}
