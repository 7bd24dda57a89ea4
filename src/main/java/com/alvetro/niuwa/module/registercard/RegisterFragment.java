/*
 * Shows the check-in calendar. On view creation it hides the share button and slogan, asks the
 * presenter to load records and starts listening for login events. When records arrive,
 * onRequestSuccess builds a six-column grid with a new adapter, a header filled from the top and
 * divider data, and a footer, and chooses between the share button and the slogan. The presenter
 * calls goToMobilePage or goToWxBind when binding is needed, and the results of those screens go
 * back to the presenter, which may call exit. mShare, saved from the response, supplies the share
 * text.
 */
package com.alvetro.niuwa.module.registercard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.FragmentUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.onboading.WxBindActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterFragment extends BaseMvpFragment<RegisterPresenter, RegisterView> implements RegisterView {

    public static final String TAG = "RegisterFragment";
    public static final String FRAGMENT_TAG = RegisterFragment.class.getCanonicalName();

    /**
     * View type given to every record item; RegisterAdapter styles only type 0.
     */
    public static final int REGISTER_RECORD = 0;

    /**
     * Request code for the phone binding screen; onActivityResult handles it the same way as the
     * WeChat code.
     */
    public static final int REQUEST_CODE_MOBILE_BINDIND = 10086;

    public static final int REQUEST_CODE_WEIXIN_BINDING = 10087;

    @BindView(R.id.rv_register)
    RecyclerView mRecyclerView;

    @BindView(R.id.share_btn)
    LinearLayout mShareBtn;

    @BindView(R.id.slogan)
    TextView mSlogan;

    private RegisterAdapter mAdapter;

    /**
     * Share data from a response; it stays null until a response carries it and is not cleared
     * when a later response lacks it.
     */
    private ClockingRecordTemplete.Share mShare;

    @Override
    protected RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, view);

        // Both stay hidden unless onRequestSuccess gets a top section, which decides which one to
        // show.
        mShareBtn.setVisibility(View.GONE);
        mSlogan.setVisibility(View.GONE);

        // The request and the event subscription both go into the presenter's subscription; the
        // response reaches this fragment on the main thread through onRequestSuccess.
        getPresenter().requestServer();
        getPresenter().addEventObserver();

        return view;
    }

    @Override
    public void onRequestSuccess(ClockingRecordTemplete data) {

        // prepare
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 6);
        // Every response replaces the layout manager and the adapter, so a reload after binding
        // rebuilds the grid from scratch.
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The header is inflated anew on each response. It is null when the fragment has no
        // activity, and then the top and progress texts are skipped.
        View headerView = getHeaderView();
        if (data.hasTop() && headerView != null) {
            TextView status = headerView.findViewById(R.id.status);
            ClockingRecordTemplete.Top top = data.data.top;
            status.setText(top.status);
            ((TextView) headerView.findViewById(R.id.title)).setText(top.hint);
            TextView subTitle = headerView.findViewById(R.id.subTitle);
            if (!TextUtils.isEmpty(top.text)) {
                subTitle.setText(top.text);
                subTitle.setVisibility(View.VISIBLE);
            } else {
                subTitle.setVisibility(View.GONE);
            }
            reportAmplitude(data.data.top.rawstatus);
            // A failed registration shows the slogan instead of the share button, and any other
            // status shows the share button.
            mShareBtn.setVisibility(top.registerFail() ? View.GONE : View.VISIBLE);
            mSlogan.setVisibility(top.registerFail() ? View.VISIBLE : View.GONE);
            if (top.registerSuccess()) {
                // Posts code 4144; the presenter's observer has no case for that code, so this
                // post does not trigger a reload.
                EventBus.getInstance().post(new LoginEvent(4144));
            }
        }

        if (data.hasDivider()) {
            mSlogan.setText(data.data.divider.slogan);
            // The progress label shows only the digits taken from the divider's progress text,
            // followed by 天.
            if (headerView != null) {
                ((TextView) headerView.findViewById(R.id.progress)).setText(StringUtils.extractDigits(data.data.divider.progress) + "天");
            }
        }

        // Each record becomes one item of type REGISTER_RECORD, in server order. With no records
        // the adapter starts empty, so the header and footer still appear.
        if (data.hasRecord()) {
            List<MultipleItem<ClockingRecordTemplete.Record>> mData;
            ArrayList<ClockingRecordTemplete.Record> record = data.data.record;
            mData = new ArrayList<>();
            for (int i = 0; i < record.size(); i++) {
                mData.add(new MultipleItem<>(REGISTER_RECORD, record.get(i)));
            }
            mAdapter = new RegisterAdapter(mData, getActivity());
        } else {
            mAdapter = new RegisterAdapter(new ArrayList<MultipleItem<ClockingRecordTemplete.Record>>(), getActivity());
        }

        if (data.hasShare()) {
            mShare = data.data.share;
        }

        // attach header, footer and adapter
        if (headerView != null) {
            mAdapter.addHeaderView(headerView);
        }

        View footView = getFootView();
        if (footView != null) {
            mAdapter.addFooterView(footView);
        }
        // Set only after the header and footer are attached.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected RegisterView getUi() {
        return this;
    }

    @Override
    public void goToMobilePage() {
        SystemMsgService.showMessage(getString(R.string.clocking_record_mobile_hint));
        // Reuses the purchase-completion onboarding intent, with the clocking-record hint and a
        // source label.
        Intent intent = OnBoardingIntentHelper.makeIntentForPurchaseCompletion(getContext(), R.string.clocking_record_mobile_hint, "CLOCKING_RECORD");
        startActivityForResult(intent, REQUEST_CODE_MOBILE_BINDIND);
    }

    @Override
    public void goToWxBind() {
        // Without WeChat installed, the phone binding flow is used instead.
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            goToMobilePage();
        } else {
            SystemMsgService.showMessage("请绑定微信才能保存珍贵的学习记录哦");
            Intent intent = new Intent(getContext(), WxBindActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_CODE_WEIXIN_BINDING);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When either binding screen returns, whatever its result code, the presenter decides
        // whether to leave.
        if (requestCode == REQUEST_CODE_MOBILE_BINDIND || requestCode == REQUEST_CODE_WEIXIN_BINDING) {
            getPresenter().onMobileBinding();
        }
    }

    /**
     * Logs a Check In View event whose Type property is the top section's raw status.
     */
    private void reportAmplitude(String type) {
        Map<String, Object> ev = new HashMap<>();
        ev.put("Type", type);
        AmplitudeTracker.getInstance().logEventWithProperties("Check In View", ev);
    }

    /**
     * Inflates against the RecyclerView's parent only to get layout params, without attaching, so
     * it needs mRecyclerView bound by onCreateView.
     */
    public View getHeaderView() {
        if (getActivity() != null) {
            return getActivity().getLayoutInflater().inflate(R.layout.view_register_header, (ViewGroup) mRecyclerView.getParent(), false);
        } else {
            return null;
        }
    }

    public View getFootView() {
        if (getActivity() != null) {
            return getActivity().getLayoutInflater().inflate(R.layout.view_register_footer, (ViewGroup) mRecyclerView.getParent(), false);
        } else {
            return null;
        }
    }

    @OnClick(R.id.answer)
    public void answer() {
        Intent intent = new Intent(getActivity(), InternalWebActivity.class);
        intent.putExtra("key_url", ShareUrls.BASE_URL + "/checkin-faq.html");
        startActivity(intent);
    }

    @OnClick(R.id.share_btn)
    public void share() {
        UserManager userManager = UserManager.getInstance();
        // The share link carries the current user id and baby id as query parameters.
        String url = String.format(ShareUrls.BASE_URL + "/checkin-share.html?user_id=%s&baby_id=%s", userManager.getUserId(), userManager.getCurrentBabyId());
        String tips = "";
        // Without share data the tips text stays empty; with it, the text names the baby and the
        // total number of progress days.
        if (mShare != null) {
            tips = "我和" + userManager.getBabyNickname() + "已经在「示例乐园」打卡学习" + mShare.totalprogress + "天";
        }
        FragmentManager manager = getFragmentManager();
        ShareDialogFragment dialog = ShareDialogFragment.findOrCreateFragment(manager);
        dialog.setData("", tips, "快来跟我们一起学习吧！", "pid", 13);
        dialog.setSource("Check In");
        dialog.setShareUrl("", url);
        dialog.setSwitch(-268435453);
        dialog.show(manager);
    }

    @Override
    @OnClick(R.id.exit)
    public void exit() {
        // close the hosting activity, or pop this fragment when embedded elsewhere
        if (getActivity() instanceof RegisterCardActivity) {
            getActivity().finish();
        } else {
            FragmentUtils.popBackStack(RegisterFragment.this);
        }
    }
}
