/*
 * Collects a new password after phone verification and submits it, with the phone number and code
 * given by the caller, through PsdCreationPresenter.createPassword. The next button starts
 * disabled. A CheckHelper built around that button with key 103 receives the password field
 * through PasswordInputBinder, and the click handler reads the checked value back from it. The
 * presenter answers through onCreateSucceed or onCreateFailed, and both re-enable the button. The
 * keyboard is shown on resume and hidden on stop.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.watcher.PasswordInputBinder;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.PsdCreationPresenter;
import com.alvetro.niuwa.module.onboading.view.IPsdCreationView;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class PsdCreationFragment extends OnBoardBaseMvpFragment<PsdCreationPresenter, IPsdCreationView>
        implements IPsdCreationView {
    public static final String TAG = PsdCreationFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = PsdCreationFragment.class.getCanonicalName();

    private View mActionNext;
    private EditText                    mPsdEdit;
    private View                        mRoot;
    private String                      mPassword;
    private String                      mPhoneNumber;
    private String                      mCode;
    private CheckState mChecker;

    @Override
    protected PsdCreationPresenter createPresenter() {
        return new PsdCreationPresenter();
    }

    /**
     * Must be called, together with setPhoneNumber, before the next button is clicked, because the
     * click passes both stored values unchanged to createPassword.
     */
    public void setCode(String code) {
        this.mCode = code;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.showKeyboard(mPsdEdit);
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewUtils.hideKeyboard(mPsdEdit);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so a fragment that comes back from the back stack and
        // rebuilds its view logs the view event again.
        reportEvent();

        mRoot = inflater.inflate(R.layout.fragment_psd_creation, null);
        mActionNext = mRoot.findViewById(R.id.action_next);
        // The handler uses mChecker, which is assigned further down. This works because a click
        // can only arrive after onCreateView has returned the finished view.
        ClickManager.bindClick(mActionNext, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Key 103 must match the key given to CheckHelper below. A different key would
                // read a value the helper never stored.
                mPassword  = (String) mChecker.getValue(103);

                getPresenter().createPassword(mPhoneNumber, mCode, mPassword);
            }
        });
        mPsdEdit = (EditText) mRoot.findViewById(R.id.psd_input);

        // 设置nextbutton默认disable
        ViewUtils.setEnabled(mActionNext, false);
        // The helper gets the same button that was just disabled, and the binder is attached only
        // after the helper exists, so the first input already reaches it.
        mChecker = new CheckHelper(mActionNext, 103);
        new PasswordInputBinder(mChecker).bind(mPsdEdit);

        return mRoot;
    }

    /**
     * Type becomes "SignUp" for a guest user and "Add" otherwise. Onboarding becomes the string
     * form of isOnBoardingFlow, which stays false when the host activity is not an
     * OnBoardingActivity. For example, a guest in a non-onboarding host logs Type "SignUp" with
     * Onboarding set from false.
     */
    private void reportEvent() {
        Map<String, Object> oAmplitudeEventProperties = new HashMap<>();
        oAmplitudeEventProperties.put("Onboarding", isOnBoarding());
        String type = UserManager.getInstance().isGuest() ? "SignUp" : "Add";
        FragmentActivity activity = getActivity();
        boolean isOnBoardingFlow = false;
        if (activity instanceof OnBoardingActivity) {
            isOnBoardingFlow = ((OnBoardingActivity) activity).isOnBoardingFlow();
        }
        oAmplitudeEventProperties.put("Onboarding", EventUtils.booleanToString(isOnBoardingFlow));
        oAmplitudeEventProperties.put("Type", type);
        AmplitudeTracker.getInstance().logEventWithProperties("Password View", oAmplitudeEventProperties);
    }

    /**
     * If the cast fails or there is no activity, the exception is caught, its message is logged,
     * and false is returned. The declared Object return carries the boxed Boolean.
     */
    private Object isOnBoarding() {
        try {
            return ((OnBoardingActivity) getActivity()).isOnBoardingFlow();
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    protected IPsdCreationView getUi() {
        return this;
    }

    /**
     * On success the sign-up event is logged, the button is re-enabled, and the flow is left with
     * exitDirectly(true). With no callback set, the page simply stays open.
     */
    @Override
    public void onCreateSucceed() {
        AmplitudeTracker.getInstance().logEvent("Sign Up");
        ViewUtils.setEnabled(mActionNext, true);
        if (getCallBack() != null) {
            getCallBack().exitDirectly(true);
        }
    }

    @Override
    public void onCreateFailed() {
        ViewUtils.setEnabled(mActionNext, true);
    }
}
