/*
 * Runs the personal-settings screen, where the user edits nickname, password, self-description and
 * city, replaces the avatar, and opens the cargo-address and phone-change screens. Each edit
 * dialog pre-fills the current value from UserManager. It sends a UserEntity with one field set as
 * a JSON body through updateUser on an IO thread. Back on the main thread it stores the returned
 * user info, posts a LoginEvent and refreshes the labels. Avatar changes arrive as a PictureEvent
 * subscribed in onCreate: the image is uploaded first, then its URL goes through the same update
 * call. The location and password dialogs share the locModifyDlg field, and every subscription is
 * added to getSubscriptions().
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.watcher.InputCheckWatcher;
import com.alvetro.niuwa.common.helper.watcher.PasswordInputBinder;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.story.KeepAddressActviity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The label fields are bound only in initUI, called from onCreateView, so updateUserCity,
 * updateUserNick and updateUserMobile need the view to exist before they run.
 */
public class SettingPersonalFragment extends BaseFragment {

    public static final String NAME = "SettingPersonalFragment";
    private static final String TAG = SettingPersonalFragment.class.getSimpleName();
    /**
     * findOrCreateFragment looks the fragment up under this tag, so it finds an existing instance
     * only if the fragment was added with this same tag.
     */
    public static final String FRAGMENT_TAG = SettingPersonalFragment.class.getCanonicalName();

    /**
     * Progress indicator for the avatar flow; it is shown in onUserAvatarUpdate and dismissed by
     * the success, error and failed callbacks of that flow.
     */
    private ProgressDialog mProgressDialogFragment;
    private TextView modifyUserNick;
    private TextView modifyUserPwd;
    private TextView modifyUserDesc;
    private TextView modifyUserCity;
    private TextView modifyUserCargoAddress;
    private TextView modifyMobile;
    private TextView userAvaTv;
    private CircleImageView userAva;
    private TextView mNickTv;
    private TextView mMobileTv;

