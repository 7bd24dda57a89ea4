/*
 * Offers a sync button, which refreshes the stored user info from the server's global template,
 * and a cancel button, which finishes the host activity. Sync shows the shared progress dialog and
 * requests the template from ApiClient on an io thread, handling the reply on the main thread. For
 * a logged-in user it copies the template user's b value into the stored user info, updates
 * hideEntranceTest and posts a LoginEvent; it then opens MainActivity from the attached activity.
 * The subscription is held in a CompositeSubscription that is unsubscribed when the request ends.
 * The dialog dismisses itself right after the click, so the reply is handled after it has left the
 * screen.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BabySyncDialogFragment extends DialogFragment {

    private static final String TAG = "BabySyncDialogFragment";
    private static final String FRAGMENT_TAG = BabySyncDialogFragment.class.getCanonicalName();
    private boolean isShowing = false;
    /**
     * Holds the request's subscription. onCompleted and onError unsubscribe it, and before each
     * add getSubscriptions replaces it with whatever RxUtils.getOrCreateCompositeSubscription
     * returns.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Kept from onAttach so MainActivity can still be started when the reply arrives, which is
     * after this dialog has already been dismissed.
     */
    private Activity mActivity;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_sync:
                    ProgressDialog progressDialog = ProgressDialog.getInstance(getFragmentManager());
                    // showIfNotShown is called unless the instance is null or is both added and
                    // hidden; the later dismiss calls skip a null instance too.
                    if (progressDialog != null &&(!progressDialog.isAdded() || !progressDialog.isHidden())) {
                        progressDialog.showIfNotShown(getFragmentManager());
                    }

                    // subscribeOn io and observeOn main mean that onTemplateLoaded touches
                    // UserManager, the event bus and the activity on the main thread.
                    getSubscriptions().add(ApiClient.getInstance().getApiService().getGlobe(AppConfig.appCode, DeviceUtil.getAppVersionCode())
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<GlobeTemplate>() {
                                @Override
                                public void onNext(GlobeTemplate globeTemplate) {
                                    onTemplateLoaded(globeTemplate);
                                }

                                @Override
                                public void onCompleted() {
                                    // Unsubscribing the whole composite ends this request's
                                    // subscription; a later click obtains its composite again
                                    // through getSubscriptions.
                                    RxUtils.unsubscribeQuietly(mSubscriptions);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    JlglLog.logErrorWithThrowable(TAG, "sync failed", e);
                                    // An error only logs and closes the progress dialog; no
                                    // message is shown and the host activity stays as it is.
                                    RxUtils.unsubscribeQuietly(mSubscriptions);
                                    if (progressDialog != null) {
                                        progressDialog.dismissAllowingStateLoss();
                                    }
                                }

                                public void onTemplateLoaded(GlobeTemplate templateInfo) {
                                    // Only a non-null template changes anything. The user update
                                    // also needs a logged-in session, while opening MainActivity
                                    // and closing the progress dialog do not.
                                    if (templateInfo != null) {
                                        if (UserManager.getInstance().isLoggedIn()) {
                                            UserInfoTemplate userInfo = UserManager.getInstance().getUserInfo();
                                            // Only b in the stored user data is replaced with the
                                            // server's value; the rest of the stored info is kept
                                            // and then saved with updateUserInfo.
                                            userInfo.data.setB(templateInfo.data.user.getB());
                                            MyApplication.hideEntranceTest = templateInfo.data.hideEntranceTest;
                                            UserManager.getInstance().updateUserInfo(userInfo);
                                            // The event is posted after the update, so subscribers
                                            // see the saved info.
                                            EventBus.getInstance().post(new LoginEvent(4097));
                                        }

                                        if (mActivity != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(mActivity, MainActivity.class);
                                            mActivity.startActivity(intent);
                                        }

                                        if (progressDialog != null) {
                                            progressDialog.dismissAllowingStateLoss();
                                        }
                                    }
                                }
                            }));
                    break;
                case R.id.cancel_btn:
                    // Cancel finishes the host, and the dismiss below still runs.
                    getActivity().finish();
                    break;
            }
            // Runs for both buttons, right after the request has been started; from then on only
            // the subscriber handles the reply.
            dismissAllowingStateLoss();
        }
    };

    public BabySyncDialogFragment() {
    }

    public static BabySyncDialogFragment findOrCreateFragment(FragmentManager fm) {
        BabySyncDialogFragment frag = (BabySyncDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return frag == null ? new BabySyncDialogFragment() : frag;
    }

    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // getActivity() returns null once the fragment is detached, which is why finish is guarded
        // here.
        if( getActivity() != null) {
            getActivity().finish();
        }
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction trans = fm.beginTransaction();
            // isShowing covers the time before the asynchronous commit runs, so repeated calls add
            // the fragment only once.
            if (!isShowing && !isAdded()) {
                trans.add(this, FRAGMENT_TAG);
                trans.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Eight tenths of the width, multiplied before dividing: for 1080 px, 8640 / 10 = 864 px.
        int dialogWidth = DeviceUtil.getScreenWidth() * 8 / 10;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_sync_dlg_layout, container);
        view.findViewById(R.id.cancel_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btn_sync).setOnClickListener(mOnClickListener);
        return view;
    }

}
