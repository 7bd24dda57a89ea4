/*
 * Shows a user's profile screen, with avatar, background, nickname, description, city, tags and a
 * list of children, plus entries to that user's forum posts and to purchases. onCreate reads the
 * target uid and an avatar-click flag from the host activity's intent and decides whether the
 * profile belongs to the signed-in user. onCreateView inflates and wires the views, then fills
 * them from UserManager's cached info for the user's own profile, or from a getUser request for
 * anyone else. Both paths go through refreshUI, which hands each field to the avatar, background,
 * child-list and tag helpers. A picture event from the event bus starts an upload, then a user
 * update request, then a background reload; every Rx subscription is added to the base fragment's
 * subscription set.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.order.PurchasedActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Inputs come from the host activity's intent rather than from fragment arguments, so the
 * launching intent must carry KEY_UID and may carry KEY_FROM_AVA_CLICK.
 */
public class PersonalInfoFragment extends BaseFragment {
    private static final String TAG = "PersonalInfoFragment";
    /**
     * findOrCreateFragment reuses an instance only if it was added to the FragmentManager under
     * this tag; this class never adds itself.
     */
    public static final String FRAGMENT_TAG = PersonalInfoFragment.class.getCanonicalName();

    public static final String KEY_UID = "KEY_UID";
    public static final String KEY_FROM_AVA_CLICK = "KEY_FROM_AVA_CLICK";

    private ImageView mPersonalProfileBg;
    private ImageView mUserAvaIv;
    private TextView mUsersInfoTv;
    private View mNoBabyHolder;

    private String uid;
    private String groupId;
    private TagFlowLayout mTagContainer;
    /**
     * Passed to UserTagHelper on every tag update, and the same list instance is kept for the life
     * of the fragment.
     */
    ArrayList<String> lastTags = new ArrayList<>();
    private LinearLayout childListContainer;

    private LayoutInflater mInflater;

    private TextView mDesc;
    private TextView userCity;
    private TextView userGuaId;

    private View mPurchasedEntrance;
    private FrameLayout mProfileBgMask;

    /**
     * True only when the signed-in id is non-empty and equals uid. It chooses cached data or a
     * network fetch, the baby data source, whether the purchased entry shows and whether an avatar
     * tap opens the edit dialog.
     */
    private boolean isMeMySelf;
    private boolean fromAvaClick;

    private View mBabyTv;
    private RelativeLayout mGiftContainer;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or a new one that the caller
     * still has to add.
     */
    public static PersonalInfoFragment findOrCreateFragment(FragmentManager fragmentManager) {
        PersonalInfoFragment fragment =
                (PersonalInfoFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        return fragment == null ? new PersonalInfoFragment() : fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            fromAvaClick = intent.getBooleanExtra(KEY_FROM_AVA_CLICK, false);
            uid = intent.getStringExtra(KEY_UID);
        }
        // A missing or empty uid finishes the host and returns early, so the picture observer and
        // analytics are skipped and isMeMySelf stays false.
        if (TextUtils.isEmpty(uid)) {
            getActivity().finish();
            return;
        }

        String userUid = UserManager.getInstance().getUserId();
        // If nobody is signed in, userUid is empty, so the screen always treats the profile as
        // someone else's.
        isMeMySelf = !TextUtils.isEmpty(userUid) && userUid.equals(uid);
        addPicEventObserver();
        MobclickAgent.onEvent(MyApplication.getContext(), "Profile Picture Click");

        Map<String, Object> params = new HashMap<>();
        params.put("View", this.isMeMySelf ? "Self" : "Other");
        AmplitudeTracker.getInstance().logEventWithProperties("Profile View", params);
    }

