/*
 * Runs a matching quiz screen. onCreate takes the resource id (the course ticket's id wins over
 * the "rid" extra), requests the questions and fills a pager whose swiping is disabled, so pages
 * change only from code. Selecting a page updates the English and Chinese texts, the page counter
 * and the audio URL, and asks MessageHandler to play that audio. Page fragments report answers
 * through MatchInterface: bingo plays a sound, stops the audio and moves on after two seconds, and
 * on the last page with a ticket it posts course progress and shows a finish animation. Back shows
 * an exit prompt until the course is finished; after that it releases the players and finishes.
 */
package com.alvetro.niuwa.module.matchgame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.widget.CustomViewPager;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.matchgame.adapter.MatchGamePagerAdapter;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchGameActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OnCourseExitFragment.OnExitCallback,
        MatchInterface {
    private static final String TAG = "MatchGameActivity";
    /**
     * Message codes handled by MessageHandler: play the current audioUrl, or stop playback.
     */
    private static final int MSG_PLAY_AUDIO = 0x1000;
    private static final int MSG_STOP_PLAY_AUDIO = 0x1001;

    private MessageHandler mHandler;
    private TextView mPageText;

    /**
     * Taken from the loaded template and handed to the adapter; it stays null until the request
     * returns, and the text updates skip it while null or empty.
     */
    private ArrayList<MatchGameTemplate.QuestionsPart> questions;
    private CustomViewPager matchVp;
    private MatchGamePagerAdapter matchVpAdapter;
    private SimpleMediaPlayer audioPlayer;
    /**
     * Resource id passed to the exam request.
     */
    private String rid;
    private float actVolume;
    private float volume;
    private float maxVolume;
    /**
     * Index of the selected page, read by sendCourseTaskExitReport.
     */
    private int curPos;
    private TextView matchEnglishTv;
    private TextView matchChineseTv;
    /**
     * Audio of the current question; clicks and auto play do nothing while it is empty.
     */
    private String audioUrl;
    private View progressBar;
    private SubCourseTicket mTaskTicket;
    private SoundPlayer mSoundPool;
    private int soundID;
    /**
     * Becomes true when the finish animation is shown; from then on onBackPressed exits without
     * the prompt.
     */
    private boolean mIsCourseFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            rid = getIntent().getStringExtra("rid");
            mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
            if (mTaskTicket != null) {
                rid = mTaskTicket.getResourceId();
            }
        } else {
            // The rest of onCreate still runs after this call.
            onBackPressed();
        }
        // The result is delivered on the main thread after onCreate returns, so initUI has created
        // matchVpAdapter by the time handleTemplate uses it.
        requestExam();

        audioPlayer = new SimpleMediaPlayer();
        audioPlayer.setMediaPlayerListener(preparedListener, completeListener, errorListener);
        initUI();
        initSoundPool();
    }

    private void requestExam() {
        String currentBabyId = UserManager.getInstance().getCurrentBabyId();
        // Without a current baby id no request is made and the pager stays empty.
        if (TextUtils.isEmpty(currentBabyId)) {
            return;
        }
        getSubscriptions().add(ApiClient.getInstance().getApiService().getExam(currentBabyId, rid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    // A failed load opens the exit prompt; the pager stays empty and the page
                    // counter stays hidden.
                    @Override
                    public void onError(Throwable e) {
                        onBackPressed();
                    }

                    @Override
                    public void onNext(Object object) {
                        handleTemplate((MatchGameTemplate) object);
                    }

                    public void handleTemplate(MatchGameTemplate template) {
                        if (template != null) {
                            questions = template.data.questions;
                            matchVpAdapter.updateData(questions);
                            matchVpAdapter.notifyDataSetChanged();
                            // Replacing the adapter data does not select page 0 by itself, so
                            // onPageSelected is called here to fill the texts and counter for the
                            // first question and queue its audio.
                            onPageSelected(0);
                        }
                    }
                }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and routed to AudioFocusHelper instead of the default
        // handling; all other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            AudioFocusHelper instance = AudioFocusHelper.getInstance();
            instance.initialize(MyApplication.getContext());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    instance.raiseVolume();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    instance.lowerVolume();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initUI() {
        // The handler must exist before the pager listener is set, because onPageSelected sends
        // messages to it.
        mHandler = new MessageHandler(this);
        setContentView(R.layout.layout_match_game);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        findViewById(R.id.match_game_audio_play).setOnClickListener(this);
        matchChineseTv = (TextView) findViewById(R.id.match_game_chinese_tv);
        matchChineseTv.setOnClickListener(this);
        matchEnglishTv = (TextView) findViewById(R.id.match_game_english_tv);
        matchEnglishTv.setOnClickListener(this);
        matchVp = (CustomViewPager) findViewById(R.id.match_game_vp);
        // With swiping off, pages change only through setCurrentItem in bingo.
        matchVp.setPagingEnabled(false);
        matchVpAdapter = new MatchGamePagerAdapter(getSupportFragmentManager());
        matchVpAdapter.setInterface(this);
        matchVp.setAdapter(matchVpAdapter);
        matchVp.setOnPageChangeListener(this);
        mPageText = (TextView) findViewById(R.id.page_txt);
        mPageText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.match_game_audio_play:
            case R.id.match_game_english_tv:
            case R.id.match_game_chinese_tv:
                // The play button and both texts act as one toggle: a tap stops audio that is
                // playing, otherwise it starts the current question's audio.
                if (!TextUtils.isEmpty(audioUrl)) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    } else {
                        audioPlayer.start(audioUrl);
                    }
                }
                break;
            case R.id.top_back_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Restarts the current audio from the beginning, stopping any playback first; exceptions are
     * reported instead of thrown.
     */
    private void autoPlayAudio() {
        if (audioPlayer != null && !TextUtils.isEmpty(audioUrl)) {
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.start(audioUrl);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    private void stopPlayAudio() {
        try {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private SimpleMediaPlayer.OnPreparedListener preparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
        }
    };

    private SimpleMediaPlayer.OnCompleteListener completeListener = new SimpleMediaPlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
        }
    };
    private SimpleMediaPlayer.OnErrorListener errorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int what) {
        }
    };

    @Override
    public void onBackPressed() {
        // Until the course is finished, back opens the exit prompt, and confirmExit performs the
        // actual exit.
        if (!mIsCourseFinished) {
            OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager())
                    .show(getSupportFragmentManager());
        } else {
            performExit();
        }
    }

    private void performExit() {
        // The players are released before finish so no audio keeps playing during the exit
        // animation.
        releasePlayers();
        finish();
        overridePendingTransition(R.anim.left_slide_in,R.anim.right_slide_out);
    }

    private void releasePlayers() {
        if (mHandler != null) {
            // Removing pending messages keeps queued play or stop requests from reaching a
            // released player.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (audioPlayer != null) {
            audioPlayer.onDestroy();
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    @Override
    protected void onDestroy() {
        // When finishing, performExit has already released these.
        if (!isFinishing()) {
            releasePlayers();
        }
        super.onDestroy();
    }

    @Override
    public void bingo() {
        if (mSoundPool != null) {
            mSoundPool.playSound(soundID);
        }
        // The stop is queued through the handler, so it runs after bingo returns.
        mHandler.sendEmptyMessage(MSG_STOP_PLAY_AUDIO);
        final int currentIndex = matchVp.getCurrentItem();
        // With no questions loaded there is no page to move on from.
        if (matchVpAdapter.getCount() == 0) {
            return;
        }
        // Example with 5 pages: a correct answer at index 2 moves to index 3 after 2000 ms, while
        // at index 4 with a ticket the progress is posted instead. Without a ticket, a correct
        // answer on the last page only plays the sound.
        if (currentIndex < matchVpAdapter.getCount() - 1) {
            matchVp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    matchVp.setCurrentItem(currentIndex + 1, true);
                }
            }, 2000);
        } else if (currentIndex == matchVpAdapter.getCount() - 1 && mTaskTicket != null) {
            progressBar.setVisibility(View.VISIBLE);
            String currentBabyId = UserManager.getInstance().getCurrentBabyId();
            // The progress body carries the baby id, course id and task id, with no speak records.
            RequestBody body = generateRequestBody(currentBabyId, mTaskTicket.getCourseId(), mTaskTicket.getTaskId(), null);
            getSubscriptions().add(ApiClient.getInstance().getApiService().postUnitProgress(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the progress bar hides, the exit prompt appears (the
                            // course is not finished yet) and a cancel CourseEvent is posted.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                onBackPressed();
                                cancelSubCourse();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleUnitData((UnitDataTemplate) o);
                        }

                        public void handleUnitData(final UnitDataTemplate template) {
                            if (progressBar != null) {
                                // After 700 ms the course is marked finished and the finish
                                // animation is shown. Because mIsCourseFinished is already true,
                                // dismissing it exits directly through onBackPressed and then
                                // posts a CourseEvent carrying the unit data and task id.
                                progressBar.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsCourseFinished = true;
                                        progressBar.setVisibility(View.GONE);
                                        CourseFinishAnimDlg dlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                                        dlg.show(getSupportFragmentManager());
                                        dlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                onBackPressed();
                                                EventBus.getInstance().post(new CourseEvent(4114, template, mTaskTicket.getTaskId()));
                                            }
                                        });
                                    }
                                }, 700);
                            }
                        }
                    }));
        }
    }

    private void cancelSubCourse() {
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    /**
     * Serializes a CourseProgressTemplate to JSON, logs it and wraps it as a JSON request body.
     */
    private RequestBody generateRequestBody(String bid, String courseid, String subtaskid, ArrayList<CourseProgressTemplate.SpeakModel> speakurl) {
        CourseProgressTemplate template = new CourseProgressTemplate();
        template.bid = bid;
        template.courseid = courseid;
        template.subtaskid = subtaskid;
        template.speakurl = speakurl;
        String json = JsonUtil.toJson(template);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }

    @Override
    public void wrongAnswer() {
        // A wrong answer replays the current question's audio through the handler.
        mHandler.sendEmptyMessage(MSG_PLAY_AUDIO);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        curPos = position;
        updateQuestionText(position);
        updatePageText(position);
    }

    private void updatePageText(int pos) {
        if (questions != null && questions.size() > 0) {
            int size = questions.size();
            mPageText.setVisibility(View.VISIBLE);
            // Shows a one-based position, e.g. pos 0 of 5 questions shows "1/5".
            mPageText.setText(pos + 1  + "/" + size);
        } else {
            mPageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateQuestionText(int position) {
        if (questions != null && questions.size() > 0) {
            // position must be a valid index into questions. eq fills the English view and cq the
            // Chinese view, and setting audioUrl before queuing the play message makes the new
            // question's audio play.
            String question = questions.get(position).eq;
            matchEnglishTv.setText(question);
            String answer = questions.get(position).cq;
            matchChineseTv.setText(answer);
            audioUrl = questions.get(position).audiourl;
            mHandler.sendEmptyMessage(MSG_PLAY_AUDIO);
        }
    }

    static class MessageHandler extends Handler {

        private WeakReference<MatchGameActivity> activityRef;

        public MessageHandler(MatchGameActivity activity) {
            activityRef = new WeakReference<MatchGameActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped, and those
            // that arrive while it is finishing are ignored.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PLAY_AUDIO:
                    if (!activityRef.get().isFinishing()) {
                        activityRef.get().autoPlayAudio();
                    }
                    // handled here, not passed on to the base handler
                    return;
                case MSG_STOP_PLAY_AUDIO:
                    if (!activityRef.get().isFinishing()) {
                        activityRef.get().stopPlayAudio();
                    }
                    // Unlike the play message, the stop message continues to the base dispatch
                    // after stopping.
                    break;
            }
            super.dispatchMessage(msg);
        }
    }

    private void initSoundPool() {
        mSoundPool = new SoundPlayer(this);
        // The sound is loaded once here and played on each correct answer in bingo.
        soundID = mSoundPool.loadSound(R.raw.exam_right);
    }

    @Override
    public void confirmExit() {
        // The exit report is sent before the players are released and the activity finishes.
        sendCourseTaskExitReport();
        performExit();
    }

    public void sendCourseTaskExitReport() {
        if (mTaskTicket != null && matchVpAdapter != null && matchVpAdapter.getCount() > 0) {
            SubLessonReporter reporter = new SubLessonReporter();
            // On the last page the code is 0, otherwise the one-based page number. For example,
            // with 5 pages, index 1 reports "2" and index 4 reports "0".
            int expCode = curPos == (matchVpAdapter.getCount() - 1) ? 0 : curPos + 1;
            reporter.reportCourseLessonExit(mTaskTicket, null, String.valueOf(expCode), null);
        }

    }

    @Override
    public void cancel() {

    }
}
