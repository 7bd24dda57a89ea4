/*
 * Shows a share page after a lesson. The intent supplies the lesson id, subtask id, title,
 * thumbnail and score, which set the star rating, the share link and the lesson icon. A report
 * request then fills the description with highlighted digits, sets the hint, plays a voice clip
 * and logs a view event. Tapping the share button hands the link to ShareFacade when WeChat is
 * installed. A completed share posts the report back, which may show a reward dialog, and the page
 * closes through onBack on error, on a missing reward, or when the dialog is dismissed.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.GuavatarShareRewardTemplate;
import com.alvetro.niuwa.logic.network.json.NewLessonReportTemplate;
import com.alvetro.niuwa.logic.network.json.PostNewReport;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewMcPcLessonSharePageActivity extends BaseActivity {
    public static final String PLAN_B = "B";
    public static final int REQUEST_CODE_NO_EXIT = 162;
    public static final int REQUEST_CODE_WITH_EXIT = 161;
    @BindView(R.id.back_icon)
    public ImageView mBackIcon;
    @BindView(R.id.lesson_icon)
    public ImageView mLessonIcon;
    @BindView(R.id.share_txt)
    public TextView mShareTxt;
    @BindView(R.id.share_hint)
    public TextView shareHint;
    @BindView(R.id.share_desc)
    public TextView shareDesc;
    /**
     * Debounces the share button: goShare returns early when isFastClick reports a repeat tap.
     */
    private ClickManager mClickManager = new ClickManager();
    @BindView(R.id.score_star)
    ImageView scoreStar;
    @BindView(R.id.score_text)
    TextView scoreText;
    private String bid;
    /**
     * Kept so onDestroy can dismiss a reward dialog that is still showing when the activity goes
     * away.
     */
    private GuavatarRewardDialog grd;
    private String mId;
    private boolean mEnabelPurchaseEvent;
    /**
     * From the isRefreshScore extra; chooses between the "Lesson Complete" and "Sub Lesson Repeat"
     * labels for analytics and sharing.
     */
    private boolean mIsRefreshScore;
    /**
     * Read from the score extra with -1 as the default, so a missing score falls into the last
     * rating branch in initUi.
     */
    protected float mScore;
    private SimpleMediaPlayer mediaPlayer;
    private String mSubTaskId;
    private String shareUrl;
    private String thumb;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.enableFullScreen(this);
        // Order matters here. The layout must exist before ButterKnife binds views, handleIntent
        // must fill mScore and thumb before initUi reads them, and bid, mId and mSubTaskId must be
        // set before requestReport sends them.
        setLayout();
        ButterKnife.bind(this);
        handleIntent();
        initUi();
        requestReport();
    }

    /**
     * Overridden by the portrait subclass to use its own layout; it runs before binding, so the
     * bound ids come from whichever layout is set.
     */
    protected void setLayout() {
        setContentView(R.layout.activity_new_mcpc_share_page);
    }

    private void reportAmplitude(boolean eligibleforfood) {
        Map<String, Object> params = new HashMap<>();
        if (!mIsRefreshScore) {
            params.put("Type", "Lesson Complete");
        } else {
            params.put("Type", "Sub Lesson Repeat");
        }
        // The ABtest property is always PLAN_B, the same value used as the plan parameter in
        // shareUrl.
        params.put("ABtest", PLAN_B);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Share View", params);
    }

    protected void initUi() {
        // Ranges are inclusive: 81–100 gives Excellent, 46–80 Very Good, and 0–45 Good.
        if (mScore >= 81 && mScore <= 100) {
            scoreStar.setImageResource(R.drawable.img_report_stars_excellent);
            scoreText.setText("Excellent");
        } else if (mScore >= 46 && mScore <= 80) {
            scoreStar.setImageResource(R.drawable.img_report_stars_verygood);
            scoreText.setText("Very Good");
        } else if (mScore >= 0 && mScore <= 45) {
            scoreStar.setImageResource(R.drawable.img_report_stars_good);
            scoreText.setText("Good");
        } else {
            scoreStar.setImageResource(R.drawable.img_report_stars_excellent);
            scoreText.setText("Excellent");
        }

        showShareText();
        Glide.with(this).load(thumb).placeholder(R.drawable.unit_icon_placeholder).dontAnimate().into(mLessonIcon);
    }

    protected void showShareText() {
        String nickname = UserManager.getInstance().getBabyNickname().trim();
        // An empty trimmed nickname shows the fixed fallback text on its own; otherwise the
        // nickname is followed by a praise suffix.
        String msg = TextUtils.isEmpty(nickname) ? "宝贝" : nickname + "，太棒了！";
        mShareTxt.setText(msg);

    }


    protected void requestReport() {
        // The call runs on the io scheduler and delivers onNext on the main thread, so
        // handleReportData can update views directly; the subscription is added to
        // getSubscriptions.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getNewLessonReport(bid, mId, mSubTaskId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewLessonReportTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(NewLessonReportTemplate template) {
                        handleReportData(template);
                    }

                    private void handleReportData(NewLessonReportTemplate template) {
                        // Nothing is shown or played if the response or its data is null.
                        // eligibleforfood chooses both the hint text and the clip: report1 when
                        // true, report2 when false.
                        if (template != null && template.data != null) {
                            setShareDesc(template.data.content);
                            shareHint.setText(template.data.eligibleforfood ? "分享获呱呱食物哦" : "分享炫耀一下吧");
                            playAudio(template.data.eligibleforfood ? "report1" : "report2");
                            reportAmplitude(template.data.eligibleforfood);
                        }
                    }
                }));
    }

    private void playAudio(final String fileName) {
        // One player is created lazily and reused for later clips; onPause stops it and onDestroy
        // releases it.
        if (mediaPlayer == null) {
            mediaPlayer = new SimpleMediaPlayer();
            mediaPlayer.setMediaPlayerListener(null, null, null);
        }
        String filePath = "android.resource://" + getPackageName() + "/raw/" + fileName;
        mediaPlayer.start(filePath);
    }

    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra("id");
            mSubTaskId = intent.getStringExtra("subtask_id");
            title = intent.getStringExtra("title");
            thumb = intent.getStringExtra("thumb");
            // The baby id comes from UserManager rather than the intent, and it is used in the
            // share link and in both report requests.
            bid = UserManager.getInstance().getCurrentBabyId();
            // With id "L1" and baby id "B9", this yields BASE_URL +
            // "lesson-share.html?lid=L1&bid=B9&plan=B".
            shareUrl = String.format(ShareUrls.BASE_URL + "lesson-share.html?lid=%s&bid=%s&plan=%s", mId, bid, PLAN_B);
            mIsRefreshScore = intent.getBooleanExtra("isRefreshScore", false);
            mScore = intent.getFloatExtra("score", -1);
            // The flag extra decides whether onBack posts a LoginEvent after finishing.
            mEnabelPurchaseEvent = intent.getBooleanExtra("flag", false);
            JlglLog.logInfo("NewMcPcLessonSharePageActivity", "enablePurchaseEvent:%s", mEnabelPurchaseEvent);
        }

    }

    @OnClick(R.id.back_icon)
    public void onBack() {
        // RESULT_OK is set before finish so the caller receives it; this method is also the exit
        // for each share-report outcome.
        setResult(RESULT_OK);
        finish();
        if (mEnabelPurchaseEvent) {
            EventBus.getInstance().post(new LoginEvent(4148));
        }
    }

    @OnClick(R.id.share_to_pengyouquan)
    void goShare(View view) {
        if (view.getId() == R.id.share_to_pengyouquan) {
            // The click is tracked before the fast-click check, so repeated taps are counted even
            // when they are dropped.
            AbTestManager.trackNumber("ReportShareButtonClick", 1);
            if (mClickManager.isFastClick()) {
                return;
            }
            // Without WeChat, only a message is shown and no success listener is registered.
            if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                SystemMsgService.showMessage("分享失败，请先安装微信客户端");
            } else {
                // this.title is the lesson title field from the intent, not the local share title
                // being built.
                String title = "我和" + UserManager.getInstance().getBabyNickname() + "在「快乐学堂」看了「" + this.title + "」课程！";
                // The two branches differ only in the Type label passed to analytics and to the
                // share call.
                if (!mIsRefreshScore) {
                    ShareDialogFragment.clickReportToAmp(view.getId(), view.getId(), "Lesson Complete", mId);
                    ShareFacade.share(R.id.share_to_pengyouquan, title, "赶快和宝贝一起来学吧", null, mId, 4, null, null, this, this.thumb, shareUrl, "Lesson Complete");
                } else {
                    ShareDialogFragment.clickReportToAmp(view.getId(), view.getId(), "Sub Lesson Repeat", mId);
                    ShareFacade.share(R.id.share_to_pengyouquan, title, "赶快和宝贝一起来学吧", null, mId, 4, null, null, this, this.thumb, shareUrl, "Sub Lesson Repeat");
                }

                // Set after each share so shareComplete reaches onShareSuccess; onDestroy clears
                // it again.
                ShareFacade.setShareSuccessListener(listener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener set in goShare so a later share result no longer calls into this
        // activity.
        ShareFacade.setShareSuccessListener(null);
        if (mediaPlayer != null) {
            mediaPlayer.onDestroy();
        }
        if (grd != null) {
            grd.dismiss();
        }
    }

    protected void onShareSuccess() {
        // Sends bid, lesson id and subtask id as a JSON body to record the share; the response may
        // carry a reward.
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
                    public void onError(Throwable e) {
                        // A failed post still closes the page.
                        NewMcPcLessonSharePageActivity.this.onBack();
                    }

                    @Override
                    public void onNext(GuavatarShareRewardTemplate guavatarShareRewardTemplate) {
                        handleShareReward(guavatarShareRewardTemplate);
                    }

                    private void handleShareReward(GuavatarShareRewardTemplate template) {
                        // A reward dialog is shown only when guavatar is present, and the page
                        // closes when it is dismissed; without a reward the page closes at once.
                        if (template != null && template.data != null && template.data.guavatar != null) {
                            grd = new GuavatarRewardDialog(NewMcPcLessonSharePageActivity.this);
                            grd.setGuavatar(template.data.guavatar, null, true);
                            grd.setReportId(mId);
                            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    onBack();
                                }
                            });
                            grd.show();
                        } else {
                            onBack();
                        }
                    }
                }));
    }

    /**
     * Colors digits in the report content with #FF5159. For "Read 12 words", the only colored span
     * covers "12", at indices 5 to 7.
     */
    protected void setShareDesc(String shareDesc) {
        SpannableStringBuilder spandStr = new SpannableStringBuilder(shareDesc);
        Pattern pattern;
        Matcher matcher;
        // Highlight every run of digits in the description
        pattern = Pattern.compile("\\d*", Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(shareDesc);
        while (matcher.find()) {
            int start = matcher.start(0);
            int end = matcher.end(0);
            // \d* also matches the empty string at each non-digit position, so zero-length matches
            // are skipped and only spans with at least one digit are colored.
            if (end <= start)
                continue;
            spandStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5159")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.shareDesc.setText(spandStr);
    }


    /**
     * Only shareComplete acts; cancel and error leave the page unchanged.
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
}