    /**
     * Set by both showLocationModifyDlg and showUserPwdModifyDlg; their click and response
     * handlers read the field when they run, so they act on whichever of the two dialogs was
     * opened last.
     */
    private Dialog locModifyDlg;
    private TextView userCity;


    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one otherwise; it does
     * not add the new instance to the manager, so the caller must do that.
     */
    public static SettingPersonalFragment findOrCreateFragment(FragmentManager fm) {
        SettingPersonalFragment fragment = (SettingPersonalFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return (fragment == null ? new SettingPersonalFragment() : fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The phone number is re-read on every resume, so a number changed on the screen opened
        // from modify_mobile appears when the user comes back.
        super.onResume();
        updateUserMobile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed once per fragment instance, before any view exists; the subscription joins
        // the others in getSubscriptions().
        addPicEventObserver();

        // Taken from the fragment manager here and read later by onUserAvatarUpdate and its upload
        // callbacks.
        mProgressDialogFragment = ProgressDialog.getInstance(getFragmentManager());
    }

    /**
     * Listens on the app EventBus for PictureEvent objects and forwards their file path to
     * onUserAvatarUpdate.
     */
    private void addPicEventObserver() {
        //添加用户头像刷新事件
        Subscription pictureEventSubscription = EventBus.getInstance().toObservable(PictureEvent.class)
                .subscribe(new Action1<PictureEvent>() {
                    @Override
                    public void call(PictureEvent pictureEvent) {
                        handlePictureEvent(pictureEvent);
                    }

                    private void handlePictureEvent(PictureEvent pictureEvent) {
                        JlglLog.logInfo(TAG, "pictureEvent received, pictureEvent = %s",
                                pictureEvent);
                        int type = pictureEvent.type;
                        // Only type 4105 is handled; any other type is logged above and then
                        // ignored.
                        switch (type) {
                            case 4105:
                                onUserAvatarUpdate(pictureEvent.getPath());
                                break;
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        handleEventError(error);
                    }

                    // Logs only. In RxJava an error ends the subscription, so after this runs no
                    // later PictureEvent reaches this observer.
                    private void handleEventError(Throwable error) {
                        JlglLog.logWarnWithThrowable(TAG, "error", error);
                    }
                });
        getSubscriptions().add(pictureEventSubscription);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is placed inside a LinearLayout created in code that fills its
        // parent, and that wrapper becomes the fragment's root view.
        LinearLayout contentView = new LinearLayout(getActivity());
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With attachToRoot true, inflate returns the root it was given, so view here is
        // contentView itself, and initUI searches inside the wrapper.
        final View view = inflater.inflate(R.layout.layout_setting_personal, contentView, true);
        initUI(view);
        // Sent to analytics each time the view is created, so it fires again whenever the view is
        // rebuilt.
        AmplitudeTracker.getInstance().logEvent("Personal Info View");
        // A clickable root consumes touches that no child takes, so taps on empty areas do not
        // pass through to views behind this fragment.
        view.setClickable(true);
        return contentView;
    }

    /**
     * Builds the city editor on the shared nick-dialog layout and stores it in locModifyDlg so the
     * callbacks below can dismiss it.
     */
    private void showLocationModifyDlg() {
        locModifyDlg = new Dialog(getActivity(), R.style.FullScreenDialog);
        locModifyDlg.setContentView(R.layout.modify_nick_dlg_layout);
        // Each dialog using this layout makes the parent of its own input box visible; here that
        // is the location box.
        View nickOutBox = (View) locModifyDlg.findViewById(R.id.location_et).getParent();
        nickOutBox.setVisibility(View.VISIBLE);

        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 9720 / 10 =
        // 972 px, and 1079 px gives 9711 / 10 = 971 px.
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        locModifyDlg.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hint = (TextView) locModifyDlg.findViewById(R.id.user_modify_tips);
        hint.setText(R.string.modify_location);
        // Pre-fills the current city and puts the cursor at its end; an empty or null city leaves
        // the field blank.
        String nick = UserManager.getInstance().getCity();
        if (!TextUtils.isEmpty(nick)) {
            EditText editText = (EditText) locModifyDlg.findViewById(R.id.location_et);
            editText.setText(nick);
            editText.setSelection(nick.length());
        }
        locModifyDlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locModifyDlg.dismiss();
            }
        });
        locModifyDlg.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JlglLog.logVerbose(TAG, "confirm clicked.");
                EditText editText = (EditText) locModifyDlg.findViewById(R.id.location_et);
                String loc = editText.getText().toString();
                // Only the fourth constructor argument, the typed location, is set, so the request
                // carries just that change. An empty field is sent as an empty string, with no
                // check.
                UserEntity requestData = new UserEntity(null, null , null, loc, null, null);
                RequestBody params = RequestBodies.createJsonBody(JsonUtil.toJson(requestData));
                // The request runs on an IO thread and its results are delivered on the main
                // thread, so the handlers can touch views and dialogs directly.
                getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(params)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onNext(UserInfoTemplate response) {
                                handleUserInfoResponse(response);
                            }

                            private void handleUserInfoResponse(UserInfoTemplate response) {
                                // A null response skips storing user info, but the event is still
                                // posted and the dialog still closes.
                                if (response != null) {
                                    UserManager.getInstance().updateUserInfo(response);
                                }
                                EventBus.getInstance().post(new LoginEvent(4102));
                                locModifyDlg.dismiss();
                                // Both labels are redrawn from UserManager, so they show whatever
                                // updateUserInfo stored.
                                updateUserCity();
                                updateUserNick();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Does nothing once the fragment is detached. Otherwise it shows
                                // the server message when the error converts to a
                                // ServerErrorEntity; in both cases the dialog stays open for
                                // another try.
                                if (!isAdded()) {
                                    return;
                                }
                                ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                                if (errorEntity != null) {
                                    SystemMsgService.showMessage(errorEntity.msg);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));

            }
        });
        locModifyDlg.show();
        // After showing the dialog, the soft input mode is set to visible and the keyboard is
        // requested for the location field, followed by a toggle call with HIDE_NOT_ALWAYS.
        locModifyDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput((EditText) locModifyDlg.findViewById(R.id.location_et), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the given string resource as a message and opens SignInActivity; it does nothing when
     * the fragment is not attached.
     */
    private void showLoginDialog(int msgId) {
        if (isAdded()) {
            SystemMsgService.showMessageResId(msgId);
            startActivity(SignInActivity.makeIntent(getActivity()));
        }
    }

    /**
     * Binds every row to the shared mOnClickListener and fills the labels from UserManager; this
     * has to happen before any update helper can run.
     */
    private void initUI(View parent) {
        parent.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        modifyUserNick = (TextView) parent.findViewById(R.id.modify_user_nick);
        modifyUserNick.setOnClickListener(mOnClickListener);

        String type = UserManager.getInstance().getUserType();
        JlglLog.logVerbose(TAG, "type = %s", type);
        modifyUserPwd = (TextView) parent.findViewById(R.id.modify_user_pwd);
        View modifyPwdContainer = parent.findViewById(R.id.modify_user_pwd_container);
        modifyMobile = (TextView) parent.findViewById(R.id.modify_mobile);
        modifyMobile.setOnClickListener(mOnClickListener);
        // The password row is shown only when the user type equals "email" or "mobile" ignoring
        // case; for "Mobile" it shows, and for any other value, including null, it is hidden.
        boolean shouldShowPwdBtn = ("email".equalsIgnoreCase(type)
                || "mobile".equalsIgnoreCase(type));
        modifyPwdContainer.setVisibility(shouldShowPwdBtn ? View.VISIBLE : View.GONE);
        modifyUserPwd.setOnClickListener(mOnClickListener);
        modifyUserCity = (TextView) parent.findViewById(R.id.modify_user_city);
        modifyUserCity.setOnClickListener(mOnClickListener);
        userCity = (TextView) parent.findViewById(R.id.location_tv);
        // Fills the city label at once, with a placeholder when no city is stored.
        updateUserCity();

        modifyUserCargoAddress = (TextView) parent.findViewById(R.id.modify_user_cargo_address);
        modifyUserCargoAddress.setOnClickListener(mOnClickListener);

        modifyUserDesc = (TextView) parent.findViewById(R.id.modify_user_desc);
        modifyUserDesc.setOnClickListener(mOnClickListener);

        userAvaTv = (TextView) parent.findViewById(R.id.user_avatar_tv);
        userAvaTv.setOnClickListener(mOnClickListener);
        userAva = (CircleImageView) parent.findViewById(R.id.user_avatar_iv);
        userAva.setOnClickListener(mOnClickListener);

        mNickTv = (TextView) parent.findViewById(R.id.nick_name_tv);
        updateUserNick();

        mMobileTv = (TextView) parent.findViewById(R.id.mobile_tv);
        updateUserMobile();

        // The remote avatar is loaded only when a URL is stored; otherwise the image view keeps
        // whatever the layout gives it.
        String avatarUrl = UserManager.getInstance().getAvatar();
        // 请求网络图片
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadUserAvatar(avatarUrl);
        }
    }

    /**
     * Writes the stored city, or a fixed placeholder text when the city is null or empty, so the
     * label never stays blank.
     */
    private void updateUserCity() {
        String city = UserManager.getInstance().getCity();
        if (!TextUtils.isEmpty(city)) {
            userCity.setText(city);
        } else {
            userCity.setText("未设置");
        }
    }

    /**
     * A null or empty nickname leaves the label's previous text unchanged.
     */
    private void updateUserNick() {
        String nickName = UserManager.getInstance().getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            mNickTv.setText(nickName);
        }
    }

    /**
     * A null or empty number leaves the label's previous text unchanged; onResume calls this on
     * every return to the screen.
     */
    private void updateUserMobile() {
        String mobile = UserManager.getInstance().getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mMobileTv.setText(mobile);
        }
    }

    /**
     * Builds the self-description editor on the shared layout; it uses a local final dialog, so it
     * does not touch locModifyDlg.
     */
    private void showDescDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.setContentView(R.layout.modify_nick_dlg_layout);
        View nickOutBox = (View) dialog.findViewById(R.id.desc_et).getParent();
        nickOutBox.setVisibility(View.VISIBLE);

        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hint = (TextView) dialog.findViewById(R.id.user_modify_tips);
        hint.setText(R.string.modify_self_desc);
        String oldDesc = UserManager.getInstance().getSignature();
        if (!TextUtils.isEmpty(oldDesc)) {
            EditText editText = (EditText) dialog.findViewById(R.id.desc_et);
            // Only the pre-filled text is shortened: a 25-character signature shows its first 20
            // characters, and the cursor goes after the 20th.
            if (oldDesc.length() > 20) {
                oldDesc = oldDesc.substring(0, 20);
            }
            editText.setText(oldDesc);
            editText.setSelection(oldDesc.length());
        }
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JlglLog.logVerbose(TAG, "confirm clicked.");
                EditText editText = (EditText) dialog.findViewById(R.id.desc_et);
                String desc = editText.getText().toString();

                // Only the sixth constructor argument, the description, is set. No emptiness check
                // runs first, so a cleared field sends an empty string.
                UserEntity requestData = new UserEntity(null, null , null, null, null, desc);
                RequestBody params = RequestBodies.createJsonBody(JsonUtil.toJson(requestData));
                getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(params)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onNext(UserInfoTemplate response) {
                                handleUserInfoResponse(response);
                            }

                            private void handleUserInfoResponse(UserInfoTemplate response) {
                                if (response != null) {
                                    UserManager.getInstance().updateUserInfo(response);
                                }
                                EventBus.getInstance().post(new LoginEvent(4102));
                                dialog.dismiss();
                                // No label on this screen shows the description, so only the city
                                // and nickname labels are refreshed after the store.
                                updateUserCity();
                                updateUserNick();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!isAdded()) {
                                    return;
                                }
                                ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                                if (errorEntity != null) {
                                    SystemMsgService.showMessage(errorEntity.msg);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));

            }
        });
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput((EditText) dialog.findViewById(R.id.desc_et), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the nickname editor; unlike the other dialogs it sets the text before sizing the
     * window and adds input checking on the confirm button.
     */
    private void showNickDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.setContentView(R.layout.modify_nick_dlg_layout);
        View nickOutBox = (View) dialog.findViewById(R.id.nick_et).getParent();
        nickOutBox.setVisibility(View.VISIBLE);
        String nick = UserManager.getInstance().getNickname();
        if (!TextUtils.isEmpty(nick)) {
            EditText editText = (EditText) dialog.findViewById(R.id.nick_et);
            // A stored nickname longer than 20 characters is pre-filled as its first 20, so saving
            // without edits would send the shortened name.
            if (nick.length() > 20) {
                nick = nick.substring(0, 20);
            }
            editText.setText(nick);
            editText.setSelection(nick.length());
        }
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Connects the nick field to the confirm button through a CheckHelper and an
        // InputCheckWatcher; the rule that code 102 applies is defined in those classes.
        CheckHelper checkHelper = new CheckHelper(dialog.findViewById(R.id.confirm), 102);
        new InputCheckWatcher(checkHelper).bind((EditText) dialog.findViewById(R.id.nick_et));
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JlglLog.logVerbose(TAG, "confirm clicked.");
                EditText editText = (EditText) dialog.findViewById(R.id.nick_et);
                final String nn = editText.getText().toString();
                // Empty input shows a message and sends nothing. The check runs on the trimmed
                // text.
                if (TextUtils.isEmpty(nn.trim())) {
                    SystemMsgService.showMessage("昵称不能为空");
                    return;
                }
                // Leading and trailing whitespace goes first, then every newline character: " a\nb
                // " becomes "ab". Carriage returns are not removed.
                String nickName = nn.trim().replace("\n", "");
                // Only the first constructor argument, the cleaned nickname, is set.
                UserEntity requestData = new UserEntity(nickName, null, null, null, null, null);
                RequestBody params = RequestBodies.createJsonBody(JsonUtil.toJson(requestData));
                getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(params)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onNext(UserInfoTemplate response) {
                                handleUserInfoResponse(response);
                            }

                            private void handleUserInfoResponse(UserInfoTemplate response) {
                                // The event is posted before updateUserInfo runs here, the reverse
                                // of the order in the location, description and password handlers.
                                EventBus.getInstance().post(new LoginEvent(4102));
                                if (response != null) {
                                    UserManager.getInstance().updateUserInfo(response);
                                }
                                dialog.dismiss();
                                updateUserNick();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!isAdded()) {
                                    return;
                                }
                                ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                                if (errorEntity != null) {
                                    SystemMsgService.showMessage(errorEntity.msg);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));

            }
        });
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput((EditText) dialog.findViewById(R.id.nick_et), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reuses the shared locModifyDlg field, replacing any location dialog reference held there,
     * and reveals the password box.
     */
    private void showUserPwdModifyDlg() {
        locModifyDlg = new Dialog(getActivity(), R.style.FullScreenDialog);
        locModifyDlg.setContentView(R.layout.modify_nick_dlg_layout);
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        locModifyDlg.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hint = (TextView) locModifyDlg.findViewById(R.id.user_modify_tips);
        hint.setText(R.string.modify_pwd);

        View pwdOutBox = (View) locModifyDlg.findViewById(R.id.pwd_et).getParent();
        pwdOutBox.setVisibility(View.VISIBLE);

        // The password field is bound to the confirm button through PasswordInputBinder with code
        // 103; what that enforces lives in those classes.
        CheckHelper checkHelper = new CheckHelper(locModifyDlg.findViewById(R.id.confirm), 103);
        new PasswordInputBinder(checkHelper).bind((EditText) locModifyDlg.findViewById(R.id.pwd_et));

        ((EditText) locModifyDlg.findViewById(R.id.pwd_et)).setTransformationMethod(PasswordTransformationMethod.getInstance());

        locModifyDlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locModifyDlg.dismiss();
            }
        });
        locModifyDlg.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JlglLog.logVerbose(TAG, "confirm clicked.");
                EditText editText = (EditText) locModifyDlg.findViewById(R.id.pwd_et);
                final String pwd = editText.getText().toString();
                // Only an exactly empty field is rejected; unlike the nickname path there is no
                // trim, so "  " is sent as the new password.
                if (TextUtils.isEmpty(pwd)) {
                    SystemMsgService.showMessage("密码不能为空");
                    return;
                }

                // Only the third constructor argument, the raw password, is set.
                UserEntity requestData = new UserEntity(null, null, pwd, null, null, null);
                RequestBody params = RequestBodies.createJsonBody(JsonUtil.toJson(requestData));
                getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(params)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onNext(UserInfoTemplate response) {
                                handleUserInfoResponse(response);
                            }

                            private void handleUserInfoResponse(UserInfoTemplate response) {
                                if (response == null || response.data == null) {
                                    return;
                                }
                                // The saved user info does not carry the password just entered.
                                // When response or its data is null, the method returns early: the
                                // dialog stays open and neither event is posted.
                                if (response != null) {
                                    UserManager.getInstance().updateUserInfo(response);
                                }
                                EventBus.getInstance().post(new LoginEvent(4102));
                                // A second LoginEvent with code 2457 is posted after the usual
                                // 4102 one, only on this password path.
                                EventBus.getInstance().post(new LoginEvent(2457));
                                locModifyDlg.dismiss();
                                updateUserCity();
                                updateUserNick();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!isAdded()) {
                                    return;
                                }
                                ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                                if (errorEntity != null) {
                                    SystemMsgService.showMessage(errorEntity.msg);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));

            }
        });
        locModifyDlg.show();
        locModifyDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput((EditText) locModifyDlg.findViewById(R.id.pwd_et), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener already exists
     * when initUI passes it to every row.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Dispatches on the clicked view's id; most branches check isAdded() first, since
            // getActivity() is needed to start screens or call back.
            switch (id) {
                case R.id.action_back:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;

                case R.id.modify_user_nick:
                    if (isAdded()) {
                        showNickDialog();
                    }
                    break;

                case R.id.modify_user_pwd:
                    if (isAdded()) {
                        showUserPwdModifyDlg();
                    }
                    break;

                case R.id.modify_user_desc:
                    // Opens the description dialog without an isAdded() check, unlike the other
                    // dialog branches.
                    showDescDialog();
                    break;

                case R.id.modify_user_city:
                    // The city dialog also requires that the activity is not finishing before it
                    // builds a Dialog on it.
                    if (isAdded() && !getActivity().isFinishing()) {
                        showLocationModifyDlg();
                    }
                    break;

                case R.id.modify_user_cargo_address:
                    // Only a logged-in user can open the cargo-address screen; others get the
                    // login tip and the sign-in screen. The SOURCE extra carries this fragment's
                    // simple class name, and a slide transition follows.
                    if (UserManager.getInstance().isLoggedIn()) {
                        if (isAdded()) {
                            Intent intent = new Intent(getActivity(), KeepAddressActviity.class);
                            intent.putExtra("SOURCE", SettingPersonalFragment.class.getSimpleName());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else {
                        showLoginDialog(R.string.login_tips);
                    }
                    break;

                case R.id.user_avatar_tv:
                // Both the avatar label and the image open AvatarActivity with key_avatar_type set
                // to 1; the chosen picture returns later through a PictureEvent.
                case R.id.user_avatar_iv:
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), AvatarActivity.class);
                        intent.putExtra("key_avatar_type", 1);
                        startActivity(intent);
                    }
                    break;
                case R.id.modify_mobile:
                    // Starts the phone-change flow; the new number is shown by updateUserMobile
                    // when onResume runs again.
                    Intent intent = OnBoardingIntentHelper.makeIntentForPhoneModify(getActivity());
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Uploads the picture at path, then sends the returned URL to updateUser. The progress
     * indicator stays up until a terminal callback of the upload or the request dismisses it.
     */
    public void onUserAvatarUpdate(final String path) {
        // The indicator is shown unless it is both added and hidden: not added gives show, added
        // and visible gives show, added and hidden gives skip.
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showIfNotShown(getFragmentManager());
        }
        QiniuUploader uploader = new QiniuUploader();
        // Of the upload callbacks only the one-argument onSucceed and onFailed act; the progress
        // and key-plus-url callbacks are empty.
        uploader.upload(1, path, new QiniuUploader.UploadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSucceed(String key, String url) {
            }

            @Override
            public void onSucceed(String url) {
                JlglLog.logVerbose(TAG, "onUserAvatarUpdate onSucceed url = %s", url);
                // Displays the local file just uploaded, not the remote URL, so the new avatar
                // appears without another download.
                ImageLoader.getInstance().displayImage("file://"+path, userAva, ImageOptionsProvider.getInstance().getAvatarOptions());
                // Only the second constructor argument, the uploaded URL, is set.
                UserEntity requestData = new UserEntity(null, url, null, null, null, null);
                RequestBody params = RequestBodies.createJsonBody(JsonUtil.toJson(requestData));
                getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(params)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onNext(UserInfoTemplate response) {
                                handleUserInfoResponse(response);
                            }

                            private void handleUserInfoResponse(final UserInfoTemplate response) {
                                // On success the event is posted first, the returned info is
                                // stored if present, and the progress indicator is closed.
                                EventBus.getInstance().post(new LoginEvent(4102));
                                JlglLog.logDebug(TAG, "response = %s", response);
                                if (response != null) {
                                    UserManager.getInstance().updateUserInfo(response);
                                }
                                if (mProgressDialogFragment != null) {
                                    // dismissAllowingStateLoss lets the dismissal go through even
                                    // after the fragment state has been saved.
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed update closes the indicator in every case, but shows
                                // the fixed failure message only while the fragment is attached.
                                // The local image set above stays displayed.
                                if (mProgressDialogFragment != null) {
                                    mProgressDialogFragment.dismissAllowingStateLoss();
                                }
                                if (isAdded()) {
                                    SystemMsgService.showMessage("头像上传失败");
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));
            }

            // An upload failure only closes the indicator and logs; no message reaches the user
            // and updateUser is not called.
            @Override
            public void onFailed() {
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                JlglLog.logVerbose(TAG, "onFailed.");
            }
        });
    }

    /**
     * Loads the stored avatar URL into the round image view; a null or empty URL is skipped.
     */
    private void loadUserAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A fixed thumbnail query is appended, so the image service returns a reduced version
            // rather than the full file.
            url += "?imageMogr2/thumbnail/200x";
            JlglLog.logDebug(TAG, "url = %s", url);
            // Uses the general display options, while the local-file path in onUserAvatarUpdate
            // uses the avatar options.
            ImageLoader.getInstance().displayImage(url, userAva, ImageOptionsProvider.getInstance().getDisplayOptions());
        }
    }

}
