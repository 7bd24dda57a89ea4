/*
 * A monthly learning-progress calendar screen: a ViewFlipper holds a single grid of day cells for
 * the month shown, and the arrow buttons or a horizontal fling replace it with the previous or
 * next month's grid using a slide animation. Each switch moves jumpMonth, rebuilds the
 * CalendarAdapter, relabels the header and calls doServerRequest. That request fetches the month's
 * progress on an IO thread and applies it on the main thread only if its start/end still match the
 * latest requested range. Tapping a day lists that day's entries or shows an empty hint chosen by
 * comparing the day with today, and tapping a finished entry opens its course.
 */
package com.alvetro.niuwa.module.progress;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CustomGirdView;
import com.alvetro.niuwa.common.widget.CustomListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.progress.adapter.CalendarAdapter;
import com.alvetro.niuwa.module.progress.adapter.DetailListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ===================================
 * 日历
 * ===================================
 */
public class ProgressActivity extends BaseActivity implements Animation.AnimationListener {
    private static final String TAG = ProgressActivity.class.getSimpleName();

    /**
     * Created in onCreate before the first grid exists; every grid forwards its touches here, so
     * flings over the calendar reach GestureListener.
     */
    private GestureDetector gestureDetector = null;
    private TextView currentMonth, emptyViewTv;
    private ImageView nextMonth;
    private ImageView prevMonth;
    private CustomListView detailListView;
    private View emptyView;
    private DetailListAdapter detailListAdapter;
    /**
     * Last accepted month response; null until the first matching response arrives, and day clicks
     * are ignored while its range differs from requestStart/requestEnd.
     */
    private MonthlyProgressTemplate mData;

    /**
     * Adapter for the month on screen, replaced on every switch; addTextToTopTextView reads the
     * shown year and month from it, so it must be assigned before that call.
     */
    private CalendarAdapter calV = null;
    private ViewFlipper flipper = null;
    private CustomGirdView gridView = null;
    /**
     * Today's year, month and day, filled once by getCurrentDate and passed to every
     * CalendarAdapter together with the jump offsets.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Millisecond bounds of the most recently requested month; both the response handler and the
     * day click compare against them to drop data for a month no longer shown.
     */
    private long requestStart;
    private long requestEnd;
    private int m_video_total, m_audio_total;
    private int m_video_target, m_audio_target;
    private ArrayList<Integer> m_videos_date, m_audios_date, m_videos_secs, m_audios_secs;

    private static final String HTML_STYLE_PRE_VIDEO = "总共看了(分钟)";
    private static final String HTML_STYLE_PRE_AUDIO = "总共听了(分钟)";
    private static final String HTML_STYLE_SUFFIX = "分钟";

    /**
     * True while a slide's in-animation runs, set through the listener attached in
     * enterPrevMonth/enterNextMonth; GestureListener refuses flings while it is set.
     */
    private AtomicBoolean isDurningAnimation = new AtomicBoolean(false);

