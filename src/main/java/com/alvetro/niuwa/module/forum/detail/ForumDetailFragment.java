/*
 * Shows a forum thread as a pull-to-refresh list and hosts the reply bar, where a reply can carry
 * text, a photo and a recorded voice clip. Pages come from getAdvPosts through doServerRequest.
 * Inclusive requests replace the list through refreshNewSub, exclusive ones append after the last
 * loaded floor through loadMoreSub, and sortingType picks which query a refresh or load-more
 * repeats. Recording and playback of the reply clip are driven by ForumReplyPresenter, which
 * reports back through mForumReplyView, while mHandler polls the recording length to fill the
 * progress bar. Voice clips inside posts play through a separate SimpleMediaPlayer, whose row
 * icons are tracked in prevSoundIv and prevStatusIv. Replying and liking first send the user
 * through sign-in, profile completion and phone steps, and onActivityResult resumes the action.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.html.HtmlRenderer;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.forum.detail.adapter.ForumDetailListAdapter;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyPresenter;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyView;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.alvetro.niuwa.module.settings.fragment.AlertDialogFragment;
import com.alvetro.niuwa.module.settings.fragment.PhotoDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves both as the long-click listener handed to the adapter, which opens a copy popup, and as
 * the list's pull-to-refresh listener.
 */
public class ForumDetailFragment extends BaseFragment implements View.OnLongClickListener, PullToRefreshBase.OnRefreshListener {

    private static final String TAG = ForumDetailFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumDetailFragment.class.getCanonicalName();
    /**
     * Request codes that chain gated actions. A reply or like that needs a completed profile
     * starts with the PROFILE code. onActivityResult moves on to the matching PHONE code only
     * while the user still has no mobile number, and then re-runs the action.
     */
    public static final int REQUEST_CODE_REPLY_TRIGGERED_PROFILE_COMPLETE = 3301;
    public static final int REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE = 3302;
    public static final int REQUEST_CODE_FAV_TRIGGERED_PROFILE_COMPLETE = 3303;
    public static final int REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE = 3304;

    // 刷新间隔
    private static final int REFRESH_INTERVAL = 200;
    /**
     * Last scroll state reported by the list; taps on post content are ignored unless it is
     * SCROLL_STATE_IDLE.
     */
    private int mCurrentScrollState;

    /**
     * Order flags for doServerRequest, sent to the server as the strings "asc" and "desc".
     */
    public static final int SORT_ASC = 0;
    public static final int SORT_DESC = 1;

    /**
     * Floor-inclusion flags for doServerRequest. EXCLUSIVE marks a load-more page fetched after a
     * known floor and handled by loadMoreSub. INCLUSIVE marks a request that replaces the list
     * through refreshNewSub.
     */
    public static final int EXCLUSIVE = 0;
    public static final int INCLUSIVE = 1;

    /**
     * Id of the view last clicked through mOnClickListener; onLoginSucceed reopens the reply bar
     * only when this was the root reply button.
     */
    private int mCurrentId;
    /**
     * Set by loadMoreData and cleared when loadMoreSub finishes or an inclusive request starts.
     * While set it blocks further scroll-triggered loads, and refreshNewSub drops its result.
     */
    private boolean mIsLoadingMore;
    /**
     * The pending load-more request, kept so an inclusive request can unsubscribe it before its
     * page reaches the list.
     */
    private Subscription mLoadMoreSubscription;

    private ForumDetailListAdapter mAdapter;
    private ArrayList<ForumDetailSets.SingleForum> mData;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Thread id read from the rid extra; it is passed to every page request and to the reply call.
     */
    private String mRootId;
    /**
     * Target of the reply being written. It is null when replying to the thread itself and is
     * otherwise set by invokeRplyLogic, together with mTtl.
     */
    private String mRefId;
    private String mTtl;
    /**
     * Draft reply text, mirrored on every edit and written back into the field when the view is
     * rebuilt; cleared on detach and after a successful reply.
     */
    public String mContent;
    /**
     * Local path of the attached photo. Empty or null means no photo, and this decides whether the
     * camera icon opens the photo picker or the modify dialog.
     */
    private String mImgPath;
    private String mTitle;

    private ProgressDialog progressDlg;
    /**
     * Floor from the flr extra, 0 when the extra is absent; only the first refresh uses it.
     */
    private int mFlr;

    private TextView mFavCntTv;

    /**
     * Thread root taken from the latest page response. It stays null until the first successful
     * load, so every analytics and owner-filter use checks it first.
     */
    private ForumDetailSets.SingleForum mRootForum;

    private View mReplyContainer;
    public static final int SORTING_NEW = 1;
    public static final int SORTING_OLD = 2;
    public static final int SORTING_OWNER_ONLY = 3;
    public static final int SORTING_JUMP = 4;
    /**
     * Current list mode. refreshNewData and loadMoreData repeat the request that matches it, and
     * SORTING_JUMP refreshes the same way as SORTING_NEW.
     */
    private int sortingType = SORTING_NEW;
    /**
     * Visit timing for onPause. The start is reset in each onResume, so each reported span covers
     * one resumed period.
     */
    private long m_start_time = -1;
    private long m_end_time = -1;

    /**
     * True while the reply bar is shown or sliding in. Taps, long presses and the back key then
     * close the bar instead of doing their normal action.
     */
    private boolean isReplayShowing = false;
    private PopupWindow copyPop;
    private ImageView cameraIcon;
    private EditText replyContentEt;
    private ImageView equalizer;
    private View rplyContainer;

    private View recordContainer;
    private TextView clickToRecordTv;
    private TextView retryRecordTv;
    private TextView recordTimeTv;
    private ProgressBar mRoundCornerProgressBar;
    private ImageView mRecordStatus, recordBtn;

    /**
     * Message codes for mHandler. REFRESH redraws the recording progress and reposts itself; RESET
     * stops that loop and empties the bar.
     */
    private static final int MSG_REFRESH_PROGRESS = 0x1000;

    private static final int MSG_RESET_PROGRESS = MSG_REFRESH_PROGRESS + 1;

    private ForumReplyPresenter mPresenter;

    /**
     * Holds the reply bar's last slide animation. A new set is built for each slide, so isRunning
     * always reflects the latest one.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private View mPoster;
    private ImageView redDotIv;
    /**
     * Plays voice clips embedded in posts; it is separate from the presenter's reply recording and
     * playback.
     */
    private SimpleMediaPlayer player = new SimpleMediaPlayer();

