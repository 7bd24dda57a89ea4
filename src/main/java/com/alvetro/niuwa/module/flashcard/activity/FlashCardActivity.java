/*
 * Runs a pager of flash cards whose audio FlashCardPresenter plays, in one of two modes set by the
 * "from_practise" intent extra. Practise mode is a lesson with a progress mark and a next/done
 * button. Browse mode shows a saved channel, with a menu that slides in FlashCardChannelFragment
 * to pick another one. onCreate reads the intent and preferences, builds the views, creates the
 * presenter for the resource id and fetches the channel list; the presenter then calls back
 * through FlashCardView to load cards, move pages, toggle loading and report lesson results. Back
 * navigation first hides visible channel fragments and only then exits, asking for confirmation
 * while the lesson is unfinished.
 */
package com.alvetro.niuwa.module.flashcard.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CustomViewPager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.adapter.FlashCardAdapter;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardChannelFragment;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardPresenter;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardView;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the view for the presenter, the exit-dialog callback, the channel-list listener and the
 * pager listener, so most of its state is driven from those callbacks rather than from its own
 * flow.
 */
public class FlashCardActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, OnCourseExitFragment.OnExitCallback, FlashCardInterface,
    FlashCardView, IChannelActionListener
{
    /**
     * Bundle keys under which gotoChannelSelect and onShowFlashCardChannel hand the channel list,
     * current id, title, index and level to FlashCardChannelFragment.
     */
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CHANNEL_TTL = "title";
    public static final String KEY_CHANNEL_DATA = "data";
    public static final String KEY_CHANNEL_BG_COLOR = "color";
    public static final String KEY_INDEX = "index";
    public static final String KEY_LEVEL = "LEVEL";


    private CustomViewPager mVp;
    private View mRoot;

    private static final String TAG = "FlashCardActivity";

    private ImageView mNextBtn;
    private ImageView mNextBtnBg;
    private TextView mCardMark;
    private FlashCardAdapter mFcAdapter;
    /**
     * Starts as the opposite of isFromPractise, so browse mode exits without the confirmation
     * dialog; in practise mode it turns true only after the completion report succeeds.
     */
    private boolean mIsCourseFinished;
    private ProgressDialog mProgressDialog;
    /**
     * Counts page selections, including the forced one from updateVPData; onStop reports it to the
     * presenter and resets it to zero.
     */
    private int mReadCardCount;

    boolean isFromPractise;

    /**
     * Last selected page; decides whether next_btn completes the lesson and which index the exit
     * report sends.
     */
    int curPos;

    /**
     * Set while a completion request is in flight and cleared when a report result arrives.
     */
    private boolean hasSendRequest;

    private TextView mShowListTip;
    /**
     * In-memory copy of the FLASH_CARD_LIST_TIPS_CLICK_FLAG preference; once true the list tip
     * stays hidden.
     */
    private boolean hasClickListTip;

    private SubCourseTicket mTaskTicket;

    /**
     * Starts empty, so a channel list opened before the network reply gets an empty list;
     * handleChannelData replaces it with a copy of the reply.
     */
    private ArrayList<FlashCardChannelData.DataPart> mFlashCardChnData = new ArrayList<>();
    private View progressBar;
    private TextView mChannelTitle;
    private View bottomBar;
    private FlashCardChannelFragment mFlashCardChannelFragment;
    private String mTitle;
    /**
     * Resource id of the current lesson or channel; the presenter is always given the same value
     * through setRid.
     */
    String mRid;
    /**
     * Index and level (mLevel below) remembered from the channel list and passed back to it the
     * next time it opens.
     */
    private int mIndex;
    /**
     * mHandler only shows and dismisses the progress dialog; mHlder only delays the finish dialog.
     */
    private FlashCardHandler mHandler;
    private Handler mHlder = new Handler();
    private FlashCardPresenter mPresenter;
    /**
     * Shared by both button animations, so each call replaces the previous instance.
     */
    private ScaleAnimation mScaleAnimation;
    private View mMenu;


    @Override
    public void clickFlashCardItemToPlay(){
        mPresenter.play();
    }


    /**
     * Debounces next_btn so a double tap cannot send two completion requests or skip two cards.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * Plays one pulse on the view: 200 ms out to 1.3x about its centre and 200 ms back because of
     * one reversed repeat. When it ends, the posted runnable shows the button background and
     * starts its endless pulse.
     */
    private void doScaleAnimation(View view){
        mScaleAnimation = new ScaleAnimation(1.0f,1.3f,1.0f,1.3f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        mScaleAnimation.setDuration(200);
        mScaleAnimation.setRepeatCount(1);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){

            }

            @Override
            public void onAnimationEnd(Animation animation){
                mNextBtnBg.post(new Runnable(){
                    @Override
                    public void run(){
                        mNextBtnBg.setVisibility(View.VISIBLE);
                        doScaleBtnBg(mNextBtnBg);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation){

            }
        });
        view.startAnimation(mScaleAnimation);
    }
    /**
     * Pulses the view to 1.3x and back every 1000 ms without end. With an infinite repeat count
     * onAnimationEnd runs only when the animation is stopped from outside, and the listener then
     * restarts the pulse on mNextBtnBg.
     */
    private void doScaleBtnBg(View view){
        mScaleAnimation = new ScaleAnimation(1.0f,1.3f,1.0f,1.3f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){

            }

            @Override
            public void onAnimationEnd(Animation animation){
                doScaleBtnBg(mNextBtnBg);
            }

            @Override
            public void onAnimationRepeat(Animation animation){

            }
        });
        view.startAnimation(mScaleAnimation);
    }


    @Override
    public void onAudioFocusChange(int focusChange){

    }

    @Override
    public void onPageScrollStateChanged(int state){

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }

    @Override
    public void onPageSelected(final int position){
        // Each selection counts as one read card and schedules playback of that card.
        JlglLog.logDebug(TAG, "[onPageSelected] position = %d", position);

        mReadCardCount++;
        // Playback waits 500 ms, and the audio buttons disabled by audio_next_btn or audio_pre_btn
        // are re-enabled only here.
        mVp.postDelayed(new Runnable(){
            @Override
            public void run(){
                enableAllBtn(true);
                JlglLog.logDebug(TAG, "[onPageSelected] play position = %d", position);
                mPresenter.play(position, true);
            }
        }, 500);
        // Shows a one-based mark: position 2 of 10 cards gives "3/10".
        mCardMark.setText((position + 1) + "/" + mFcAdapter.getCount());
        curPos = position;
        // Every adapter item is expected to be a FlashCardFragment; the cast throws otherwise.
        String color = ((FlashCardFragment) mFcAdapter.getItem(position)).getColor();
        if(!TextUtils.isEmpty(color)) {
        }
        // In practise mode the last page turns the next button into a done button and starts its
        // pulse; with 5 cards this happens at position 4.
        if(isFromPractise && position == (mFcAdapter.getCount() - 1)){
            mNextBtn.setImageResource(R.drawable.course_done_btn);
            doScaleAnimation(mNextBtn);
        }else{
            mNextBtn.setImageResource(R.drawable.course_next_btn);
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.audio_top_back_btn:
                onBackPressed();
                break;
            case R.id.audio_play_btn:
                mPresenter.play();
                break;
            case R.id.audio_next_btn:
                // The audio buttons stay disabled until the next onPageSelected re-enables them
                // after its delay, which blocks repeated presses during the page change.
                enableAllBtn(false);
                mPresenter.playNext(true);
                break;
            case R.id.audio_pre_btn:
                enableAllBtn(false);
                mPresenter.playPrev();
                break;
            case R.id.next_btn:
                /** 不快速点击 */
                if (!mClickManager.isFastClick()){
                    // On the last card the button is disabled before the completion request so it
                    // cannot be sent twice; only onSubCourseReportFailed enables it again.
                    if(curPos == (mFcAdapter.getCount() - 1)){
                        mNextBtn.setEnabled(false);
                        sendSubCourseCompleteRequest();
                    }else{
                        mPresenter.playNext(false);
                    }
                }

                break;
        }
    }

    @Override
    public void changeVPView(int position){
        if(null == mVp){
            return;
        }
        mVp.setCurrentItem(position);
    }

    @Override
    public void updateVPData(ArrayList<FlashCardModel> list){
        JlglLog.logDebug(TAG, "[updateVPData]...");
        mFcAdapter.updateData(list);
        mFcAdapter.notifyDataSetChanged();
        mVp.setCurrentItem(0);
        // The "0/N" mark is overwritten right away by onPageSelected(0), which sets "1/N".
        mCardMark.setText("0" + "/" + mFcAdapter.getCount());
        // Called directly because ViewPager does not report a selection when it is already on page
        // 0, so the first card would otherwise never play or count.
        onPageSelected(0);
    }

    @Override
    public void onNetworkResponse() {
        // Network reply and network error both only close the progress dialog, through the
        // handler.
        mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DLG);
    }

    @Override
    public void onNetworkError() {
        mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS_DLG);
    }

    @Override
    public void enableButton(boolean enabled) {
        findViewById(R.id.audio_play_btn).setEnabled(enabled);
        findViewById(R.id.audio_pre_btn).setEnabled(enabled);
        findViewById(R.id.audio_next_btn).setEnabled(enabled);
    }

    @Override
    public void onSubCourseReportSucceed(final UnitDataTemplate unitData, final String reportPayload){
        // 显示结果
        mIsCourseFinished = true;
        mHlder.postDelayed(new Runnable(){
            @Override
            public void run(){
                mHlder.removeCallbacks(this);
                CourseFinishAnimDlg dlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                dlg.show(getSupportFragmentManager());
                dlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        hasSendRequest = false;
                        // With mIsCourseFinished now true and no back stack, this finishes the
                        // activity without the exit dialog.
                        onBackPressed();
                        EventBus.getInstance().post(new CourseEvent(4114, unitData, reportPayload));
                    }
                });

            }
        }, 400);
    }

    /**
     * Posts a CourseEvent that carries only its code, with no unit data.
     */
    private void cancelSubCourse(){
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    @Override
    public void onSubCourseReportFailed(){
        if (mNextBtn != null){
            mNextBtn.setEnabled(true);
        }
        cancelSubCourse();
        hasSendRequest = false;
        onBackPressed();
    }

    @Override
    public void onShowLoading(){
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismissLoading(){
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFlashCardPlayComplete(int resId){
        // The play-complete and prepared callbacks only send analytics; the resource id is not
        // used here.
        AmplitudeTracker.getInstance().logEvent("Vocab complete");
    }

    @Override
    public void onPrepared() {
        AmplitudeTracker.getInstance().incrementUserProperty("Vocab");
    }

    @Override
    public boolean isChannelShowing() {
        boolean channelFragmetnShowing = isChannelFragmetnShowing();
        JlglLog.logInfo(TAG, "isChannelFragmetnShowing-->"+channelFragmetnShowing);
        return channelFragmetnShowing;
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive;
     * messages arriving after it is collected are dropped. Because dispatchMessage itself is
     * overridden, only message codes are handled here and posted Runnables would not run.
     */
    static class FlashCardHandler extends Handler{
        private WeakReference<FlashCardActivity> activityRef;

        public FlashCardHandler(FlashCardActivity activity){
            activityRef = new WeakReference<FlashCardActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg){
            if (activityRef.get() == null){
                return;
            }
            switch(msg.what){
                case MSG_SHOW_PROGRESS_DLG:
                    if (activityRef.get().mProgressDialog != null){
                        // Shows the dialog when it was never added or is added and visible;
                        // showIfNotShown avoids a second copy.
                        if (!activityRef.get().mProgressDialog.isAdded() || !activityRef.get().mProgressDialog.isHidden()) {
                            activityRef.get().mProgressDialog.showIfNotShown(activityRef.get().getSupportFragmentManager());
                        }
                    }
                    break;
                case MSG_DISMISS_PROGRESS_DLG:
                    if (activityRef.get().mProgressDialog != null){
                        activityRef.get().mProgressDialog.dismissAllowingStateLoss();
                    }
                    break;
            }
        }
    }

    /**
     * Finds every live FlashCardFragment whose picture URL equals the card's picture and tells it
     * to scale. With up to four offscreen pages kept on each side, several fragments can match if
     * cards share a picture. Unknown positions return early.
     */
    private void scaleItem(int position) {
        FlashCardModel dataModel = mFcAdapter.getDataModel(position);
        if (dataModel == null) {return;}
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof FlashCardFragment) {
                FlashCardFragment flashCardFragment = (FlashCardFragment)fragment;
                String picUrl = flashCardFragment.getPicUrl();
                if (picUrl != null &&  picUrl.equals(dataModel.pic)) {
                    flashCardFragment.doScale();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mHandler = new FlashCardHandler(this);
        mProgressDialog = ProgressDialog.getInstance(getSupportFragmentManager());

        // Without an intent the activity closes before any view or presenter exists.
        Intent data = getIntent();
        if(null == data){
            finish();
            return;
        }else{
            mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_DLG);
        }


        mRid = data.getStringExtra("rid");
        isFromPractise = data.getBooleanExtra("from_practise", false);
        mIsCourseFinished = !isFromPractise;
        // A course ticket's resource id overrides the "rid" extra.
        mTaskTicket = (SubCourseTicket) data.getParcelableExtra("PARAM_COURSE_TICKET");
        if(mTaskTicket != null){
            mRid = mTaskTicket.getResourceId();
        }

        // Browse mode ignores both and reopens the last saved channel, falling back to the
        // built-in id and title the first time.
        if(!isFromPractise){
            String DefaultID = "950d263facbc43d6bb7a6a37108cae3b";
            String DefaultTitle = "动物";
            mRid = PreferenceHelper.getString("LAST_FLASH_CARD_CHANNEL_ID",DefaultID);
            mTitle = PreferenceHelper.getString("LAST_FLASH_CARD_CHANNEL_TITLE",DefaultTitle);
            reportVocabView(mTitle);
        }
        initUI();

        mPresenter = new FlashCardPresenter(this, this);
        mPresenter.setRid(mRid);
        // The media play service registered here is unregistered in onDestroy.
        mPresenter.registerMediaPlayService();

        // The channel list is fetched in both modes, but the automatic first opening happens only
        // in browse mode.
        requestFlashCardChannel();
    }

    /**
     * Sends a "Vocab View" analytics event with the channel name as its "Name" property.
     */
    private void reportVocabView(String name) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("Name", name);
        AmplitudeTracker.getInstance().logEventWithProperties("Vocab View", properties);
    }

    private void requestFlashCardChannel() {
        // Runs the request on an IO thread and delivers the result on the main thread, so
        // handleChannelData can touch fragments and views.
        getSubscriptions().add( ApiClient.getInstance().getApiService().getFlashCardChannels()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChannelData((FlashCardChannelData) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Copies the reply's list and refreshes an existing channel fragment. On the
                    // very first browse-mode launch it opens the channel list once and stores the
                    // flag synchronously, so a quick relaunch does not open it again. A null reply
                    // changes nothing.
                    public void handleChannelData(FlashCardChannelData o) {
                        if(o!=null){
                            mFlashCardChnData = new ArrayList<>(o.data);
                            Fragment f=getSupportFragmentManager().findFragmentByTag(FlashCardChannelFragment.FRAGMENT_TAG);
                            if(f instanceof FlashCardChannelFragment){
                                ((FlashCardChannelFragment) f).refreshList(mFlashCardChnData);
                            }
                            if(!isFromPractise && !PreferenceHelper.getBoolean("FLASH_CARD_LIST_SHOWED",false)){
                                gotoChannelSelect();
                                PreferenceHelper.putBooleanSync("FLASH_CARD_LIST_SHOWED",true);
                            }
                        }
                    }
                }));
    }

    /**
     * Same three buttons as enableButton; used for the internal disable and re-enable around page
     * changes.
     */
    private void enableAllBtn(boolean b){
        findViewById(R.id.audio_play_btn).setEnabled(b);
        findViewById(R.id.audio_pre_btn).setEnabled(b);
        findViewById(R.id.audio_next_btn).setEnabled(b);
    }
    /**
     * Builds the views and sets their visibility by mode: practise shows the mark, next button and
     * close icon, while browse shows the bottom bar, channel title, menu and possibly the list
     * tip.
     */
    private void initUI(){
        setContentView(R.layout.activity_flashcard_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        mRoot =  findViewById(R.id.flashcard_ctn);

        mCardMark = (TextView)findViewById(R.id.bottom_mark);
        mCardMark.setVisibility(isFromPractise ? View.VISIBLE : View.GONE);
        mNextBtn = (ImageView)findViewById(R.id.next_btn);
        mNextBtn.setVisibility(isFromPractise ? View.VISIBLE : View.INVISIBLE);
        mNextBtn.setOnClickListener(this);
        mNextBtnBg = (ImageView)findViewById(R.id.btn_bg);
        findViewById(R.id.audio_play_btn).setOnClickListener(this);
        findViewById(R.id.audio_pre_btn).setOnClickListener(this);
        findViewById(R.id.audio_next_btn).setOnClickListener(this);

        ImageButton backBtn = (ImageButton)findViewById(R.id.audio_top_back_btn);
        if (isFromPractise) {
            backBtn.setBackgroundResource(R.drawable.nav_icon_close);
        }
        backBtn.setOnClickListener(this);

        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);

        mChannelTitle = (TextView) findViewById(R.id.channel_title);
        mMenu = findViewById(R.id.nav_menu);
        mChannelTitle.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        mMenu.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        if(!isFromPractise){
            mChannelTitle.setText(mTitle);
        }
        // The menu both dismisses the list tip for good and opens the channel list.
        ClickManager.bindClick(mMenu, new Action1(){

            @Override
            public void call(Object o){
                onMenuClicked((Void) o);
            }
            public void onMenuClicked(Void o){
                setHasClickedListTip();
                gotoChannelSelect();
            }
        });

        mVp = (CustomViewPager) findViewById(R.id.flash_card_vp);
        // Practise mode disables swiping, so the learner moves only through the next button.
        mVp.setPagingEnabled(!isFromPractise);
        // Keeps four pages on each side of the current one alive, which scaleItem relies on to
        // find fragments.
        mVp.setOffscreenPageLimit(OFF_SCREEN_LIMIT);
        mVp.setCurrentItem(Integer.MAX_VALUE);
        mFcAdapter = new FlashCardAdapter(getSupportFragmentManager());
        mFcAdapter.setNeedBottomBarPlaceHolder(true);
        mFcAdapter.setBgColorId(R.color.flashcard_color);
        mVp.setAdapter(mFcAdapter);
        mVp.setCurrentItem(0);
        mVp.setOnPageChangeListener(this);

        mShowListTip = (TextView) findViewById(R.id.show_list_tip);
        mShowListTip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setHasClickedListTip();
            }
        });

        if (!isFromPractise){
            hasClickListTip = PreferenceHelper.getBoolean("FLASH_CARD_LIST_TIPS_CLICK_FLAG", false);
            mShowListTip.setVisibility(hasClickListTip ? View.GONE : View.VISIBLE);
        }else{
            mShowListTip.setVisibility(View.GONE);
        }
    }

    /**
     * Runs its effect only once; the flag is saved asynchronously and the tip becomes invisible.
     */
    private void setHasClickedListTip() {
        if(!hasClickListTip){
            hasClickListTip = true;
            PreferenceHelper.putBooleanAsync("FLASH_CARD_LIST_TIPS_CLICK_FLAG", true);
            mShowListTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed(){
        FragmentManager fm =getSupportFragmentManager();
        try {
            if (fm.getBackStackEntryCount() > 0) {
                popoutChannelFragments(fm,false,false);
            } else{
                onExit();
            }
        }catch (Exception ex){
            JlglLog.logDebugWithThrowable(TAG, "Error", ex);
        }
    }

    private void reportServer(int count){
        mPresenter.reportServer(count);
    }

    /**
     * Closes visible channel layers without ever exiting, because exitActivity is true.
     */
    public void onBackPressed(boolean animated) {

        FragmentManager fm =getSupportFragmentManager();
        try {
            if (fm.getBackStackEntryCount() > 0) {
                popoutChannelFragments(fm,false,true);
            }
        }catch (Exception ex){
            JlglLog.logDebugWithThrowable(TAG, "Error", ex);
        }
    }

    /**
     * Asks for confirmation while the lesson is unfinished; confirmExit then performs the exit.
     */
    public void onExit(){
        if(!mIsCourseFinished){
            OnCourseExitFragment dlg = OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager());
            dlg.show(getSupportFragmentManager());
        }else{
            performExit();
        }
    }

    private void performExit(){
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Reports the cards read since the last stop and restarts the count.
     */
    @Override
    protected void onStop(){
        super.onStop();
        reportServer(mReadCardCount);
        mReadCardCount = 0;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        ((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        mPresenter.unRegisterMediaPlayService();
    }

    @Override
    public void onDoScaleAnimation(int position) {
        scaleItem(position);
    }


    /**
     * The title is read from the channel title view, so it is whatever changeChannel last
     * displayed.
     */
    public void gotoChannelSelect(){
        Bundle b=new Bundle();
        b.putParcelableArrayList(KEY_CHANNEL_DATA, mFlashCardChnData);
        b.putString(KEY_CHANNEL,mRid);
        b.putString(KEY_CHANNEL_TTL,mChannelTitle.getText().toString());
        b.putInt(KEY_INDEX, mIndex);
        b.putInt(KEY_LEVEL,mLevel);
        onShowFlashCardChannel(b);
    }

    /**
     * The first call adds the fragment with its arguments and a back stack entry; later calls
     * refresh the already added, hidden fragment and show it again. The back stack entry therefore
     * stays after the first opening.
     */
    private void onShowFlashCardChannel(Bundle bundle) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        mFlashCardChannelFragment = FlashCardChannelFragment.findOrCreateFragment(fragmentManager);
        bundle.putParcelableArrayList(KEY_CHANNEL_DATA,mFlashCardChnData);
        if (!mFlashCardChannelFragment.isAdded()){
            mFlashCardChannelFragment.setArguments(bundle);
            transaction.add(R.id.flashcard_ctn,mFlashCardChannelFragment,FlashCardChannelFragment.FRAGMENT_TAG);
            transaction.addToBackStack(FlashCardChannelFragment.FRAGMENT_TAG);
        }else{
            mFlashCardChannelFragment.refreshUI(bundle);
            transaction.show(mFlashCardChannelFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * False until the channel fragment has been opened in this activity instance.
     */
    public boolean isChannelFragmetnShowing() {
        if(mFlashCardChannelFragment == null){
            return false;
        }else {
            return !mFlashCardChannelFragment.isHidden();
        }
    }

    @Override
    public void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete o) {

    }

    @Override
    public void showChannel(Bundle data) {

    }

    @Override
    public void cancel() {

    }

    public void onChangeChannel(String id, String fileName, String title, int position, boolean hide){
        changeChannel(id,fileName,title,position, hide);
    }

    @Override
    public void onChnItemClicked(ChannelSelectInfo info) {
        if(info !=null){
            setElements(info.chnId, info.clickIndex, info.chnLevel);
            JlglLog.logDebug(TAG, "channelId = %s, index = %d, mLevel = %d", info.chnId, info.clickIndex, info.chnLevel);
            FragmentManager fm =getSupportFragmentManager();
            popoutChannelFragments( fm,true,true);
        }
    }

    /**
     * Shows only the part of the title after its first newline: "A\nB" becomes "B". It points the
     * presenter at the new id, saves id and title synchronously for the next launch and reports
     * the view.
     */
    public void changeChannel(String id, String fileName, String title, int index, boolean hide) {
        mChannelTitle.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
        int startIndex=title.indexOf("\n");
        if(startIndex!=-1){
            startIndex++;
            title=title.substring(startIndex);
        }
        mChannelTitle.setText(TextUtils.isEmpty(title)?"":title);
        mRid = id;
        mPresenter.setRid(id);
        mPresenter.doChannelSelectAction();
        PreferenceHelper.putStringSync("LAST_FLASH_CARD_CHANNEL_ID",id);
        PreferenceHelper.putStringSync("LAST_FLASH_CARD_CHANNEL_TITLE",title);
        reportVocabView(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(FlashCardActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without a course ticket no request is sent.
     */
    public void sendSubCourseCompleteRequest(){
        JlglLog.logVerbose(TAG, "sendSubCourseCompleteRequest hasSendRequest = %b", hasSendRequest);
        if (mTaskTicket != null){
            hasSendRequest = true;
            mPresenter.sendSubCourseCompleteRequest(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
        }
    }

    @Override
    public void confirmExit(){
        // 发送pv中间状态的统计数据
        if(isFromPractise){
            sendCourseTaskExitReport();
        }
        performExit();
    }

    /**
     * Reports the card after the current one, wrapping to 0 on the last card: with 5 cards,
     * position 2 sends "3" and position 4 sends "0". Nothing is sent without a ticket or cards.
     */
    public void sendCourseTaskExitReport(){
        if(mTaskTicket != null && mFcAdapter != null && mFcAdapter.getCount() > 0){
            SubLessonReporter reporter = new SubLessonReporter();
            int curIndex = curPos == (mFcAdapter.getCount() - 1) ? 0 : (curPos + 1);
            reporter.reportCourseLessonExit(mTaskTicket, null, String.valueOf(curIndex), null);
        }
    }

    private static final int OFF_SCREEN_LIMIT = 4;
    private static final int MSG_SHOW_PROGRESS_DLG = 0x1000;
    private static final int MSG_DISMISS_PROGRESS_DLG = 0x1001;

    private int mLevel = 0;

    /**
     * Handles back for the top back stack entry, and callers must ensure the back stack is not
     * empty. If the channel fragment is already hidden, a plain back exits. Otherwise every
     * visible child layer is hidden; when no channel was picked, that resets the level to 1 and
     * ends there, so one back closes one layer. If no child was visible, or a channel was picked,
     * the channel fragment itself is hidden, and without a pick the level becomes 0.
     */
    public void popoutChannelFragments(FragmentManager fm,boolean bChange, boolean exitActivity) {
        FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
        if (entry != null) {
            Fragment f = fm.findFragmentByTag(entry.getName());
            if (f instanceof FlashCardChannelFragment) {
                if (f.isHidden() && !exitActivity){
                    onExit();
                    return;
                }
                FragmentManager cf = f.getChildFragmentManager();
                boolean bHit = false;
                int cc = cf.getBackStackEntryCount();
                if (cc > 0){
                    for (int j = 0; j < cc; ++j){
                        FragmentManager.BackStackEntry ce = cf.getBackStackEntryAt(j);
                        if (ce != null){
                            Fragment top = cf.findFragmentByTag(ce.getName());
                            if (top.isAdded() && !top.isHidden()){
                                cf.beginTransaction().setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,R.anim.right_slide_in, R.anim.right_slide_out).hide(top).commitAllowingStateLoss();
                                if (!bChange) {// channel never be changed
                                    setElements(null,0,1);
                                }
                                bHit = true;
                            }
                        }
                    }
                }
                if (bHit && !bChange){
                    return;
                }
            }
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top)
                    .hide(f)
                    .commitAllowingStateLoss();
            if(!bChange) {//channel did not change and continue to exit activity
                setElements(null,0,0);
            }
        }
    }

    /**
     * Stores the index and level that gotoChannelSelect passes to the channel list next time.
     */
    private void setElements(String id,int index,int level) {
        mIndex = index;
        mLevel = level;
    }
}
