/*
 * Login chooser dialog with WeChat, QQ, Weibo, email-register and email-login buttons. A social
 * button first checks that the client app is installed, then starts LoginActivity with the
 * matching type, records an analytics event and dismisses. The email buttons open SignInActivity
 * with a type extra instead. Back presses and outside taps are ignored, so the dialog closes
 * through a button or through a LoginEvent received on the event bus after onStart subscribes. The
 * login flag suppresses the caller's dismiss listener whenever a login path was taken, so that
 * listener runs only when the user leaves without choosing one.
 */
package com.alvetro.niuwa.module.settings.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseV4Fragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class LoginDialogFragment extends BaseV4Fragment {
    private static final String TAG = LoginDialogFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = LoginDialogFragment.class.getCanonicalName();
    /**
     * Set to true before dismissal on every path that starts a login or sign-in, and read in
     * onDismiss; never reset to false.
     */
    private boolean login = false;
    private TextView mTitleTv;
    /**
     * Static, so the title set by the last findOrCreateFragment call applies to whichever instance
     * creates its view next, including a reused one; -1 selects the default tip string.
     */
    private static int mTitleResId = -1;

    /**
     * The title is stored before the lookup, so it applies whether a reused or a new instance is
     * returned, provided that instance's view is created afterwards.
     */
    public static LoginDialogFragment findOrCreateFragment(FragmentManager fragmentManager, int resId) {
        mTitleResId = resId;
        LoginDialogFragment fragment = (LoginDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        return null == fragment ? new LoginDialogFragment() : fragment;
    }

    /**
     * The source is used only in analytics arguments; loginNow always sends the fixed value
     * "login".
     */
    public void setmSource(String mSource) {
        this.mSource = mSource;
    }

    private String mSource;

    /**
     * Invoked from onDismiss only when no login path was chosen.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_wechat:
                    // A missing client only shows a message; the dialog stays open and login stays
                    // false.
                    if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                        SystemMsgService.showMessage("登录失败，请先安装微信客户端");
                    } else {
                        loginNow(LoginActivity.LOGIN_TYPE.TYPE_WECHAT);
                        // Set before dismissAllowingStateLoss, which leads to onDismiss, so the
                        // dismiss listener is suppressed.
                        login = true;
                        addEvent(view.getId());
                        dismissAllowingStateLoss();
                    }
                    break;
                case R.id.login_qq:
                    if (!AppInstallChecker.getInstance().isQQInstalled()) {
                        SystemMsgService.showMessage("登录失败，请先安装QQ客户端");
                    } else {
                        loginNow(LoginActivity.LOGIN_TYPE.TYPE_QQ);
                        login = true;
                        addEvent(view.getId());
                        dismissAllowingStateLoss();
                    }
                    break;
                case R.id.login_sina:
                    if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                        SystemMsgService.showMessage("登录失败，请先安装新浪微博客户端");
                    } else {
                        loginNow(LoginActivity.LOGIN_TYPE.TYPE_SINA);
                        login = true;
                        addEvent(view.getId());
                        dismissAllowingStateLoss();
                    }
                    break;
                case R.id.email_register:
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    // SignInActivity receives 4097 under KEY_TYPE for registering, and email login
                    // below passes 4096.
                    intent.putExtra("KEY_TYPE", 4097);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    login = true;
                    addEvent(view.getId());
                    dismissAllowingStateLoss();
                    break;
                case R.id.email_login:
                    Intent intent_e = new Intent(getActivity(), SignInActivity.class);
                    intent_e.putExtra("KEY_TYPE", 4096);
                    startActivity(intent_e);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    login = true;
                    addEvent(view.getId());
                    dismissAllowingStateLoss();
                    break;
                default:
                    // Any id other than the five buttons dismisses without setting login, so the
                    // dismiss listener does run.
                    addEvent(view.getId());
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    /**
     * Builds the analytics arguments: a Type taken from the clicked id (omitted for unknown ids)
     * plus Source when one was set.
     */
    private void addEvent(int id) {
        Map<String, String> args = new HashMap<>();
        switch (id) {
            case R.id.login_wechat:
                args.put("Type", "WeChat");
                break;
            case R.id.login_qq:
                args.put("Type", "QQ");
                break;
            case R.id.login_sina:
                args.put("Type", "Weibo");
                break;
            case R.id.email_register:
                args.put("Type", "Email Sign Up");
                break;
            case R.id.email_login:
                args.put("Type", "Email Sign In");
                break;
        }
        if (!TextUtils.isEmpty(mSource)) {
            args.put("Source", mSource);
        }
        MobclickAgent.onEvent(getActivity(), "Clicks on Sign In_Up View", args);
    }

    private boolean isShowing = false;

    public void show(FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Same guard as the add: isAdded is false until the asynchronous commit executes, so
            // the flag blocks a second add in the meantime.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and no-title style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        MobclickAgent.onEvent(getActivity(), "Sign In_Up View");
    }

    @Override
    public void onStart() {
        super.onStart();

        // 90% of the screen width, for example 1080 px gives 972 px, while the height wraps the
        // content.
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
        // Subscribes each time onStart runs, adding to the base class's subscription set.
        addEventObserver();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so back never closes the dialog; other
                // keys are left unhandled.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog_fragment_layout, container);

        mTitleTv = (TextView) view.findViewById(R.id.login_info_tv);
        // -1 means no caller set a title, so the default login tip is shown.
        if (mTitleResId != -1) {
            mTitleTv.setText(mTitleResId);
        } else {
            mTitleTv.setText(R.string.add_user_need_login_tips);
        }
        view.findViewById(R.id.login_wechat).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.login_qq).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.login_sina).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.email_register).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.email_login).setOnClickListener(mOnClickListener);

        return view;
    }

    private void loginNow(int type) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(LoginActivity.KEY_LOGIN_TYPE, type);
        bundle.putString(LoginActivity.KEY_SOURCE, "login");
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        // Posts event type 4096 after starting LoginActivity; addEventObserver acts only on 4097
        // and 4103, so this dialog ignores its own event.
        EventBus.getInstance().post(new LoginEvent(4096));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The login flag set in the click handler keeps a chosen login from reporting as a plain
        // dismissal.
        if (null != mOnDismissListener && !login) {
            mOnDismissListener.onDismiss(dialog);
        }
        // Cleared so that a later show can add the fragment again.
        isShowing = false;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    private void addEventObserver() {
        // The error action only logs; under RxJava an error ends the subscription, so later events
        // are not received.
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent loginEvent) {
                JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);

                // 4097: login succeeded, 4103: child info obtained
                switch (loginEvent.type) {
                    case 4097:
                        onLoginSucceed();
                        break;
                    case 4103:
                        onChildGained();
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                JlglLog.logWarnWithThrowable(TAG, "error", e);
            }
        }));
    }

    /**
     * Only closes the dialog without touching login, so the dismiss listener still fires unless a
     * button had already set login.
     */
    public void onLoginSucceed() {
        dismissAllowingStateLoss();
    }

    public void onChildGained() {
        dismissAllowingStateLoss();
    }
}