    /**
     * 处理日历上月份前后翻页的点击事件
     */
    private void enterPrevMonth(int gvFlag) {
        // The new grid is built first so gridView points to it before the adapter and listeners
        // are attached. With gvFlag 0 the flipper holds [old] and becomes [old, new]; showPrevious
        // wraps from index 0 to the last child, then removing index 0 leaves only the new grid,
        // the single-child layout the next switch expects.
        addGridView();
        jumpMonth--;
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);

        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        Animation anim = flipper.getInAnimation();
        // The listener goes on the freshly loaded in-animation each time, so isDurningAnimation
        // follows the current slide.
        anim.setAnimationListener(this);
        flipper.showPrevious();
        flipper.removeViewAt(0);
        // Runs after jumpMonth changes so the requested range matches the month now displayed.
        doServerRequest();
    }

    /**
     * 处理日历上月份前后翻页的点击事件
     */
    private void enterNextMonth(int gvFlag) {
        addGridView();

        // Same steps as enterPrevMonth; showNext moves from index 0 to the new grid at index 1
        // before the old one is removed.
        jumpMonth++;
        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        gridView.setAdapter(calV);

        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        Animation anim = flipper.getInAnimation();
        anim.setAnimationListener(this);
        flipper.showNext();
        flipper.removeViewAt(0);
        doServerRequest();
    }

    /**
     * 在顶部显示当前的年月
     */
    public void addTextToTopTextView(TextView view) {
        // Builds the year, 年, the month, 月 and a trailing tab from the adapter's shown values.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }

    //创建每个月中的日期，即一个GridView
    private void addGridView() {
        // Each grid fills the flipper in both directions.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        //取得屏幕的宽度和高度
        Display display = getWindowManager().getDefaultDisplay();
        int Width = display.getWidth();
        int Height = display.getHeight();

        gridView = new CustomGirdView(this);
        // Seven columns, one per weekday.
        gridView.setNumColumns(7);
        gridView.setColumnWidth(40);
        if (Width == 720 && Height == 1280) {
            gridView.setColumnWidth(40);
        }
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        // 去除gridView点击背景
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // When the detector reports an event unhandled, the grid's own touch handling still runs,
        // so taps keep reaching the item click listener.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            // 将gridview中的触摸事件回传给gestureDetector
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        //日期点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object obj = view.getTag(R.id.tag_date);
                // Clicks are ignored until the response for the month shown has set mData, and on
                // cells whose date tag is not a String.
                if (!(obj instanceof String) || mData == null
                        || requestStart != mData.data.start || requestEnd != mData.data.end) {
                    return;
                }
                // A tag of -1 clears the detail list and hides the empty hint instead of selecting
                // a day.
                int sDay = Integer.valueOf(String.valueOf(obj));
                JlglLog.logDebug(TAG, " jumpMonth = %d, day_c = %d", ProgressActivity.this.jumpMonth, ProgressActivity.this.day_c);
                if (sDay == -1) {
                    detailListAdapter.clear();
                    emptyView.setVisibility(View.INVISIBLE);
                    return;
                }
                // Linear search of the month's daily records; if no record has this day, nothing
                // changes and the previous selection and list stay as they were.
                for (MonthlyProgressTemplate.DailyModel s : mData.data.month) {
                    if (sDay == s.day) {
                        View bg = view.findViewById(R.id.select_date_bg);
                        bg.setVisibility(View.VISIBLE);
                        calV.clearFocus(bg);
                        calV.setFocus(bg);
                        detailListAdapter.updateData(s.detail);
                        // An empty detail list for the matched day shows the hint text from
                        // updateText instead of hiding it.
                        if (s.detail.size() == 0) {
                            updateText(sDay);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                }
            }
        });
        gridView.setLayoutParams(param);

    }

    /**
     * Picks the hint by comparing with today. With jumpMonth 0 and day_c 15, tapping 15 gives the
     * now text, 20 the future text and 10 the past text; any later month always gets the future
     * text and any earlier month the past text, whatever the day.
     */
    public void updateText(int day) {
        emptyView.setVisibility(View.VISIBLE);
        if (jumpMonth == 0) {
            if (day == day_c) {
                emptyViewTv.setText(R.string.empty_tips_now);
            } else if (day > day_c) {
                emptyViewTv.setText(R.string.empty_tips_future);
            } else if (day < day_c) {
                emptyViewTv.setText(R.string.empty_tips_past);
            }
        } else if (jumpMonth > 0) {
            emptyViewTv.setText(R.string.empty_tips_future);
        } else if (jumpMonth < 0) {
            emptyViewTv.setText(R.string.empty_tips_past);
        }
    }

    /**
     * 当前日期
     */
    private void getCurrentDate() {
        Date date = new Date();
        // The pattern has no zero padding, and splitting on "-" yields exactly three numeric
        // parts: year, month and day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
        currentDate = df.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the CalendarAdapter below is built, because it supplies year_c, month_c
        // and day_c.
        getCurrentDate();
        setContentView(R.layout.activity_progress);
        AmplitudeTracker.getInstance().logEvent("Progress View");

        detailListView = (CustomListView) findViewById(R.id.daily_proress_listview);
        detailListAdapter = new DetailListAdapter(this);
        detailListView.setAdapter(detailListAdapter);
        emptyView = findViewById(R.id.empty_container);
        emptyView.setVisibility(View.INVISIBLE);
        emptyViewTv = (TextView) emptyView.findViewById(R.id.empty_tips);
        detailListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        detailListView.setDivider(null);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MonthlyProgressTemplate.DetailModel detail = (MonthlyProgressTemplate.DetailModel) detailListAdapter.getItem(i);
                if (detail == null) {
                    return;
                }
                // Only finished entries open the course viewer, and isFastClick drops rapid repeat
                // taps so a double tap does not start it twice.
                if (detail.typ.equals("done") || detail.typ.equals("alldone")) {
                    if (mClickManager.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(ProgressActivity.this, CoursePeekerActivity.class);
                    intent.putExtra("KEY_COURSE_ID", detail._id);
                    startActivity(intent);
                }
            }
        });

        currentMonth = (TextView) findViewById(R.id.currentMonth);
        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(mOnClickListener);
        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(mOnClickListener);

        gestureDetector = new GestureDetector(this, new GestureListener(this));
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Clears any children from the layout so the flipper starts with exactly one grid at index
        // 0, the state the month-switch methods rely on.
        flipper.removeAllViews();
        calV = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
        addGridView();
        gridView.setAdapter(calV);
        flipper.addView(gridView, 0);

        addTextToTopTextView(currentMonth);

        View backRef = findViewById(R.id.action_back);
        backRef.setOnClickListener(mOnClickListener);

        View nickName = findViewById(R.id.nick_name);
        ((TextView) nickName).setText(UserManager.getInstance().getBabyNickname() + "的学习记录");
        // First request, for the current month, since jumpMonth is still 0.
        doServerRequest();
    }

    /**
     * Offset in months from today's month; the switch methods change it by one, and the adapter,
     * the request range and updateText all read it.
     */
    private int jumpMonth = 0;                      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
    /**
     * Never changed in this class, so it is always passed as 0.
     */
    private int jumpYear = 0;                       //默认为0

    private void doServerRequest() {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        // A null id returns before the range changes. An empty id updates the range below but
        // sends nothing, so day clicks stay ignored because mData's range no longer matches.
        if (babyId == null) {
            return;
        }
        long timestamp = DateUtils.getDefaultOffset();
        // The range is half-open, from the first millisecond of the shown month to the first
        // millisecond of the following month.
        requestStart = DateUtils.firstMillisOfMonth(jumpMonth);
        requestEnd = DateUtils.firstMillisOfMonth(jumpMonth + 1);
        JlglLog.logDebug(TAG, "requestStart = %d, requestEnd = %d", requestStart, requestEnd);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        // The work runs on the IO scheduler, and results are delivered on the main thread, so
        // handleTemplate can touch views directly.
        getSubscriptions().add(ApiClient.getInstance().getApiService().
                getMonthlyProgress(babyId, timestamp, requestStart, requestEnd).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleTemplate((MonthlyProgressTemplate) o);
            }

            public void handleTemplate(MonthlyProgressTemplate template) {

                // Discards responses for an older range. If the user flips two months quickly, the
                // first month's reply arrives after requestStart has moved and is dropped.
                if (template == null || requestStart != template.data.start || requestEnd != template.data.end) {
                    return;
                }
                mData = template;
                // Passes the day records, range and audio/video targets to the adapter so the grid
                // can redraw with progress marks.
                calV.updateData(mData.data.month, mData.data.start, mData.data.end, mData.data.audios_target, mData.data.videos_target);
                int sDay = -1;
                try {
                    // The list is filled with entries for today's day number, day_c, in whichever
                    // month is shown; sDay stays -1 only if this conversion throws.
                    sDay = Integer.valueOf(String.valueOf(day_c));

                } catch (Exception e) {
                    //num format exception should never happen
                    CrashReporter.logException(e);
                }
                if (sDay == -1) {
                    detailListAdapter.clear();
                    return;
                }
                for (MonthlyProgressTemplate.DailyModel s : mData.data.month) {
                    if (sDay == s.day) {
                        detailListAdapter.updateData(s.detail);
                        break;
                    }
                }

            }

        }));
    }


    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the exit uses the left-in, right-out slide instead of the default
        // transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prevMonth:
                    // gvFlag is never changed here, so the arrows also insert the new grid at
                    // index 1.
                    enterPrevMonth(gvFlag);
                    break;
                case R.id.nextMonth:
                    enterNextMonth(gvFlag);
                    break;
                case R.id.action_back: {
                    onBackPressed();
                    break;
                }
            }
        }
    };

    private int gvFlag = 0;       //每次添加gridview到viewflipper中时给的标记
    /**
     * Holds the activity through a WeakReference, so the detector's listener does not keep it
     * reachable after it is destroyed.
     */
    private static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // 重写 onFling方法，自动处理手势相关
        private WeakReference<ProgressActivity> activityRef;

        public GestureListener(ProgressActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isDurningAnimation.get()) {
                return false;
            }
            // Only horizontal travel is checked, against a 120 px threshold. For example, e1.x 400
            // and e2.x 250 give 150, a right-to-left swipe, which moves to the next month; a
            // left-to-right move of more than 120 goes to the previous month, and anything shorter
            // returns false.
            if (e1.getX() - e2.getX() > 120) {
                activityRef.get().enterNextMonth(0);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                activityRef.get().enterPrevMonth(0);
                return true;
            }
            return false;
        }
    }

    /**
     * Shared debouncer used by the detail list click handler.
     */
    private ClickManager mClickManager = new ClickManager();

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
        // Logged on every resume, while the Amplitude event in onCreate fires once per creation.
        MobclickAgent.onEvent(this, "Progress View");
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // Set when a month slide starts, so overlapping flings are ignored until onAnimationEnd
        // clears the flag.
        isDurningAnimation.set(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isDurningAnimation.set(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
