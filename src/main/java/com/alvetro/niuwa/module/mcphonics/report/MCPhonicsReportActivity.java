/*
 * Shows a learning report for the current child, covering course and phonics progress, activity
 * counts, study time and a check-in or gift button. onCreate registers a login-event listener,
 * binds the views, sizes and labels them, logs a view event and then asks the presenter for the
 * report with no level filter. showData stores the result in mData and fills each section whose
 * part of the data is present, and may open a WeChat dialog once. The click handlers read mData to
 * pick their routing URLs, so they do nothing until a report has been shown. Login events can
 * close the screen, reload it fully, or reload it only when check-in is not yet done.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.misc.NumberFormatter;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.progress.ProgressActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class MCPhonicsReportActivity extends BaseMvpActivity<MCPhonicsReportPresenter, MCPhonicsReportUi> implements MCPhonicsReportUi {
    /**
     * Sent as the "Lesson Type" property of the "Report View" analytics event.
     */
    private static final String MP_CLASS = "MPClass";

    /**
     * Parallel to LV_MC_IDS: the same index pairs a level code with its display label, and
     * chooseLv reads codes from here by lvMcIndex.
     */
    private static final String[] LV_MC_TYPE = {"B1MC", "B2MC", "L1MC", "L2MC", "L3MC"};
    private static final String[] LV_MC_IDS = {"0-1岁", "1-3岁", "Level 1", "Level 2", "Level 3"};
    /**
     * Parallel to LV_PH_IDS by index, and chooseLv reads from here by lvPhIndex.
     */
    private static final String[] LV_PH_TYPE = {"L1PH", "L2PH", "L3PH", "L4PH"};
    private static final String[] LV_PH_IDS = {"Level 1", "Level 2", "Level 3", "Level 4"};

    @BindView(R.id.large_title)
    TextView largeTitle;
    @BindView(R.id.large_lv)
    TextView largeLv;

    @BindView(R.id.wx_open)
    TextView mWxOpen;
    @BindView(R.id.wx_open_container)
    RelativeLayout mWxOpenContainer;
    @BindView(R.id.wx_notic_title)
    TextView mWxNoticTitle;
    @BindView(R.id.wx_notic_desc)
    TextView mWxNoticContent;
    @BindView(R.id.place_holder)
    View mPlaceHolder;

    // header
    @BindView(R.id.baby_container)
    LinearLayout babyContainer;
    @BindView(R.id.baby_icon)
    CircleImageView babyIcon;
    @BindView(R.id.baby_name)
    TextView babyName;

    // button container
    @BindView(R.id.action_check_in)
    View actionCheckIn;
    @BindView(R.id.button_container)
    View buttonContainer;
    @BindView(R.id.gift_icon)
    ImageView giftIcon;
    @BindView(R.id.check_in_text)
    TextView checkInTxt;

    // mc level
    @BindView(R.id.mc_report_container)
    RelativeLayout mcReportContainer;
    @BindView(R.id.word_progress)
    View wordProgress;
    @BindView(R.id.sentence_progress)
    View sentenceProgress;
    @BindView(R.id.sentence_progress_text)
    TextView sentenceProgressText;
    @BindView(R.id.word_progress_container)
    ViewGroup wordProgressContainer;
    @BindView(R.id.sentence_progress_container)
    ViewGroup sentenceProgressContainer;
    @BindView(R.id.word_progress_title)
    TextView wordProgressTitle;
    @BindView(R.id.sentence_progress_title)
    TextView sentenceProgressTitle;
    @BindView(R.id.word_progress_text)
    TextView wordProgressText;
    @BindView(R.id.word_star)
    ImageView wordStar;
    @BindView(R.id.sentence_star)
    ImageView sentenceStar;

    // phonics level
    @BindView(R.id.phonics_report_container)
    RelativeLayout phonicsReportContainer;
    @BindView(R.id.phonics_progress)
    View phonicsProgress;
    @BindView(R.id.phonics_progress_text)
    TextView phonicsProgressText;
    @BindView(R.id.phonics_progress_container)
    ViewGroup phonicsProgressContainer;
    @BindView(R.id.ph_progress_title)
    TextView phProgressTitle;
    @BindView(R.id.ph_lv)
    TextView phLv;
    @BindView(R.id.phonics_star)
    ImageView phonicsStar;

    // metric
    @BindView(R.id.word_txt)
    TextView wordTxt;
    @BindView(R.id.sentence_txt)
    TextView sentenceTxt;
    @BindView(R.id.phonics_txt)
    TextView phonicsTxt;
    @BindView(R.id.tools_title_txt)
    TextView toolsTitleTxt;
    @BindView(R.id.word_count)
    TextView wordCount;
    @BindView(R.id.sentence_count)
    TextView sentenceCount;
    @BindView(R.id.phonics_count)
    TextView phonicsCount;

    // record section
    @BindView(R.id.study_record)
    TextView studyRecord;
    @BindView(R.id.phonics_report_title_pre)
    TextView phonicsReportTitle;
    @BindView(R.id.report_count)
    LinearLayout reportCount;
    @BindView(R.id.watch_time)
    TextView watchTime;
    @BindView(R.id.listen_time)
    TextView listenTime;
    @BindView(R.id.play_time)
    TextView playTime;
    @BindView(R.id.read_time)
    TextView readTime;

    // top bar
    @BindView(R.id.top_bar_title)
    TextView topBarTitle;

    /**
     * Set in showOnAge and read in showData, so the counts fill the sentence and song slots in the
     * same order as their labels.
     */
    private boolean currentHighAge;
    @BindView(R.id.song_count_title)
    TextView songCountTitle;
    @BindView(R.id.song_count)
    TextView songCount;
    /**
     * A value of -1 means no course level, and chooseLv then sends null. Any other value must be a
     * valid index into LV_MC_TYPE, from 0 to 4.
     */
    private int lvMcIndex = -1;
    /**
     * A value of -1 means no phonics level. Otherwise it must index LV_PH_TYPE, from 0 to 3.
     */
    private int lvPhIndex = -1;

    // data
    private LessonReportTemplate.DataBean mData;

    @Override
    protected MCPhonicsReportPresenter createPresenter() {
        return new MCPhonicsReportPresenter();
    }

    /**
     * The event subscription is added before the layout exists. ButterKnife.bind must follow
     * setContentView, and initView must follow bind because it uses the bound views. refresh comes
     * last, so data only arrives once the views are ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();

        setContentView(R.layout.activity_mcphonics_report);
        ButterKnife.bind(this);
        initView();
        reportAmplitude();
        refresh();
    }

    private void showRedDot(boolean show) {
    }

    @OnClick({R.id.watch_time, R.id.study_record})
    public void onChooseMcLv(View eleView) {
    }

    /**
     * Turns each index into a level code or null before the request. For example, lvMcIndex 2 with
     * lvPhIndex -1 sends "L1MC" and null.
     */
    private void chooseLv() {
        getPresenter().requestServer(lvMcIndex < 0 ? null : LV_MC_TYPE[lvMcIndex], lvPhIndex < 0 ? null : LV_PH_TYPE[lvPhIndex]);
    }

    /**
     * Resets both selections first, so a full refresh always asks for the report with no level
     * filter.
     */
    private void refresh() {
        lvMcIndex = lvPhIndex = -1;
        chooseLv();
    }

    /**
     * Reloads only when no report has arrived yet, when the report has no check-in data, or when
     * the child has not checked in. If today's check-in is already done, nothing is requested.
     */
    private void refreshClockIn() {
        if (mData == null
                || (mData.clockin == null || !mData.clockin.isClockin())) {
            chooseLv();
        }
    }

    /**
     * The subscription goes into the base activity's subscription set. Event type 4135 closes the
     * screen, 4137 reloads everything and 4144 reloads check-in state. Any other type is ignored.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent event) {
                switch (event.type) {
                    case 4135:
                        finish();
                        break;
                    case 4137:
                        refresh();
                        break;
                    case 4144:
                        refreshClockIn();
                        break;
                }
            }
        }));
    }

    /**
     * Needs the bound views, so it may only run after ButterKnife.bind.
     */
    private void initView() {
        layoutFourItem();
        showOnAge();
        showUserInfo();
    }

    /**
     * The two labels swap places by age. Above two, the middle slot reads sentence pattern and the
     * last reads song; otherwise the order is reversed. showData swaps the counts the same way, so
     * each number stays under its label.
     */
    private void showOnAge() {
        currentHighAge = UserManager.getInstance().isAgeOverTwo();
        if (currentHighAge) {
            sentenceTxt.setText(R.string.sentence_pattern);
            songCountTitle.setText(R.string.song);
        } else {
            sentenceTxt.setText(R.string.song);
            songCountTitle.setText(R.string.sentence_pattern);
        }
    }

    /**
     * Divides before multiplying, so the remainder is dropped first. With a 1080px screen and a
     * 30px side gap: (1080 - 60) / 5 = 204, and 204 * 6 = 1224px, which is wider than the content
     * area so the row can hold six items.
     */
    private void layoutSixItem() {
        int width = (DeviceUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.side_gap) * 2) / 5 * 6;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reportCount.getLayoutParams();
        layoutParams.width = width;
        reportCount.setLayoutParams(layoutParams);
    }

    /**
     * Makes the record row exactly as wide as the content area: 1080 - 2 * 30 = 1020px on a 1080px
     * screen with a 30px gap. The cast needs the row's parent to be a LinearLayout.
     */
    private void layoutFourItem() {
        int width = DeviceUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.side_gap) * 2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reportCount.getLayoutParams();
        layoutParams.width = width;
        reportCount.setLayoutParams(layoutParams);
    }

    /**
     * Loads the avatar through Universal Image Loader with the shared avatar options and shows the
     * nickname as stored in UserManager.
     */
    private void showUserInfo() {
        // baby info
        String url = UserManager.getInstance().getCurrentBabyAvatar();
        ImageLoader.getInstance().displayImage(url, babyIcon, ImageOptionsProvider.getInstance().getAvatarOptions());
        babyName.setText(UserManager.getInstance().getBabyNickname());
    }

    private void reportAmplitude() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Lesson Type", MP_CLASS);
        AmplitudeTracker.getInstance().logEventWithProperties("Report View", properties);
    }

    /**
     * Each section is filled only when its part of the data is non-null, so a missing section
     * keeps whatever it showed before. Check-in data takes priority over the gift: the gift label
     * is used only when clockin is null. If neither is present, the button keeps its current
     * visibility.
     */
    @Override
    public void showData(LessonReportTemplate.DataBean data) {
        mData = data;

        // check in | register
        LessonReportTemplate.DataBean.Clockin clockin = data.clockin;
        if (clockin != null) {
            buttonContainer.setVisibility(View.VISIBLE);
            checkInTxt.setText("今日打卡");
        }

        // 新手礼包
        if (clockin == null && data.gift != null) {
            buttonContainer.setVisibility(View.VISIBLE);
            checkInTxt.setText("每日领好礼");
        }

        // summary
        LessonReportTemplate.DataBean.MetricBean metric = data.metric;
        if (metric != null) {
            wordCount.setText(String.valueOf(metric.words));
            // Puts the same counts in the same order as the labels set by showOnAge, using the age
            // flag read when the view was set up.
            if (currentHighAge) {
                sentenceCount.setText(String.valueOf(metric.sentences));
                songCount.setText(String.valueOf(metric.songs));
            } else {
                sentenceCount.setText(String.valueOf(metric.songs));
                songCount.setText(String.valueOf(metric.sentences));
            }
            phonicsCount.setText(String.valueOf(metric.phonics));
        }

        // show mc
        LessonReportTemplate.DataBean.McBean mc = data.mc;
        if (mc != null) {
            // progress_text is formatted with the number done and the total, in that order.
            wordProgressText.setText(String.format(getString(R.string.progress_text), mc.words, mc.allwords));
            // The bar fraction is done divided by total as a float. For example, 30 of 120 words
            // gives 0.25.
            setProgress(wordProgressTitle, wordProgressText, wordProgress, (float) mc.words / mc.allwords);
            // The star appears only when every item is done.
            wordStar.setVisibility(mc.words == mc.allwords ? View.VISIBLE : View.GONE);

            String levelNum = StringUtils.extractDigits(mc.lv);
            // B-levels show songs in the second bar. B1 hides the word bar with INVISIBLE, which
            // keeps its space so the layout does not shift, while B2 shows it.
            if (LvTypeUtil.isBXMC(mc.lv)) {
                // b1 b2
                if (LvTypeUtil.isB1MC(mc.lv)) {
                    largeLv.setText(R.string.lv_b1mc);
                    largeTitle.setText(R.string.mc_b1_title);
                    wordProgressContainer.setVisibility(View.INVISIBLE);
                } else {
                    largeLv.setText(R.string.lv_b2mc);
                    largeTitle.setText(R.string.mc_b2_title);
                    wordProgressContainer.setVisibility(View.VISIBLE);
                }

                sentenceProgressTitle.setText(R.string.song);
                sentenceProgressText.setText(String.format(getString(R.string.progress_text), mc.songs, mc.allsongs));
                setProgress(sentenceProgressTitle, sentenceProgressText, sentenceProgress, (float) mc.songs / mc.allsongs);
                sentenceStar.setVisibility(mc.songs == mc.allsongs ? View.VISIBLE : View.GONE);
            } else {
                // L1-L3
                largeTitle.setText(R.string.mc_course);
                largeLv.setText("Level " + levelNum);
                wordProgressContainer.setVisibility(View.VISIBLE);

                sentenceProgressTitle.setText(R.string.sentence_pattern);
                sentenceProgressText.setText(String.format(getString(R.string.progress_text), mc.sentences, mc.allsentences));
                setProgress(sentenceProgressTitle, sentenceProgressText, sentenceProgress, (float) mc.sentences / mc.allsentences);
                sentenceStar.setVisibility(mc.sentences == mc.allsentences ? View.VISIBLE : View.GONE);
            }
        }

        // show phonics
        LessonReportTemplate.DataBean.PhBean ph = data.ph;
        // Uses the same done/total text, bar height and completion star as the course bars.
        if (ph != null) {
            phonicsProgressText.setText(String.format(getString(R.string.progress_text), ph.phonics, ph.allphonics));
            setProgress(phProgressTitle, phonicsProgressText, phonicsProgress, (float) ph.phonics / ph.allphonics);
            phonicsStar.setVisibility(ph.phonics == ph.allphonics ? View.VISIBLE : View.GONE);
            phLv.setText("Level " + StringUtils.extractDigits(ph.lv));
        }

        // show record
        LessonReportTemplate.DataBean.RecordBean record = data.record;
        if (record != null) {
            // Listen and watch values go through minutesText. Flashcard and story values are shown
            // as plain counts.
            listenTime.setText(NumberFormatter.minutesText(record.listen));
            watchTime.setText(NumberFormatter.minutesText(record.watch));
            playTime.setText(String.valueOf(record.flashcard));
            readTime.setText(String.valueOf(record.story));
        }

        // wechat notice
        showWxNotice(data.wechatnotif);
    }

    /**
     * Both the inline banner and its placeholder are hidden whether or not notice data exists. The
     * only thing the notice data can show is the popup dialog.
     */
    private void showWxNotice(LessonReportTemplate.DataBean.Wechatnotif data) {
        if (data == null) {
            mWxOpenContainer.setVisibility(View.GONE);
            mPlaceHolder.setVisibility(View.GONE);
            return;
        }
        mWxOpenContainer.setVisibility(View.GONE);
        mPlaceHolder.setVisibility(View.GONE);

        // The preference flag limits the dialog to one showing. It is written synchronously after
        // show(), so later reports, including those in later sessions, skip the dialog.
        if (!PreferenceHelper.getBoolean("REPORT_WX_OPEN_FLAG", false)) {
            // show wechat opening notice
            final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
            dialog.getWindow().getAttributes();
            dialog.setContentView(R.layout.pop_open_wechat_service);
            // The dialog takes 85% of the screen width, for example (int)(1080 * 0.85) = 918px,
            // and its height wraps its content.
            final int maxWidth = (int) (DeviceUtil.getScreenWidth() * 0.85);
            dialog.getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // These lookups come after setContentView, which put the dialog's views in place.
            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setText(data.popuptitle);
            TextView content = (TextView) dialog.findViewById(R.id.content);
            content.setText(data.popupcontent);
            TextView doIt = (TextView) dialog.findViewById(R.id.button_text);
            doIt.setText(data.popupbutton);
            ImageView ivShare = (ImageView) dialog.findViewById(R.id.share_iv);
            // goWxSubscribe reads mData, which showData has already set to this same report, so
            // the button goes to this notice's url.
            dialog.findViewById(R.id.do_it_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goWxSubscribe();
                    AmplitudeTracker.getInstance().logEvent("Wechat Service Dialog Click");
                    dialog.dismiss();
                }
            });
            // Falls back to the bundled WeChat image when popupimg fails to load.
            Glide.with(this).load(data.popupimg)
                    .dontAnimate()
                    .error(R.drawable.img_pop_notice_wechatservice).
                    into(ivShare);
            PreferenceHelper.putBooleanSync("REPORT_WX_OPEN_FLAG", true);
            AmplitudeTracker.getInstance().logEvent("Wechat Service Dialog");
        }
    }

    /**
     * Only the bar's height changes: fraction times the maximum height dimension. For example,
     * 0.25 with a 200px maximum gives 50px, truncated to an int.
     */
    private void setProgress(TextView title, TextView txt, final View view, float per) {
        final float progress = per * getResources().getDimensionPixelSize(R.dimen.report_max_progress);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) progress;
        view.setLayoutParams(layoutParams);
    }

    @OnClick(R.id.wx_open)
    public void openWx() {
        AmplitudeTracker.getInstance().logEvent("Wechat Service Click");
        goWxSubscribe();
    }

    /**
     * Does nothing until a report containing WeChat notice data has been shown.
     */
    private void goWxSubscribe() {
        if (mData != null && mData.wechatnotif != null) {
            UrlRouter.route(this, mData.wechatnotif.url);
        }
    }

    /**
     * Sets the check-in counts as user properties rather than logging an event.
     */
    private void reportRegisterAmplitude(String consecutiveNumber, String totalCheckIn) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Consecutive Check Ins", consecutiveNumber);
        properties.put("Total Check Ins", totalCheckIn);
        AmplitudeTracker.getInstance().setUserProperties(properties);
    }

    /**
     * Routes to the course target of the last shown report. Does nothing before data arrives or
     * when the course section is absent.
     */
    @OnClick(R.id.mc_container)
    public void goMcDetail() {
        if (mData != null && mData.mc != null) {
            UrlRouter.route(this, mData.mc.target);
        }
    }

    /**
     * Same as goMcDetail, but for the phonics target.
     */
    @OnClick(R.id.ph_container)
    public void goPhDetail() {
        if (mData != null && mData.ph != null) {
            UrlRouter.route(this, mData.ph.target);
        }
    }

    /**
     * Opens the progress screen whether or not data has loaded, sliding the new screen in from the
     * right.
     */
    @OnClick(R.id.record_container)
    public void goRecord(View element) {
        Intent intent = new Intent(this, ProgressActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @OnClick(R.id.left_icon)
    public void onBack() {
        finish();
    }

    /**
     * A linear search that returns the first matching index, or -1 when none matches. A null val
     * gives -1 because equals is called on the array element.
     */
    private int indexOf(String[] arr, String val) {
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i].equals(val)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same priority as showData: a check-in URL beats a gift target, and only the gift
     * path logs the "Newuser Checkin Click" event.
     */
    @OnClick(R.id.button_container)
    public void goRegister() {
        if (mData == null) {
            return;
        }
        if (mData.clockin != null) {
            UrlRouter.route(this, mData.clockin.url);
        } else if (mData.gift != null)  {
            UrlRouter.route(this, mData.gift.tgt);
            AmplitudeTracker.getInstance().logEvent("Newuser Checkin Click");
        }
    }

    private void transRegister() {
    }

    /**
     * The activity serves as its own UI because it implements MCPhonicsReportUi.
     */
    @Override
    protected MCPhonicsReportUi getUi() {
        return this;
    }
}
