/*
 * Shows one order's receiver, number, date, item and amounts. A presenter reads the fragment
 * arguments in onCreate and fetches the record once the view exists. It calls back into showData,
 * which fills the views that init bound during onCreateView, so the views are bound before any
 * request starts. The copy button puts the displayed order number on the clipboard. The logistics
 * button opens the logistics screen for the presenter's order id. The error page's refresh button
 * repeats the server request.
 */
package com.alvetro.niuwa.module.order.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;
import com.alvetro.niuwa.module.order.LogisticsActivity;
import com.alvetro.niuwa.module.order.contact.OrderDetailContract;
import com.alvetro.niuwa.module.order.presenter.OrderDetailPresenter;
import com.alvetro.niuwa.dialog.ConnectUsDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailFragment extends BaseMvpFragment<OrderDetailPresenter, OrderDetailContract.View> implements View.OnClickListener, ErrorPageListener, OrderDetailContract.View {

    public static final String TAG = OrderDetailFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = OrderDetailFragment.class.getCanonicalName();

    private SuperView mSuperView;

    private TextView mName;
    private TextView mPhoneNum;
    private TextView mAddress;

    private TextView mOrderNumberTv;  //订单号
    private TextView mDateTv;  //日期
    private Button mCopyBt;  //复制按钮

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mCount;

    private TextView mMoneyTxt; //商品金额
    private TextView mFreightMoney;  //运费
    private TextView mTotalMoney;  //实付款

    private TextView mAddAddressTv;  //补填收货地址

    private TextView mRemarkTv;  //备注

    private TextView mConnectUsTxt;
    private android.view.View mDescContainer;

    private Button mGoLogisticsBtn;  //查看物流

    private ConnectUsDialog mConnectUsDialog;


    /**
     * If a fragment is already registered under FRAGMENT_TAG, that one is returned. Otherwise a
     * new, unattached instance comes back, and the caller must add it under that tag for a later
     * call to find it.
     */
    public static OrderDetailFragment findOrCreateFragment(FragmentManager fm) {
        OrderDetailFragment fragment = (OrderDetailFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            fragment = new OrderDetailFragment();
        }

        return fragment;
    }

    @Override
    protected OrderDetailPresenter createPresenter() {
        return new OrderDetailPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the creator set no arguments, and the presenter receives it unchanged.
        Bundle bundle = getArguments();
        getPresenter().init(bundle);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are not resolved against the
        // container.
        android.view.View view = inflater.inflate(R.layout.fragment_order_detail, null);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only after init has bound every view, so showData never meets an
        // unset field.
        getPresenter().requestServer();
    }

    private void init(android.view.View view){
        mSuperView = (SuperView)view.findViewById(R.id.super_view);
        // Error-page button clicks come back to this fragment; only the refresh button does
        // anything.
        mSuperView.setOnErrorClickListener(this);

        mName = (TextView)view.findViewById(R.id.txt_name);
        mPhoneNum = (TextView)view.findViewById(R.id.txt_phone);
        mAddress = (TextView)view.findViewById(R.id.txt_address);

        mOrderNumberTv = (TextView)view.findViewById(R.id.order_number);
        mDateTv = (TextView)view.findViewById(R.id.order_date);
        mCopyBt = (Button)view.findViewById(R.id.order_copy);
        mCopyBt.setOnClickListener(this);

        mIcon = (ImageView)view.findViewById(R.id.icon);
        mTitle = (TextView)view.findViewById(R.id.title);
        mPrice = (TextView)view.findViewById(R.id.price);
        mCount = (TextView)view.findViewById(R.id.count);

        mMoneyTxt = (TextView)view.findViewById(R.id.money_tv);
        mFreightMoney = (TextView)view.findViewById(R.id.freight_money);
        mTotalMoney = (TextView)view.findViewById(R.id.total_money);

        mAddAddressTv = (TextView)view.findViewById(R.id.add_address_tv);

        mRemarkTv = (TextView)view.findViewById(R.id.remark_txt_content);

        mDescContainer = view.findViewById(R.id.desc_container);
        mDescContainer.setOnClickListener(this);

        mGoLogisticsBtn = (Button)view.findViewById(R.id.btn_go_Logistics);
        mGoLogisticsBtn.setOnClickListener(this);

    }

    @Override
    public void showData(OrderDetailTemplate.DataBean dataBean) {

        OrderDetailTemplate.DataBean.ReceiverBean receiverBean = dataBean.getReceiver();

        // Without a receiver, the three address views keep their layout text. An empty name or
        // address shows a dash placeholder, while the phone number is set as received, even when
        // empty.
        if(receiverBean != null){
            mName.setText(TextUtils.isEmpty(receiverBean.getName())?"—————":receiverBean.getName());
            mPhoneNum.setText(receiverBean.getTel());
            mAddress.setText(TextUtils.isEmpty(receiverBean.getAddr())?"—————":receiverBean.getAddr());
        }

        mOrderNumberTv.setText(dataBean.getOid());
        // DateUtils turns the creation time into milliseconds. The result is formatted with the
        // device's default locale and time zone as year/month/day and a 24-hour clock time.
        long timeStamp = DateUtils.parseIsoMillis(dataBean.getCts());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dataTime = simpleDateFormat.format(new Date(timeStamp));
        mDateTv.setText(dataTime);

        OrderDetailTemplate.DataBean.ItemBean itemBean = dataBean.getItem();

        if(itemBean != null) {
            ImageLoader.getInstance().displayImage(itemBean.getThmb(), mIcon, ImageOptionsProvider.getInstance().getThumbnailOptions());
            mTitle.setText(itemBean.getTtl());
            mPrice.setText(itemBean.getPrice());
            // Quantity is shown after a spaced x, e.g. 2 becomes " x 2".
            mCount.setText(" x " + itemBean.getQuantity());
        }

        mRemarkTv.setText(dataBean.getComment());

        // The three amount strings are shown exactly as the server sent them, with no formatting
        // or arithmetic here.
        mMoneyTxt.setText(dataBean.getTotal());
        mFreightMoney.setText(dataBean.getShipping());
        mTotalMoney.setText(dataBean.getSum());
    }

    @Override
    public void showError() {

    }

    @Override
    public void onErrorPageBackBtnClick() {

    }

    @Override
    public void onRefreshButtonClick() {
        getPresenter().requestServer();
    }

    @Override
    protected OrderDetailContract.View getUi() {
        // Gives the base class this fragment as the view that the presenter talks to.
        return this;
    }

    @Override
    public void onClick(android.view.View v) {

        int id = v.getId();

        switch (id){
            case R.id.order_copy:
                // Copies whatever the order number view currently shows; empty text copies nothing
                // and shows no toast.
                String orderNumberStr = mOrderNumberTv.getText().toString();
                if(!TextUtils.isEmpty(orderNumberStr)) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(orderNumberStr);
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.desc_container:
                goGoods();
                break;

            case R.id.btn_go_Logistics:
                goLogistics();
                break;
        }
    }

    private void goGoods(){
    }

    private void goLogistics(){

        // The id comes from the presenter rather than the screen. When it is null or empty nothing
        // happens; otherwise LogisticsActivity opens with it under the order_id extra.
        String orderId = getPresenter().getOrderId();
        if(TextUtils.isEmpty(orderId)){
            return;
        }

        Intent intent = new Intent(getContext(), LogisticsActivity.class);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
    }
}
