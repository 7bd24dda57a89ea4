/*
 * Auto-scrolling banner carousel built on a ViewPager backed by ImageLooperAdapter, whose virtual
 * page range is larger than the real item list. AutoRunnable advances one page every DELAY_MILLIS
 * on the Handler. onPageSelected jumps back to an equivalent middle page whenever the pager nears
 * either end, so scrolling appears endless. Touching an item pauses the loop, a short move counts
 * as a tap that reports the banner's pos, and releasing resumes the loop. The caller supplies data
 * through fillView, drives the loop with startLoop and stopLoop, and calls onDestroy to release
 * the adapter.
 */
package com.alvetro.niuwa.module.qualitycourse.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.module.qualitycourse.adapter.ImageLooperAdapter;
import com.alvetro.niuwa.module.unit.fragment.OnItemClickListener;

import java.util.List;

public class QualityCourseLooperView extends RelativeLayout {

    /**
     * Interval between automatic page advances: 6 × 1000 = 6000 ms.
     */
    public static final int DELAY_MILLIS = 6 * 1000;

    /**
     * Created with the looper of the constructing thread, normally the UI thread, so posted runs
     * can touch the ViewPager.
     */
    private Handler mHandler = new Handler();
    private ViewPager mMultiVp;
    private ImageLooperAdapter mLooperAdapter;
    private AutoRunnable mAutoRunnable;
    private OnItemClickListener mOnClickListener;

    private ClickManager mClickManager = new ClickManager();

    /**
     * Last selected virtual position; fillView maps it back to an item index, so a data refresh
     * keeps the same banner showing.
     */
    private int mCurPos = 0;

    public QualityCourseLooperView(Context context) {
        super(context);
        init();
    }

    public QualityCourseLooperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QualityCourseLooperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        View mRoot = View.inflate(getContext(), R.layout.item_multi_loopepager, this);
        mMultiVp = (ViewPager) mRoot.findViewById(R.id.multi_looper_vp);
        mMultiVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Near either end of the virtual page range, jump back to the equivalent page in the middle
                if (mLooperAdapter != null) {
                    // Example: with a virtual count of 100, positions 0–2 and 97–99 are remapped
                    // to the same item offset from the adapter's start page.
                    if (position <= 2 || position >= mLooperAdapter.getCount() - 3) {
                        position = mLooperAdapter.getItemIndexForPosition(position)
                                + mLooperAdapter.getStartPageIndex();
                        // The jump is made without animation so it is invisible, and mCurPos then
                        // records the remapped position.
                        mMultiVp.setCurrentItem(position, false);
                    }
                }
                mCurPos = position;
                JlglLog.logDebug("QualityCourseLooperView", "onPageSelected :" + mCurPos);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int mScreenMin = Math.min(DensityUtils.getScreenWidth(getContext()),
                DensityUtils.getScreenHeight(getContext()));
        LayoutParams params = (LayoutParams) mMultiVp.getLayoutParams();
        // Height is 42% of the shorter screen side, truncated; for example 1080 × 0.42 = 453.6,
        // giving 453 px.
        params.height = (int) (mScreenMin * 0.42);
        mMultiVp.setLayoutParams(params);
        mAutoRunnable = new AutoRunnable();
        mLooperAdapter = new ImageLooperAdapter(getContext());
        mMultiVp.setAdapter(mLooperAdapter);
    }

    public void fillView(List<CourseRecommendTemplate.BannerBean> recData) {
        // Null or empty data leaves the current pages and loop state unchanged.
        if (recData == null || recData.size() == 0) {
            return;
        }
        // The loop is stopped before the data swap, and fillView does not restart it; startLoop or
        // a touch release does.
        stopLoop();
        mLooperAdapter.updateData(recData);
        mLooperAdapter.setOnItemTouchListener(new ItemTouchListener());
        int realIndex = mLooperAdapter.getStartPageIndex()
                + mLooperAdapter.getItemIndexForPosition(mCurPos);
        mMultiVp.setCurrentItem(realIndex, false);
    }

    public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Each banner item receives one of these listeners; mDownX holds the press x so a release can
     * tell a tap from a swipe.
     */
    public class ItemTouchListener implements OnTouchListener {

        private int mDownX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing an item halts auto-scroll so the page does not move under the
                    // finger.
                    mAutoRunnable.stop();
                    mDownX = (int) event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    float dx = event.getX()  - mDownX;
                    // Treat a short horizontal movement as a tap rather than a swipe
                    if (Math.abs(dx) < 30) {
                        // A tap that comes too soon after the previous one is dropped, but the
                        // loop is still restarted.
                        if (mClickManager.isFastClick()) {
                            mAutoRunnable.start();
                            break;
                        }
                        // The item view's tag must be a BannerBean; its pos is what the click
                        // listener receives.
                        CourseRecommendTemplate.BannerBean tag = (CourseRecommendTemplate.BannerBean) v.getTag();
                        if (tag != null && mOnClickListener != null) {
                            mOnClickListener.onItemClick(tag.pos);
                        }
                    }
                    mAutoRunnable.start();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mAutoRunnable.start();
                    break;
            }
            // Returning true consumes every event, so this listener receives the whole gesture.
            return true;
        }

    }

    public void startLoop() {
        if (mAutoRunnable != null) {
            mAutoRunnable.start();
        }
    }

    public void stopLoop() {
        if (mAutoRunnable != null) {
            mAutoRunnable.stop();
        }
    }

    public void onDestroy() {
        stopLoop();
        if (mMultiVp != null) {
            // Detaching the adapter after the loop is stopped lets the pager release its pages.
            mMultiVp.setAdapter(null);
        }
    }

    public class AutoRunnable implements Runnable {

        private boolean isRunning;

        @Override
        public void run() {
            if (isRunning) {
                // Clearing any queued copy before reposting keeps at most one pending run.
                mHandler.removeCallbacks(this);
                int currentItem = mMultiVp.getCurrentItem() + 1;
                JlglLog.logDebug("QualityCourseLooperView", "pos:" + currentItem);
                mMultiVp.setCurrentItem(currentItem, true);
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
        }

        /**
         * The isRunning guard makes repeated start calls harmless, and the first advance comes a
         * full delay after starting.
         */
        public void start() {
            if (!isRunning) {
                isRunning = true;
                mHandler.postDelayed(this, DELAY_MILLIS);
            }
        }

        /**
         * After the flag is cleared, a run that was already dispatched does nothing and does not
         * repost.
         */
        public void stop() {
            isRunning = false;
            mHandler.removeCallbacks(this);
        }
    }

}
