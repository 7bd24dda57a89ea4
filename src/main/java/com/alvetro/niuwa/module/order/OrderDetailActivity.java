/*
 * Hosts OrderDetailFragment under a fixed "订单详情" title with a back button and a right title-bar
 * button that opens a contact dialog. onCreate reads the order id before logging the view event
 * and before passing that id to the fragment as its "order_id" argument. The fragment comes from
 * findOrCreateFragment, so it may already be added, and both setArguments and replaceFragment
 * branch on isAdded. refreshTopBarTitle lets other code change the title after creation.
 */
package com.alvetro.niuwa.module.order;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.order.fragment.OrderDetailFragment;
import com.alvetro.niuwa.dialog.ConnectUsDialog;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
    private String orderId;
    private ConnectUsDialog mConnectUsDialog;
    private TextView mTopBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before reportAmplitude and setArguments, since both read orderId.
        handleIntent();
        reportAmplitude();
        setContentView(R.layout.activity_base_right_page);
        mTopBar = (TextView) this.findViewById(R.id.title_bar_title);
        mTopBar.setText("订单详情");
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.title_bar_right_button).setOnClickListener(this);
        OrderDetailFragment orderDetailFragment = OrderDetailFragment.findOrCreateFragment(getSupportFragmentManager());
        setArguments(orderDetailFragment);
        replaceFragment(orderDetailFragment);
    }

    private void handleIntent() {
        orderId = getIntent().getStringExtra("order_id");
    }

    private void replaceFragment(OrderDetailFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment that is not yet added is added under FRAGMENT_TAG and put on the back stack;
        // one already added is only shown again.
        if (!fragment.isAdded()) {
            transaction.add(R.id.content_container, fragment, OrderDetailFragment.FRAGMENT_TAG);
            transaction.addToBackStack(OrderDetailFragment.FRAGMENT_TAG);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    private void reportAmplitude() {
        Map<String,Object> propMap = new HashMap<>();
        // The "ID" property is added only when an order id was passed, so the event is still
        // logged without it.
        if (!TextUtils.isEmpty(orderId)) {
            propMap.put("ID", orderId);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Order Detail View", propMap);
    }

    private void setArguments(OrderDetailFragment orderDetailFragment) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        // An added fragment keeps its Bundle object, so the existing arguments are cleared and
        // refilled in place; when it has no arguments Bundle, nothing is updated.
        if (orderDetailFragment.isAdded()) {
            Bundle bundle1 = orderDetailFragment.getArguments();
            if (null != bundle1) {
                bundle1.clear();
                bundle1.putAll(bundle);
            }
        } else {
            orderDetailFragment.setArguments(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back:
                finish();
                break;
            case R.id.title_bar_right_button:
                getConnectUsDialog().show();
                break;
        }
    }

    public ConnectUsDialog getConnectUsDialog() {
        // Built once on first use and reused on later taps.
        if (mConnectUsDialog == null) {
            mConnectUsDialog = new ConnectUsDialog(this);
        }
        return mConnectUsDialog;
    }

    @Override
    public void onBackPressed() {
        // After the default handling, finish closes the activity as well, so one back press leaves
        // the screen.
        super.onBackPressed();
        finish();
    }

    public void refreshTopBarTitle(String text) {
        if (mTopBar != null) {
            mTopBar.setText(text);
        }
    }
}
