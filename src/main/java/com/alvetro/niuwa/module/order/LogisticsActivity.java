/*
 * Shows shipment tracking for one order. The order id comes from the launching intent, and
 * logistics data is fetched on the io scheduler. On the main thread, the activity fills a list
 * header with shipper, tracking code and hint, and hands the traces to the adapter. The request is
 * held by the activity's subscriptions. An error, a null template or null data all go to showError
 * instead of showData.
 */
package com.alvetro.niuwa.module.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LogisticsBean;
import com.alvetro.niuwa.logic.network.json.LogisticsTemplate;
import com.alvetro.niuwa.module.order.adapter.TracesAdapter;
import com.alvetro.niuwa.module.order.fragment.OrderDetailFragment;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 物流信息页面
 */
public class LogisticsActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = OrderDetailFragment.class.getCanonicalName();

    private TextView mTopBar;
    private TextView mShippingText;
    private TextView mLogisticsCodeText;
    private TextView mHintText;
    private ListView mListView;
    private TracesAdapter mAdapter;
    private LogisticsBean logisticsBean;
    private String mOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the "order_id" extra is missing; the value is passed unchanged to getLogistics.
        mOrderId = getIntent().getStringExtra("order_id");
        setContentView(R.layout.fragment_logistics);
        // Views and the adapter must exist before requestServer, because its result writes into
        // them.
        init();
        requestServer();
    }

    private void requestServer() {
        getSubscriptions().add(ApiClient.getInstance().getApiService().getLogistics(mOrderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LogisticsTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                    }

                    @Override
                    public void onNext(LogisticsTemplate template) {
                        onTemplateLoaded(template);
                    }

                    private void onTemplateLoaded(LogisticsTemplate template) {
                        // A response without data is treated the same as a failed request.
                        if (template != null && template.data != null) {
                            logisticsBean = template.data;
                            showData();
                        } else {
                            showError();
                        }
                    }
                })
        );
    }

    private void init() {
        mTopBar = (TextView) findViewById(R.id.top_text);
        mTopBar.setText("订单跟踪");
        ImageView back = (ImageView) findViewById(R.id.left_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview);
        // Inflated with no parent and added as a header before setAdapter, the order older
        // ListView versions require.
        View headView = View.inflate(this, R.layout.view_logistics_head, null);
        mShippingText = (TextView) headView.findViewById(R.id.shipping_text);
        mLogisticsCodeText = (TextView) headView.findViewById(R.id.logistics_code_text);
        mHintText = (TextView) headView.findViewById(R.id.hint);
        mListView.addHeaderView(headView);

        mAdapter = new TracesAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void showData() {
        if (logisticsBean != null) {
            // An empty shipper or tracking code shows a row of dashes instead of a blank.
            mShippingText.setText(TextUtils.isEmpty(logisticsBean.getShipper()) ? "\u2014\u2014\u2014\u2014\u2014" : logisticsBean.getShipper());
            mLogisticsCodeText.setText(TextUtils.isEmpty(logisticsBean.getLogisticscode()) ? "\u2014\u2014\u2014\u2014\u2014" : logisticsBean.getLogisticscode());
            // The hint is set only when there is no tracking code; otherwise it keeps its layout
            // text.
            if (TextUtils.isEmpty(logisticsBean.getLogisticscode())) {
                mHintText.setText(logisticsBean.getHint());
            }
            // Hands the trace list to the adapter, which renders the rows under the header.
            mAdapter.updateData(logisticsBean.getTraces());
        }
    }

    private void showError() {

    }

}
