/*
 * Hosts child image views tagged with InteractWidgetItem that the user drags with a ViewDragHelper
 * onto target items. When a drag ends, the child slides to the centre of a target or back to its
 * start, thumbnails are swapped, and DragViewCtrlr is asked for sounds and result checks. A
 * background AnimThread handles shake, stop and scale messages, posting the view changes back to
 * the UI thread. The drag callback's mState is shared with that thread: shaking runs only while it
 * reads idle. mDragCount counts position changes during one drag and is cleared on release; the
 * folder name and controller must be set before children are dragged.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

public class InterDragView extends InterBaseView implements IDragView {

    private static final String TAG = InterDragView.class.getSimpleName();

    /**
     * Given in dp per second; init multiplies it by screen density, so at density 2.0 the helper
     * needs 2000 px/s to count a release as a fling.
     */
    private static final int MIN_FLING_VELOCITY = 1000;

    /**
     * What codes for mAnimHandler, handled in AnimThread.handleMessage; MSG_START_SHAKE re-sends
     * itself, so one message keeps a repeating shake loop alive.
     */
    static final int MSG_START_SHAKE = 4096;
    static final int MSG_START_CHILD_SHAKE = 4097;
    static final int MSG_STOP_SHAKE = 4098;
    static final int MSG_SCALE_UP = 4099;
    static final int MSG_SCALE_DOWN = 4100;

    private ViewDragHelper mDragHelper;

    /**
     * Held weakly so this view does not keep the listener reachable; every use checks get() for
     * null.
     */
    private WeakReference<InteractListener> mListenerRef;

    /**
     * Its looper backs mAnimHandler, so handleMessage runs on this thread, not the UI thread, and
     * must post any view changes.
     */
    private AnimThread mCHandlerThread;

    private Handler mAnimHandler;

    private DragCallback mDragCallback;

    private DragViewCtrlr mDragViewCtrlr;

    /**
     * Incremented on each position change while dragging and zeroed on release; zero at release
     * means the child did not move, which picks the item's own sound over success or fail music.
     */
    private int mDragCount;

    /**
     * Path segment between PATH_PREFIX and file names for both images and sounds; if unset, string
     * concatenation inserts the text null into the path.
     */
    private String mFolderName;

    public InterDragView(Context context) {
        this(context, null);
    }

    public InterDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Most drag callbacks call this controller without a null check, so it must be set before any
     * child can be dragged.
     */
    public void setDragViewCtrlr(DragViewCtrlr ctrler) {
        mDragViewCtrlr = ctrler;
    }

    public InterDragView setInteractListener(InteractListener listener) {
        mListenerRef = new WeakReference<InteractListener>(listener);
        return this;
    }

    public InterDragView setFolderName(String name) {
        mFolderName = name;
        return this;
    }

    /**
     * Builds the drag helper, starts the animation thread and arms the first shake; the thread
     * must be started before getLooper, which waits for the looper to be ready.
     */
    private void init(Context context) {
        final float minVel = MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density;
        mDragCallback = new DragCallback();
        // A sensitivity of 2.0 makes the helper use half the system touch slop, so drags begin
        // after less finger movement.
        mDragHelper = ViewDragHelper.create(this, 2.0F, mDragCallback);
        mDragHelper.setMinVelocity(minVel);
        mCHandlerThread = new AnimThread(this);
        mCHandlerThread.start();
        // The thread itself is the Handler callback, so every message goes to
        // AnimThread.handleMessage.
        mAnimHandler = new Handler(mCHandlerThread.getLooper(), mCHandlerThread);

        // One-shot listener: after the first layout the children have positions, so the shake loop
        // starts then, and the listener removes itself so later layouts do not start more loops.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                startVibrate();
                // removeOnGlobalLayoutListener exists from API 16; older devices need the earlier
                // method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Cancelling on up or cancel clears the helper's pointer tracking before it decides
        // whether to intercept, so no gesture state carries over to the next touch.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragHelper.cancel();
        }
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Returning true keeps this view receiving the rest of the gesture, which the helper needs to
     * track a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves a sliding child one step; while it returns true, invalidating
        // leads to another draw and another computeScroll until the slide ends.
        if (mDragHelper.continueSettling(true)) {
            this.postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Passes the result on only if a listener was set and has not been collected.
     */
    @Override
    public void onMatchResult(String result) {
        if (mListenerRef != null && mListenerRef.get() != null) {
            mListenerRef.get().onGainResult(result);
        }
    }

    @Override
    public void reportScore(String act, String question, String result) {
        if (mListenerRef != null) {
            InteractListener listener = mListenerRef.get();
        }
    }

    @Override
    public Context getCurrentContext() {
        return getContext();
    }

    @Override
    public String getDragDuringMusic(String item) {
        // For folder "f" and item "a.mp3" this gives PATH_PREFIX + "/f/a.mp3", with the platform
        // separator.
        final String path = InteractLessonPresenter.PATH_PREFIX + File.separator + mFolderName + File.separator + item;
        JlglLog.logInfo(TAG, "getDragDuringMusic,path:%s", path);
        return path;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        JlglLog.logVerbose(TAG, "onDetachedFromWindow");
        // Stopping the thread first keeps queued shake or scale messages from touching this view
        // after it has left the window.
        quitThread();
        recycleBmp();
    }

    private void quitThread() {
        if (mCHandlerThread.isAlive()) {
            try {
                // Pending messages are removed first, so a delayed MSG_START_SHAKE cannot re-arm
                // itself; quitSafely, from API 18, lets messages already due finish, while quit
                // drops them all.
                mAnimHandler.removeCallbacksAndMessages(null);
                if (AppUtil.hasJellyBeanMr2()) {
                    mCHandlerThread.quitSafely();
                } else {
                    mCHandlerThread.quit();
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void recycleBmp() {
        // Recycles only once; a recycled bitmap is skipped.
        if (mTransBmp != null && !mTransBmp.isRecycled()) {
            try {
                mTransBmp.recycle();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * delay 2 second to vibrate
     */
    public void startVibrate() {
        // Only arms the first shake; while idle, handleMessage re-sends it every 2000 ms.
        this.mAnimHandler.sendEmptyMessageDelayed(MSG_START_SHAKE, 2000);
    }

    public void stopVibrate() {
        // Handled on the animation thread by removing queued shake messages, so shaking stays off
        // until startVibrate is called again, as onViewReleased does.
        this.mAnimHandler.sendEmptyMessage(MSG_STOP_SHAKE);
    }

    /**
     * scale up
     */
    public void scaleUp(View target) {
        // The view rides in msg.obj; the animation thread turns it into a scale call, which posts
        // back to the UI thread.
        final Message scaleMsg = mAnimHandler.obtainMessage(MSG_SCALE_UP);
        scaleMsg.obj = target;
        mAnimHandler.sendMessage(scaleMsg);
    }

    /**
     * scale down
     */
    public void scaleDown(View target) {
        final Message scaleMsg = mAnimHandler.obtainMessage(MSG_SCALE_DOWN);
        scaleMsg.obj = target;
        mAnimHandler.sendMessage(scaleMsg);
    }

    /**
     * scale the view to the target scale
     */
    private void scale(final View view, float fromScale, final float targetScale) {
        // Runs on the UI thread through view.post, because handlers on AnimThread call this
        // method; targetScale is set at once on both axes, not animated.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.removeCallbacks(this);
                // just work for API_LEVEL >= 11
                view.setScaleX(targetScale);
                view.setScaleY(targetScale);
            }
        });
    }

    /**
     * shake each child view.
     */
    private void startChildVibrate() {
        // Sends one message per child, so whether each child shakes is decided for that child
        // alone in handleMessage.
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            Message rotateMsg = mAnimHandler.obtainMessage(MSG_START_CHILD_SHAKE);
            rotateMsg.obj = child;
            rotateMsg.sendToTarget();
        }
    }

    public void releaseMediaPlay() {
        if (mDragViewCtrlr != null) {
            mDragViewCtrlr.releaseMeidaPlayer();
        }
    }

    /**
     * Hooks into ViewDragHelper events; mState mirrors the helper's drag state so other code,
     * including the animation thread, can check whether a drag or slide is in progress.
     */
    private class DragCallback extends ViewDragHelper.Callback {

        private final String logTag = DragCallback.class.getSimpleName();

        // (IDLE, DRAGGING, SETTLING)
        private int mState = ViewDragHelper.STATE_IDLE;

        private boolean isStateIdle() {
            return mState == ViewDragHelper.STATE_IDLE;
        }

        private boolean isStateDragging() {
            return mState == ViewDragHelper.STATE_DRAGGING;
        }

        private boolean isStateSettling() {
            return mState == ViewDragHelper.STATE_SETTLING;
        }

        private void setState(int state) {
            this.mState = state;
        }

        @Override
        public int getOrderedChildIndex(int index) {
            return super.getOrderedChildIndex(index);
        }

        /**
         * Captures only while idle, so a child that is still sliding cannot be grabbed, and only
         * children whose item is draggable. On capture, margins are copied into left and top,
         * shaking stops and the child is scaled up.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            InteractWidgetItem item = (InteractWidgetItem) child.getTag();
            JlglLog.logDebug(logTag, "[tryCaptureView] item draggable = %b", item == null ? false : item.draggable);
            JlglLog.logDebug(logTag, "[tryCaptureView]isStateIdle = %b", isStateIdle());
            if (isStateIdle() && item != null && item.draggable) {
                mapMarginToLeftRight(child);
                stopVibrate();
                scaleUp(child);
                return true;
            }
            return false;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            JlglLog.logDebug(logTag, "clampViewPositionVertical");
            InteractWidgetItem item = (InteractWidgetItem) child.getTag();
            if (item != null && item.draggable) {
                final int topBound = getPaddingTop();
                // The lower bound lets the child hang below the container by its own bottom
                // padding: a 1000 px container and a 200 px child with 20 px bottom padding give
                // 820.
                final int bottomBound = getHeight() - (child.getHeight() - child.getPaddingBottom());
                top = Math.min(Math.max(top, topBound), bottomBound);
                return top;
            } else {
                // top - dy is the child's current top, so a child that cannot be dragged does not
                // move vertically.
                return top - dy;
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            JlglLog.logDebug(logTag, "clampViewPositionHorizontal");
            InteractWidgetItem item = (InteractWidgetItem) child.getTag();
            if (item != null && item.draggable) {
                final int leftBound = getPaddingLeft();
                // For an 800 px container and a 100 px child, left 750 becomes 700; left -5 with
                // zero padding becomes 0.
                final int rightBound = getWidth() - child.getWidth();
                left = Math.min(Math.max(left, leftBound), rightBound);
                return left;
            } else {
                // Returns the current left, keeping a child that cannot be dragged in place
                // horizontally.
                return left - dx;
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Recording the state here lets tryCaptureView, onViewPositionChanged and the shake
            // messages tell a drag from a slide or from rest.
            setState(state);
            logState(state);
        }

        public boolean isDragCountZero() {
            return mDragCount == 0;
        }

        private void logState(int state) {
            String s = "";
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    s = "STATE_IDLE";
                    break;
                case ViewDragHelper.STATE_DRAGGING:
                    s = "STATE_DRAGGING";
                    break;
                case ViewDragHelper.STATE_SETTLING:
                    s = "STATE_SETTLING";
                    break;
            }
            JlglLog.logWarn(logTag, "[logState] state = %s", s);
        }

        /**
         * Ends the link to any previous target by restoring its thumbnails, links the new target
         * and highlights both, then slides the child so its centre meets the target's centre.
         * Target at (100,200) sized 80x60 with a 40x40 child gives finalLeft 100+40-20=120 and
         * finalTop 200+30-20=210.
         */
        void autoSlideViewToTarget(View releasedChild, InteractWidgetItem target) {
            InteractWidgetItem releasedItem = (InteractWidgetItem) releasedChild.getTag();
            JlglLog.logVerbose(logTag, "autoSlideViewToTarget item = %b", releasedItem.draggable);
            if (null != releasedItem) {
                if (null != releasedItem.curTar) {
                    resetThumbs((ImageView) releasedChild, releasedItem, releasedItem.curTar);
                    releasedItem.curTar = null;
                }

                releasedItem.curTar = target;

                if (null != releasedItem.curTar) {
                    highlightThumbs((ImageView) releasedChild, releasedItem, releasedItem.curTar);
                }

                final int finalLeft = target.absPos.x + target.size.x / 2 - releasedChild.getWidth() / 2;
                final int finalTop = target.absPos.y + target.size.y / 2 - releasedChild.getHeight() / 2;

                // Starts a settling slide; invalidate triggers computeScroll, which keeps it
                // moving.
                mDragHelper.smoothSlideViewTo(releasedChild, finalLeft, finalTop);
                invalidate();

                // A child that moved gets success music; one released without moving replays its
                // own sound.
                if (!isDragCountZero()) {
                    mDragViewCtrlr.startPlaySuccessMusic();
                } else {
                    mDragViewCtrlr.startPlayMediaDuringDraging(releasedItem.sound);
                }
            }
        }

        /**
         * The target's view is found among descendants by attachedViewId; if none is found, only
         * the dragged child's image changes.
         */
        private void highlightThumbs(ImageView releasedChild, InteractWidgetItem releasedItem, InteractWidgetItem target) {
            loadImage(releasedChild, releasedItem.getItemThumbSelected());
            ImageView targetView = (ImageView) findViewById(target.attachedViewId);
            if (null != targetView) {
                loadImage(targetView, target.getItemThumbSelected());
            }
            loadImage(releasedChild, releasedItem.getItemThumbSelected());
        }

        /**
         * Leaves both the dragged child and its old target showing their normal thumbnails.
         */
        private void resetThumbs(ImageView releasedChild, InteractWidgetItem releasedItem, InteractWidgetItem target) {
            loadImage(releasedChild, releasedItem.getItemThumbSelected());
            ImageView targetView = (ImageView) findViewById(target.attachedViewId);
            if (null != targetView) {
                loadImage(targetView, target.getItemThumbNormal());
            }
            loadImage(releasedChild, releasedItem.getItemThumbNormal());
        }

        /**
         * Result is kept in mTransBmp so recycleBmp can free it on detach; ARGB_4444 with a
         * transparent fill gives an empty image.
         */
        private Bitmap createTransBitmap(int width, int height) {
            mTransBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(mTransBmp);

            canvas.drawColor(0x00000000); // full transparent

            return mTransBmp;
        }

        /**
         * Builds a file URI from PATH_PREFIX, the folder name and the picture name, and lets
         * ImageLoader load it into the view with the local-image options.
         */
        private void loadImage(ImageView view, final String picName) {
            final String uri = "file://" + InteractLessonPresenter.PATH_PREFIX + File.separator + mFolderName + File.separator + picName;
            ImageLoader.getInstance().displayImage(uri, view, ImageOptionsProvider.getInstance().getLocalImageOptions());
        }

        /**
         * Clears any target link and its highlighting, then slides the child back to its item's
         * absPos; a child that moved gets fail music, otherwise its own sound.
         */
        void autoSlideViewToOriginal(ImageView releasedChild) {
            InteractWidgetItem releasedItem = (InteractWidgetItem) releasedChild.getTag();
            JlglLog.logVerbose(logTag, "autoSlideViewToOriginal item = %b", releasedItem.draggable);
            if (null != releasedItem) {
                if (null != releasedItem.curTar) {
                    resetThumbs(releasedChild, releasedItem, releasedItem.curTar);
                    releasedItem.curTar = null;
                }
                mDragHelper.smoothSlideViewTo(releasedChild, releasedItem.absPos.x, releasedItem.absPos.y);
                invalidate();

                if (!isDragCountZero()) {
                    mDragViewCtrlr.startPlayFailMusic();
                } else {
                    mDragViewCtrlr.startPlayMediaDuringDraging(releasedItem.sound);
                }
            }
        }

        /**
         * Fires both while the finger drags and while a released child slides. During a drag it
         * plays the item's sound and counts moves. During a slide with a target, reaching the
         * target commits the position to margins and checks results. Without a target, the
         * controller's reset handling runs on each change, and the start position is committed to
         * margins once it is reached.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (isDraggable(changedView)) {
                JlglLog.logVerbose(logTag, "[onViewPositionChanged]");
                JlglLog.logVerbose(logTag, "[onViewPositionChanged],left-->" + left + ",top-->" + top + ",dx-->" + dx + ",dy-->" + dy);

                InteractWidgetItem releasedItem = (InteractWidgetItem) changedView.getTag();
                if (mDragViewCtrlr != null && isStateDragging()) {
                    mDragViewCtrlr.startPlayMediaDuringDraging(releasedItem.sound);
                }

                logState(mState);
                if (mState == ViewDragHelper.STATE_DRAGGING) {
                    // count drags
                    mDragCount++;
                }

                if (null != releasedItem) {
                    if (null != releasedItem.curTar) {
                        boolean reached = mDragViewCtrlr.isItemSlideToDstPosition(changedView);
                        JlglLog.logVerbose(logTag, "reached = %b", reached);

                        if (reached) {
                            mDragViewCtrlr.onDragItemToDst(changedView);

                            // The helper moves the child by offsetting its frame; without copying
                            // left and top into margins, the next layout pass would put the child
                            // back where its margins say.
                            mapLeftRightToMargin(changedView);

                            mDragViewCtrlr.checkResultList();
                        }
                    } else {
                        boolean reseted = mDragViewCtrlr.isItemResetToOriginalPosition(changedView);
                        JlglLog.logVerbose(logTag, "reseted = %b", reseted);
                        mDragViewCtrlr.onResetDragItemPos(changedView);
                        if (reseted) {
                            mapLeftRightToMarginWhileResetPos(changedView);
                        }
                    }
                }
            }
        }

        /**
         * Before a drag starts, aligns the frame with the margins so the helper works from the
         * laid-out position.
         */
        private void mapMarginToLeftRight(View view) {
            JlglLog.logInfo(logTag, "[mapMarginToLeftRight]");
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

            if (null != lp) {
                view.setLeft(lp.leftMargin);
                view.setTop(lp.topMargin);
                view.requestLayout();
            }
        }

        /**
         * Uses the item's stored absPos, not the child's current frame, so the saved start is
         * restored exactly.
         */
        private void mapLeftRightToMarginWhileResetPos(View view) {
            JlglLog.logInfo(logTag, "[mapLeftRightToMarginWhileResetPos]");
            InteractWidgetItem item = (InteractWidgetItem) view.getTag();
            if (null != item) {
                final int marginLeft = item.absPos.x;
                final int marginTop = item.absPos.y;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

                if (null != lp) {
                    lp.setMargins(marginLeft, marginTop, 0, 0);
                    view.setLayoutParams(lp);
                    view.requestLayout();
                }
            }
        }

        private void mapLeftRightToMargin(View view) {
            JlglLog.logInfo(logTag, "[mapLeftRightToMargin]");
            final int left = view.getLeft();
            final int top = view.getTop();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

            if (null != lp) {
                lp.setMargins(left, top, 0, 0);
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        }

        /**
         * A null view or a view without an item counts as not draggable.
         */
        private boolean isDraggable(View changedView) {
            if (changedView == null) {
                return false;
            }
            InteractWidgetItem item = (InteractWidgetItem) changedView.getTag();
            if (item == null) {
                return false;
            }
            return item.draggable;
        }

        /**
         * For a draggable child: with a target that is full, the child goes back to its current
         * target or else to its start. With a target that has room, the controller is told the
         * child leaves any old target, and the child slides to the new one. Without a target, it
         * returns home. Shaking then restarts, the child scales back to 1 and the move count
         * resets. For any other child, only the item's sound plays.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            JlglLog.logDebug(logTag, "[onViewReleased]");

            if (isDraggable(releasedChild)) {
                InteractWidgetItem target = mDragViewCtrlr.getTargetItem(releasedChild);
                if (target != null) {
                    InteractWidgetItem releasedItem = (InteractWidgetItem) releasedChild.getTag();
                    boolean isCapFull = mDragViewCtrlr.ifTargetCapacityFull(target.id);
                    JlglLog.logDebug(logTag, "[onViewReleased] is cap full ? %b", isCapFull);
                    if (isCapFull) {
                        if (releasedItem != null && releasedItem.curTar != null) {
                            autoSlideViewToTarget(releasedChild, releasedItem.curTar);
                        } else {
                            autoSlideViewToOriginal((ImageView) releasedChild);
                        }
                    } else {
                        if (releasedItem != null && releasedItem.curTar != null) {
                            mDragViewCtrlr.onResetDragItemPos(releasedChild);
                        }
                        autoSlideViewToTarget(releasedChild, target);
                    }
                } else {
                    autoSlideViewToOriginal((ImageView) releasedChild);
                }

                startVibrate();

                scaleDown(releasedChild);

                mDragCount = 0;
            } else {
                JlglLog.logInfo(logTag, "view can not drag...");
                if (releasedChild != null) {
                    InteractWidgetItem item = (InteractWidgetItem) releasedChild.getTag();
                    if (item != null && mDragViewCtrlr != null) {
                        mDragViewCtrlr.startPlayMediaDuringDraging(item.sound);
                    }
                }
            }
        }
    }

    /**
     * Written by createTransBitmap and freed by recycleBmp when the view leaves the window.
     */
    Bitmap mTransBmp;

    /**
     * Handler helper
     */
    static class AnimThread extends HandlerThread implements Handler.Callback {

        static final int DEFAULT_CODE = 0x37;

        private static final String THREAD_NAME = "ANIM_THREAD";

        public WeakReference<InterDragView> mViewRef;

        public AnimThread(InterDragView view) {
            super(THREAD_NAME);
            mViewRef = new WeakReference<InterDragView>(view);
        }

        private Animation createRotateAnimation(final View view) {
            // Swings between -15 and 15 degrees around the child's centre; five reverse repeats
            // give six passes.
            RotateAnimation rotateAnimation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setRepeatCount(5);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Sets the child's rotation back to 0 when the animation ends.
                    view.setRotation(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return rotateAnimation;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Once the view has been collected, messages are left unhandled.
            if (mViewRef == null || mViewRef.get() == null) {
                return false;
            }

            switch (msg.what) {
                case MSG_START_SHAKE:
                    // While idle, shakes every child and re-arms in 2000 ms. During a drag or
                    // slide, it drops queued shake messages and checks again in 500 ms, so only
                    // one loop stays alive and shaking resumes soon after the child comes to rest.
                    if (mViewRef.get().mDragCallback.isStateIdle()) {
                        mViewRef.get().startChildVibrate();
                        mViewRef.get().mAnimHandler.sendEmptyMessageDelayed(MSG_START_SHAKE, 2000);
                    } else {
                        if (mViewRef.get().mAnimHandler.hasMessages(MSG_START_SHAKE)) {
                            mViewRef.get().mAnimHandler.removeMessages(MSG_START_SHAKE);
                        }
                        mViewRef.get().mAnimHandler.sendEmptyMessageDelayed(MSG_START_SHAKE, 500);
                    }
                    return true;
                case MSG_START_CHILD_SHAKE:
                    final View child = (View) msg.obj;
                    InteractWidgetItem item = (InteractWidgetItem) child.getTag();
                    if (null != item && item.draggable) {
                        final Animation rotateAnimation = createRotateAnimation(child);
                        // The animation must start on the UI thread. The run-time checks skip
                        // children already at their destination and any moment when a drag has
                        // begun since the message was sent.
                        child.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mViewRef.get().mDragViewCtrlr.isItemSlideToDstPosition(child)) {
                                    if (mViewRef.get().mDragCallback.isStateIdle()) {
                                        child.removeCallbacks(this);
                                        child.startAnimation(rotateAnimation);
                                    }
                                }
                            }
                        });
                    }
                    return true;
                case MSG_STOP_SHAKE:
                    // Removing the queued message breaks the self-rescheduling loop; animations
                    // already running finish on their own.
                    mViewRef.get().mAnimHandler.removeMessages(MSG_START_SHAKE);
                    return true;
                case MSG_SCALE_UP:
                    // Scale up on capture to 1.3, and back to 1 on release.
                    mViewRef.get().scale((View) msg.obj, 1F, 1.3F);
                    return true;
                case MSG_SCALE_DOWN:
                    mViewRef.get().scale((View) msg.obj, 1.3F, 1F);
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
