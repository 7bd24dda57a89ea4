/*
 * Onboarding step where the baby's nickname is entered and account creation starts. The age comes
 * from the "SOURCE" argument in onCreate and picks the icon, and the birthday arrives through
 * setBirthday. Next sends the name and birthday to the presenter, which reports back through the
 * IBabyNickView methods. After a guest succeeds, READ_PHONE_STATE is requested and the Shanyan
 * one-key login SDK is tried. Any path that cannot use it falls back to onNoShanYan, which goes
 * home for non-guests and to MobilePhoneFragment for guests. Analytics events are logged along the
 * way.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.ErrorCodes;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.util.ShanyanAuthViewFactory;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.onboading.BabyInfoUtil;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.BabyNickNamePresenter;
import com.alvetro.niuwa.module.onboading.view.IBabyNickView;
import com.alvetro.niuwa.services.SystemMsgService;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.Map;

public class BabyNickNameFragment extends OnBoardBaseMvpFragment<BabyNickNamePresenter, IBabyNickView> implements
        View.OnClickListener, IBabyNickView {
    private static final String TAG = "BabyNickNameFragment";
    /**
     * Canonical class name, which BabyBirthdayFragment uses to find an existing instance in the
     * FragmentManager.
     */
    public static final String FRAGMENT_TAG = BabyNickNameFragment.class.getCanonicalName();
    private String mBirthday;
    private EditText mEditText;
    private ImageView mClear;
    private View mActionNext;
    private ImageView mBabyNickNameIcon;
    private View mRootView;
    private ScrollView mScrollview;
    private ClickManager mClickManager = new ClickManager();
    /**
     * Read once from the arguments in onCreate and used only to choose the icon.
     */
    private int mAge;
    private boolean mPreInitSuccess;


    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    @Override
    protected BabyNickNamePresenter createPresenter() {
        return new BabyNickNamePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
        // The auth page theme is set here, before any openLoginAuth call made later in the
        // permission flow.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ShanyanAuthViewFactory.buildShanyanAuthView(getActivity()));
    }

    private void handleArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Bundle.getInt returns 0 when "SOURCE" is missing.
            mAge = arg.getInt("SOURCE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AmplitudeTracker.getInstance().logEvent("Baby Nickname View");
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_baby_nickname, container, false);
        initView();
        setViewListener();
        // Next starts disabled. The text watcher enables it once the field has text.
        ViewUtils.setEnabled(mActionNext, false);
        setIcon();
        return mRootView;
    }

    private void setIcon() {
        BabyInfoUtil.showBabyIcon(mAge, mBabyNickNameIcon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the keyboard after a 500 ms delay on each resume. onStop hides it again.
        ViewUtils.showKeyboardDelayed(mEditText, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewUtils.hideKeyboard(mEditText);
    }

    private void setViewListener() {
        mClear.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String result = s.toString();
                // setText inside onTextChanged fires this watcher again. The nested pass finds no
                // newline, so the recursion ends. For example, "ab\ncd" becomes "abcd" with the
                // cursor at 4.
                if (result.contains("\n")) {
                    String after = result.replaceAll("\n", "");
                    mEditText.setText(after);
                    mEditText.setSelection(after.length());
                }
                // The clear button and Next follow whether the field is non-empty.
                if (s.length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabled(mActionNext, true);
                } else {
                    mClear.setVisibility(View.GONE);
                    ViewUtils.setEnabled(mActionNext, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs on every layout pass, such as when the keyboard resizes the window, and scrolls to
        // the bottom so the field and Next stay in view.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollview.fullScroll(View.FOCUS_DOWN);
                JlglLog.logDebug(FRAGMENT_TAG, "GlobalLayoutListener");
            }
        });
    }

    private void initView() {
        mActionNext = mRootView.findViewById(R.id.action_next);
        mClear = (ImageView) mRootView.findViewById(R.id.clear);
        mEditText = (EditText) mRootView.findViewById(R.id.edit);
        mBabyNickNameIcon = (ImageView) mRootView.findViewById(R.id.birthday_nickname_icon);
        mRootView.findViewById(R.id.arrow_go_back).setOnClickListener(this);
        mActionNext.setOnClickListener(this);
        mScrollview = (ScrollView) mRootView.findViewById(R.id.scroll_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clearing fires the text watcher, which hides the clear button and disables Next.
                mEditText.getText().clear();
                break;
            case R.id.arrow_go_back:
                getActivity().onBackPressed();
                break;
            case R.id.action_next:
                // Only Next is guarded against double taps. Clear and back respond to every tap.
                if (mClickManager.isFastDoubleClick()) return;
                String name = mEditText.getText().toString();
                ///这里传入name,birthday
                if (name.length() > 20) {
                    SystemMsgService.showMessage("宝宝昵称不能超过20个字符");
                    return;
                }
                getPresenter().generateUserInfo(name, mBirthday);
                // Disabled while the presenter works. generateGuestFailed, onFailed, goHome and
                // the guest branch of onNoShanYan enable it again.
                ViewUtils.setEnabled(mActionNext, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void generateGuestSucceed() {
        AmplitudeTracker.getInstance().setUserProperty("TestPlan_OneStepMobileRegistration", "B");
        requestPermission(Manifest.permission.READ_PHONE_STATE);
        AmplitudeTracker.getInstance().logEvent("Add Baby");
    }

    @Override
    public void onNoShanYan() {
        if (!UserManager.getInstance().isGuest()) {
            goHome();
        } else {
            ViewUtils.setEnabled(mActionNext, true);
            gotoMobilePhone();
        }
    }

    @Override
    public void reportShanRegiserFail() {
        // Reports the fixed code 449 with its message.
        reportShanYanRegistionFail(449, "手机验证登录失败");
    }

    private void gotoMobilePhone() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new MobilePhoneFragment();
        }
        ((MobilePhoneFragment) fragment).setType(((OnBoardingActivity) getActivity()).mSubType);
        ((MobilePhoneFragment) fragment).setFlag("ONBOARDING");
        if (getCallBack() != null) {
            getCallBack().switchContent(fragment);
        }
        JlglLog.logInfo(TAG, "~~~ gotoMobilePhone");
    }

    @Override
    public void generateGuestFailed() {
        ViewUtils.setEnabled(mActionNext, true);
    }

    @Override
    public void onFailed() {
        ViewUtils.setEnabled(mActionNext, true);
    }

    @Override
    public void goHome() {
        ViewUtils.setEnabled(mActionNext, true);
        if (getCallBack() != null) {
            // Passes false, whereas exit() and the sign-in result in BabyBirthdayFragment pass
            // true.
            getCallBack().exitDirectly(false);
        }
    }

    private void requestPermission(String... permission) {
        // When the permission is granted, phone info is fetched through the Shanyan SDK. When it
        // is denied, onNoShanYan runs.
        AndPermission.with(this).runtime()
                .permission(permission)
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object data) {
                        OneKeyLoginManager loginManager = OneKeyLoginManager.getInstance();
                        loginManager.getPhoneInfo(new GetPhoneInfoListener() {
                            @Override
                            public void getPhoneInfoStatus(int code, String result) {
                                JlglLog.logInfo(TAG, "preInit,code:%s,result:%s", code, result);
                                // The fail event is logged for every getPhoneInfo status,
                                // including 1022.
                                reportShanYanRegistionFail(code, result);
                                try {
                                    // Only status 1022 continues to the one-key auth page. Every
                                    // other status takes the onNoShanYan fallback.
                                    if (code == 1022) {
                                        mPreInitSuccess = true;
                                        report(false, "SignUp", true, true);
                                        // The login listener is registered before openLoginAuth,
                                        // so the result of the page just opened reaches it.
                                        OneKeyLoginManager.getInstance().setOneKeyLoginListener(10, new OneKeyLoginListener() {
                                            @Override
                                            public void getOneKeyLoginStatus(int code, String result) {
                                                JlglLog.logInfo(TAG, "OneKeyLoginManager code:%s,result:%s", code, result);
                                                // Only 1000 hands the result to the presenter. Any
                                                // other code calls finishAuthActivity() and falls back to
                                                // onNoShanYan. The failure message is skipped for
                                                // codes that ErrorCodes marks retryable.
                                                if (code == 1000) {
                                                    getPresenter().loginOrRegisterByShanyan(result);
                                                } else {
                                                    if (!ErrorCodes.isRetryableError(code)) {
                                                        SystemMsgService.showMessageResId(R.string.mobile_phone_certification_fail);
                                                    }
                                                    OneKeyLoginManager.getInstance().finishAuthActivity();
                                                    onNoShanYan();
                                                }
                                                // Codes other than 1000 and 1011 are also logged as
                                                // fail events. For example, 1011 still takes the
                                                // fallback branch above but logs no event here.
                                                if (code != 1000 && code != 1011) {
                                                    reportShanYanRegistionFail(code, result);
                                                }
                                            }
                                        });
                                        OneKeyLoginManager.getInstance().openLoginAuth(false);
                                    } else {
                                        mPreInitSuccess = false;
                                        onNoShanYan();
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown while setting up or opening the auth
                                    // page is logged and not rethrown.
                                    JlglLog.logErrorWithThrowable(TAG, "[OneKeyLoginManager] setOneKeyLoginListener error:%s", e);
                                }
                            }
                        });
                        OneKeyLoginManager.getInstance().removeAllListener();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object data) {
                        JlglLog.logInfo(TAG, "OneKeyLoginManager onDenied");
                        // A denied permission takes the same fallback as an unavailable one-key
                        // login.
                        onNoShanYan();
                    }
                }).start();
    }

    private void reportShanYanRegistionFail(int errorCode, String errorMessage) {
        // Logs the code as ErrorID and the message as ErrorMsg under one fixed event name.
        Map<String, Object> eventProperties = new HashMap<String, Object>();
        eventProperties.put("ErrorID", errorCode);
        eventProperties.put("ErrorMsg", errorMessage);
        AmplitudeTracker.getInstance().logEventWithProperties("One Step Mobile Registration Fail", eventProperties);
    }

    private void report(final boolean canSkip, final String type, final boolean onboarding, final boolean oneStepMobileRegistration) {
        // Anonymous HashMap subclass filled in its instance initializer. The serialVersionUID is
        // declared because HashMap is Serializable. Onboarding is sent as a string through
        // EventUtils, while the other two flags are sent as Boolean.
        Map<String, Object> eventProperties = new HashMap<String, Object>() {
            private static final long serialVersionUID = 377838031157459003L;

            {
                put("CanSkip", canSkip);
                put("Type", type);
                put("Onboarding", EventUtils.booleanToString(onboarding));
                put("OneStepMobileRegistration", oneStepMobileRegistration);
            }
        };
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Sign Up View", eventProperties);
    }

    @Override
    public void exit() {
        if (getCallBack() != null) {
            getCallBack().exitDirectly(true);
        }
    }

    @Override
    protected BabyNickNameFragment getUi() {
        return this;
    }


}
