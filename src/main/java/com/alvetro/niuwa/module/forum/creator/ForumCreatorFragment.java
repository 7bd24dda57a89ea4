/*
 * Collects a forum post's title, body, optional picture and optional audio recording, and hands
 * sending and all audio work to a ForumReplyPresenter. The presenter reports audio and reply
 * events back through mForumReplyView, which switches the record panel between its idle,
 * recording, recorded and playing looks. While recording, mHandler polls the presenter every 200
 * ms for the recorded length to fill the progress bar and stop at the one-minute cap. Every click
 * goes through mOnClickListener, which branches on view id. mPresenter and all views exist only
 * after onCreateView, and the host activity must be a ForumCreatorActivity because enableBtns and
 * deletePicture cast to it.
 */
package com.alvetro.niuwa.module.forum.creator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.network.json.ForumCreatorTemplate;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.detail.ForumPicModifyDialogFragment;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyPresenter;
import com.alvetro.niuwa.module.forum.reply.presenter.ForumReplyView;
import com.alvetro.niuwa.module.settings.fragment.PhotoDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment used to create a new forum thread
 */

public class ForumCreatorFragment extends BaseFragment implements
        ModifyPictureCallback {
    public static final String TAG = ForumCreatorFragment.class.getSimpleName();
    /**
     * Key used by findOrCreateFragment to look up an existing instance in a FragmentManager.
     */
    private static final String FRAGMENT_TAG = ForumCreatorFragment.class
            .getCanonicalName();
    /**
     * Maximum of the progress bar and the recording cap: progress is audioLen * 1000 / 60000, so
     * 1000 is reached at 60000 ms of audio.
     */
    private static final int MAX = 1000;
    /**
     * refresh audio record progress in MSG_REFRESH_PROGRESS.
     * clear the audio record progress in MSG_RESET_PROGRESS.
     */
    private static final int MSG_REFRESH_PROGRESS = 4096;
    /**
     * Unlike the refresh message, the reset message also drops every queued refresh message before
     * zeroing the bar.
     */
    private static final int MSG_RESET_PROGRESS = 4097;
    /**
     * Delay in milliseconds between progress polls while recording.
     */
    private static final int REFRESH_INTERVAL = 200;
    /**
     * Static, so it is shared by every instance and rebuilt on each onCreate; updateThumb uses it,
     * while initReplyUI loads without it.
     */
    private static DisplayImageOptions options;
    /**
     * Only ever cleared here, in onReplySuccess.
     */
    public String mContent;
    private ForumReplyPresenter mPresenter;
    private ForumDetailActivity.OnReplyInterface replyInterface;
    private ImageView equalizer;
    private TextView retryRecordTv;
    private TextView clickToRecordTv;
    private TextView recordTimeTv;
    private ImageView recordBtn;
    private View recordContainer;
    private View bottomBar;
    private ImageView chooseImage;
    private String mImgPath;
    private ImageView cameraIcon;
    private ProgressDialog progressDlg;
    /**
     * Set in onResume and onPause to measure how long the screen was shown; -1 means not yet
     * measured.
     */
    private long m_start_time = -1;
    private long m_end_time = -1;
    private ImageView redDotIv;
    private EditText forumTitleEt, forumContentEt;
    private TextView sendTv;
    /**
     * Drives the recording progress loop; it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    // Recorded length read from the presenter, in the milliseconds that
                    // TimeUtils.millSecTranslate and the 60000 divisor expect.
                    long audioLen = mPresenter.getCurrentAudioLen();

                    // A zero length only zeroes the bar; the poll is still rescheduled below, so
                    // the loop keeps running until recording starts producing data.
                    if (audioLen == 0) {
                        mRoundCornerProgressBar.setProgress(0);
                    } else {
                        recordTimeTv.setText(TimeUtils
                                .millSecTranslate(audioLen));
                        // The multiplication is done in long, so it cannot overflow; for example
                        // 12000 ms gives 12000 * 1000 / 60000 = 200, a fifth of MAX.
                        int progress = (int) (audioLen * 100 * 10 / 60000L);
                        JlglLog.logDebug(TAG, "progress = %d", progress);
                        // At the cap the recording is stopped once; the isAudioRecording check
                        // keeps later polls from stopping it again.
                        if (progress >= MAX) {
                            if (mPresenter.isAudioRecording()) {
                                mPresenter.stopAudioRecord();
                            }
                        }
                        mRoundCornerProgressBar.setProgress(progress);
                    }

                    // The loop reschedules itself every time, and it ends only through
                    // removeMessages in onAudioRecordCancel, onAudioRecordEnd or the reset case.
                    Message message = mHandler
                            .obtainMessage(MSG_REFRESH_PROGRESS);

                    mHandler.sendMessageDelayed(message, REFRESH_INTERVAL);
                    break;
                case MSG_RESET_PROGRESS:
                    // Removing pending refreshes first keeps a queued poll from redrawing the bar
                    // right after it is cleared.
                    this.removeMessages(MSG_REFRESH_PROGRESS);
                    mRoundCornerProgressBar.setProgress(0);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    private ImageView mRecordStatus;
    private ProgressBar mRoundCornerProgressBar;
    /**
     * Presenter callbacks that map each audio or reply state onto the record panel views, which
     * initReplyUI must have bound first.
     */
    private ForumReplyView mForumReplyView = new ForumReplyView() {

        @Override
        public void onAudioRecording() {
            // do nothing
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
        public void onAudioRecordCancel() {
            // This is the only callback that posts its work through a view, so it runs on the UI
            // thread whatever thread the presenter calls it from; the reset is then sent as a
            // message so it also clears queued polls.
            clickToRecordTv.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                    clickToRecordTv.setText(R.string.click_to_record);
                    retryRecordTv.setVisibility(View.INVISIBLE);
                    redDotIv.setVisibility(View.GONE);
                    enableBtns(true);
                    mRecordStatus
                            .setImageResource(R.drawable.indicator_to_record);
                    equalizer.setVisibility(View.INVISIBLE);
                    stopSoundEffect();
                    Message message = mHandler
                            .obtainMessage(MSG_RESET_PROGRESS);
                    mHandler.sendMessage(message);
                }
            });
        }

        @Override
        public void onShowAudioRecordView() {
            toggleRecordContainer();
        }

        // Locks the inputs while recording and starts the first progress poll after one interval.
        @Override
        public void onAudioRecordStart() {
            clickToRecordTv.setText(R.string.audio_recording);
            enableBtns(false);
            equalizer.setVisibility(View.INVISIBLE);
            stopSoundEffect();
            mRecordStatus.setImageResource(R.drawable.indicator_recording);
            recordTimeTv.setText("0\"");
            Message message = mHandler.obtainMessage(MSG_REFRESH_PROGRESS);
            mHandler.sendMessageDelayed(message, REFRESH_INTERVAL);
        }

        // Stops polling and fills the bar to MAX so a finished recording always shows as complete,
        // whatever its length.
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
            // do nothing
        }

        @Override
        public void onAudioPlayStart() {
            mRecordStatus.setImageResource(R.drawable.recording_stop);
            clickToRecordTv.setText(R.string.audio_record_playing);
            startSoundEffect();
        }

        @Override
        public void onAudioPlayComplete() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            equalizer.setVisibility(View.VISIBLE);
            stopSoundEffect();
        }

        @Override
        public void onAudioPlayError() {
            mRecordStatus.setImageResource(R.drawable.recording_play);
            clickToRecordTv.setText(R.string.audio_record_play);
            equalizer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onShowDeleteAudioDialog() {
            // The confirm dialog needs the activity, so the request is dropped while the fragment
            // is detached.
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

        @Override
        public void showProgress() {
            // Exceptions from looking up or showing the dialog are logged rather than thrown,
            // since this may run during a fragment transition.
            try {
                if (progressDlg != null) {
                    progressDlg = ProgressDialog
                            .getInstance(getChildFragmentManager());
                }
                if (progressDlg != null
                        && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
                    progressDlg.showIfNotShown(getChildFragmentManager());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        // After a successful send, the dialog is dismissed, the listener is told, any live
        // recording is cancelled and the record panel's visibility is toggled, which hides it if
        // it was showing and shows it otherwise.
        @Override
        public void onReplySuccess(Object data) {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }
            if (replyInterface != null) {
                replyInterface.onReplySuccess(data);
            }
            if (mPresenter.isAudioRecording()) {
                mPresenter.cancelAudioRecord();
            }
            onShowAudioRecordView();
            mContent = null;
            // Only the icon is reset here; mImgPath keeps its value.
            cameraIcon.setImageResource(R.drawable.icon_camera);
        }

        @Override
        public void onReplyFailed() {
            if (progressDlg != null) {
                progressDlg.dismissAllowingStateLoss();
            }

            if (replyInterface != null) {
                replyInterface.onReplyFailed();
            }
        }

        // Hands the presenter this fragment's subscription set, so its work is tied to the
        // fragment's own subscriptions.
        @Override
        public rx.subscriptions.CompositeSubscription getSubscriptions() {
            return ForumCreatorFragment.this.getSubscriptions();
        }

    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Title, content and the four record panel views share this listener, and so does the
            // camera view.
            switch (v.getId()) {
                case R.id.forum_title_et:
                case R.id.forum_content_et:
                    // Tapping a text field hides the record panel.
                    hideRecordContainer();
                    break;
                case R.id.click_to_record_audio_tv:
                case R.id.record_progress_bar:
                case R.id.record_status_iv:
                case R.id.record_time_tv:
                    // With a finished recording, a tap toggles playback; without one, a tap starts
                    // or stops recording.
                    if (mPresenter.isRecordDone()) {
                        JlglLog.logDebug(TAG, "isRecordDone");

                        try {
                            if (mPresenter.isAudioRecordPlaying()) {
                                mPresenter.stopPlayAudioRecord();
                                JlglLog.logDebug(TAG,
                                        "record playing stop now.");
                            } else {
                                mPresenter.playAudioRecord();
                                JlglLog.logDebug(TAG, "play record now.");
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                    } else {
                        if (!mPresenter.isAudioRecording()) {
                            // Recording starts only from the granted callback, so nothing is
                            // recorded without RECORD_AUDIO; the last argument, the denial action,
                            // is null.
                            PermissionUtilsKt.checkPermission(ForumCreatorFragment.this, getActivity(),
                                    Manifest.permission.RECORD_AUDIO, new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            startRecordAfterGrant(permissions);
                                        }

                                        public void startRecordAfterGrant(List<String> permissions) {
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
                    // Deletion is left entirely to the presenter; the panel changes only when the
                    // presenter calls back.
                    mPresenter.deleteCurrentAudioRecord();
                    break;
                case R.id.record_iv:
                    // The presenter decides what the record button does and answers through the
                    // view callbacks, such as onShowAudioRecordView.
                    mPresenter.onClickAudioRecord();
                    break;
                // With no picture chosen, a tap opens the photo picker; with one, it opens the
                // modify dialog, which calls back into deletePicture or changePicture.
                case R.id.take_photo:
                    FragmentManager fm = getFragmentManager();
                    if (isAdded()) {
                        if (TextUtils.isEmpty(mImgPath)) {
                            PhotoDialogFragment photoDialogFragment = PhotoDialogFragment
                                    .findOrCreateFragment(fm);
                            photoDialogFragment.show(fm);
                        } else {
                            ForumPicModifyDialogFragment forumPicModifyDialogFragment = ForumPicModifyDialogFragment
                                    .findOrCreateFragment(fm);
                            forumPicModifyDialogFragment
                                    .setCallback(ForumCreatorFragment.this);
                            forumPicModifyDialogFragment.show(fm);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that the caller
     * still has to add.
     */
    public static ForumCreatorFragment findOrCreateFragment(FragmentManager fm) {
        ForumCreatorFragment fragment = (ForumCreatorFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ForumCreatorFragment();
        }
        return fragment;
    }

    /**
     * cancel the audio play.
     */
    public void cancelAudioPlay() {
        // mPresenter is set in initUI, so this must not be called before the view is created.
        if (mPresenter.isAudioRecordPlaying()) {
            mPresenter.cancelAudioRecordPlay();
            JlglLog.logDebug(TAG, "record playing stop now.");
        }
    }

    /**
     * Makes the equalizer visible, then starts its looping frame animation.
     */
    private void startSoundEffect() {
        equalizer.setVisibility(View.VISIBLE);
        startSoundEffectAnim(equalizer);
    }

    private void stopSoundEffect() {
        stopSoundEffectAnim(equalizer);
    }

    /**
     * Forces looping and restarts the animation if it is already running, so playback always
     * begins from the first frame.
     */
    private void startSoundEffectAnim(ImageView view) {
        view.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
        anim.setOneShot(false);
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
    }

    private void stopSoundEffectAnim(ImageView view) {
        // The animation resource is set again to get an AnimationDrawable to stop; the view is
        // then left on the static record_playing_3 frame.
        view.setImageResource(R.drawable.sound_effect_anim);
        AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
        view.setImageResource(R.drawable.record_playing_3);
    }

    private void toggleRecordContainer() {
        // Called through onShowAudioRecordView and after a successful send, so each call flips the
        // panel between shown and gone.
        if (recordContainer.getVisibility() == View.VISIBLE) {
            hideRecordContainer();
        } else {
            recordContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideRecordContainer() {
        recordContainer.setVisibility(View.GONE);
    }

    /**
     * The listener may stay null; both reply callbacks check it before use.
     */
    public void setReplyInterface(ForumDetailActivity.OnReplyInterface listener) {
        this.replyInterface = listener;
    }

    public void showProgressDialog() {
        // Shows the dialog when it is not yet added or is added but not hidden.
        if (progressDlg != null
                && (!progressDlg.isAdded() || !progressDlg.isHidden())) {
            progressDlg.showIfNotShown(getChildFragmentManager());
        }
    }

    /**
     * Logs the publish event and sends the post through the presenter.
     */
    public void sendPost(String title, String content, String imgPath,
                         int roomId, ArrayList<ForumCreatorTemplate.TagPart> tags) {
        // Analytics record the room and whether a photo path is set and a recording is finished,
        // read before the presenter starts sending.
        Map<String, Object> properties = new HashMap<>();
        properties.put("Room", roomId);

        properties.put("withPhoto", !TextUtils.isEmpty(imgPath));
        properties.put("withAudio", mPresenter.isRecordDone());

        AmplitudeTracker.getInstance().logEventWithProperties(
                "Post Publish", properties);

        mPresenter.sendPost(title, content, imgPath, roomId, tags);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options for thumbnails: disk caching, exact scaling, RGB_565 bitmaps and a 300 ms
        // fade-in.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching; initUI creates the presenter, so it must run
        // before any presenter call.
        View root = inflater.inflate(R.layout.forum_creator_layout, container, false);
        initUI(root);
        return root;
    }

    private void initUI(View view) {
        bottomBar = view.findViewById(R.id.reply_container);

        chooseImage = (ImageView) view.findViewById(R.id.take_photo);
        chooseImage.setOnClickListener(mOnClickListener);

        forumTitleEt = (EditText) view.findViewById(R.id.forum_title_et);
        forumTitleEt.setOnClickListener(mOnClickListener);
        forumTitleEt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        forumContentEt = (EditText) view.findViewById(R.id.forum_content_et);
        forumContentEt.setOnClickListener(mOnClickListener);
        forumContentEt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The presenter is created here rather than in onCreate, so it is rebuilt whenever the
        // view is recreated.
        mPresenter = new ForumReplyPresenter(mForumReplyView);
        progressDlg = ProgressDialog.getInstance(getChildFragmentManager());

        // Binds the record panel views that the presenter callbacks use.
        initReplyUI(view);

    }

    /**
     * Shows a dialog asking whether to delete the audio record. Cancel
     * dismisses the dialog, OK deletes the audio record.
     */
    private void showDeleteAudioConfirmDlg() {
        // Full-screen-styled dialog sized to 90% of the screen width; for example 1080 px wide
        // gives 1080 * 9 / 10 = 972 px.
        final Dialog dialog = new Dialog(getActivity(),
                R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_audio_record_layout);
        int dialogWidth = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(dialogWidth,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.ok_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming resets the progress loop, stops any playback before
                        // discarding the recording, then restores the idle record panel.
                        Message message = mHandler
                                .obtainMessage(MSG_RESET_PROGRESS);
                        mHandler.sendMessage(message);
                        if (mPresenter.isAudioRecordPlaying()) {
                            mPresenter.cancelAudioRecordPlay();
                            JlglLog.logDebug(TAG, "record playing stop now.");
                        }
                        mPresenter.cancelAudioRecord();
                        mRecordStatus
                                .setImageResource(R.drawable.indicator_to_record);
                        equalizer.setVisibility(View.INVISIBLE);
                        recordTimeTv.setText("0\"");
                        mRecordStatus
                                .setImageResource(R.drawable.indicator_to_record);

                        dialog.dismiss();
                    }
                });
        // A failure to show the dialog is logged instead of thrown.
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.",
                    e);
        }
    }

    /**
     * Both getters read the text fields, so they need the view to exist.
     */
    public String getForumTitle() {
        return forumTitleEt.getText().toString();
    }

    public String getForumContent() {
        return forumContentEt.getText().toString();
    }

    public boolean isRecordDone() {
        return mPresenter.isRecordDone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start of the on-screen interval measured in onPause.
        m_start_time = System.currentTimeMillis();
    }

    public void updateThumb(String imgPath) {
        // The path is stored even when empty, but an empty path leaves the current thumbnail
        // unchanged.
        mImgPath = imgPath;
        if (!TextUtils.isEmpty(imgPath)) {
            chooseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage("file://" + imgPath,
                    chooseImage, options);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        m_end_time = System.currentTimeMillis();
        // Milliseconds on screen since the last onResume, cast to int for the event value; for
        // example, resumed for 4500 ms reports 4500.
        long duration = m_end_time - m_start_time;

        MobclickAgent.onEventValue(getActivity(), "Posting View", null,
                (int) duration);
    }

    public void hideSoftInput() {
        ViewUtils.hideKeyboardOf(forumTitleEt);
        ViewUtils.hideKeyboardOf(forumContentEt);
    }

    @Override
    public void deletePicture() {
        // Path clearing in this fragment and in the host activity happens only while attached, but
        // the camera icon is reset in every case.
        if (isAdded()) {
            this.mImgPath = "";
            ((ForumCreatorActivity) getActivity()).mPicturePath = "";
        }
        chooseImage.setImageResource(R.drawable.icon_camera);
    }

    @Override
    public void changePicture() {
        // Changing a picture reopens the same picker used for a first selection.
        FragmentManager fm = getFragmentManager();
        PhotoDialogFragment photoDialogFragment = PhotoDialogFragment
                .findOrCreateFragment(fm);
        photoDialogFragment.show(fm);
    }

    /**
     * Locks or unlocks the text fields, record buttons and camera while recording, and while
     * attached also toggles the activity's poster.
     */
    private void enableBtns(boolean enable) {
        forumTitleEt.setEnabled(enable);
        forumContentEt.setEnabled(enable);
        recordBtn.setEnabled(enable);
        retryRecordTv.setEnabled(enable);
        cameraIcon.setEnabled(enable);
        if (isAdded()) {
            ((ForumCreatorActivity) getActivity()).enablePoster(enable);
        }
    }

    private void initReplyUI(View root) {
        redDotIv = (ImageView) root.findViewById(R.id.red_dot_iv);
        // The red dot, equalizer and record panel start hidden until recording callbacks change
        // them.
        redDotIv.setVisibility(View.GONE);

        equalizer = (ImageView) root.findViewById(R.id.equalizer_view);
        equalizer.setVisibility(View.INVISIBLE);
        recordBtn = (ImageView) root.findViewById(R.id.record_iv);
        recordBtn.setOnClickListener(mOnClickListener);
        recordContainer = root.findViewById(R.id.audio_record_container);
        recordContainer.setVisibility(View.GONE);
        retryRecordTv = (TextView) root.findViewById(R.id.retry_record_btn);
        retryRecordTv.setOnClickListener(mOnClickListener);
        clickToRecordTv = (TextView) root
                .findViewById(R.id.click_to_record_audio_tv);
        clickToRecordTv.setOnClickListener(mOnClickListener);
        recordTimeTv = (TextView) root.findViewById(R.id.record_time_tv);
        recordTimeTv.setOnClickListener(mOnClickListener);
        mRoundCornerProgressBar = (ProgressBar) root
                .findViewById(R.id.record_progress_bar);
        // The bar is scaled to MAX so the handler's tenths-of-a-percent progress maps straight
        // onto it.
        mRoundCornerProgressBar.setMax(MAX);
        mRoundCornerProgressBar.setOnClickListener(mOnClickListener);
        mRecordStatus = (ImageView) root.findViewById(R.id.record_status_iv);
        mRecordStatus.setOnClickListener(mOnClickListener);
        // Same take_photo view as chooseImage, given the same listener again.
        cameraIcon = (ImageView) root.findViewById(R.id.take_photo);
        cameraIcon.setOnClickListener(mOnClickListener);
        // A path kept from before the view was recreated is shown again, without the shared
        // display options.
        if (!TextUtils.isEmpty(mImgPath)) {
            ImageLoader.getInstance().displayImage("file://" + mImgPath,
                    cameraIcon);
        }

    }

}