    /**
     * Icons of the post row whose clip was started last. The player callbacks set in onCreate
     * update these, so they must point at the row being played.
     */
    private ImageView prevSoundIv;
    private ImageView prevStatusIv;
    private View mEmptyView;
    /**
     * Progress bar maximum. mHandler scales the recording length so that a length of 60000 reaches
     * MAX.
     */
    private static final int MAX = 1000;
    /**
     * Stays true until the first pull-to-refresh, which is the only request that uses mFlr.
     */
    private boolean firstTime = true;
    /**
     * Click handler the adapter attaches to post content. Taps are dropped while the list scrolls,
     * and an open reply bar is closed first. A view tagged with a link is routed, at most once per
     * second; a view tagged with an audio URL toggles clip playback. Any other view acts only if
     * it is the share button.
     */
    View.OnClickListener mJLGLTAGOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCurrentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            if (isReplayShowing) {
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.stopPlayAudioRecord();
                }
                dismissReply();
                return;
            }
            // The link tag is checked before the audio tag, so a view carrying both is only
            // routed.
            Object obj = view.getTag(R.id.image_view_href);
            if (obj != null) {
                if (isAdded() && !isFastDoubleClick()) {
                    String url = String.valueOf(obj);
                    reportPostButtonClick(url);
                    UrlRouter.routeWithFragmentManager(getActivity(), url, getFragmentManager());
                }
            } else {
                Object audioSrcUrlObj = view.getTag(R.id.audio_src_url);
                // Post clips do not start while the reply recorder is running.
                if (audioSrcUrlObj != null && !mPresenter.isAudioRecording()) {
                    Object soundIvObj = view.getTag(R.id.audio_src_iv_obj);
                    Object statusIvObj = view.getTag(R.id.audio_play_src_iv_obj);
                    // Resets the row that last showed loading or playing, before the player is
                    // touched.
                    if (prevSoundIv != null) {
                        stopLoadingAnim(prevSoundIv);
                    }
                    if (prevStatusIv != null) {
                        prevStatusIv.setImageResource(R.drawable.recording_play);
                    }
                    // A tap while a clip plays stops it. When the player is idle, the tapped row
                    // becomes the tracked row and its clip starts behind a loading animation.
                    if (player.isPlaying()) {
                        player.stop();
                    } else {
                        prevSoundIv = (ImageView) soundIvObj;
                        prevStatusIv = (ImageView) statusIvObj;
                        if (isAdded() && !player.isPlaying()) {
                            stopForumRecordPlay();
                            startLoadingAnim(prevSoundIv);
                            String audioSrcStr = String.valueOf(audioSrcUrlObj);
                            JlglLog.logDebug(TAG, "audio_src_url = %s", audioSrcStr);
                            // Only non-empty http or https URLs are handed to the player; a
                            // failure to start is reported instead of thrown.
                            if (!player.isPlaying() && !TextUtils.isEmpty(audioSrcStr) && audioSrcStr.matches("^(http|https)://.*$")) {
                                try {
                                    player.start(audioSrcStr);
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        }
                    }
                    // When the tapped row is not the tracked one, it is adopted and its clip
                    // started if the player is idle at that point. After the stop above has taken
                    // effect, tapping another row while a clip plays therefore moves playback to
                    // that row in the same tap.
                    if (prevSoundIv != (ImageView) soundIvObj) {
                        JlglLog.logDebug(TAG, "diff iv");
                        prevSoundIv = (ImageView) soundIvObj;
                        prevStatusIv = (ImageView) statusIvObj;
                        if (isAdded() && !player.isPlaying()) {
                            stopForumRecordPlay();
                            startLoadingAnim(prevSoundIv);
                            String audioSrcStr = String.valueOf(audioSrcUrlObj);
                            JlglLog.logDebug(TAG, "audio_src_url = %s", audioSrcStr);
                            if (!player.isPlaying() && !TextUtils.isEmpty(audioSrcStr) && audioSrcStr.matches("^(http|https)://.*$")) {
                                try {
                                    player.start(audioSrcStr);
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        }
                    }
                } else {
                    // A view with neither a link nor an audio tag does nothing unless it is the
                    // share button.
                    if (view.getId() == R.id.forum_share) {
                        showShareDialog();
                        return;
                    }
                }
            }
        }
    };

    /**
     * Logs a link tap with the thread id and title, using NA when the root has no res. Nothing is
     * logged before the root has loaded.
     */
    private void reportPostButtonClick(String url) {
        if (mRootForum != null) {
            Map<String, Object> props = new HashMap<>();
            props.put("ID", mRootForum._id);
            props.put("Title", mRootForum.res == null ? "NA" : mRootForum.res.ttl);
            props.put("URL", url);
            AmplitudeTracker.getInstance().logEventWithProperties("Post Button Click", props);
        }
    }

    /**
     * Opens the share dialog for the root post unless the dialog is already added and visible. If
     * getRoot returns null, nothing happens.
     */
    private void showShareDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        ShareDialogFragment shareDialog = ShareDialogFragment.findOrCreateFragment(fragmentManager);
        if (shareDialog.isAdded() && !shareDialog.isHidden()) {
            // Do nothing since it's already showing.
        } else {
            ForumDetailSets.SingleForum forumPart = ((ForumDetailSets.SingleForum) getRoot());
            if (forumPart != null) {
                Map<String, Object> props = new HashMap<>();
                props.put("Room", forumPart.meta.boid);
                props.put("Title", forumPart.res.ttl);
                AmplitudeTracker.getInstance().logEventWithProperties("Post Share Dialog", props);
                shareDialog.setData(forumPart.res.thmb, forumPart.res.ttl, forumPart.res.abst, forumPart._id, 0);
                shareDialog.setSource("Post Sign In");
                shareDialog.show(fragmentManager);
            }
        }
    }

    /**
     * Reuses the instance registered under FRAGMENT_TAG or builds a new one; a new instance is not
     * added to the manager here.
     */
    public static ForumDetailFragment findOrCreateFragment(FragmentManager fragmentManager) {
        ForumDetailFragment fragment = (ForumDetailFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        return fragment == null ? new ForumDetailFragment() : fragment;
    }

    /**
     * Callbacks of the photo modify dialog. Delete drops the attachment and restores the camera
     * icon; change reopens the photo picker.
     */
    private ModifyPictureCallback mModifyPictureCallback = new ModifyPictureCallback() {
        @Override
        public void deletePicture() {
            mImgPath = "";
            cameraIcon.setImageResource(R.drawable.icon_camera);

        }

        @Override
        public void changePicture() {
            FragmentManager fragmentManager = getFragmentManager();
            PhotoDialogFragment.findOrCreateFragment(fragmentManager).show(fragmentManager);
        }
    };
    /**
     * Taken from the lock extra. On a locked thread, the root reply button shows an alert instead
     * of opening the bar.
     */
    private boolean mLock;

    public boolean isLock() {
        return mLock;
    }

    public int getSortingType() {
        return sortingType;
    }

    /**
     * Opens the reply bar either for the thread (ttl and refId null) or for a given post, with
     * nick used in the hint. A logged-out user is sent to sign-in instead. A bar that is already
     * open keeps its current target and ignores the new one.
     */
    public void invokeRplyLogic(String ttl, String refId, String nick) {
        boolean bLogin = UserManager.getInstance().isLoggedIn();
        if (bLogin) {
            if (!isReplayShowing) {
                mTtl = ttl;
                mRefId = refId;
                // The equalizer only appears once a recording exists, so it is hidden when the bar
                // opens.
                equalizer.setVisibility(View.INVISIBLE);
                showReplyWithAnimation(nick);
            }
        } else {
            if (isAdded()) {
                SystemMsgService.showMessageResId(R.string.reply_need_login);
                Intent signUpIntent = SignInActivity.makeIntent(getActivity());
                startActivity(signUpIntent);
            }
        }
    }

    /**
     * Root post as held by the adapter, typed as Object; callers cast it to SingleForum.
     */
    public Object getRoot() {
        return mAdapter.getRootPart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to login events through the fragment's composite subscription; onLoginSucceed
        // acts on them.
        addEventObserver();

        AmplitudeTracker.getInstance().incrementUserProperty("Post View");
        // The presenter reports recording, playback and reply results back through
        // mForumReplyView.
        mPresenter = new ForumReplyPresenter(mForumReplyView);
        // set callback
        player.setMediaPlayerListener(
                //the prepared callback
                new SimpleMediaPlayer.OnPreparedListener() {
                    // Once the clip is prepared, the tracked row switches to the stop icon and its
                    // loading animation is replaced by the sound-effect animation.
                    @Override
                    public void onPrepared() {
                        if (prevStatusIv != null) {
                            prevStatusIv.setImageResource(R.drawable.recording_stop);
                        }
                        if (prevSoundIv != null) {
                            startSoundEffectAnim(prevSoundIv);
                        }
                    }
                },
                //the complete playing callback
                new SimpleMediaPlayer.OnCompleteListener() {
                    // Completion and errors both return the tracked row to the play icon and the
                    // static frame.
                    @Override
                    public void onComplete() {
                        if (prevStatusIv != null) {
                            prevStatusIv.setImageResource(R.drawable.recording_play);
                        }
                        if (prevSoundIv != null) {
                            stopSoundEffectAnim(prevSoundIv);
                        }
                    }
                },
                //the error occur callback
                new SimpleMediaPlayer.OnErrorListener() {
                    @Override
                    public void onError(int i) {
                        if (prevStatusIv != null) {
                            prevStatusIv.setImageResource(R.drawable.recording_play);
                        }
                        if (prevSoundIv != null) {
                            stopSoundEffectAnim(prevSoundIv);
                        }
                    }
                }
        );

    }

    /**
     * Puts the list into its refreshing state 500 ms later, through a Handler on the calling
     * thread. onCreateView calls this so the first page is requested without a manual pull. It
     * does nothing before the list exists.
     */
    public void autoRefresh() {
        if (mPullRefreshListView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.setRefreshing(true);
                }
            }, 500);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the draft text, so a later attach starts with an empty reply field.
        mContent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The thread id, the lock flag and the starting floor all come from the hosting activity's
        // intent; without an intent, no view is created.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return null;
        }
        progressDlg = ProgressDialog.getInstance(getFragmentManager());
        mRootId = intent.getStringExtra("rid");
        mLock = intent.getBooleanExtra("lock", false);
        mFlr = intent.getIntExtra("flr", 0);

        View view = inflater.inflate(R.layout.fragment_forum_detail, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.forum_detail_list);
        // Pulling works only from the top; later pages are fetched by the scroll listener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);

        // Any row tap also stops playback of the recorded reply before the open bar is closed.
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果回复条正打开,则收起
                if (isReplayShowing) {
                    if (mPresenter.isAudioRecordPlaying()) {
                        mPresenter.stopPlayAudioRecord();
                    }
                    dismissReply();
                }
            }
        });
        mEmptyView = view.findViewById(R.id.empty);
        mAdapter = new ForumDetailListAdapter(getActivity(), this);
        // The adapter shares the fragment's composite subscription and receives both listeners, so
        // taps and long presses on posts come back to this fragment.
        mAdapter.setSubscription(getSubscriptions());
        mAdapter.setmOnClickListener(mJLGLTAGOnClickListener);
        mAdapter.setmOnLongClickListener(this);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        view.findViewById(R.id.reply_root_tv).setOnClickListener(mOnClickListener);
        mFavCntTv = (TextView) view.findViewById(R.id.fav_cnt_tv);
        mFavCntTv.setOnClickListener(mOnClickListener);
        mReplyContainer = view.findViewById(R.id.reply_container);

        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                     @Override
                                                     public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                         // Image loading pauses during a fling and resumes in
                                                         // every other scroll state.
                                                         if (scrollState == SCROLL_STATE_FLING) {
                                                             ImageLoader.getInstance().pause();
                                                         } else {
                                                             ImageLoader.getInstance().resume();
                                                         }
                                                         mCurrentScrollState = scrollState;
                                                         // A load-more starts only when the list settles with
                                                         // its last row visible and no refresh, pending load
                                                         // or exhausted state is in the way.
                                                         if (mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                             if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                                                 // scroll to the end of list view
                                                                 if (mPullRefreshListView != null && !mPullRefreshListView.isRefreshing() && !mIsLoadingMore && !noMoreToLoad) {
                                                                     loadMoreData();
                                                                 }
                                                             }
                                                         }
                                                     }

                                                     @Override
                                                     public void onScroll(AbsListView view, int first, int visible, int total) {
                                                     }
                                                 }
        );
        initReplyUI(view);
        mAdapter.notifyDataSetChanged();
        autoRefresh();

        return view;
    }

    /**
     * Turns the reply bar's controls on or off together. Recording disables them, and its end or
     * cancellation enables them again.
     */
    private void enableBtns(boolean bEnabled) {
        recordBtn.setEnabled(bEnabled);
        retryRecordTv.setEnabled(bEnabled);
        cameraIcon.setEnabled(bEnabled);
        replyContentEt.setEnabled(bEnabled);
        mPoster.setEnabled(bEnabled);
    }

    /**
     * Binds the reply bar and its recording panel and routes every control to mOnClickListener. It
     * also restores mContent and mImgPath, so a rebuilt view keeps the draft.
     */
    private void initReplyUI(final View view) {
        redDotIv = (ImageView) view.findViewById(R.id.red_dot_iv);
        redDotIv.setVisibility(View.GONE);
        equalizer = (ImageView) view.findViewById(R.id.equalizer_view);
        equalizer.setVisibility(View.INVISIBLE);
        rplyContainer = view.findViewById(R.id.reply_container);
        recordBtn = ((ImageView) view.findViewById(R.id.record_iv));
        recordBtn.setOnClickListener(mOnClickListener);
        recordContainer = view.findViewById(R.id.audio_record_container);
        recordContainer.setVisibility(View.GONE);
        retryRecordTv = (TextView) view.findViewById(R.id.retry_record_btn);
        retryRecordTv.setOnClickListener(mOnClickListener);
        clickToRecordTv = (TextView) view.findViewById(R.id.click_to_record_audio_tv);
        clickToRecordTv.setOnClickListener(mOnClickListener);

        recordTimeTv = (TextView) view.findViewById(R.id.record_time_tv);
        recordTimeTv.setOnClickListener(mOnClickListener);

        mRoundCornerProgressBar = (ProgressBar) view.findViewById(R.id.record_progress_bar);
        mRoundCornerProgressBar.setMax(MAX);
        mRoundCornerProgressBar.setOnClickListener(mOnClickListener);

        mRecordStatus = (ImageView) view.findViewById(R.id.record_status_iv);
        mRecordStatus.setOnClickListener(mOnClickListener);

        cameraIcon = (ImageView) view.findViewById(R.id.take_photo);
        cameraIcon.setOnClickListener(mOnClickListener);
        replyContentEt = (EditText) view.findViewById(R.id.reply_content_edit_text);
        replyContentEt.setOnClickListener(mOnClickListener);
        replyContentEt.setFocusableInTouchMode(true);
        replyContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The keyboard request is posted, so it runs after the focus change has been
                // handled.
                if (hasFocus) {
                    replyContentEt.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(replyContentEt, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });
                }
            }
        });
        replyContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is copied into mContent, the copy that survives when the view is
                // rebuilt.
                mContent = editable.toString();
            }
        });
        mPoster = view.findViewById(R.id.reply_root);
        mPoster.setOnClickListener(mOnClickListener);
        if (!TextUtils.isEmpty(mContent)) {
            replyContentEt.setText(mContent);
            replyContentEt.setSelection(mContent.length());
        }

        if (!TextUtils.isEmpty(mImgPath)) {
            ImageLoader.getInstance().displayImage("file://" + mImgPath, cameraIcon);
        }
    }

    /**
     * Makes refreshNewSub log the detail-view event only for the first non-empty page this
     * instance receives.
     */
    boolean isFirstTime = true;

    /**
     * Builds the subscriber for inclusive requests. A result replaces the list and updates the
     * like counter and icons; the pull animation and the progress dialog are then closed.
     */
    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // dismiss the progress dialog here.
                noMoreToLoad = false;
                if (progressDlg != null && progressDlg.isAdded()) {
                    progressDlg.dismissAllowingStateLoss();
                }
                mPullRefreshListView.onRefreshComplete();
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNext(Object o) {
                handleSets((ForumDetailSets) o);
            }

            public void handleSets(ForumDetailSets setsObj) {
                // The result is discarded while a load-more is pending, but the pull animation and
                // the dialog are still closed below.
                if (!mIsLoadingMore && setsObj != null) {
                    noMoreToLoad = false;
                    mRootForum = setsObj.data.root;
                    ArrayList<ForumDetailSets.SingleForum> forums = setsObj.data.posts;
                    // The adapter receives true from this handler and false from loadMoreSub.
                    mAdapter.updateDateSet(setsObj, true);
                    // An empty page still reaches the adapter but leaves the like counter, icons
                    // and analytics unchanged.
                    if (forums == null || forums.size() == 0) {
                        // do nothing here.
                    } else {
                        ForumDetailSets.SingleForum part = mRootForum;
                        mTitle = mRootForum.res.ttl;
                        mFavCntTv.setText("" + (part.meta.zancnt));
                        if (isAdded()) {
                            Drawable drawable;
                            // zan picks the liked or the unliked drawable. setBounds is required
                            // because setCompoundDrawables draws with the drawable's own bounds.
                            if (part.meta.zan) {
                                drawable = getActivity().getResources().getDrawable(R.drawable.nav_icon_like);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            } else {
                                drawable = getActivity().getResources().getDrawable(R.drawable.nav_icon_unlike);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            }
                            mFavCntTv.setCompoundDrawables(drawable, null, null, null);
                            ((ForumDetailActivity) getActivity()).updateFavIcon(part.meta.fav);
                        }
                        if (isFirstTime) {
                            isFirstTime = false;
                            Map<String, Object> props = new HashMap<>();
                            props.put("ID", mRootForum._id);
                            props.put("Room", mRootForum.meta.boid);
                            props.put("Title", mRootForum.res.ttl);
                            props.put("isTop", mRootForum.meta.top);
                            props.put("isNew", mRootForum.meta.isnew);
                            props.put("isSelect", mRootForum.meta.sel);
                            AmplitudeTracker.getInstance().logEventWithProperties("Post Detail View", props);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
                mPullRefreshListView.onRefreshComplete();
                // dismiss the progress dialog here.
                if (progressDlg != null && progressDlg.isAdded()) {
                    progressDlg.dismissAllowingStateLoss();
                }
            }
        };
    }

    /**
     * Builds the subscriber for exclusive requests. A non-empty page goes to the adapter and
     * refreshes the like counter; an empty page marks the thread exhausted. Every delivered result
     * or error clears mIsLoadingMore.
     */
    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure shows a retry message and clears both mIsLoadingMore and the exhausted
                // flag, so the next settle at the bottom tries again.
                noMoreToLoad = false;
                if (isAdded()) {
                    SystemMsgService.showMessage("刷新失败，请重试");
                }
                if (progressDlg != null && progressDlg.isAdded()) {
                    progressDlg.dismissAllowingStateLoss();
                }
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNext(Object o) {
                handleSets((ForumDetailSets) o);
            }

            public void handleSets(ForumDetailSets setsObj) {
                boolean shouldFromTail = false;
                if (setsObj != null) {
                    mRootForum = setsObj.data.root;
                    ArrayList<ForumDetailSets.SingleForum> forums = setsObj.data.posts;
                    mAdapter.updateDateSet(setsObj, shouldFromTail);
                    if (forums != null && forums.size() > 0) {
                        ForumDetailSets.SingleForum part = mRootForum;
                        mTitle = mRootForum.res.ttl;
                        mFavCntTv.setText("" + (part.meta.zancnt));
                        if (isAdded()) {
                            Drawable drawable;
                            if (part.meta.zan) {
                                drawable = getActivity().getResources().getDrawable(R.drawable.nav_icon_like);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            } else {
                                drawable = getActivity().getResources().getDrawable(R.drawable.nav_icon_unlike);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            }
                            mFavCntTv.setCompoundDrawables(drawable, null, null, null);
                            ((ForumDetailActivity) getActivity()).updateFavIcon(part.meta.fav);
                        }
                        mAdapter.notifyDataSetChanged();
                        noMoreToLoad = false;
                    } else if (forums != null && forums.size() == 0) {
                        // An empty page sets noMoreToLoad, which stops scroll loads until a
                        // refresh error or a later load clears it; a null list leaves the flag as
                        // it was.
                        noMoreToLoad = true;
                    }
                }
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Set after a load-more returns no posts; the scroll listener checks it.
     */
    private boolean noMoreToLoad = false;

    /**
     * Toggles the like through the adapter, shows the count that loveRoot returns and picks the
     * icon from zanOrNot. The like event is logged only when the new state is liked and the root
     * has loaded.
     */
    private void upVoteOrDownVote() {
        int favPrt = mAdapter.loveRoot();
        mFavCntTv.setText("" + (favPrt));
        Drawable drawable;
        if (mAdapter.zanOrNot()) {
            if (mRootForum != null) {
                Map<String, Object> props = new HashMap<>();
                props.put("Room", mRootForum.meta.boid);
                props.put("Title", mRootForum.res.ttl);
                AmplitudeTracker.getInstance().logEventWithProperties("Post Like", props);
            }
            drawable = getResources().getDrawable(R.drawable.nav_icon_like);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            drawable = getResources().getDrawable(R.drawable.nav_icon_unlike);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mFavCntTv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Time of the last click that isFastDoubleClick accepted.
     */
    private long lastClickTime;

    /**
     * Reports a click that comes within 1000 ms of the last accepted one. lastClickTime moves only
     * on accepted clicks. With it at 4500, a click at 5000 is rejected (500 ms); a click at 5600
     * is accepted (1100 ms) and becomes the new reference. A negative gap counts as accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 <= timeD && timeD <= 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * A long press on post text either closes an open reply bar or opens the copy popup. Returning
     * true consumes the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        if (isAdded()) {
            if (isReplayShowing) {
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.stopPlayAudioRecord();
                }
                dismissReply();
            } else {
                showPop(view);
            }
        }
        return true;
    }


    /**
     * Stops any post clip and returns the tracked row to its static frame. It runs when recording
     * or reply playback starts, and on destroy.
     */
    private void stopForumRecordPlay() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (prevSoundIv != null) {
            stopSoundEffectAnim(prevSoundIv);
        }
    }

    /**
     * The animation resource is set first only so that getDrawable yields an AnimationDrawable to
     * stop; the row then shows the static record_playing_3 frame.
     */
    private void stopLoadingAnim(final ImageView soundIv) {
        // load
        soundIv.setImageResource(R.drawable.sound_loading_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) soundIv.getDrawable();
        animationDrawable.setOneShot(false);
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        soundIv.setImageResource(R.drawable.record_playing_3);
    }

    /**
     * Stops and then starts the loading animation so it restarts from the first frame; start has
     * no effect on an AnimationDrawable that is already running.
     */
    private void startLoadingAnim(final ImageView soundIv) {
        // load
        soundIv.setImageResource(R.drawable.sound_loading_anim);
        AnimationDrawable loadAnimation = (AnimationDrawable) soundIv.getDrawable();
        loadAnimation.setOneShot(false);
        if (loadAnimation.isRunning()) {
            loadAnimation.stop();
        }
        loadAnimation.start();
    }

    /**
     * Same restart pattern as the loading animation, using the looping sound-effect frames shown
     * while a clip plays.
     */
    private void startSoundEffectAnim(final ImageView soundIv) {
        // start
        soundIv.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable stopAnimation = (AnimationDrawable) soundIv.getDrawable();
        stopAnimation.setOneShot(false);
        if (stopAnimation.isRunning()) {
            stopAnimation.stop();
        }
        stopAnimation.start();
    }

    private void stopSoundEffectAnim(final ImageView soundIv) {
        // stop
        soundIv.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable stopAnimation = (AnimationDrawable) soundIv.getDrawable();
        if (stopAnimation.isRunning()) {
            stopAnimation.stop();
        }
        soundIv.setImageResource(R.drawable.record_playing_3);
    }

    /**
     * The equalizer reuses the row animation helpers. Stopping it leaves the equalizer visible on
     * the static frame, so callers hide it separately.
     */
    private void startSoundEffect() {
        equalizer.setVisibility(View.VISIBLE);
        startSoundEffectAnim(equalizer);
    }

    private void stopSoundEffect() {
        stopSoundEffectAnim(equalizer);
    }

    /**
     *  on the first call, the audio record container will show.
     * {@link #hideRecordContainer()}
     */
    private void toggleRecordContainer() {
        if (recordContainer.getVisibility() == View.VISIBLE) {
            recordContainer.setVisibility(View.GONE);
        } else {
            recordContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * cancels a running recording and hides the audio record container.
     */
    private void hideRecordContainer() {
        if (mPresenter.isAudioRecording()) {
            mPresenter.cancelAudioRecord();
        }
        recordContainer.setVisibility(View.GONE);
    }

    /**
     * Back-key hook; it returns false when the reply bar is closed so the caller handles back
     * normally. With the bar open, a running recording is stopped first. An empty draft with no
     * photo and no finished recording closes the bar; any draft content asks for confirmation. The
     * key is consumed in both cases.
     */
    public boolean onBack() {
        if (isReplayShowing) {
            if (mPresenter.isAudioRecording()) {
                mPresenter.stopAudioRecord();
            }
            // 正在回复状态
            if (TextUtils.isEmpty(replyContentEt.getText().toString()) && TextUtils.isEmpty(mImgPath)) {
                if (!mPresenter.isRecordDone()) {
                    dismissReply();
                    return true;
                } else {
                    if (isAdded()) {
                        showConfirmDialog();
                    }
                    return true;
                }
            } else {
                if (isAdded()) {
                    showConfirmDialog();
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Slides the reply bar up from below by its own height over 500 ms, and ignores calls while a
     * slide is still running. measure(0, 0) measures with UNSPECIFIED specs, so the height is
     * known even before layout.
     */
    private void showReplyWithAnimation(final String nick) {
        if (animatorSet.isRunning()) {
            // skip while the previous animation is still busy
            return;
        }
        if (!mPresenter.isRecordDone()) {
            // The timer label resets only when no finished recording is kept, so a kept clip keeps
            // its shown length.
            recordTimeTv.setText("0\"");
        }
        // Set before the animation, so taps during the slide already treat the bar as open.
        isReplayShowing = true;
        rplyContainer.measure(0, 0);
        int measuredHeight = rplyContainer.getMeasuredHeight();

        ObjectAnimator animator = ObjectAnimator.ofFloat(rplyContainer, "translationY", measuredHeight, 0);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rplyContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(nick)) {
                    replyContentEt.setHint("回复" + " " + nick);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Focus moves after the slide, posted to the bar's queue; the edit text's focus
                // listener then shows the keyboard.
                rplyContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        rplyContainer.setVisibility(View.VISIBLE);
                        replyContentEt.requestFocus();
                        rplyContainer.requestFocus();
                    }
                });
            }


            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    /**
     * Closes the reply bar. A running recording needs confirmation first: confirming stops the
     * recording and slides the bar away, cancelling keeps both. Without a recording, reply
     * playback is cancelled and the bar slides away at once.
     */
    private void dismissReply() {
        if (mPresenter.isAudioRecording()) {
            final Dialog updateDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            updateDialog.getWindow().getAttributes();
            updateDialog.setContentView(R.layout.update_dialog);
            int width = DeviceUtil.getScreenWidth();
            // The dialog is 90% of the screen width; a width of 1080 px gives 972.
            width = width * 9 / 10;
            updateDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
            TextView updateTv = (TextView) updateDialog.findViewById(R.id.alert_text);
            updateTv.setText("是否停止录音?");

            TextView cancelBtn = (TextView) updateDialog.findViewById(R.id.cancel_btn);
            cancelBtn.setText("取消");
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
            TextView confirmBtn = (TextView) updateDialog.findViewById(R.id.confirm_btn);
            confirmBtn.setText("确认");
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    if (mPresenter.isAudioRecording()) {
                        mPresenter.stopAudioRecord();
                    }
                    hideReplyWithAnimation();
                }
            });
            try {
                updateDialog.show();
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
            }
        } else {
            // the case below the recording should be already stopped.
            if (mPresenter.isAudioRecordPlaying()) {
                mPresenter.cancelAudioRecordPlay();
            }
            hideReplyWithAnimation();
        }
    }


    /**
     * Reverse of showReplyWithAnimation, sliding from 0 down to the bar's height, and likewise
     * skipped during a running slide. isReplayShowing drops at once; the recording panel, focus
     * and keyboard are cleared only after the slide ends.
     */
    private void hideReplyWithAnimation() {
        if (animatorSet.isRunning()) {
            // skip while the previous animation is still busy
            return;
        }
        isReplayShowing = false;

        rplyContainer.measure(0, 0);
        int measuredHeight = rplyContainer.getMeasuredHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(rplyContainer, "translationY", 0, measuredHeight);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rplyContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rplyContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // hide the recordContainer when dismiss the reply bar.
                        hideRecordContainer();
                        rplyContainer.setVisibility(View.INVISIBLE);
                        replyContentEt.clearFocus();
                        ViewUtils.hideKeyboardOf(replyContentEt);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.start();
    }


    /**
     * Continues a reply or like after the completion screens; only RESULT_OK moves on. After a
     * completed profile, a user with no mobile number goes to the phone step with the next code;
     * otherwise the action runs. The like is re-run with performClick, so all checks in
     * mOnClickListener apply again.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserManager um = UserManager.getInstance();
        switch (requestCode) {
            case REQUEST_CODE_REPLY_TRIGGERED_PROFILE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    final int nextRequestCode = REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE;
                    if (um.isGuestWithoutMobile()) {
                        Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(), R.string.phone_info_subtitle_register_for_reply_post);
                        startActivityForResult(intent, nextRequestCode);
                    } else {
                        replyWithContent();
                    }
                }
                break;
            case REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    replyWithContent();
                }
                break;
            case REQUEST_CODE_FAV_TRIGGERED_PROFILE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    final int nextRequestCode = REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE;
                    if (um.isGuestWithoutMobile()) {
                        Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(), R.string.phone_info_subtitle_register_for_upvote);
                        startActivityForResult(intent, nextRequestCode);
                    } else {
                        mFavCntTv.performClick();
                    }
                }
                break;
            case REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    mFavCntTv.performClick();
                }
        }
    }

    /**
     * Sends the draft through the presenter. The post button stays disabled until validation fails
     * or onReplySuccess or onReplyFailed enables it again, which blocks a second tap while the
     * request runs.
     */
    private void replyWithContent() {
        mPoster.setEnabled(false);
        // Any recording or reply playback is stopped before the draft is checked.
        if (mPresenter.isAudioRecording()) {
            mPresenter.stopAudioRecord();
        }
        // 需在此处暂停play
        if (mPresenter.isAudioRecordPlaying()) {
            mPresenter.stopPlayAudioRecord();
        }
        String text = replyContentEt.getText().toString();
        // text 为空时需要检查是否有录音
        if (TextUtils.isEmpty(text) && !mPresenter.isRecordDone() && isAdded()) {
            SystemMsgService.showMessage("请先添加回复文字或录音");
            mPoster.setEnabled(true);
            return;
        } else {
            // 发送回复
            if (TextUtils.isEmpty(text)) {
                // A voice-only reply is sent with a fixed placeholder text.
                text = "[一段语音]";
            }
            if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                progressDlg.showIfNotShown(getFragmentManager());
            }
            mPresenter.replyWithContent(mRootId, mRefId, text, mImgPath);
            AmplitudeTracker.getInstance().incrementUserProperty("Reply");
            if (mRootForum != null) {
                Map<String, Object> props = new HashMap<>();
                props.put("Room", mRootForum.meta.boid);
                // A reply to the root is logged with the thread title; a reply to a post is logged
                // with the mTtl that invokeRplyLogic stored.
                props.put("Title", mRefId == null ? mRootForum.res.ttl : mTtl);
                props.put("withPhoto", TextUtils.isEmpty(mImgPath) ? false : true);
                props.put("withAudio", mPresenter.isRecordDone());
                AmplitudeTracker.getInstance().logEventWithProperties("Post Reply", props);
            }
        }
    }


    /**
     * Shows a centred copy popup for a long-pressed text view and greys the view until the popup
     * is dismissed. The copy action casts the view to TextView, so only text views should carry
     * this long-click listener.
     */
    private void showPop(final View view) {
        view.setBackgroundColor(getResources().getColor(R.color.color_default_gray));
        final View popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_forum_copy, null);
        copyPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyPop.setOutsideTouchable(true);
        copyPop.setFocusable(true);
        // A background drawable is set so outside touches can dismiss the popup on platform
        // versions that need one.
        copyPop.setBackgroundDrawable(new BitmapDrawable());
        popView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", ((TextView) view).getText().toString());
                clipboard.setPrimaryClip(clip);
                SystemMsgService.showMessage("文字已复制到粘贴板");
                copyPop.dismiss();
            }
        });
        //这里为控件需要显示的位置
        //get the height of the copy pop layout.
        popView.measure(0, 0);
        popView.getMeasuredWidth();
        popView.getMeasuredHeight();

        copyPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        copyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    /**
     * Handles every click on the reply bar, the recording panel and the like counter. The clicked
     * id is recorded first, for onLoginSucceed.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentId = v.getId();
            UserManager um = UserManager.getInstance();
            switch (v.getId()) {
                case R.id.reply_root_tv:
                    // A locked thread shows an alert instead of opening the bar.
                    if (!mLock) {
                        String nick = mAdapter != null && mAdapter.getRootPart() != null
                                ? mAdapter.getRootPart().res.nick
                                : null;
                        invokeRplyLogic(null, null, nick);
                    } else {
                        AlertDialogFragment fragment = AlertDialogFragment.findOrCreateFragment(
                                getFragmentManager(),
                                R.string.can_not_reply_lock_post, false);
                        fragment.show(getFragmentManager());
                    }
                    break;
                case R.id.fav_cnt_tv:
                    boolean isLoggedIn = um.isLoggedIn();
                    if (isLoggedIn) {
                        // A like needs a login, a nickname and a mobile number. A missing nickname
                        // opens profile completion and a missing number opens the phone step;
                        // onActivityResult resumes each one.
                        boolean isDeemedCompleted = um.hasNickname() && !um.isGuestWithoutMobile();
                        if (isDeemedCompleted) {
                            upVoteOrDownVote();
                        } else {
                            boolean isProfileCompleted = um.hasNickname();
                            if (!isProfileCompleted) {
                                final Intent completeProfileIntent = ProfileCompletionActivity.makeIntent(getActivity(), R.string.profile_completion_for_upvote);
                                startActivityForResult(completeProfileIntent, REQUEST_CODE_FAV_TRIGGERED_PROFILE_COMPLETE);
                            } else {
                                boolean isPhoneCompleted = !um.isGuestWithoutMobile();
                                if (!isPhoneCompleted) {
                                    Intent i = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                            R.string.phone_info_subtitle_register_for_upvote);
                                    startActivityForResult(i, REQUEST_CODE_FAV_TRIGGERED_PHONE_COMPLETE);
                                } else {
                                    upVoteOrDownVote();
                                }
                            }
                        }
                    } else {
                        if (isAdded()) {
                            SystemMsgService.showMessageResId(R.string.zan_need_login);
                            Intent signUpIntent = SignInActivity.makeIntent(getActivity());
                            startActivity(signUpIntent);
                        }
                    }
                    break;
                case R.id.record_status_iv:
                case R.id.record_time_tv:
                case R.id.record_progress_bar:
                case R.id.click_to_record_audio_tv:
                    // The timer, status icon, bar and label share one toggle. With a finished clip
                    // they play or stop it. Otherwise they start recording once RECORD_AUDIO is
                    // granted, or stop a recording that is running.
                    if (mPresenter.isRecordDone()) {
                        JlglLog.logDebug(TAG, "isRecordDone");
                        try {
                            if (mPresenter.isAudioRecordPlaying()) {
                                mPresenter.stopPlayAudioRecord();
                                JlglLog.logDebug(TAG, "record playing stop now.");
                            } else {
                                mPresenter.playAudioRecord();
                                JlglLog.logDebug(TAG, "play record now.");
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    } else {
                        if (!mPresenter.isAudioRecording()) {
                            // request the RECORD_AUDIO permission before recording
                            PermissionUtilsKt.checkPermission(ForumDetailFragment.this, getActivity(), Manifest.permission.RECORD_AUDIO, new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    JlglLog.logDebug(TAG, "start record now.");
                                    mPresenter.startAudioRecord();
                                }
                            }, null);
                        } else {
                            JlglLog.logDebug(TAG, "stop record now.");
                            mPresenter.stopAudioRecord();
                        }
                    }
                    break;
                case R.id.retry_record_btn:
                    mPresenter.deleteCurrentAudioRecord();
                    break;
                case R.id.reply_content_edit_text:
                    // Tapping the text field hides the recording panel.
                    recordContainer.setVisibility(View.GONE);
                    break;
                case R.id.record_iv:
                    // first should hide up the keyboard manually
                    replyContentEt.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(replyContentEt.getWindowToken(), 0);
                            }
                        }
                    });
                    mPresenter.onClickAudioRecord();
                    break;
                case R.id.take_photo:
                    FragmentManager fragmentManager = getFragmentManager();
                    // Without an attachment, the camera opens the photo picker; with one, it opens
                    // the modify dialog wired to mModifyPictureCallback.
                    if (TextUtils.isEmpty(mImgPath)) {
                        PhotoDialogFragment.findOrCreateFragment(fragmentManager).show(fragmentManager);
                    } else {
                        ForumPicModifyDialogFragment dialog = ForumPicModifyDialogFragment.findOrCreateFragment(fragmentManager);
                        dialog.setCallback(mModifyPictureCallback);
                        dialog.show(fragmentManager);
                    }
                    break;
                case R.id.reply_root:
                    // stop recording first.
                    if (mPresenter.isAudioRecording()) {
                        mPresenter.stopAudioRecord();
                    }
                    // Sending checks the nickname and then the mobile number, the same way the
                    // like button does; a login was already required to open the bar.
                    boolean isDeemedCompleted = um.hasNickname() && !um.isGuestWithoutMobile();
                    if (isDeemedCompleted) {
                        replyWithContent();
                    } else {
                        boolean isProfileCompleted = um.hasNickname();
                        if (!isProfileCompleted) {
                            final Intent completeProfileIntent = ProfileCompletionActivity.makeIntent(getActivity(), R.string.profile_completion_for_reply_post);
                            startActivityForResult(completeProfileIntent, REQUEST_CODE_REPLY_TRIGGERED_PROFILE_COMPLETE);
                        } else {
                            boolean isPhoneCompleted = !um.isGuestWithoutMobile();
                            if (!isPhoneCompleted) {
                                Intent i = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                        R.string.phone_info_subtitle_register_for_reply_post, "SEND_REPLY_FORUM_POST");
                                startActivityForResult(i, REQUEST_CODE_REPLY_TRIGGERED_PHONE_COMPLETE);
                            } else {
                                replyWithContent();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After a successful reply it shows a toast, closes the bar and fetches the page after the
     * last loaded floor. loadMoreData is called directly here, without the scroll listener's
     * guards.
     */
    private ForumDetailActivity.OnReplyInterface replyInterface = new ForumDetailActivity.OnReplyInterface() {
        @Override
        public void onReplySuccess(Object data) {
            if (isAdded()) {
                SystemMsgService.showMessage("回复成功");
            }
            if (isReplayShowing) {
                hideReplyWithAnimation();
            }
            loadMoreData();
        }

        @Override
        public void onReplyFailed() {

        }
    };

    /**
     * Lists the thread from a chosen floor, capped at the root's reply count: with 50 replies, a
     * jump to 80 requests floor 50. Before the root loads, the floor is used as given.
     */
    public void doJumpAction(int flr) {
        sortingType = SORTING_JUMP;
        if (mRootForum != null && flr > mRootForum.res.rply) {
            flr = mRootForum.res.rply;
        }
        doServerRequest(mRootId, flr, INCLUSIVE, SORT_ASC, null);
        reportAmp("Jump");
    }

    /**
     * Requests descending order from floor -1 and replaces the list.
     */
    public void doShowDescOrderAction() {
        sortingType = SORTING_OLD;
        doServerRequest(mRootId, -1, INCLUSIVE, SORT_DESC, null);
        reportAmp("Reverse");
    }

    /**
     * Requests ascending order from floor 0 and replaces the list; refreshes in jump mode also
     * come here.
     */
    public void doShowAscOrderAction() {
        sortingType = SORTING_NEW;
        doServerRequest(mRootId, 0, INCLUSIVE, SORT_ASC, null);
        reportAmp("Normal");
    }

    /**
     * Limits the list to the root author's posts. Before the root loads, the poster id is sent as
     * null.
     */
    public void doShowOwnerAction() {
        sortingType = SORTING_OWNER_ONLY;
        String userId = mRootForum != null
                ? mRootForum.res.rootuid
                : null;
        doServerRequest(mRootId, 0, INCLUSIVE, SORT_ASC, userId);
        reportAmp("Poster Only");
    }


    /**
     * Jumps the inner list back to its first row.
     */
    public void doResetListView() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.getRefreshableView().setSelection(0);
            mPullRefreshListView.getRefreshableView().scrollTo(0, 0);
        }
    }

    public void showProgress() {
        if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
            progressDlg.showIfNotShown(getFragmentManager());
        }
    }

    /**
     * Single entry point for page requests; incFlr picks both the handler and the bookkeeping. An
     * inclusive request removes a pending load-more, which CompositeSubscription.remove also
     * unsubscribes, and clears mIsLoadingMore, so an older page cannot overwrite the new list.
     * Network work runs on the io scheduler and results arrive on the main thread.
     */
    private void doServerRequest(String rid, int flr, int incFlr, int oder, String poster) {
        String order = (oder == SORT_ASC) ? "asc" : "desc";
        boolean isLoadMore = incFlr == EXCLUSIVE;
        if (!isLoadMore) {
            if (mLoadMoreSubscription != null) {
                getSubscriptions().remove(mLoadMoreSubscription);
                mLoadMoreSubscription = null;
            }
            mIsLoadingMore = false;
        }
        Subscription subscription = ApiClient.getInstance()
                                    .getApiService()
                                    .getAdvPosts(rid, flr, incFlr, order, poster)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(isLoadMore ? loadMoreSub() : refreshNewSub());
        if (isLoadMore) {
            mLoadMoreSubscription = subscription;
        }
        getSubscriptions().add(subscription);
    }

    /**
     * Root reply count, or 0 before the first page has loaded.
     */
    public int getTotalFlr() {
        if (mRootForum != null) {
            return mRootForum.res.rply;
        } else {
            return 0;
        }
    }

    /**
     * Main-thread loop that redraws recording progress every REFRESH_INTERVAL ms. It starts in
     * onAudioRecordStart and runs until onAudioRecordEnd, a cancel or MSG_RESET_PROGRESS removes
     * the queued message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    long playPos = mPresenter.getCurrentAudioLen();
                    // A zero length keeps the bar empty and the timer text unchanged, but the loop
                    // still reposts.
                    if (playPos == 0) {
                        mRoundCornerProgressBar.setProgress(0);
                    } else {
                        recordTimeTv.setText(TimeUtils.millSecTranslate(playPos));
                        // Scales the length to the 0–1000 bar as playPos * 1000 / 60000. For
                        // example, 30000 gives 500, and 60000 reaches MAX, which stops the
                        // recording.
                        int percentage = (int) (playPos * 100 * 10 / 60000L);
                        JlglLog.logDebug(TAG, "progress = %d", percentage);
                        // stop record automatically if progress is 100%.
                        if (percentage >= MAX && mPresenter.isAudioRecording() && mPresenter.isAudioRecording()) {
                            mPresenter.stopAudioRecord();
                        }
                        mRoundCornerProgressBar.setProgress(percentage);
                    }
                    Message newMsg = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
                    mHandler.sendMessageDelayed(newMsg, REFRESH_INTERVAL);
                    break;
                case MSG_RESET_PROGRESS:
                    removeMessages(MSG_REFRESH_PROGRESS);
                    mRoundCornerProgressBar.setProgress(0);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Logs a list-mode change with the root's _id as Room, the root's title and the type; it is
     * skipped before the root loads.
     */
    private void reportAmp(String type) {
        if (mRootForum != null) {
            Map<String, Object> props = new HashMap<>();
            props.put("Room", mRootForum._id);
            props.put("Title", mRootForum.res.ttl);
            props.put("Type", type);
            AmplitudeTracker.getInstance().logEventWithProperties("Post Action", props);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
        mAdapter.notifyDataSetChanged();
        m_start_time = System.currentTimeMillis();

    }

    /**
     * Reports the visit length: resumed at 10000 and paused at 25000 gives 15000, cast to int. The
     * title is null until a non-empty page has loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        m_end_time = System.currentTimeMillis();
        long timeSpan = m_end_time - m_start_time;
        Map<String, String> props = new HashMap<>();
        props.put("Post_name", mTitle);
        MobclickAgent.onEventValue(getActivity(), "View Post", props, (int) timeSpan);
    }

    /**
     * Releases audio in order. A running recording is stopped before the presenter is destroyed,
     * and the post-clip player is stopped before its own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HtmlRenderer.getInstance().clearCache();
        if (mPresenter.isAudioRecording()) {
            mPresenter.stopAudioRecord();
        }
        mPresenter.onDestroy();
        if (player != null) {
            stopForumRecordPlay();
            player.onDestroy();
        }
    }

    /**
     * Presenter callbacks that keep the recording panel in step with the presenter's state and
     * forward reply results.
     */
    private ForumReplyView mForumReplyView = new ForumReplyView() {

        @Override
        public void onShowAudioRecordView() {
            toggleRecordContainer();
        }

        @Override
        public void onAudioRecording() {

        }

        @Override
        public void onAudioRecordStart() {
            // reset the animation
            clickToRecordTv.setText(R.string.audio_recording);
            // Controls are locked and post clips stopped for the length of the recording. The
            // first progress redraw comes REFRESH_INTERVAL ms later.
            enableBtns(false);
            stopForumRecordPlay();
            equalizer.setVisibility(View.INVISIBLE);
            stopSoundEffect();
            mRecordStatus.setImageResource(R.drawable.indicator_recording);
            recordTimeTv.setText("0\"");
            // 开始刷新进度条
            Message msg = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandler.sendMessageDelayed(msg, REFRESH_INTERVAL);
        }

        // Ends the progress loop and switches the panel to playback. The retry button and red dot
        // appear, and the bar shows full.
        @Override
        public void onAudioRecordEnd() {
            mHandler.removeMessages(MSG_REFRESH_PROGRESS);
            clickToRecordTv.setText(R.string.audio_record_play);
            retryRecordTv.setVisibility(View.VISIBLE);
            redDotIv.setVisibility(View.VISIBLE);
            enableBtns(true);
            mRecordStatus.setImageResource(R.drawable.recording_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
            mRoundCornerProgressBar.setProgress(MAX);
        }

        @Override
        public void onUpdateAudioRecordProgress() {
        }


        // Reply playback stops any post clip first, so the two players do not sound together.
        @Override
        public void onAudioPlayStart() {
            mRecordStatus.setImageResource(R.drawable.recording_stop);
            clickToRecordTv.setText(R.string.audio_record_playing);
            stopForumRecordPlay();
            startSoundEffect();
        }

        @Override
        public void onAudioPlayComplete() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            stopSoundEffect();
        }

        @Override
        public void onAudioPlayError() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            equalizer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAudioRecordPlayStart() {
            startSoundEffect();
        }

        @Override
        public void onAudioRecordPlayStop() {
            clickToRecordTv.setText(R.string.audio_record_play);
            mRecordStatus.setImageResource(R.drawable.recording_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
        }

        @Override
        public void onShowDeleteAudioDialog() {
            if (isAdded()) {
                showDeleteAudioConfirmDlg();
            }
        }


        @Override
        public void dismissProgress() {
            if (progressDlg != null) {
                try {
                    progressDlg.dismissAllowingStateLoss();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

        // Shows the shared progress dialog through the child fragment manager, first swapping an
        // existing instance for the one that manager holds. Failures are reported instead of
        // thrown.
        @Override
        public void showProgress() {
            try {
                if (progressDlg != null) {
                    progressDlg = ProgressDialog.getInstance(getChildFragmentManager());
                }
                if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                    progressDlg.showIfNotShown(getChildFragmentManager());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        @Override
        public void onAudioRecordCancel() {
            if (clickToRecordTv != null) {
                // Posted to the label's queue, so the reset runs on the main thread whichever
                // thread the presenter calls from.
                clickToRecordTv.post(new Runnable() {
                    @Override
                    public void run() {
                        // the recording is cancel, so reset the view.
                        mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                        clickToRecordTv.setText(R.string.click_to_record);
                        retryRecordTv.setVisibility(View.INVISIBLE);
                        redDotIv.setVisibility(View.GONE);
                        enableBtns(true);
                        mRecordStatus.setImageResource(R.drawable.indicator_to_record);
                        equalizer.setVisibility(View.INVISIBLE);
                        stopSoundEffect();
                        Message msg = mHandler.obtainMessage(MSG_RESET_PROGRESS);
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }

        // Clears the whole draft after a successful reply: the activity's kept picture path, the
        // recorded clip, the text, the photo and the disabled post button. Before that reset,
        // replyInterface closes the bar and loads the next page.
        @Override
        public void onReplySuccess(Object result) {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }

            // if reply success, clear the picture path kept by the activity.
            ((ForumDetailActivity) getActivity()).mPicturePath = null;

            // callback to the ForumDetailActivity.
            if (replyInterface != null) {
                replyInterface.onReplySuccess(result);
            }

            mPresenter.cancelAudioRecord();
            // if reply success, should hide recordContainer.
            onShowAudioRecordView();
            mImgPath = null;
            mContent = null;
            replyContentEt.setText("");
            cameraIcon.setImageResource(R.drawable.icon_camera);
            mPoster.setEnabled(true);
        }

        // Keeps the draft so the user can send again; only the dialog and the post button are
        // restored.
        @Override
        public void onReplyFailed() {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }

            mPoster.setEnabled(true);
        }

        // Lets the presenter add its requests to this fragment's subscriptions.
        @Override
        public CompositeSubscription getSubscriptions() {
            return ForumDetailFragment.this.getSubscriptions();
        }

    };


    /**
     * Asks before discarding the recorded clip. Confirming resets the progress bar through
     * mHandler, cancels playback and the clip, and returns the panel to its to-record state.
     * Cancel or an outside touch keeps the clip.
     */
    private void showDeleteAudioConfirmDlg() {
        final Dialog updateDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        updateDialog.getWindow().getAttributes();
        updateDialog.setContentView(R.layout.delete_audio_record_layout);
        int width = DeviceUtil.getScreenWidth();
        width = width * 9 / 10;
        updateDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);

        View cancelBtn = updateDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        View confirmBtn = updateDialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage(MSG_RESET_PROGRESS);
                mHandler.sendMessage(msg);
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.cancelAudioRecordPlay();
                    JlglLog.logDebug(TAG, "record playing stop now.");
                }
                mPresenter.cancelAudioRecord();
                mRecordStatus.setImageResource(R.drawable.indicator_to_record);
                equalizer.setVisibility(View.INVISIBLE);
                recordTimeTv.setText("0\"");
                mRecordStatus.setImageResource(R.drawable.indicator_to_record);
                updateDialog.dismiss();
            }
        });
        try {
            updateDialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        JlglLog.logVerbose(TAG, "onPullDownToRefresh");
        if (firstTime) {
            firstTime = false;
            // The first pull uses the floor passed in the "flr" extra, inclusive and ascending.
            // Later pulls repeat the current sorting from its start.
            doServerRequest(mRootId, mFlr, INCLUSIVE, SORT_ASC, null);
        } else {
            refreshNewData();
        }
    }

    /**
     * Repeats the current mode from its start. A jump refreshes as plain ascending order, so
     * SORTING_JUMP becomes SORTING_NEW.
     */
    private void refreshNewData() {
        switch (sortingType) {
            case SORTING_NEW:
            case SORTING_JUMP:
                doShowAscOrderAction();
                break;
            case SORTING_OLD:
                doShowDescOrderAction();
                break;
            case SORTING_OWNER_ONLY:
                doShowOwnerAction();
                break;
        }
    }

    /**
     * Public entry for a chosen photo. It stores the path, shows the photo on the camera icon and
     * brings the keyboard back after 500 ms.
     */
    public void updateThumb(String imgPath) {
        mImgPath = imgPath;
        if (!TextUtils.isEmpty(mImgPath)) {
            ImageLoader.getInstance().displayImage("file://" + mImgPath, cameraIcon);
        }
        ViewUtils.showKeyboardDelayed(replyContentEt, 500);
    }

    /**
     * Fetches the page after the last loaded row, using that row's floor as an exclusive cursor in
     * the current mode. An empty adapter does nothing. A null last item ends the pull animation
     * 300 ms later without a request.
     */
    private void loadMoreData() {
        JlglLog.logVerbose(TAG, "loadMoreData");
        int posCnt = mAdapter.getCount();
        if (posCnt > 0) {
            ForumDetailSets.SingleForum data = (ForumDetailSets.SingleForum) mAdapter.getItem(posCnt - 1);
            if (data == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, 300);
                return;
            }
            int flr = data.res.flr;
            // The flag stops the scroll listener from starting a second load until one of
            // loadMoreSub's handlers, or a refresh, clears it.
            mIsLoadingMore = true;
            switch (sortingType) {
                case SORTING_NEW:
                case SORTING_JUMP:
                    doServerRequest(mRootId, flr, EXCLUSIVE, SORT_ASC, null);
                    break;
                case SORTING_OLD:
                    doServerRequest(mRootId, flr, EXCLUSIVE, SORT_DESC, null);
                    break;
                case SORTING_OWNER_ONLY:
                    String ownerId = mRootForum != null
                        ? mRootForum.res.rootuid
                        : null;
                    doServerRequest(mRootId, flr, EXCLUSIVE, SORT_ASC, ownerId);
                    break;
            }
        }
    }

    /**
     * Listens for LoginEvent on the app bus for as long as the fragment's composite holds the
     * subscription. Only one code is acted on, and errors are only logged.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        handleLoginEvent((LoginEvent) o);
                    }

                    public void handleLoginEvent(LoginEvent e) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", e);
                        final int action = e.code;
                        switch (action) {
                            // action sent once the login has finished
                            case 4097:
                                onLoginSucceed();
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable o) {
                        handleError(o);
                    }

                    public void handleError(Throwable t) {
                        JlglLog.logWarnWithThrowable(TAG, "error", t);
                    }
                }));
    }

    /**
     * Resumes a reply that sign-in interrupted. Only when the last click was the root reply button
     * is the bar reopened for the thread.
     */
    public void onLoginSucceed() {
        if (mCurrentId == R.id.reply_root_tv) {
            String nick = mAdapter != null && mAdapter.getRootPart() != null
                    ? mAdapter.getRootPart().res.nick
                    : null;
            invokeRplyLogic(null, null, nick);
        }
    }

    /**
     * Empties the adapter and closes a leftover copy popup together with the view.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.clearAll();
        }
        if (copyPop != null && copyPop.isShowing()) {
            copyPop.dismiss();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Confirms deletion of a post or reply with the given message, and does nothing while
     * detached. Confirming logs the type, shows progress and calls requestDeletePost, which closes
     * the dialog when the server answers.
     */
    public void showDeleteConfirmDlg(final String contentId, final int alertTextId, final View contentView, final boolean isPost) {
        if (isAdded()) {
            final Dialog deleteDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            deleteDialog.getWindow().getAttributes();
            deleteDialog.setContentView(R.layout.delete_baby_dialog_layout);
            TextView updateTv = (TextView) deleteDialog.findViewById(R.id.alert_text);
            updateTv.setText(alertTextId);
            int width = DeviceUtil.getScreenWidth();
            width = width * 9 / 10;
            deleteDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);

            View cancelBtn = deleteDialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            View confirmBtn = deleteDialog.findViewById(R.id.confirm_btn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> props = new HashMap<>();
                    String type = "Reply";
                    if (isPost) {
                        type = "Post";
                    }
                    props.put("Type", type);
                    MobclickAgent.onEvent(MyApplication.getInstance(), "Delete Topic/Reply", props);
                    // call server to delete this reply.
                    if (progressDlg != null && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                        progressDlg.showIfNotShown(getFragmentManager());
                    }
                    requestDeletePost(contentId, deleteDialog, contentView);
                }
            });
            try {
                deleteDialog.show();
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
            }
        }
    }

    /**
     * Deletes by id on the io scheduler. On success the adapter removes the row holding
     * contentView; on success or failure the progress and confirmation dialogs close, and a
     * failure also shows a toast.
     */
    private void requestDeletePost(String postId, final Dialog dialog, final View contentView) {
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .deleteForumPost(postId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            SystemMsgService.showMessageResId(R.string.forum_reply_delete_failed);
                        }
                        if (progressDlg != null) {
                            progressDlg.dismissAllowingStateLoss();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        handleDeleteSuccess(aVoid);
                    }

                    public void handleDeleteSuccess(Void data) {
                        try {
                            if (mAdapter != null) {
                                mAdapter.deleteAction(contentView);
                            }
                        } catch (Exception e) {
                            JlglLog.logErrorWithThrowable(TAG, "Error", e);
                        } finally {
                            if (progressDlg != null) {
                                progressDlg.dismissAllowingStateLoss();
                            }
                            dialog.dismiss();
                        }
                    }
                }));
    }

    /**
     * Asks whether to abandon the reply. Confirming discards the text, photo and clip, resets the
     * panel and finishes the activity with a slide-out transition; cancelling keeps the draft.
     */
    private void showConfirmDialog() {
        final Dialog updateDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        updateDialog.getWindow().getAttributes();

        updateDialog.setContentView(R.layout.update_dialog);
        int width = DeviceUtil.getScreenWidth();
        width = width * 9 / 10;
        updateDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        updateDialog.setCancelable(true);
        updateDialog.setCanceledOnTouchOutside(true);

        TextView updateTv = (TextView) updateDialog.findViewById(R.id.alert_text);
        updateTv.setText("是否放弃回复?");

        TextView cancelBtn = (TextView) updateDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        TextView confirmBtn = (TextView) updateDialog.findViewById(R.id.confirm_btn);
        confirmBtn.setText("确认");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                if (mPresenter.isAudioRecordPlaying()) {
                    mPresenter.cancelAudioRecordPlay();
                }
                dismissReply();
                redDotIv.setVisibility(View.GONE);
                mRoundCornerProgressBar.setProgress(0);
                retryRecordTv.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                mPresenter.cancelAudioRecord();
                replyContentEt.setText("");
                mImgPath = null;
                cameraIcon.setImageResource(R.drawable.icon_camera);
                // call activity to finish this activity and change the animation
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
        try {
            updateDialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
        }
    }
}
