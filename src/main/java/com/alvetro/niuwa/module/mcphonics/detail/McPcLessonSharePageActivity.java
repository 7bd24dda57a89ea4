/*
 * Shows the page that follows a finished lesson. Intent extras supply the lesson id, subtask id,
 * title and thumbnail. A report request then returns an eligibleforfood flag that picks the
 * message text and the raw audio clip, and the page logs an analytics view. Tapping a WeChat share
 * target builds the share text and calls ShareFacade with a type chosen by mIsRefreshScore, then
 * registers listener. When sharing completes, onShareSuccess posts the report. If a guavatar
 * reward comes back, it shows a reward dialog whose dismissal leaves the page; in any other case
 * it leaves right away through onBack.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.GuavatarShareRewardTemplate;
import com.alvetro.niuwa.logic.network.json.NewLessonReportTemplate;
import com.alvetro.niuwa.logic.network.json.PostNewReport;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.game.GuavatarRewardDialog;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class McPcLessonSharePageActivity extends BaseActivity {

    /**
     * Sent twice: as the plan query parameter in shareUrl and as the ABtest analytics property.
     */
    public static final String PLAN_A = "A";


    @BindView(R.id.back_icon)
    public ImageView mBackIcon;
    @BindView(R.id.lessonIcon)
    public ImageView lessonIcon;
    @BindView(R.id.share_txt)
    public TextView mShareTxt;

    /**
     * goShare asks this to drop rapid repeated taps before it does any share work.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * Filled by handleIntent (bid from UserManager), so they stay null when the activity has no
     * intent.
     */
    private String mId, bid, shareUrl, title, thumb;

    // 标识当前课程是否为重刷
    private boolean mIsRefreshScore;

    // posts an event to the bus when the page is left
    private boolean mEnabelPurchaseEvent;
    /**
     * Sent both with the report request and with the posted share report.
     */
    private String mSubTaskId;

    /**
     * Created on first playAudio, stopped in onPause and released in onDestroy.
     */
    private SimpleMediaPlayer mediaPlayer;

    /**
     * Set only when a share reward arrives; kept so onDestroy can dismiss a dialog still showing.
     */
    private GuavatarRewardDialog grd;
    /**
     * Only a completed share acts; cancel and error leave the user on this page.
     */
    private ShareSuccessListener listener = new ShareSuccessListener() {
        @Override
        public void shareComplete() {
            onShareSuccess();
        }

        @Override
        public void shareCancel() {

        }

        @Override
        public void shareError() {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.enableFullScreen(this);
        setContentView(R.layout.activity_mcpc_share_page);
        ButterKnife.bind(this);

        // Must run first, because initUi and requestReport read thumb, bid, mId and mSubTaskId,
        // which it assigns.
        handleIntent();
        initUi();

        setShareTxt();
        requestReport();
    }

    protected void requestReport() {
        getSubscriptions().add(ApiClient.getInstance().getApiService().getNewLessonReport(bid, mId, mSubTaskId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewLessonReportTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onNext(NewLessonReportTemplate response) {
                        handleReport(response);
                    }

                    // With a null response or null data the text keeps its layout value and no
                    // audio or analytics event follows.
                    void handleReport(NewLessonReportTemplate response) {
                        if (response == null || response.data == null) {
                            return;
                        }
                        mShareTxt.setText(response.data.eligibleforfood ?
                                "Wow！课程完成喽！分享给朋友还可以获得呱呱食物哦" : "Wow！课程完成喽！快分享给朋友吧");
                        playAudio(response.data.eligibleforfood ? "report1" : "report2");
                        reportAmplitude(response.data.eligibleforfood);
                    }
                }));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the page leaves the foreground but keeps the player for reuse.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    private void playAudio(String name) {
        // The first call creates the player and passes null for all three listener arguments.
        if (mediaPlayer == null) {
            mediaPlayer = new SimpleMediaPlayer();
            mediaPlayer.setMediaPlayerListener(null, null, null);
        }

        String path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + getPackageName() + "/raw/" + name;

        mediaPlayer.start(path);
    }

    private void reportAmplitude(boolean eligibleforfood) {
        Map<String, Object> options = new HashMap<>();

        // Type is "Lesson Complete" for a first pass and "Sub Lesson Repeat" when the lesson is
        // being redone.
        if (!mIsRefreshScore) {
            options.put("Type", "Lesson Complete");
        } else {
            options.put("Type", "Sub Lesson Repeat");
        }

        options.put("ABtest", PLAN_A);

        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Share View",options);
    }

    private void initUi() {
        // dontAnimate makes Glide place the thumbnail without a transition; thumb is null if the
        // intent had no thumbnail.
        Glide.with(this).load(thumb).dontAnimate().into(lessonIcon);
    }


    private void handleIntent() {
        Intent i = getIntent();
        if (i != null) {
            mId = i.getStringExtra("id");
            mSubTaskId = i.getStringExtra("subtask_id");
            title = i.getStringExtra("title");
            thumb = i.getStringExtra("thumb");


            bid = UserManager.getInstance().getCurrentBabyId();
            // For lid "12" and bid "7" this gives BASE_URL +
            // "lesson-share.html?lid=12&bid=7&plan=A".
            shareUrl = String.format(ShareUrls.BASE_URL + "lesson-share.html?lid=%s&bid=%s&plan=%s", mId, bid, PLAN_A);

            mIsRefreshScore = i.getBooleanExtra("isRefreshScore", false);
            // The "flag" extra decides whether onBack posts a LoginEvent when leaving.
            mEnabelPurchaseEvent = i.getBooleanExtra("flag", false);

            JlglLog.logInfo("NewMcPcLessonSharePageActivity", "enablePurchaseEvent:%s", mEnabelPurchaseEvent);
        }
    }

    @OnClick({R.id.back_icon})
    public void onBack() {
        // Besides the back icon, this is reached after a failed report post, a reply with no
        // reward, and the reward dialog's dismissal.
        setResult(RESULT_OK);
        finish();
        // finish only schedules teardown, so the event post after it still runs.
        if (mEnabelPurchaseEvent) {
            EventBus.getInstance().post(new LoginEvent(4148));
        }
    }

    @OnClick({R.id.share_to_wechat, R.id.share_to_pengyouquan, R.id.weixin_container, R.id.pengyouquan_container})
    void goShare(View v) {
        String content;
        // Both branches are the same except for the target id given to ShareFacade; each container
        // id is handled like its button.
        switch (v.getId()) {
            case R.id.share_to_pengyouquan:
            case R.id.pengyouquan_container:
                // The tap throttle is checked before the install check, so a rapid second tap
                // shows no message.
                if (mClickManager.isFastClick()) {
                    return;
                }
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showMessage("分享失败，请先安装微信客户端");
                    return;
                }

                // With nickname N and title T this yields 我和N在「乐学宝」看了「T」课程！.
                content = "我和" + UserManager.getInstance().getBabyNickname() + "在「乐学宝」看了「" + title + "」课程！";

                if (!mIsRefreshScore) {
                    ShareDialogFragment.clickReportToAmp(v.getId(), v.getId(), "Lesson Complete", mId);

                    ShareFacade.share(R.id.share_to_pengyouquan, content, "赶快和宝贝一起来学吧",
                            null, mId, 4, null, null,
                            this, thumb, shareUrl, "Lesson Complete");

                } else {
                    ShareDialogFragment.clickReportToAmp(v.getId(), v.getId(), "Sub Lesson Repeat", mId);

                    ShareFacade.share(R.id.share_to_pengyouquan, content, "赶快和宝贝一起来学吧",
                            null, mId, 4, null, null,
                            this, thumb, shareUrl, "Sub Lesson Repeat");

                }

                // Registered through a static setter after the share call; onDestroy sets it back
                // to null.
                ShareFacade.setShareSuccessListener(listener);

                break;
            case R.id.share_to_wechat:
            case R.id.weixin_container:
                if (mClickManager.isFastClick()) {
                    return;
                }
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showMessage("分享失败，请先安装微信客户端");
                    return;
                }

                content = "我和" + UserManager.getInstance().getBabyNickname() + "在「乐学宝」看了「" + title + "」课程！";

                if (!mIsRefreshScore) {
                    ShareDialogFragment.clickReportToAmp(v.getId(), v.getId(), "Lesson Complete", mId);

                    ShareFacade.share(R.id.share_to_wechat, content, "赶快和宝贝一起来学吧",
                            null, mId, 4, null, null,
                            this, thumb, shareUrl, "Lesson Complete");
                } else {
                    ShareDialogFragment.clickReportToAmp(v.getId(), v.getId(), "Sub Lesson Repeat", mId);

                    ShareFacade.share(R.id.share_to_wechat, content, "赶快和宝贝一起来学吧",
                            null, mId, 4, null, null,
                            this, thumb, shareUrl, "Sub Lesson Repeat");
                }

                ShareFacade.setShareSuccessListener(listener);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static share listener so ShareFacade no longer holds a listener tied to this
        // activity.
        ShareFacade.setShareSuccessListener(null);
        if (mediaPlayer != null) {
            mediaPlayer.onDestroy();
        }

        if (grd != null) {
            grd.dismiss();
        }
    }

    /**
     * Posts bid, lid and subtaskid as a JSON body. An error or a reply without a guavatar goes
     * straight to onBack. Otherwise the reward dialog is shown and onBack waits for its dismissal.
     */
    protected void onShareSuccess() {
        PostNewReport report = new PostNewReport();
        report.bid = bid;
        report.lid = mId;
        report.subtaskid = mSubTaskId;
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(report));
        getSubscriptions().add(ApiClient.getInstance().getApiService().postNewLessonReport(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GuavatarShareRewardTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        onBack();
                    }

                    @Override
                    public void onNext(GuavatarShareRewardTemplate response) {
                        handleShareReward(response);
                    }

                    void handleShareReward(GuavatarShareRewardTemplate response) {
                        if (response == null || response.data == null || response.data.guavatar == null) {
                            onBack();
                            return;
                        }

                        // Stored in grd so onDestroy can dismiss it if the activity goes away
                        // first.
                        grd = new GuavatarRewardDialog(McPcLessonSharePageActivity.this);
                        grd.setGuavatar(response.data.guavatar, null, true);
                        grd.setReportId(McPcLessonSharePageActivity.this.mId);
                        grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                onBack();
                            }
                        });
                        grd.show();
                    }
                }));
    }

    private void setShareTxt() {
    }

}