    /**
     * Forwards only events whose type is 4113 to onNormalPicUpdate, passing their pic type and
     * path; all other types are ignored. An error is logged, and under Rx rules it ends this
     * subscription, so later events are not received.
     */
    private void addPicEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(PictureEvent.class)
                .subscribe(new Action1<PictureEvent>() {
                    @Override
                    public void call(PictureEvent pictureEvent) {
                        JlglLog.logInfo(TAG, "picture received, PictureEvent = %s", pictureEvent);
                        switch (pictureEvent.type) {
                            case 4113:
                                onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPath());
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the user's own profile is re-rendered on resume, from UserManager's cache, so cache
        // changes made since the last render show up. Other users' profiles are not fetched again.
        if (isMeMySelf) {
            UserInfoTemplate userInfoTemplate = UserManager.getInstance().getUserInfo();
            if (isAdded()) {
                refreshUI(userInfoTemplate);
            }
        }
    }

    /**
     * Expects userInfoTemplate and its data to be non-null. The avatar is reloaded only for a
     * non-empty ava, so an empty one keeps the current image. bg is always passed on, so an empty
     * bg resets the default background. The guaid label is rewritten only when guaid is non-empty;
     * otherwise it keeps the text set in initUIComponent.
     */
    private void refreshUI(final UserInfoTemplate userInfoTemplate) {
        if (!TextUtils.isEmpty(userInfoTemplate.data.ava)) {
            loadUserAvatar(userInfoTemplate.data.ava);
        }
        if (!TextUtils.isEmpty(userInfoTemplate.data.nick)) {
            mUsersInfoTv.setText(userInfoTemplate.data.nick);
        } else {
            mUsersInfoTv.setText(R.string.default_user_nick);
        }
        loadUserInfoBg(userInfoTemplate.data.bg);

        // A null child list leaves the current child views untouched, while an empty list switches
        // to the no-baby placeholder.
        if (userInfoTemplate.data.getB() != null) {
            updateChildListUI(userInfoTemplate.data.getB());
        }

    if (this.isMeMySelf) {
      mDesc.setText(TextUtils.isEmpty(userInfoTemplate.data.desc) ? "" : userInfoTemplate.data.desc);
    } else {
      mDesc.setText(TextUtils.isEmpty(userInfoTemplate.data.desc) ? "" : userInfoTemplate.data.desc);
    }

    if (userInfoTemplate.data.tag != null) {
      updateUserTags(userInfoTemplate.data.tag);
    }

    if (!TextUtils.isEmpty(userInfoTemplate.data.city)) {
      userCity.setText(userInfoTemplate.data.city);
    }
    // City visibility is set on every refresh, so an empty city hides the row and never leaves the
    // previous text showing.
    userCity.setVisibility(TextUtils.isEmpty(userInfoTemplate.data.city) ? View.GONE : View.VISIBLE);
    if (!TextUtils.isEmpty(userInfoTemplate.data.guaid)) {
      userGuaId.setText(getString(R.string.guaid, userInfoTemplate.data.guaid));
    }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.mInflater = inflater;
        // With a null parent, the layout's root layout params are not resolved against a
        // container.
        View contentView = inflater.inflate(R.layout.settings_fragment_layout, null);
        initUIComponent(contentView);
        // Relies on onCreate having already set isMeMySelf; onCreate runs before onCreateView.
        if (isMeMySelf) {
            UserInfoTemplate userInfoTemplate = UserManager.getInstance().getUserInfo();
            if (isAdded()) {
                refreshUI(userInfoTemplate);
            }
        } else {
            // Fetches another user's profile on an io thread with a 3-second timeout and delivers
            // the result on the main thread. On a timeout or a failure, onError only logs, and the
            // views keep their initial layout state.
            getSubscriptions().add(ApiClient.getInstance().getApiService().getUser(uid)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).timeout(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {
                    @Override
                    public void onNext(UserInfoTemplate userInfoTemplate) {
                        // The isAdded check keeps a response that arrives after the fragment has
                        // detached from touching its views.
                        if (userInfoTemplate != null && isAdded()) {
                            refreshUI(userInfoTemplate);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JlglLog.logWarnWithThrowable(TAG, "getUser failed, uid = " + uid, throwable);
                    }
                }));
        }

        return contentView;
    }

    /**
     * Must run before refreshUI, because it assigns every view field that refreshUI writes. When
     * fromAvaClick is true, the settings and invite sections are hidden and the back arrow is
     * shown. Otherwise the arrow is INVISIBLE, so it still takes up its space.
     */
    private void initUIComponent(final View contentView) {
        mNoBabyHolder = contentView.findViewById(R.id.nobaby_placeholder);
        mBabyTv = contentView.findViewById(R.id.class_tv);
        contentView.findViewById(R.id.settings_container).setVisibility(fromAvaClick ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.action_back).setVisibility(fromAvaClick ? View.VISIBLE : View.INVISIBLE);
        contentView.findViewById(R.id.invite_container).setVisibility(fromAvaClick ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.setting_forum_container).setOnClickListener(mOnClickListener);

        mPersonalProfileBg = (ImageView) contentView.findViewById(R.id.setting_bg_iv);

        mUserAvaIv = (ImageView) contentView.findViewById(R.id.user_ava_iv);
        mUserAvaIv.setOnClickListener(mOnClickListener);

        mUsersInfoTv = (TextView) contentView.findViewById(R.id.user_info_tv);
        mUsersInfoTv.setOnClickListener(mOnClickListener);
        mDesc = (TextView) contentView.findViewById(R.id.personal_desc);
        userCity = (TextView) contentView.findViewById(R.id.user_city_info);
        userGuaId = (TextView) contentView.findViewById(R.id.user_guaid);
        // Starts with the signed-in user's id; refreshUI replaces it only if the loaded profile
        // has a non-empty guaid.
        userGuaId.setText(getString(R.string.guaid, UserManager.getInstance().getGuaId()));
        userGuaId.setOnClickListener(mOnClickListener);
        mTagContainer = (TagFlowLayout) contentView.findViewById(R.id.identity_tag_container);
        childListContainer = (LinearLayout) contentView.findViewById(R.id.child_list_container);

        mPurchasedEntrance = contentView.findViewById(R.id.setting_purchased_container);
    	// The purchased entry appears only on the user's own profile.
    	mPurchasedEntrance.setVisibility(!isMeMySelf ? View.GONE : View.VISIBLE);
        mPurchasedEntrance.setOnClickListener(mOnClickListener);
        mProfileBgMask = (FrameLayout) contentView.findViewById(R.id.profile_bg_mask);
        contentView.findViewById(R.id.faq_container).setVisibility(View.GONE);
        mGiftContainer = (RelativeLayout) contentView.findViewById(R.id.gift_container);
        mGiftContainer.setVisibility(View.GONE);
        // scan
        contentView.findViewById(R.id.scan).setVisibility(View.GONE);
        contentView.findViewById(R.id.bind_wechat_ph).setVisibility(View.GONE);
        contentView.findViewById(R.id.voucher_container).setVisibility(View.GONE);
        contentView.findViewById(R.id.bind_phone).setVisibility(View.GONE);
        contentView.findViewById(R.id.container_gua_dou).setVisibility(View.GONE);
    }

    /**
     * Passes the cached babies list as the second argument for the user's own profile, and null
     * for anyone else.
     */
    private void updateChildListUI(ArrayList<UserInfoTemplate.BabyInfoData> babyInfoDatas) {
        if (isMeMySelf) {
            refreshChildList(babyInfoDatas, UserManager.getInstance().getBabies());
        } else {
            refreshChildList(babyInfoDatas, null);
        }
    }

    /**
     * A null or empty list shows the placeholder and its label and hides the container. Otherwise
     * the container is cleared with removeAllViews before rebuilding, so repeated refreshes don't
     * stack duplicate items. Each item is 144×56 dp with an 8 dp right margin, converted to pixels
     * through DensityUtils.
     */
    private void refreshChildList(final ArrayList<UserInfoTemplate.BabyInfoData> babyInfoDatas, ArrayList<UserInfoTemplate.BabyInfoData> srcData) {
        if (babyInfoDatas == null || babyInfoDatas.size() == 0) {
            mNoBabyHolder.setVisibility(View.VISIBLE);
            mBabyTv.setVisibility(View.VISIBLE);
            childListContainer.setVisibility(View.GONE);
            return;
        }

        mNoBabyHolder.setVisibility(View.GONE);
        mBabyTv.setVisibility(View.GONE);
        childListContainer.setVisibility(View.VISIBLE);
        childListContainer.removeAllViews();
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(144.0F),DensityUtils.dp2px(56.0F));
        childParams.setMargins(0, 0, DensityUtils.dp2px(8.0F), 0);
        for (UserInfoTemplate.BabyInfoData d : babyInfoDatas) {
            // Uses the inflater saved in onCreateView, so this runs only after the view has been
            // created.
            View item = mInflater.inflate(R.layout.child_list_item_layout, null, true);
            final RoundedImageView avatarView = (RoundedImageView) item.findViewById(R.id.baby_avatar_iv);
            if (!TextUtils.isEmpty(d.ava)) {
                // A fixed query suffix is appended to the child's avatar URL before loading; an
                // empty ava leaves the layout's default image.
                String url = d.ava + "?imageMogr2/thumbnail/200x";
                ImageLoader.getInstance().displayImage(
                        url,
                        avatarView,
                        ImageOptionsProvider.getInstance().getBabyAvatarOptions(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (avatarView != null) {
                                    avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (avatarView != null) {
                                    avatarView.setScaleType(imageUri != null && imageUri.contains("http://") ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (avatarView != null) {
                                    avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                            }
                        }
                );
            }
            item.findViewById(R.id.relation_container).setVisibility(View.VISIBLE);
            TextView userName = (TextView) item.findViewById(R.id.user_name_tv);
            TextView age = (TextView) item.findViewById(R.id.age);
            // The ISO birth-date string is parsed to epoch millis, and AppUtils turns the
            // resulting Date into age text.
            long timestamp = DateUtils.parseIsoMillis(d.bd);
            Date date = new Date(timestamp);
            String ageValue = date != null ? AppUtils.getAgeText(date) : null;
            userName.setText(d.nick);
            age.setText(ageValue);
            // Every item shares the same childParams instance, so all items get an identical size
            // and margin.
            childListContainer.addView(item, childParams);
        }

    }

    /**
     * Does nothing once the fragment is detached; otherwise it shows the message resource and then
     * opens the sign-in screen.
     */
    private void showLoginDialog(int msgId) {
        if (isAdded()) {
            SystemMsgService.showMessageResId(msgId);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JlglLog.logDebug(TAG, "onDestroy ... ");
    }

    /**
     * Starts the add-baby onboarding flow with the slide-in animation that is also used for the
     * forum screen.
     */
    private void gotoAddBaby() {
        startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * One listener is shared by every wired view and dispatches on the clicked view's id; unknown
     * ids are ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.setting_forum_container:
                    if (isAdded()) {
                        showMyForum(getActivity(), 0);
                    }
                    break;
                case R.id.setting_purchased_container:
                    if (isAdded()) {
                        Intent purchasedIntent = PurchasedActivity.makeIntent(getActivity(), "-user-", null);
                        startActivity(purchasedIntent);
                    }
                    break;
                case R.id.user_guaid:
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                    // Copies only the first number found in the label's text, not the surrounding
                    // formatted string.
                    ClipData clip = ClipData.newPlainText("text", StringUtils.extractFirstNumber(((TextView)v).getText().toString()));
                    clipboard.setPrimaryClip(clip);
                    SystemMsgService.showMessage(getString(R.string.copied_to_clipboard));
                    break;
                case R.id.user_ava_iv:
                    // Opens the edit dialog only on the user's own profile; tapping another user's
                    // avatar does nothing.
                    if (isAdded() && isMeMySelf) {
                        ModifyPersonalInfoDialog.findOrCreateFragment(getFragmentManager()).show(getFragmentManager());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An empty url leaves the current avatar in place. Otherwise a fixed 100x100 query suffix is
     * appended before display.
     */
    private void loadUserAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url + "?imageMogr2/thumbnail/100x100";
            JlglLog.logDebug(TAG, "url = %s", url);
            ImageLoader.getInstance().displayImage(
                    url,
                    mUserAvaIv,
                    ImageOptionsProvider.getInstance().getAvatarOptions());
        }
    }

    /**
     * With a non-empty url, the image loads and the mask becomes visible only after a successful
     * load; a failed or cancelled load leaves the mask as it was. With an empty url, the default
     * background is set and the mask hidden.
     */
    private void loadUserInfoBg(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url + "?imageMogr2/thumbnail/600x";
            ImageLoader.getInstance().displayImage(
                    url,
                    mPersonalProfileBg,
                    ImageOptionsProvider.getInstance().getProfileBgOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            mProfileBgMask.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        } else {
            mPersonalProfileBg.setImageResource(R.drawable.profile_default_bg);
            mProfileBgMask.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the forum screen for this profile's uid, passing the own-profile flag and the tab to
     * select; the forum entry always asks for tab 0.
     */
    private void showMyForum(final Activity activity, int tabIndex) {
        Intent mIntent = new Intent();
        mIntent.setClass(activity, PersonalForumInfoActivity.class);
        mIntent.putExtra("KEY_UID", uid);
        mIntent.putExtra("KEY_ME_MYSELF", isMeMySelf);
        mIntent.putExtra("KEY_INDEX_TO_SHOW", tabIndex);
        activity.startActivity(mIntent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Hands the new tags, lastTags and the tag container to UserTagHelper; it is skipped while the
     * fragment is detached.
     */
    private void updateUserTags(ArrayList<String> tags) {
        if (isAdded()) {
            UserTagHelper.getInstance().updateUserTags(tags, lastTags, getActivity(), mTagContainer);
        }
    }

    /**
     * Only picType 4 is handled. The file at imgPath is uploaded, and the single-URL success
     * callback then sends an updateUser request. A successful response posts a LoginEvent, stores
     * the new info in UserManager and reloads the background. An upload failure is only logged,
     * and a request failure shows a message only while the fragment is attached.
     */
    public void onNormalPicUpdate(int picType, String imgPath) {
        if (picType != 4) {
            return;
        }
        QiniuUploader uploader = new QiniuUploader();
        uploader.upload(picType, imgPath, new QiniuUploader.UploadCallback() {
            @Override
            public void onSucceed(String key, String url) {
            }

            @Override
            public void onSucceed(String url) {
                JlglLog.logVerbose(TAG, "onUserAvatarUpdate onSucceed url = %s", url);
                // The uploaded url goes in as the fifth UserEntity constructor argument, with
                // every other field null.
                RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(new UserEntity(null, null, null, null, url, null)));
                getSubscriptions().add(ApiClient.getInstance().getApiService().updateUser(body)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserInfoTemplate>() {
                            @Override
                            public void onCompleted() {

                            }
                            @Override
                            public void onNext(UserInfoTemplate userInfoTemplate) {
                                // Posted before the null check, so subscribers hear about the
                                // update even when the response is null.
                                EventBus.getInstance().post(new LoginEvent(4102));
                                JlglLog.logDebug(TAG, "response = %s", userInfoTemplate);
                                if (userInfoTemplate != null) {
                                    // Updating the cache means the next onResume on the user's own
                                    // profile renders the new data.
                                    UserManager.getInstance().updateUserInfo(userInfoTemplate);
                                    if (isAdded()) {
                                        loadUserInfoBg(userInfoTemplate.data.bg);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (isAdded()) {
                                    SystemMsgService.showMessage("图片上传失败");
                                }
                            }
                        }));
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFailed() {
                JlglLog.logVerbose(TAG, "onFailed.");
            }
        });
    }

}
