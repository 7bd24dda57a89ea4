/*
 * Shows one lesson's sub-courses in a horizontal list and reacts to sub-course completion.
 * onCreate reads the arguments, picks the purchase page template, subscribes to the event bus and
 * registers broadcast receivers. The presenter is asked for the lesson in onActivityCreated and
 * again when the enter animation ends, and each result arrives in showData. A bus event for a
 * finished sub-course stores its ticket and asks for a refresh. onRefreshSuccess then compares the
 * previous mLesson with the fresh data to decide whether to open the share page or auto-start the
 * next sub-course.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.SuperRoadMap.broadcast.CourseDownloadReceiver;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mcphonics.report.ReportH5Activity;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.functions.Action1;

/**
 * Acts as its own MVP Ui (getUi returns this), as the PrepareInteractResView callback, and as the
 * click listener for the back, report and two buy views.
 */
public class MCPhonicsDetailFragment extends BaseMvpFragment<MCPhonicsDetailPresenter,
        MCPhonicsDetailUi> implements View.OnClickListener ,PrepareInteractResView.CallBack,MCPhonicsDetailUi {
    public static final String TAG = "MCPhonicsDetailFragment";
    public static final String FRAGMENT_TAG = MCPhonicsDetailFragment.class.getCanonicalName();
    Random random = new Random();

    private TextView mTitle;
    private TextView mProgressTitle;
    private ImageView mBackIcon;

    private RecyclerView mRecyclerView;
    private MCPhonicsDetailAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SimpleMediaPlayer mMediaPlayer;


    private TextView mFinishCount;

    private ImageView mReprot;

    private TextView mBuyRoadMap;
    private TextView mBuyOneVOne;

    /**
     * Set to true only after a centering scroll completes without an exception. While it stays
     * false, every showData call posts another centering attempt.
     */
    private boolean mFirstToCenter;
    /**
     * Read from the "flag" argument. It is forwarded to the share page only in the branch where
     * the lesson has just become complete.
     */
    private boolean mEnablePostPurchaseEvent;
    /**
     * True from onStop until the next onResume, and reported to the callback through hasStop().
     */
    private boolean mHasStop;

    private String mId;
    private McTemplete.RoadmapBean mRoadMapBean;

    /**
     * Lesson data last accepted by this fragment. handleJumpSubCourse treats it as the state
     * before the refresh, so onRefreshSuccess must not overwrite it before that comparison.
     */
    private Lessons mLesson;
    private ImageView mLessonIcon;

    public String mType;

    private CourseDownloadReceiver mCourseDownloadReceiver;
    private CourseFinishReceiver  mCourseFinishReceiver;

    private View mRootView;
    /**
     * Latest ticket from a finish or progress-fail bus event. handleJumpSubCourse does nothing
     * while this is null.
     */
    private McPcSubTaskTicket mcPcSubTaskTicket;
    private McTemplete mcTemplete;

    /**
     * Format template with five %s slots, passed to BuyUtil.goPurchaseRoadMap. onCreate replaces
     * it with the parenting page path for B1 and B2 MC types.
     */
    String mBuyUrl = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";
    @Override
    protected MCPhonicsDetailPresenter createPresenter() {
        return new MCPhonicsDetailPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives the same arguments before handleArguments copies them into
        // fields.
        getPresenter().onCreate(getArguments());

        handleArguments();

        // Needs a non-empty type that counts as MC and is also B1 or B2 MC. Every other type keeps
        // the lesson-purchase page.
        if (!TextUtils.isEmpty(mType) &&
                LevelItem.isMc(mType) &&
                (LevelItem.isB1MC(mType) || LevelItem.isB2MC(mType))) {
            mBuyUrl = "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";
        }
        // These registrations need the fields from handleArguments and an attached activity. The
        // receivers are released again in onDestroy.
        addCourseFinishWatcher();
        registerBroadCast();
        reportLessonViewAmplitude();
    }

    public void reportLessonViewAmplitude() {
        // Sends nothing without an id or a roadmap bean. State takes the first true flag of
        // locked, current or completed. If none is true, only ID and Type are sent.
        if (TextUtils.isEmpty(mId) ||(mRoadMapBean == null)) return;
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", mId);

        if (mRoadMapBean.isLocked())
            properties.put("State","locked");
        else if(mRoadMapBean.isCurrent())
            properties.put("State","current");
        else if(mRoadMapBean.isCompleted())
            properties.put("State","completed");

        properties.put("Type",mType);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson View", properties);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHasStop = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing sound, such as the download-failure clip, when the fragment leaves the
        // foreground.
        stopMedia();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHasStop = true;
    }

    private void stopMedia() {
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Creates the player lazily on the first clip and reuses it afterwards. All three listeners
     * are set to null.
     */
    private void playAudio(int resId) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
            mMediaPlayer.setMediaPlayerListener(null, null, null);
        }
        mMediaPlayer.startRawFile(resId);
    }

    /**
     * Requires non-null arguments. The keys must match the sender's spelling exactly
     * ("modle_bean", "mcteplete"). A missing "flag" reads as false.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        mId = bundle.getString("id");
        mRoadMapBean = (McTemplete.RoadmapBean) bundle.getSerializable("modle_bean");
        mcTemplete = (McTemplete) bundle.getSerializable("mcteplete");
        mType = bundle.getString("type");
        mEnablePostPurchaseEvent = bundle.getBoolean("flag");
    }

    public boolean isMc() {
        return LevelItem.isMc(mType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        mRootView = inflater.inflate(R.layout.fragment_mcphonics_detail,null);
        setBgColor();
        initView(mRootView);
        return mRootView;
    }

    private void setBgColor() {
        if (isMc()) {
            // The background color follows mType: the MC color for MC types, the other color for
            // the rest.
            mRootView.setBackground(getResources().getDrawable(R.color.classroom_bg_mc));
        } else {
            mRootView.setBackground(getResources().getDrawable(R.color.classroom_bg_ph));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First data request. onCreateAnimation issues a second one when the enter animation ends,
        // so showData can run twice.
        if (!TextUtils.isEmpty(mId))
            getPresenter().requestServer(mId);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (isAdded()) {
            if (anim == null && nextAnim != 0) {
                try {
                    anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                } catch (Resources.NotFoundException e) {
                }
            }

            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!TextUtils.isEmpty(mId))
                            getPresenter().requestServer(mId);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }


        return anim;
    }

    private void initView(View v) {
        mTitle = (TextView) v.findViewById(R.id.title);
        mProgressTitle = (TextView) v.findViewById(R.id.progress_title);
        mBackIcon = (ImageView)v.findViewById(R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mLessonIcon = (ImageView)v.findViewById(R.id.lesson_icon);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.course_list);
        // Lets item views draw outside their own bounds.
        mRecyclerView.setClipChildren(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Logs every scroll delta, including the programmatic scrolls done by showData.
                JlglLog.logInfo(TAG,"onScrolled,dx:%s,dy:%s",dx,dy);
            }
        });

        // Horizontal and not reversed, so index 0 sits at the left.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MCPhonicsDetailAdapter(getContext(),this, isMc());
        mRecyclerView.setAdapter(mAdapter);
        mFinishCount = (TextView) v.findViewById(R.id.finish_count);
        mReprot = (ImageView)v.findViewById(R.id.report);
        mReprot.setOnClickListener(this);

        mBuyRoadMap = (TextView) v.findViewById(R.id.buy_road_map);
        mBuyRoadMap.setOnClickListener(this);

        mBuyOneVOne = (TextView) v.findViewById(R.id.buy_one_v_one);
        mBuyOneVOne.setOnClickListener(this);

        // Both buy views start hidden. refreshUI shows them according to the lesson's flags.
        mBuyRoadMap.setVisibility(View.GONE);
        mBuyOneVOne.setVisibility(View.GONE);
    }

    @Override
    public void showData(Lessons model) {
        // mLesson is stored first because getCurrentPos() reads it in the lines below.
        mLesson = model;
        refreshUI(model);
        mAdapter.update(model);

        if(mRecyclerView != null) {
            // Scrolls so the item just before the current one starts the visible range. For
            // example, a current index of 3 scrolls to position 2.
            mRecyclerView.scrollToPosition(getCurrentPos() - 1);
        }

        // Auto-start is considered only when the template's level counts as MC.
        if (mcTemplete != null && mcTemplete.data != null && LevelItem.isMc(mcTemplete.data.lv)) {
            autoGoFirstLesson(model);
        }

        if (mRecyclerView != null && !mFirstToCenter) {
            // Posted so it runs after the pending layout pass, when findViewByPosition can return
            // the laid-out item.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    resetCurrentItemToCenterScreen();
                }
            });
        }
    }

    /**
     * Scrolls by the gap between the current item's center and the screen center. For example,
     * with a 1080 px screen the center is 540; an item with visible left 700 and width 200 has its
     * center at 800, so it scrolls by 260. If the item is not laid out, the null view throws, the
     * exception is logged, and mFirstToCenter stays false.
     */
    private void resetCurrentItemToCenterScreen() {
        try {
            //计算CurrentView中点x与屏幕中点x的差值
            View currentItemView = mLayoutManager.findViewByPosition(getCurrentPos());

            JlglLog.logInfo(TAG,"currentItemView,width:%s,height:%s",
                    currentItemView.getWidth(),currentItemView.getHeight());

            Rect rect = new Rect();
            // The global visible rect uses screen coordinates, the same coordinate space as the
            // screen width used below.
            currentItemView.getGlobalVisibleRect(rect);

            int screenWidth = DeviceUtil.getScreenWidth();
            int screenX = screenWidth / 2;
            int currentX = rect.left + currentItemView.getWidth() / 2;
            int distance = currentX - screenX;

            JlglLog.logInfo(TAG,"currentItemView,rect:%s,offset:%s",rect,distance);

            //滚动间距
            mRecyclerView.smoothScrollBy(distance, 0);

            mFirstToCenter = true;
        } catch (Exception e) {
            JlglLog.logError(TAG,"e:%s",e.toString());
        }
    }

    private void autoGoFirstLesson(Lessons data) {
        // Runs only while the guide mask is enabled and the lesson has at least two sub-courses.
        // It starts the entry at index 1, not index 0.
        if (GuideMaskManager.getInstance().maskEnabled && data != null && !CollectionUtils.isEmpty(data.subs) && data.subs.size() > 1) {
            mAdapter.startCourse(null, data.subs.get(1), 1);
        }
    }

    /**
     * Counts sub-courses whose isCompleted() is true. Returns 0 for null data or an empty list.
     */
    private int getComplete(Lessons data) {
        int complete = 0;
        if (data == null || CollectionUtils.isEmpty(data.subs)) {
            return complete;
        }

        for (int i = 0; i < data.subs.size(); i++) {
            Lessons.SubsBean course = data.subs.get(i);
            if (course.isCompleted()) {
                complete++;
            }
        }
        return complete;
    }

    /**
     * Returns the index of the first sub-course marked current. Returns 0 when none is current or
     * the list is empty.
     */
    private int getCurrentPos(Lessons data) {
        if (data == null || CollectionUtils.isEmpty(data.subs)) {
            return 0;
        }
        for (int i = 0; i < data.subs.size(); i++) {
            Lessons.SubsBean course = data.subs.get(i);
            if (course.isCurrent()) {
                return i;
            }
        }
        return 0;
    }

    public int getCurrentPos() {
        return  getCurrentPos(mLesson);
    }

    private void refreshUI(Lessons model) {
        // Shows the done-user count, title and progress. For example, 2 completed of 5 shows "完成
        // 2/5". The report icon becomes INVISIBLE and keeps its space, while the buy views become
        // GONE. model.subs must be non-null.
        mFinishCount.setText(model.doneusers + "人完成");
        mTitle.setText(model.ttl);
        int complete = getComplete(model);

        mProgressTitle.setText("完成 " + complete + "/" + model.subs.size());
        mReprot.setVisibility(model.isComplete() ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.getInstance().displayImage(model.thmb, mLessonIcon);
        mBuyRoadMap.setVisibility(model.isBuyRoadMap() ? View.VISIBLE : View.GONE);
        mBuyOneVOne.setVisibility(model.isBuy1V1() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefreshSuccess(Lessons data) {
        refreshUI(data);
        mAdapter.update(data);
        handleJumpSubCourse(data);
    }

    public void reportLessonCompleteAmplitude(Lessons data) {
        if (data == null) return;

        JlglLog.logInfo(TAG,"reportLessonCompleteAmplitude...");

        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", data._id);
        // Increments the "Lesson Complete" user property and then logs the event with the lesson's
        // _id.
        AmplitudeTracker.getInstance().incrementUserProperty("Lesson Complete");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Complete", properties);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                exit();
                break;
            case R.id.buy_one_v_one:
                // Opens the 1v1 purchase only when the template has data. The same label is passed
                // as both arguments.
                if (mcTemplete != null && mcTemplete.data != null) {
                    BuyUtil.goByOneVOneCourse(getContext(), "1v1Detail View", "1v1Detail View");
                }
                break;
            case R.id.buy_road_map:
                // Passes the type, plan, level, Lv1 flag and the template chosen in onCreate. The
                // first argument is empty and the last is false.
                BuyUtil.goPurchaseRoadMap(getContext(),
                        "",
                        mType,
                        mcTemplete.data.plan,
                        mcTemplete.data.lv,
                        isLv1(),
                        mBuyUrl,
                        false);
                break;
            case R.id.report:
                // The view event is logged before the report screen is opened.
                reportLessonReportView();
                goReport();
                break;
        }
    }

    public boolean isLv1() {
        if (mcTemplete != null && mcTemplete.data != null) {
            // Exact, case-sensitive match against "Lv1".
            return "Lv1".equals(mcTemplete.data.lv);
        }
        return false;
    }

    public boolean isB2MC() {
        if (mcTemplete != null && mcTemplete.data != null) {
            return LevelItem.isB2MC(mcTemplete.data.lv);
        }
        return false;
    }

    /**
     * Opens the report page only after lesson data has loaded. The URL is built from the lesson id
     * and the current baby id, and the share extras reuse the lesson's thumbnail and title with an
     * empty description.
     */
    private void goReport() {
        if (mLesson != null) {
            String babyId = UserManager.getInstance().getCurrentBabyId();
            Intent i = new Intent(getActivity(), ReportH5Activity.class);
            i.putExtra("key_url", ShareUrlBuilder.buildLessonReportUrl(mLesson._id,babyId));
            i.putExtra("SHARE_THUMB", mLesson.thmb);
            i.putExtra("SHARE_TTL", mLesson.ttl);
            i.putExtra("SHARE_DESC", "");
            i.putExtra("SHARE_RID", mLesson._id);
            getActivity().startActivity(i);
        }
    }

    private void reportLessonReportView() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", mId);
        properties.put("Source", "lesson detail");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", properties);
    }

    /**
     * Pops one back-stack entry, or does nothing when the stack is empty. Exceptions thrown by the
     * pop are sent to CrashReporter instead of propagating.
     */
    private void exit() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public boolean isInteractCourseFragmentVisible() {
        return MCPhonicsDetailFragment.this.isVisible();
    }

    @Override
    public void exitCurrentSubCourse() {
        JlglLog.logDebug(TAG, "[exitCurrentSubCourse]: fail to download or update native game");
        playAudio(R.raw.download_fail);
    }

    @Override
    public boolean hasStop() {
        return mHasStop;
    }

    /**
     * The subscription is added to the presenter's subscription holder, so its lifetime follows
     * that holder rather than this fragment.
     */
    public void addCourseFinishWatcher() {
        getPresenter().getSubscription().add(EventBus.getInstance()
                .toObservable(EventMessage.class)
                .subscribe(
                        new Action1<EventMessage>() {
                            @Override
                            public void call(EventMessage msg) {
                                handleCourseEvent(msg);
                            }

                            public void handleCourseEvent(EventMessage msg) {
                                switch (msg.code) {
                                    // Logged as MC_PC_SUB_COURSE_FINISH. The ticket is stored
                                    // before the refresh so handleJumpSubCourse finds it when
                                    // onRefreshSuccess arrives.
                                    case 4131:

                                        JlglLog.logInfo(TAG,"MC_PC_SUB_COURSE_FINISH");

                                        mcPcSubTaskTicket = msg.ticket;

                                        if (!TextUtils.isEmpty(mId)) {
                                            getPresenter().onRefresh(mId);
                                        }

                                        reportSubLesonComplete(mcPcSubTaskTicket);
                                        break;

                                    // Logged as MC_PC_SUB_COURSE_SEND_PROGRESS_FAIL. It is handled
                                    // exactly like the finish event: store the ticket, refresh,
                                    // log.
                                    case 4133:

                                        JlglLog.logInfo(TAG,"MC_PC_SUB_COURSE_SEND_PROGRESS_FAIL");

                                        mcPcSubTaskTicket = msg.ticket;

                                        if (!TextUtils.isEmpty(mId)) {
                                            getPresenter().onRefresh(mId);
                                        }

                                        reportSubLesonComplete(mcPcSubTaskTicket);
                                        break;

                                    // Logged as ON_PRESS_BACK_SHARE_PAGE. It leaves this detail
                                    // screen by popping the back stack.
                                    case 4134:

                                        JlglLog.logInfo(TAG,"ON_PRESS_BACK_SHARE_PAGE");

                                        exit();
                                        break;
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleCourseEventError(throwable);
                            }

                            // Errors are only logged. Under RxJava 1 an onError ends the
                            // subscription, so no later events reach this fragment.
                            public void handleCourseEventError(Throwable e) {
                                JlglLog.logWarnWithThrowable(TAG, "error", e);
                            }
                        }));
    }

    private void registerBroadCast() {
        // COURSE FINISH RECEIVER
        mCourseFinishReceiver = new CourseFinishReceiver();
        IntentFilter courseFilter = new IntentFilter();
        courseFilter.addAction("ACTION_SEND_PROGRESS_FAIL");
        courseFilter.addAction("ACTION_COURSE_FINISH");
        getActivity().registerReceiver(mCourseFinishReceiver, courseFilter);

        // COURSE DOWNLOAD RECEIVER
        mCourseDownloadReceiver = new CourseDownloadReceiver(this);
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("ACTION_DOWNLOAD_FAIL");
        getActivity().registerReceiver(mCourseDownloadReceiver, downloadFilter);
    }

    /**
     * Requires a non-null ticket. Type is "MC-video" for watch sub-courses and otherwise the sub's
     * typ; it is omitted when the ticket has no sub.
     */
    private void reportSubLesonComplete(McPcSubTaskTicket ticket) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", ticket.getResId());
        Lessons.SubsBean subtask = ticket.getSub();

        if (subtask != null) {
            if (subtask.isMcWatch()) {
                properties.put("Type", "MC-video");
            } else {
                properties.put("Type", subtask.typ);
            }
        }


        Map<String, SectionCompleteTemplete> sectionScoreMap =  ticket.getSectionScoreMap();

        // Each section produces two "sectionID&value" strings. For example, section "s1" with
        // result 80 and realScore 75 adds "s1&80" to Section Score and "s1&75" to Real Section
        // Score. "Lesson Type" is sent only when scores exist.
        if (sectionScoreMap != null && sectionScoreMap.size() > 0) {
            List<String> realScores = new ArrayList<>();
            List<String> scores = new ArrayList<>();
            Iterator entries = sectionScoreMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                SectionCompleteTemplete value = (SectionCompleteTemplete) entry.getValue();
                String realSumScore = value.sectionID + "&" + value.result;
                String sumScore = value.sectionID + "&" + value.realScore;
                realScores.add(realSumScore);
                scores.add(sumScore);
            }

            properties.put("Lesson Type",false);
            properties.put("Section Score",realScores);
            properties.put("Real Section Score",scores);

        }

        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Complete", properties);
    }

    /**
     * Decides the next step from the finished sub's position. lastSubCourse comes from the
     * previous lesson and data from the refresh.
     */
    private void handleJumpSubCourse(Lessons data) {
        if (mcPcSubTaskTicket == null) {
            return;
        }

        int pos = mcPcSubTaskTicket.getPosition();
        JlglLog.logInfo(TAG,"handleJumpSubCourse,pos:%s",pos);
        final int nextPos = pos + 1;

        if (pos < data.subs.size()) {
            final Lessons.SubsBean lastSubCourse = mLesson.subs.get(pos);
            Lessons.SubsBean curSubCourse = data.subs.get(pos);
            // Example: with 5 subs and pos 3, nextPos 4 is the last index. If the old lesson was
            // incomplete and the new one is complete, this logs completion, adopts the new data
            // and opens the share page with the exit request code.
            if (nextPos == data.subs.size() - 1 && !mLesson.isComplete() && data.isComplete()) {
                reportLessonCompleteAmplitude(mLesson);
                mLesson = data;
                goToNewLessonSharePageActivity(false,mEnablePostPurchaseEvent, lastSubCourse._id);
            } else if (mLesson.isComplete()) {
                mLesson = data;

                if (lastSubCourse.isGame()) {
                    goToNewLessonSharePageActivity(true,false, lastSubCourse._id);
                }
            } else {
                // Otherwise mLesson keeps the old data. The next sub is started after 700 ms, but
                // only if the refreshed data marks it current.
                if (nextPos < data.subs.size()) {
                    final int nextPosition = nextPos;

                    final Lessons.SubsBean nextSub = data.subs.get(nextPosition);

                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checks the captured sub from the refreshed data when the delay ends;
                            // the list is not read again.
                            if(nextSub.isCurrent()){
                                mAdapter.startCourse(null, nextSub, nextPosition);
                            }
                        }
                    }, 700);
                }
            }
        }
    }

    private void goToNewLessonSharePageActivity(boolean isRefreshScore,boolean flag, String subTaskId) {
        JlglLog.logInfo(TAG,"goToLessonSharePageActivity...");

        Intent intent = new Intent(getActivity(), NewMcPcLessonSharePageActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("title", mLesson.ttl);
        intent.putExtra("thumb", mLesson.thmb);
        intent.putExtra("isRefreshScore", isRefreshScore);
        // The score is left out for B2 MC levels. The request code decides whether
        // onActivityResult leaves this screen.
        if (!isB2MC()) {
            intent.putExtra("score", mLesson.score);
        }
        intent.putExtra("flag", flag);
        intent.putExtra("subtask_id", subTaskId);

        if (isRefreshScore) {
            startActivityForResult(intent, NewMcPcLessonSharePageActivity.REQUEST_CODE_NO_EXIT);
        } else {
            startActivityForResult(intent, NewMcPcLessonSharePageActivity.REQUEST_CODE_WITH_EXIT);
        }
    }

    /**
     * Same launch as the new share page, but always includes the score and targets
     * McPcLessonSharePageActivity with the same request codes.
     */
    private void goToLessonSharePageActivity(boolean isRefreshScore,boolean flag, String subTaskId) {
        JlglLog.logInfo(TAG,"goToLessonSharePageActivity...");
        Intent intent = new Intent(getActivity(), McPcLessonSharePageActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("title", mLesson.ttl);
        intent.putExtra("thumb", mLesson.thmb);
        intent.putExtra("isRefreshScore", isRefreshScore);
        intent.putExtra("score", mLesson.score);
        intent.putExtra("flag", flag);
        intent.putExtra("subtask_id", subTaskId);

        if (isRefreshScore) {
            startActivityForResult(intent, NewMcPcLessonSharePageActivity.REQUEST_CODE_NO_EXIT);
        } else {
            startActivityForResult(intent, NewMcPcLessonSharePageActivity.REQUEST_CODE_WITH_EXIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the with-exit request pops this fragment. The no-exit request
        // keeps the user on the detail list.
        if (resultCode == Activity.RESULT_OK && requestCode == NewMcPcLessonSharePageActivity.REQUEST_CODE_WITH_EXIT) {
            exit();
        }
    }

    /**
     * Requires the activity to still be attached and both receivers to have been registered in
     * onCreate.
     */
    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mCourseFinishReceiver);
        getActivity().unregisterReceiver(mCourseDownloadReceiver);
    }

    @Override
    public void onDestroy() {
        // The road map host is notified before super.onDestroy. After that the receivers are
        // released and the media player is destroyed if one was created.
        Activity activity = getActivity();
        if (activity instanceof NewRoadMapActivity) {
            NewRoadMapActivity roadMapActivity = (NewRoadMapActivity) activity;
            roadMapActivity.checkAllShowAnim();
        }
        super.onDestroy();
        unregisterReceiver();

        if(mMediaPlayer != null) {
            mMediaPlayer.onDestroy();
        }

    }



    @Override
    public void enableInnerContainer() {

    }

    /**
     * 滚动状态对应的常量名
     */
    public String getState(int state) {
        // Maps a scroll state to its constant's name for logging. -1 maps to "INVALID_POINTER" and
        // any other unknown value to an empty string.
        switch (state) {
            case -1:
                return "INVALID_POINTER";
            case RecyclerView.SCROLL_STATE_IDLE:
                return "SCROLL_STATE_IDLE";
            case RecyclerView.SCROLL_STATE_DRAGGING:
                return "SCROLL_STATE_DRAGGING";
            case RecyclerView.SCROLL_STATE_SETTLING:
                return "SCROLL_STATE_SETTLING";
            default:
                return "";
        }
    }

    @Override
    protected MCPhonicsDetailUi getUi() {
        return this;
    }

    @Override
    public boolean hasCoursePay() {
        return true;
    }
}
