/*
 * A story reader that shows the book as pages turned by swipes, edge taps or commands from the
 * ReadingExperienceManager, registering itself as that manager's Pager in onAttach before any view
 * exists. In landscape two PageStacks show the left and right halves of a spread, hinged at the
 * spine; in portrait one combined stack does all the work beside an EmptyPagePile. A single
 * page-turn fraction from -1 to 1 drives both piles: pans set it directly, animations carry it to
 * a target, and when one ends goToPageView commits mDestinationPage and resets the fraction to 0.
 * Reaching the last page plays end music and logs an analytics event.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.internal.Page;
import com.alvetro.niuwa.module.story.data.internal.PostStoryPage;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;
import com.alvetro.niuwa.module.story.views.HorizontalPanView;
import com.alvetro.niuwa.module.story.views.ShadowView;
import com.alvetro.niuwa.module.story.views.book.BasePageView;
import com.alvetro.niuwa.module.story.views.book.CoverView;
import com.alvetro.niuwa.module.story.views.book.PageView;
import com.alvetro.niuwa.module.story.views.book.PostStoryPageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PagingFragment extends ReadBaseFragment implements ReadingExperienceManager.Pager,
        HorizontalPanView.PanListener {

    /**
     * Subtracted from the page count in setCurrentPage, so with 12 pages the end music and ending
     * event fire for index 11.
     */
    public static final int COVER_NUMBER = 1;
    private static final String TAG = PagingFragment.class.getSimpleName();
    /**
     * Width-to-height ratio for pillarboxed landscape pages: a 1000 px tall holder gives a page
     * 660 px wide.
     */
    private static final float CANONICAL_PAGE_RATIO = 0.6604f;

    /**
     * Prompts the system to GC.
     */
    private static Runnable sGarbageCollector = new Runnable() {
        @Override
        public void run() {
            Runtime.getRuntime().gc();
        }
    };

    private HorizontalPanView mLayout;
    private PagePile mPagePileLeft;
    private PagePile mPagePileRight;
    private int mCurrentPage;

    /**
     * NaN never compares equal to any float, so the equality guard in setPageTurnFraction cannot
     * skip the first update after a reset.
     */
    private float mPageTurnFraction = Float.NaN;
    /**
     * 在page dissolve过程中，正要展示的page的index
     */
    private int mDestinationPage;
    private ImageView mReadAgain;
    /**
     * 滑屏翻页动画
     */
    private ValueAnimator mPageTurnAnimation;

    private ReadingExperienceManager mReadingExperienceManager;
    private StoryAudioManager mAudioManager;
    private ArtworkManager mArtworkManager;
    private ViewGroup mContainer;
    private float mTextScale;
    private MediaPlayer mMediaPlayer;
    /**
     * Read once in onCreateView; a rotation that rebuilds the view reads it again.
     */
    private boolean mIsLandscape;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws rather than continuing, because every navigation method reads pages and counts
        // from the manager obtained here.
        if (!(activity instanceof ReadingExperienceManager.ReadingExperienceManagerProvider)) {
            throw new RuntimeException("The activity must provide a " +
                    "ReadingExperienceManager to PagingFragment via the ReadingExperienceManagerProvider " +
                    "interface.(Otherwise the PagingFragment doesn't know what story to display)");
        }

        mReadingExperienceManager = ((ReadingExperienceManager.ReadingExperienceManagerProvider) activity).getReadingExperienceManager();
        // For this Pager to receive commands from the Activity, it has to register here.
        mReadingExperienceManager.setPager(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MyApplication application = getMyApplication();
        if (application == null) {
            throw new RuntimeException("Couldn't get application in PagingFragment#onCreateView()");
        }

        final int orientation = getResources().getConfiguration().orientation;
        // Decides the pile types below and every isLandscape branch in the turn thresholds, pan
        // scaling and pillarboxing.
        mIsLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        mContainer = container;
        mAudioManager = application.getStoryAudioManager();
        mArtworkManager = application.getArtworkManager();
        mTextScale = mReadingExperienceManager.getTextScale();

        mLayout = (HorizontalPanView) inflater.inflate(R.layout.fragment_paging,
                container, false);
        mLayout.setListener(this);
        init();
        // PagePile calls are made unconditionally on both piles, so portrait fills the left slot
        // with a pile that ignores them while the COMBINED stack renders the whole page.
        if (isLandscape()) {
            mPagePileLeft = new PageStack((ViewGroup) mLayout.findViewById(R.id.page_holder_left), PageLayoutKind.LEFT);
            mPagePileRight = new PageStack((ViewGroup) mLayout.findViewById(R.id.page_holder_right), PageLayoutKind.RIGHT);
        } else {
            mPagePileLeft = new EmptyPagePile();
            mPagePileRight = new PageStack((ViewGroup) mLayout.findViewById(R.id.page_holder_right), PageLayoutKind.COMBINED);
        }

        // The manager is told first, then the piles are filled directly at that page with no
        // animation.
        int initialPageNumber = mReadingExperienceManager.getCurrentPageNumber();
        mReadingExperienceManager.readerWillShowPage(initialPageNumber);
        goToPageView(initialPageNumber);
        listenForGlobalLayout(mLayout);
        return mLayout;
    }

    private void init() {
        // Releases a player left from an earlier view of this same fragment before replacing it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Animates from the current page to the requested page.
     *
     * @param page the zero-based page index to view
     */
    public void animateToPageView(int page) {
        // Returning early leaves any running animation and mDestinationPage untouched.
        if (page == mCurrentPage) {
            return;
        }
        mDestinationPage = page;
        // Forward turns attach the destination under the right page and as the incoming left page;
        // backward turns mirror this, so each pile's previous/next slots already hold the target
        // before the fraction moves.
        final boolean swipeForward = mDestinationPage > mCurrentPage;
        float fromPage, toPage;
        long duration;
        if (swipeForward) {
            toPage = 1;
            mPagePileLeft.attachNextPage(mDestinationPage);
            mPagePileRight.attachPreviousPage(mDestinationPage);
            fromPage = 0f;
            duration = 200L;
        } else {
            toPage = -1;
            mPagePileLeft.attachPreviousPage(mDestinationPage);
            mPagePileRight.attachNextPage(mDestinationPage);
            fromPage = 0f;
            duration = 400L;
        }

        // Portrait overrides the landscape ranges: the combined stack shows only the page
        // underneath once the fraction passes 0.5, so a forward turn stops at 0.6, while a
        // backward turn starts at -0.5 where the incoming page is edge-on and ends flat at -1.
        if (!isLandscape()) {
            if (swipeForward) {
                fromPage = 0f;
                toPage = 0.6f;
                duration = 200L;
            } else {
                fromPage = -0.5f;
                toPage = -1;
                duration = 400L;
            }
        }

        doPageTurnAnimation(fromPage, toPage, duration);
    }

    @Override
    public void goToNextPage() {
        // Out-of-range neighbours are ignored here, so commands at either end of the book do
        // nothing.
        if (isPage(mCurrentPage + 1)) {
            animateToPageView(mCurrentPage + 1);
        }
    }

    @Override
    public void goToPreviousPage() {
        if (isPage(mCurrentPage - 1)) {
            animateToPageView(mCurrentPage - 1);
        }
    }

    @Override
    public void goToPage(int index) {
        animateToPageView(index);
    }

    @Override
    public void goToStart() {
        animateToPageView(0);
    }

    @Override
    public void keepScreenOn() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void stopKeepingScreenOn() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Shows the requested page directly, without animating.
     *
     * @param page the page to view
     */
    public void goToPageView(int page) {
        // Each pile rebuilds its previous/current/next views around this index before the fraction
        // is reset.
        mCurrentPage = page;
        mPagePileLeft.setCurrentPage(mCurrentPage);
        mPagePileRight.setCurrentPage(mCurrentPage);
        mLayout.setInterceptTouchMode(false);
        // Clearing the fraction first makes setPageTurnFraction(0) below reapply layout even if
        // the stored value was already 0.
        mPageTurnFraction = Float.NaN;
        setPageTurnFraction(0f);

        // Trigger the GC, noting that this isn't any kind of promise.
        Handler handler = mContainer.getHandler();
        // The handler is null while the container is not attached to a window, in which case no
        // collection is requested.
        if (handler != null) {
            handler.postDelayed(sGarbageCollector, 10);
        }
    }

    /**
     * layoutPage sizes pages from the holder's width and height, which are zero until the first
     * layout pass, so every attached page is laid out again here.
     */
    @Override
    public void onDidLayOutFirstTime() {
        mPagePileLeft.layoutPages();
        mPagePileRight.layoutPages();
    }


    /**
     * First sets the page turn to startTurn, then kicks off an animation
     * towards endTurn.
     *
     * @param startTurn the page turn fraction to start from, between -1 and 1
     * @param endTurn   the page turn fraction the animation moves towards
     * @param duration  the animation duration in milliseconds
     */
    private void doPageTurnAnimation(float startTurn, float endTurn, long duration) {
        // Setting the start fraction first makes the animator, which reads the current fraction as
        // its origin, start from startTurn.
        setPageTurnFraction(startTurn);
        doPageTurnAnimation(endTurn, duration);
    }

    // Also kicks off an animation for the page turns.
    private void doPageTurnAnimation(float swipeTo, long duration) {
        // The manager learns the target page when the turn starts, not when it ends.
        mReadingExperienceManager.readerWillShowPage(mDestinationPage);
        // Animates from whatever fraction a pan or an earlier call left, so a pan released halfway
        // continues smoothly.
        mPageTurnAnimation = ValueAnimator.ofFloat(new float[]{
                getPageTurnFraction(),
                swipeTo});
        mPageTurnAnimation.setDuration(duration);
        mPageTurnAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (value != null) {
                    setPageTurnFraction(value);
                }
            }
        });
        mPageTurnAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A callback that arrives after the fragment has left its activity returns without
                // touching views or state.
                if (getActivity() == null) {
                    return;
                }
                // Commits the turn: the destination becomes the current page and the fraction
                // snaps back to 0 with rebuilt piles.
                goToPageView(mDestinationPage);
                mPageTurnAnimation = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        mPageTurnAnimation.start();
    }

    @Override
    public void onPanFinished(float velocity) {
        float destination;
        // A release slower than this dimension, in absolute value, is judged by how far the page
        // has turned; a faster one by its direction.
        float velocityThreshold = getResources().getDimension(R.dimen.fragment_reader_swipe_velocity_threshold);
        long duration;
        // Check to see if we're getting parameters for a quick flip
        // (which is gated by a certain velocity)
        if (Math.abs(velocity) < velocityThreshold) {
            // Landscape needs the turn past the halfway point either way, e.g. 0.55 completes a
            // forward turn and 0.45 springs back.
            if (isLandscape()) {
                if (getPageTurnFraction() > 0.5) {
                    destination = 1f;
                } else if (getPageTurnFraction() < -0.5) {
                    destination = -1f;
                } else {
                    destination = 0f;
                }
                duration = 400L;
            } else {
                // Forward pans are halved in onPanChanged, so this compares the pan itself.
                if (getPageTurnFraction() * 2 > 0.6) {
                    destination = 1f;
                    duration = 200L;

                } else if (getPageTurnFraction() < -0.2) {
                    // In portrait every backward pan is shifted to -0.5 or below in onPanChanged,
                    // so any backward drag passes this test.
                    destination = -1f;
                    duration = 400L;
                } else {
                    destination = 0f;
                    duration = 400L;
                }
            }
        } else {
            // Velocity was higher than the threshold: complete a turn that is
            // already under way, otherwise settle back on the current page.
            if (velocity < 0) {
                if (mPageTurnFraction > 0) {
                    // Next page.
                    destination = 1f;
                    duration = 200L;
                } else {
                    destination = 0f;
                    duration = 400L;
                }
            } else {
                if (mPageTurnFraction < 0) {
                    // Previous page.
                    destination = -1f;
                    duration = 400L;
                } else {
                    destination = 0f;
                    duration = 200L;
                }
            }
        }

        // Stay on the current page if the destination page doesn't exist.
        if (!isPage(mCurrentPage + (int) destination)) {
            // (int) destination is -1, 0 or 1; on the last of 5 pages a forward result asks for
            // index 5, which isPage rejects, so the page springs back.
            destination = 0f;
        }
        if (mCurrentPage + (int) destination < 0) {
            destination = 0f;
        }
        // Stored before animating so both the end callback and onTouchStarted know which page to
        // commit.
        mDestinationPage = mCurrentPage + (int) destination;

        doPageTurnAnimation(destination, duration);
    }

    @Override
    public void onPanChanged(float clientX) {
        // Pan distance over container width gives the raw fraction; a positive value turns toward
        // the next page.
        float fraction = clientX / mContainer.getWidth();
        if (!isLandscape()) {
            fraction *= 0.5;
            // Shift backward pans by a further half page so the fraction can reach -1.
            if (fraction < 0) {
                fraction -= 0.5;
            }
        }
        // Clamping blocks turning past either end: on the first page only 0..1 is allowed, on the
        // last only -1..0.
        if (!isPage(mCurrentPage - 1)) {
            setPageTurnFraction(clamp(fraction, 0f, 1f));
        } else if (!isPage(mCurrentPage + 1)) {
            setPageTurnFraction(clamp(fraction, -1f, 0f));
        } else {
            setPageTurnFraction(clamp(fraction, -1f, 1f));
        }
    }

    @Override
    public void onTap(MotionEvent e) {
        float width = mContainer.getWidth();
        float zoneWidth = getResources().getDimension(R.dimen.fragment_reader_page_turn_zone_width);
        // The edge zones turn only when a neighbour exists; a tap in a zone at the end of the book
        // falls through to the centre-tap callback.
        if (e.getX() < zoneWidth && isPage(mCurrentPage - 1)) {
            animateToPageView(mCurrentPage - 1);
        } else if (e.getX() > width - zoneWidth && isPage(mCurrentPage + 1)) {
            animateToPageView(mCurrentPage + 1);
        } else {
            mReadingExperienceManager.onScreenCenterTapped();
        }
    }

    @Override
    public void onTouchStarted() {
        // A touch during an animation stops it and jumps straight to its destination so the new
        // gesture starts from a settled page.
        if (mPageTurnAnimation != null) {
            mPageTurnAnimation.cancel();
            mPageTurnAnimation = null;
            // Make sure the destination page gets attached
            goToPageView(mDestinationPage);
        }
        // Zero pan resets the fraction to 0 (clamped) for the new gesture.
        onPanChanged(0);
    }

    public float getPageTurnFraction() {
        return mPageTurnFraction;
    }

    /**
     * Page turn fraction is in the range -1 -> 1.
     *
     * @param fraction the page turn amount
     */
    public void setPageTurnFraction(float fraction) {
        // Skips repeated values so piles are only re-rendered when the fraction actually changes.
        if (fraction == mPageTurnFraction) {
            return;
        }
        mPageTurnFraction = fraction;
        mPagePileLeft.applyPageTurnFraction(fraction);
        mPagePileRight.applyPageTurnFraction(fraction);
    }


    private float clamp(float input, float min, float max) {
        return Math.max(min, Math.min(max, input));
    }

    private boolean isPage(int page) {
        // Valid indices run from 0 to page count minus one.
        return page < mReadingExperienceManager.getPageCount() && page >= 0;
    }

    /**
     * True if we use the two page span approach (two page kinds: left and right).
     *
     * @return whether the screen is in landscape orientation
     */
    private boolean isLandscape() {
        return mIsLandscape;
    }

    /**
     * Everything the fragment asks of one side of the book; it calls each method on both piles in
     * turn.
     */
    interface PagePile {
        void layoutPages();

        void applyPageTurnFraction(float fraction);

        void attachPreviousPage(int previous);

        void forwardTouch(MotionEvent e);

        void attachNextPage(int next);

        void setCurrentPage(int pageCount);
    }

    /**
     * Null-object pile for portrait's left slot; every call is ignored.
     */
    private class EmptyPagePile implements PagePile {
        @Override
        public void layoutPages() {
        }

        @Override
        public void applyPageTurnFraction(float fraction) {
        }

        @Override
        public void attachPreviousPage(int previous) {
        }

        @Override
        public void forwardTouch(MotionEvent e) {
        }

        @Override
        public void attachNextPage(int next) {
        }

        @Override
        public void setCurrentPage(int pageCount) {
        }
    }

    /**
     * Holds up to three page views for one side plus two shadows, and maps the turn fraction onto
     * their visibility, alpha and Y rotation; for RIGHT and COMBINED the previous slot is the
     * following page lying underneath, for LEFT it is the page before.
     */
    private class PageStack implements PagePile {
        final PageLayoutKind layoutKind;
        final ViewGroup pageContainer;
        final ShadowView leftShadow;
        final ShadowView rightShadow;
        BasePageView previousView;
        BasePageView currentView;
        BasePageView nextView;

        private final static float ZERO_FRACTION = 0.0f;
        private final static float ONE_FRACTION = 1.0f;

        private final static float ZERO_OFFSET = 0.0f;

        PageStack(ViewGroup container, PageLayoutKind layoutKind) {
            this.pageContainer = container;
            this.layoutKind = layoutKind;

            // Shadows are added before any page; setCurrentPage then restacks so that from bottom
            // to top come previous, left shadow, current, right shadow and next.
            leftShadow = new ShadowView(getActivity());
            rightShadow = new ShadowView(getActivity());
            container.addView(leftShadow, LayoutHelper.fillRelativeLayout());
            container.addView(rightShadow, LayoutHelper.fillRelativeLayout());
        }

        /**
         * Returns up to 3 page views. Not every page view.
         *
         * @return the previous, current and next page views that are set
         */
        private Set<BasePageView> collectPageViews() {
            // A set, so a view held in two slots is counted once when diffing old and new views.
            Set<BasePageView> set = new HashSet<>();
            if (previousView != null) {
                set.add(previousView);
            }
            if (currentView != null) {
                set.add(currentView);
            }
            if (nextView != null) {
                set.add(nextView);
            }
            return set;
        }

        @Override
        public void layoutPages() {
            layoutPage(previousView);
            layoutPage(currentView);
            layoutPage(nextView);
        }

        @Override
        public void forwardTouch(MotionEvent e) {
            // Replays the same event as a down then an up on the current page, which reads as a
            // tap.
            e.setAction(MotionEvent.ACTION_DOWN);
            currentView.dispatchTouchEvent(e);
            e.setAction(MotionEvent.ACTION_UP);
            currentView.dispatchTouchEvent(e);
        }

        private void fadeView(@Nullable View view, float fraction) {
            if (view == null) {
                return;
            }
            // Zero hides the view outright instead of drawing it fully transparent.
            if (fraction == ZERO_OFFSET) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(fraction);
            }
        }

        private boolean isLeftSide() {
            return layoutKind == PageLayoutKind.LEFT;
        }

        private void rotateView(@Nullable View view, float fadeFraction, float rotateFraction) {
            if (view == null) {
                return;
            }
            if (fadeFraction == ZERO_FRACTION) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                // LEFT pages swing positive and the rest negative, around the spine pivots set in
                // layoutPage.
                view.setRotationY((isLeftSide() ? 90 : -90) * rotateFraction);
            }
        }

        @Override
        public void applyPageTurnFraction(float fraction) {
            // Negating makes the LEFT pile see a forward turn as a move toward -1, so the right
            // page turns in the first half and the left page in the second.
            if (layoutKind == PageLayoutKind.LEFT) {
                fraction *= -1;
            }

            // Past halfway only the page underneath is shown flat; current, next and both shadows
            // are hidden.
            if (fraction > 0.5) {
                // Just show the old page
                rotateView(previousView, 1, ZERO_FRACTION);

                /**
                 * inner shadow
                 */
                fadeView(this.leftShadow, ZERO_FRACTION);
                this.rightShadow.setVisibility(View.INVISIBLE);

                /**
                 * animation page
                 */
                fadeView(this.currentView, ZERO_FRACTION);
                fadeView(this.nextView, ZERO_FRACTION);
            } else if (fraction > 0) {
                // Rescales 0..0.5 to 0..1: at 0.3 the fraction becomes 0.6, the left shadow alpha
                // 0.4, and a right page rotates to -54 degrees.
                fraction *= 2;
                float leftShadowFraction = 1 - fraction;
                // Show both pages
                rotateView(previousView, 1, ZERO_FRACTION);
                fadeView(this.leftShadow, leftShadowFraction);

                rotateView(currentView, 1, fraction);
                fadeView(this.rightShadow, ZERO_FRACTION);
                fadeView(this.nextView, ZERO_FRACTION);
            } else if (fraction > -0.5) {
                // Near rest only the current page is visible, flat.
                fadeView(previousView, ZERO_FRACTION);
                this.rightShadow.setVisibility(View.INVISIBLE);
                fadeView(this.leftShadow, ZERO_FRACTION);

                rotateView(currentView, 1, ZERO_FRACTION);
                fadeView(nextView, ZERO_FRACTION);
            } else {
                // Maps -0.5..-1 to 0..1: at -0.75 the right shadow alpha is 0.5 and the incoming
                // page stands at half of 90 degrees, reaching flat at -1.
                fraction = (fraction + 0.5f) * -2;
                float rightShadowFraction = 1 - fraction;

                fadeView(previousView, ZERO_FRACTION);
                this.rightShadow.setVisibility(View.INVISIBLE);
                fadeView(this.leftShadow, ZERO_FRACTION);

                rotateView(currentView, 1, ZERO_FRACTION);

                fadeView(rightShadow, fraction);
                rotateView(nextView, 1, rightShadowFraction);
            }
        }

        @Override
        public void attachPreviousPage(int previous) {
            // obtainPageView returns an existing view when its index matches, so attaching a page
            // already in this slot does nothing.
            BasePageView newPageView = obtainPageView(previous);
            if (previousView == newPageView) {
                return;
            }
            if (previousView != null) {
                pageContainer.removeView(previousView);
            }
            this.previousView = newPageView;
            // Index 0 puts the page under everything else in the holder.
            pageContainer.addView(previousView, 0);
        }

        @Override
        public void attachNextPage(int next) {
            BasePageView newPageView = obtainPageView(next);
            if (nextView == newPageView) {
                return;
            }
            if (nextView != null) {
                pageContainer.removeView(nextView);
            }
            this.nextView = newPageView;
            // Added last, so it sits on top of the stack until setCurrentPage restacks.
            pageContainer.addView(nextView);
        }

        @Override
        public void setCurrentPage(int pageCount) {
            // The parameter holds a page index; only a non-left pile matches, so in landscape the
            // music and event fire once, from the right pile.
            if (!isLeftSide() && pageCount == mReadingExperienceManager.getPageCount() - COVER_NUMBER) {
                broadcastEndMusic();
                logEndingView();
            }
            // The old set is taken before the slots change so views that leave can be found
            // afterwards.
            Set<BasePageView> keep = collectPageViews();
            // Neighbour direction depends on side: LEFT keeps page-1 as previous, the other kinds
            // keep page+1 as previous and page-1 as next.
            int previous = pageCount + (isLeftSide() ? -1 : 1);
            BasePageView previousNewpageView = isPage(previous) ? obtainPageView(previous) : null;
            BasePageView currentNewPageView = obtainPageView(pageCount);
            int next = pageCount + (isLeftSide() ? 1 : -1);
            BasePageView nextNewPageView = isPage(next) ? obtainPageView(next) : null;
            // All three views are obtained before any slot is overwritten, so obtainPageView can
            // still reuse views by their old slots.
            this.previousView = previousNewpageView;
            this.currentView = currentNewPageView;
            this.nextView = nextNewPageView;
            Set<BasePageView> updatedSet = collectPageViews();

            // Views no longer in any slot are removed and told they are detached; views kept are
            // left alone.
            for (BasePageView old : keep) {
                if (!updatedSet.contains(old)) {
                    pageContainer.removeView(old);
                    old.onDetach();
                }
            }

            // Only views new to this pile receive onAttach and are added.
            for (BasePageView newView : updatedSet) {
                if (!keep.contains(newView)) {
                    newView.onAttach();
                    pageContainer.addView(newView);
                }
            }

            // Restores the stacking order relied on by applyPageTurnFraction.
            leftShadow.bringToFront();
            if (currentView != null) {
                currentView.bringToFront();
            }
            rightShadow.bringToFront();
            if (nextView != null) {
                nextView.bringToFront();
            }
        }

        private BasePageView obtainPageView(int page) {
            // The page is fetched before the reuse checks, so an out-of-range index reaches the
            // manager even when a view is reused.
            Page pageObject = mReadingExperienceManager.getPage(page);
            BasePageView pageView;

            // 尝试重复利用pageview
            if (this.previousView != null && this.previousView.index == page) {
                return this.previousView;
            }
            if (this.currentView != null && this.currentView.index == page) {
                return this.currentView;
            }
            if (this.nextView != null && this.nextView.index == page) {
                return this.nextView;
            }

            // The view class follows the page object's type; any other type throws.
            if (pageObject instanceof Cover) {
                pageView = new CoverView(getActivity(), mArtworkManager, (Cover) pageObject, mReadingExperienceManager, layoutKind);
            } else if (pageObject instanceof StoryPage) {
                pageView = new PageView(getActivity(), (StoryPage) pageObject, mArtworkManager, mAudioManager, mTextScale, mReadingExperienceManager, layoutKind);
            } else if (pageObject instanceof PostStoryPage) {
                pageView = new PostStoryPageView(getReaderBaseActivity(), mArtworkManager, (PostStoryPage) pageObject, mReadingExperienceManager, layoutKind);
            } else {
                throw new RuntimeException("Don't know how to make a page view for " + pageObject);
            }
            // The index is what later reuse checks compare against.
            pageView.index = page;
            layoutPage(pageView);
            return pageView;
        }

        private void logEndingView() {
            // Sends the story ID and title with the ending event.
            Map<String, Object> params = new HashMap<>();
            params.put("ID", mReadingExperienceManager.getStoryId());
            params.put("Title", mReadingExperienceManager.getStoryTitle());
            AmplitudeTracker.getInstance().logEventWithProperties("Read Ending View", params);
        }

        private void layoutPage(BasePageView pageView) {
            if (pageView == null) {
                return;
            }
            int holderHeight = pageContainer.getHeight();
            int holderWidth = pageContainer.getWidth();
            // Pages fill the holder unless landscape pillarboxing narrows them.
            int pageWidth = holderWidth;
            // Determines if we are landscape mode but also want to not use the whole
            // width of the view we are in (pillarboxing).
            if (isLandscape() && pageView.shouldPillarbox()) {
                pageWidth = (int) Math.floor(pageContainer.getHeight() * CANONICAL_PAGE_RATIO);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pageWidth, holderHeight);
            // Left-side pages are pushed to the holder's right edge so the two halves meet at the
            // spine.
            if (this.isLeftSide()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            pageView.setLayoutParams(params);
            // A camera distance of 30 holder widths keeps the Y rotation's perspective mild.
            pageView.setCameraDistance(pageContainer.getWidth() * 30);
            pageView.setPivotY(holderHeight / 2);
            // For the page on the left side, we make the pivot point the *right* edge
            // *for* the left side.
            float pivotX = isLeftSide() ? pageWidth : 0;
            pageView.setPivotX(pivotX);
        }
    }

    /**
     * COMBINED follows RIGHT in every isLeftSide test, differing only in that a portrait page uses
     * the whole screen.
     */
    public enum PageLayoutKind {
        LEFT,
        RIGHT,
        COMBINED,
    }

    private void broadcastEndMusic() {
        // Skipped once onDetach has released and cleared the player.
        if (mMediaPlayer != null) {
            try {
                // Stop throws in some player states, so any exception is swallowed before the
                // reset.
                mMediaPlayer.stop();
            } catch (Exception e) {
            }
            mMediaPlayer.reset();
            AssetFileDescriptor inputStream = null;
            try {
                inputStream = getResources().openRawResourceFd(R.raw.theendmusic);
                if (inputStream == null) {
                    return;
                }
                // The raw resource is opened as an asset descriptor, so its start offset and
                // length must be passed with the shared file descriptor.
                mMediaPlayer.setDataSource(inputStream.getFileDescriptor(), inputStream.getStartOffset(), inputStream.getLength());
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                JlglLog.logWarnWithThrowable(TAG, "mMediaPlayer Exception.", e);
            } finally {
                // The descriptor is closed once setDataSource has returned.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
            // Playback starts only after asynchronous preparation finishes.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    try {
                        if (player != null) {
                            mMediaPlayer.start();
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The finally block clears the field even if release throws, so no later call uses a
        // released player.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } finally {
                mMediaPlayer = null;
            }
        }
    }

}
