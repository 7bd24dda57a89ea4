/*
 * Lets the user set a nickname and optionally an avatar, then saves both to the server with one
 * updateUser request. onCreate links the nickname field and confirm button to a CheckHelper under
 * key 102, and the confirm handler reads the nickname from it. Tapping the avatar opens
 * AvatarActivity. The chosen picture comes back as a PictureEvent on the bus, is uploaded with
 * QiniuUploader, and the returned URL is kept in mAvatarUrl, which survives saved instance state.
 * A successful save refreshes UserManager, posts a LoginEvent and finishes with RESULT_OK. Back
 * and close finish with RESULT_CANCELED.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.helper.watcher.InputCheckWatcher;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfileCompletionActivity extends BaseActivity {

    public static final String TAG = "ProfileCompletionActivity";

    /**
     * Public for callers that start this screen for a result. This class sets RESULT_OK only after
     * a successful save and RESULT_CANCELED on back or close.
     */
    public static final int REQUEST_CODE_PROFILE_COMPLETION = 2301;

    /**
     * KEY_HINT is read from the launch intent built by makeIntent. KEY_AVATAR_URL is used only in
     * the saved-state bundle.
     */
    private static final String KEY_HINT = "KEY_HINT";
    private static final String KEY_AVATAR_URL = "KEY_AVATAR_URL";

    private RelativeLayout mRootView;

    /**
     * One listener serves the back button, confirm button, avatar image and close icon, branching
     * on the clicked view's id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_btn:
                    // The value under key 102 is the nickname text fed by the InputCheckWatcher
                    // bound in onCreate. A null value becomes "" so trim cannot throw.
                    String userNickname = (String) mChecker.getValue(102);
                    if (userNickname == null) {
                        userNickname =  "";
                    }
                    // Trimming removes outer whitespace, and the following replace removes inner
                    // line breaks. For example, " To\nm " becomes "To\nm" and then "Tom".
                    userNickname = userNickname.trim();

                    // 增加对回车键"\n"的处理
                    userNickname = userNickname.replace("\n", "");

                    // The dialog stays up for the whole request. Both onError and onNext dismiss
                    // it only when it is still added, which avoids dismissing a fragment that is
                    // not attached.
                    mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
                    // mAvatarUrl is null unless an upload has succeeded, so a save without a new
                    // avatar sends only the nickname plus nulls.
                    UserEntity dto = new UserEntity(userNickname, mAvatarUrl, null, null, null, null);
                    RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(dto));

                    // The request runs on the io scheduler, and its callbacks return to the main
                    // thread so the dialog, setResult and finish touch the UI safely. The
                    // Subscription is added to getSubscriptions so it is tracked with the
                    // activity's other subscriptions.
                    getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(body)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (mProgressDialogFragment.isAdded()) {
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    }
                                    // The call adapter has already shown the server's message or the network text.
                                    JlglLog.logErrorWithThrowable(TAG, "updateUser error", e);
                                }

                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    // A null response skips the cache update, but the event,
                                    // tracking and finish below still run.
                                    if (userInfoTemplate != null) {
                                        UserManager.getInstance().updateUserInfo(userInfoTemplate);
                                    }

                                    // Broadcasts the profile change to other bus subscribers using
                                    // the event code 4102.
                                    EventBus.getInstance().post(new LoginEvent(4102));
                                    AmplitudeTracker.getInstance().logEvent("Save Personal Info");

                                    if (mProgressDialogFragment.isAdded()) {
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    }

                                    // The result must be set before finish so the calling activity
                                    // receives RESULT_OK.
                                    ProfileCompletionActivity.this.setResult(Activity.RESULT_OK);
                                    ProfileCompletionActivity.this.finish();
                                    ProfileCompletionActivity.this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                }
                            }));

                    break;
                case R.id.action_back:
                    ProfileCompletionActivity.this.onBackPressed();
                    break;
                case R.id.avatar_tv:
                case R.id.avatar_iv:
                    // 头像设置
                    Intent intent = new Intent(ProfileCompletionActivity.this, AvatarActivity.class);
                    // The avatar comes back through a PictureEvent on the bus, handled in
                    // addPicEventObserver, not as an activity result.
                    intent.putExtra("key_avatar_type", 1);
                    ProfileCompletionActivity.this.startActivity(intent);
                    break;
                case R.id.close_iv:
                    ProfileCompletionActivity.this.onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Assigned in onCreate. The confirm handler reads the nickname through it.
     */
    CheckState mChecker;

    ImageView mBackBtn;
    TextView mCompleteBtn;
    EditText mNicknameEditText;
    ImageView mAvatarIv;
    TextView mHintText;

    ProgressDialog mProgressDialogFragment;

    TextView mTitle;
    String mHint;
    /**
     * Remote URL returned by the avatar upload. It stays null until an upload succeeds and is kept
     * across recreation through KEY_AVATAR_URL.
     */
    String mAvatarUrl;

    TextView mTopRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout when the keyboard appears. STATE_HIDDEN keeps the
        // keyboard closed at start, and onResume opens it after a delay.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(R.layout.activity_profile_completion);
        mRootView = (RelativeLayout) findViewById(R.id.root);

        // Subscribing in onCreate keeps the subscription in place while AvatarActivity is on top,
        // so the PictureEvent it posts reaches this screen.
        addPicEventObserver();

        // The back button and title live in this custom action bar view. The action bar is hidden
        // further down, and the close icon in the content layout also routes to onBackPressed.
        View view = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(view);

        mBackBtn = (ImageView) view.findViewById(R.id.action_back);
        mTitle = (TextView) view.findViewById(R.id.title);
        mTopRightBtn = (TextView)view.findViewById(R.id.action_perform);
        mTopRightBtn.setVisibility(View.GONE);

        mCompleteBtn = (TextView) findViewById(R.id.confirm_btn);
        mNicknameEditText = (EditText) findViewById(R.id.user_nick_et);
        mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);
        mHintText = (TextView) findViewById(R.id.hint);

        getActionBar().hide();

        mTitle.setText(R.string.profile_completion_title);
        mBackBtn.setBackgroundResource(R.drawable.icon_close_color);

        mBackBtn.setOnClickListener(mOnClickListener);
        mCompleteBtn.setOnClickListener(mOnClickListener);
        mAvatarIv.setOnClickListener(mOnClickListener);

        // The hint appears only when the launch intent carries non-empty text. Otherwise the hint
        // view keeps its layout visibility.
        if (getIntent() != null) {
            mHint = getIntent().getStringExtra(KEY_HINT);
            if (!TextUtils.isEmpty(mHint)) {
                mHintText.setVisibility(View.VISIBLE);
                mHintText.setText(mHint);
            }
        }

        // Key 102 ties the watcher's input to the same slot the confirm handler reads with
        // getValue(102).
        mChecker = new CheckHelper(mCompleteBtn, 102);
        InputCheckWatcher mCheckWatcher = new InputCheckWatcher(mChecker);

        mCheckWatcher.bind(mNicknameEditText);

        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());

        AmplitudeTracker.getInstance().logEvent("Add Personal Info View");

        ImageView ivClose = (ImageView) findViewById(R.id.close_iv);
        ivClose.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty URL is saved, so the key is absent when no avatar was uploaded.
        if (!TextUtils.isEmpty(mAvatarUrl)) {
            outState.putString(KEY_AVATAR_URL, mAvatarUrl);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get returns null when the key is absent, and TextUtils.isEmpty treats null as empty, so
        // mAvatarUrl is left untouched.
        String avatarUrl = (String) savedInstanceState.get(KEY_AVATAR_URL);

        if (!TextUtils.isEmpty(avatarUrl)) {
            mAvatarUrl = avatarUrl;
        }
    }

    /**
     * The string resource is resolved when the intent is built, so the activity receives plain
     * text under KEY_HINT.
     */
    public static Intent makeIntent(Context context, @StringRes int hint) {
        Intent intent = new Intent(context, ProfileCompletionActivity.class);
        intent.putExtra(KEY_HINT, context.getString(hint));
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard opens 500 ms after resume, which overrides the hidden state requested in
        // onCreate.
        ViewUtils.showKeyboardDelayed(mNicknameEditText, 500);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, because that call finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void addPicEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1<PictureEvent>() {
            @Override
            public void call(PictureEvent event) {
                handlePictureEvent(event);
            }

            private void handlePictureEvent(PictureEvent event) {
                JlglLog.i(TAG, "picture received, PictureEvent = %s", event);
                // Only type 4105 is handled. Any other type falls through with no action.
                switch (event.type) {
                    // Only type 4105 carries a new avatar path. Other PictureEvent types are ignored.
                    case 4105:
                        onUserAvatarUpdate(event.getPath());
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // Errors from the bus stream are only logged.
                handleError(error);
            }

            private void handleError(Throwable error) {
                JlglLog.e(TAG, "error", error);
            }
        }));
    }

    private void loadUserAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            final String path = url + "?imageMogr2/thumbnail/200x";
            JlglLog.d(TAG, "url = %s", path);
            ImageLoader.getInstance().displayImage(path, mAvatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
        }
    }

    public void onUserAvatarUpdate(final String path) {
        if (mProgressDialogFragment != null) {
            // The dialog is shown unless it is both already added and hidden. When both are true,
            // it is left as is.
            if (!(mProgressDialogFragment.isAdded() && mProgressDialogFragment.isHidden())) {
                mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
            }
        }
        QiniuUploader uploader = new QiniuUploader();
        // Upload progress and the two-argument success callback are ignored. Only the single-URL
        // success and the failure callbacks act.
        uploader.upload(1, path, new QiniuUploader.UploadCallback() {
            @Override
            public void onSucceed(String filePath, String filename) {

            }

            @Override
            public void onSucceed(String url) {
                mAvatarUrl = url;
                JlglLog.e(TAG, "onUserAvatarUpdate onSucceed url = %s", url);
                ImageLoader.getInstance().displayImage("file://" + path, mAvatarIv, ImageOptionsProvider.getInstance().getLocalAvatarOptions());
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailed() {
                // On failure mAvatarUrl keeps its earlier value, so a later confirm sends the last
                // successful upload or null.
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                }
                JlglLog.e(TAG, "onFailed.");
            }
        });
    }
}
