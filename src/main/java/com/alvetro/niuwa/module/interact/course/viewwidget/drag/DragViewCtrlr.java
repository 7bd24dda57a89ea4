/*
 * Runs the logic of a drag-and-drop exercise for an IDragView. It plays looping-style background
 * music while dragging, and short right and wrong sounds. It hit-tests a dragged view against its
 * item's targets using the pixel rectangles stored on each item. Each drop records which target an
 * item landed on (mChosenAnswers) and counts how many items occupy each target
 * (mCurTargetCapacity), checked against the per-target limits from the widget. Once the number of
 * chosen answers equals the widget's resultItemNum, checkResultList matches them against the
 * widget's result rules and reports the matching result id, or "default", through onMatchResult.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;
import com.alvetro.niuwa.logic.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DragViewCtrlr  implements MediaPlayer.OnPreparedListener {
    private static final String TAG = "DragViewCtrlr";

    private IDragView mDragView;

    int[] location = new int[2];

    private DragWidget mDragWidget;

    /**
     * Target id to the number of items currently dropped on it; a target with no items has no
     * entry at all.
     */
    private HashMap<String, Integer> mCurTargetCapacity = new HashMap<>();
    private MediaPlayer mMediaPlayer;
    private SoundPlayer mSoundPoolWrapper;

    /**
     * True when the media player may be started again. It is cleared while an asynchronous prepare
     * is pending and set again on prepared, on error and on stop.
     */
    private boolean mHasStart = true;

    /**
     * Key 2 holds the loaded right-answer sound and key 3 the wrong-answer sound.
     */
    private Map<Integer, Integer> sourPoolMap = new HashMap<>();


    /**
     * Closed in releaseMeidaPlayer.
     */
    private AssetFileDescriptor mDuringAd;

    private HashMap<String, HashMap<String, ArrayList<String>>> mPossibleResultMap;
    private int mItemNumPerResult;
    private HashMap<String, String> mChosenAnswers;
    private HashMap<String, Integer> mTargetCapacity;
    private ArrayList<String> mCorrectAnswers;

    /**
     * mDragView must be assigned before initSoundPool, which takes its context. The result rules,
     * item count, capacities and correct answers are the widget's own objects, so capacities
     * filled by DragItemGenerator are seen here.
     */
    public DragViewCtrlr(IDragView dragView, DragWidget dragWidget) {
        mDragView = dragView;
        mDragWidget = dragWidget;
        initMediaPlayer();
        initSoundPool();

        mChosenAnswers = new HashMap<>();
        mItemNumPerResult = mDragWidget.resultItemNum;
        mPossibleResultMap = mDragWidget.resultMapping;
        mTargetCapacity = mDragWidget.targetCapacity;
        mCorrectAnswers = mDragWidget.correctAnswers;
    }


    private void initSoundPool() {
        mSoundPoolWrapper = new SoundPlayer(mDragView.getCurrentContext());
        sourPoolMap.put(2, mSoundPoolWrapper.loadSound(R.raw.drag_right));
        sourPoolMap.put(3, mSoundPoolWrapper.loadSound(R.raw.drag_wrong));
    }

    private void initMediaPlayer() {
        try {
            mMediaPlayer = new MediaPlayer();
            mDuringAd = MyApplication.getInstance().getResources().openRawResourceFd(R.raw.theendmusic);
            mMediaPlayer.setOnPreparedListener(this);
            // Returning false lets the player report completion as usual. Resetting the flag lets
            // a later drag try to start the music again.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mHasStart = true;
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for an empty music name, or while a prepare is pending or music is playing.
     * Otherwise it resets the player, sets the new source and prepares asynchronously; onPrepared
     * then starts playback.
     */
    public void startPlayMediaDuringDraging(String music) {

        if (TextUtils.isEmpty(music)) {
            return;
        }
        try {
            JlglLog.logInfo(TAG, "startPlayMediaDuringDraging-->");
            if (mHasStart && !mMediaPlayer.isPlaying()) {
                // due to _mediaPlayer ,cannot reused repeatedly,so it's just reset every begin.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mDragView.getDragDuringMusic(music));
                mMediaPlayer.prepareAsync();
                mHasStart = false;
            }
        } catch(Exception e) {
            JlglLog.logInfo(TAG, "startPlayMediaDuringDraging-->" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * start play the successful sound,
     */
    public void startPlaySuccessMusic() {
        try {
            if (mSoundPoolWrapper != null) {
                // The background music is stopped first so the short sound is heard alone.
                stopMediaplayer();
                mSoundPoolWrapper.playSound(sourPoolMap.get(2));
                JlglLog.logVerbose(TAG, "[startPlaySuccessMusic]");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop playing
     */
    public void stopMediaplayer(){
        try {
            if (mMediaPlayer != null) {
                // The flag is set before stop so a later drag can restart the music even if stop
                // throws in the player's current state; such errors are only logged.
                mHasStart = true;
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }


    /**
     * release the resource.
     */
    public void releaseMeidaPlayer(){
        try {
            if (mSoundPoolWrapper!=null) {
                mSoundPoolWrapper.release();
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }

            if (mDuringAd != null) {
                mDuringAd.close();
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            CrashReporter.logException(e);
        }
    }


    /**
     * start play the failuer music.
     */
    public void startPlayFailMusic() {
        try {
            if (mSoundPoolWrapper != null) {
                stopMediaplayer();
                mSoundPoolWrapper.playSound(sourPoolMap.get(3));
                JlglLog.logVerbose(TAG, "[startPlayFailMusic]");
            }

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until exactly resultItemNum items have answers. With no result rules, or when
     * no rule matches, the view is told "default".
     */
    public void checkResultList() {
        int chosenAnswerNum = mChosenAnswers.size();
        if (mItemNumPerResult == chosenAnswerNum) {
            // no result matching.
            if (mPossibleResultMap == null) {
                mDragView.onMatchResult("default");
                return;
            }
            String matchedResultJumpId =  getMatchedResultJumpId();
            if (mDragView != null) {
                mDragView.onMatchResult(TextUtils.isEmpty(matchedResultJumpId) ? "default" : matchedResultJumpId);
            }
        }

    }

    /**
     * Only records a drop when the view's item has a current target set.
     */
    public void onDragItemToDst(View view) {
        JlglLog.logInfo(TAG, "onDragItemToDst-->");
        InteractWidgetItem data = (InteractWidgetItem) view.getTag();
        if (data != null && data.curTar != null) {
            onDragItemToDst(data.id, data.curTar.id);
        }
    }


    /**
     * record all the item to specified dstView.
     *
     * @param srcViewId
     * @param dstViewId
     */
    private void onDragItemToDst(String srcViewId, String dstViewId) {
        addItemToResultMap(srcViewId, dstViewId);
    }


    /**
     * if the item not correctly drop to target view ,it should be disappeared to original position ,
     * for
     */
    public void onResetDragItemPos(View view) {
        InteractWidgetItem data = (InteractWidgetItem) view.getTag();
        if (data != null) {
            onResetDragItemPos(data.id);
        }
    }

    /**
     * the item not correctly drop to target view ,it should be disappeared to original position ,reset origanial place,
     * so its chosen answer is removed and the capacity of its last target is released.
     *
     * @param viewId
     */
    private void onResetDragItemPos(String viewId) {

        if (!TextUtils.isEmpty(viewId)) {
            String lastTar = mChosenAnswers.get(viewId);
            mChosenAnswers.remove(viewId); // could be null, but is ok.
            if (!TextUtils.isEmpty(lastTar) && mCurTargetCapacity.containsKey(lastTar)) {
                JlglLog.logInfo(TAG, "[onResetDragItemPos] srcId = %s, dstId = %s", viewId, lastTar);
                JlglLog.logVerbose(TAG, "[onResetDragItemPos] before = %s", mCurTargetCapacity);
                int count = mCurTargetCapacity.get(lastTar);
                count--;
                if (count <= 0) {
                    mCurTargetCapacity.remove(lastTar);
                } else {
                    mCurTargetCapacity.put(lastTar, count);
                }
                JlglLog.logInfo(TAG, "[onResetDragItemPos] = %s", mCurTargetCapacity);
            }
        }
    }

    /**
     * (1)if current count > = item count for result set, we do not record it.
     * (2)checked it out of his srcView's capacity.
     * @param srcViewId
     * @param dstViewId
     */
    private void addItemToResultMap(String srcViewId, String dstViewId) {

        JlglLog.logDebug(TAG, "addItemToResultMap srcId = %s, dstId = %s", srcViewId, dstViewId);
        if (mChosenAnswers.size() >= mItemNumPerResult
            && !mChosenAnswers.containsKey(srcViewId)) {
            return;
        }
        if (!mChosenAnswers.containsKey(srcViewId)) {
            setCurTargetCapacity(dstViewId);
        }
        mChosenAnswers.put(srcViewId, dstViewId);
    }

    /**
     * An empty target is never full. An occupied target with no limit entry is full as soon as it
     * holds one item. Otherwise it is full when its count reaches its limit, e.g. limit 2 with 2
     * items.
     */
    public boolean ifTargetCapacityFull(String dstViewId) {
        if (!mCurTargetCapacity.containsKey(dstViewId)) {
            return false;
        } else {
            if (!mTargetCapacity.containsKey(dstViewId)) {
                return true;
            } else {
                if (mCurTargetCapacity.get(dstViewId) >= mTargetCapacity.get(dstViewId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first item on a target stores 1. Later items add one, but only up to the target's limit,
     * which is 1 when no limit exists, e.g. with limit 2 the count goes 1, 2 and then stays 2.
     */
    private void setCurTargetCapacity(String dstViewId) {
        JlglLog.logInfo(TAG, "[setCurTargetCapacity] dstId = %s", dstViewId);
        JlglLog.logVerbose(TAG, "[setCurTargetCapacity] before = %s", mCurTargetCapacity);
        if (mCurTargetCapacity.containsKey(dstViewId)) {
            int count = mCurTargetCapacity.get(dstViewId);
            JlglLog.logDebug(TAG, "addItemToResultMap mTargetCapacity = %s", mTargetCapacity);
            int max = mTargetCapacity == null || !mTargetCapacity.containsKey(dstViewId)  ? 1 : mTargetCapacity.get(dstViewId);
            count++;
            if (count <= max ) {  // current count is smaller, then add it. else do nothing.
                mCurTargetCapacity.put(dstViewId, count);
            }
        } else {
            mCurTargetCapacity.put(dstViewId, 1);
        }
        JlglLog.logInfo(TAG, "onDragItemToDst-->,[setCurTargetCapacity] after = %s", mCurTargetCapacity);
    }



    /**
     * Each rule maps a drag item id to the targets allowed for it. A pair counts when a chosen
     * item matches a rule key and its target is in that list. The first rule, in map iteration
     * order, whose count equals resultItemNum wins. Example: with resultItemNum 2, answers {a→t1,
     * b→t2} and rule {a:[t1], b:[t2,t3]} give 2 matches.
     */
    private String getMatchedResultJumpId() {
        Set<Map.Entry<String, HashMap<String, ArrayList<String>>>> resultEntries = mPossibleResultMap.entrySet();
        if (resultEntries != null) {
            for (Map.Entry<String, HashMap<String, ArrayList<String>>> resultMap : resultEntries) {
                String possibleResultId = resultMap.getKey();
                Set<Map.Entry<String, ArrayList<String>>> possibleResult = resultMap.getValue().entrySet();
                int necessaryMatches = mItemNumPerResult;
                int totalMatches = 0;
                // for each possible result , we match it with our chosen answer. to see how many item match
                for (Map.Entry<String, ArrayList<String>> possibleRltEntry : possibleResult) {
                    for (Map.Entry<String, String> chosenAnswerEntry : mChosenAnswers.entrySet()) {
                        String dragItem = chosenAnswerEntry.getKey();
                        String chosenAnswer = chosenAnswerEntry.getValue();
                        String letThisDragItemToThisTarget = possibleRltEntry.getKey();
                        ArrayList<String> possibleChoices =  possibleRltEntry.getValue();
                        if (letThisDragItemToThisTarget.equals(dragItem)
                            && possibleChoices.contains(chosenAnswer)) {
                            totalMatches++;
                        }
                    }
                }
                if (totalMatches == necessaryMatches) {
                    return possibleResultId;
                }
            }
        }
        return null;
    }

    // rect covering the view's whole area.
    public Rect getSrcRect(View view) {
        if (view == null ){
            return new Rect();
        }
        int rectLeft = view.getLeft();
        int rectTop = view.getTop();
        int srcObjWidth = view.getWidth();
        int srcObjHeight = view.getHeight();

        JlglLog.logDebug(TAG, "srcObjWidth = %d, srcObjHeight = %d",srcObjWidth, srcObjHeight);

        Rect one = new Rect(rectLeft, rectTop, rectLeft + srcObjWidth, rectTop + srcObjHeight);
        JlglLog.logDebug(TAG, "src rect = %s", one);
        return one;
    }

    /**
     * True only when the view's rectangle is exactly the one recorded at creation, so any offset
     * of one pixel counts as moved.
     */
    public boolean isItemResetToOriginalPosition(View view) {
        Rect rectSrc = getSrcRect(view);
        InteractWidgetItem data = (InteractWidgetItem) view.getTag();
        Rect rectOriginPos = new Rect(data.absPos.x, data.absPos.y,
            data.absPos.x + data.size.x, data.absPos.y + data.size.y);
        return rectSrc.equals(rectOriginPos);
    }

    /**
     * true, when item touch the targetMap (whether the srcRect is in the center is not your concerns)
     * @param view
     * @return
     */
    public boolean isItemSlideToDstPosition(View view) {
        Rect rectSrc = getSrcRect(view);
        boolean isTouch = false;
        InteractWidgetItem data = (InteractWidgetItem) view.getTag();

        if (data != null) {
            Set<Map.Entry<String, InteractWidgetItem>> targetEntries = data.targetMap.entrySet();
            for (Map.Entry<String, InteractWidgetItem> tarEntry : targetEntries) {
                String key = tarEntry.getKey();
                InteractWidgetItem item = tarEntry.getValue();
                Rect rectDst = new Rect(item.absPos.x, item.absPos.y,
                    item.absPos.x + item.size.x,
                    item.absPos.y + item.size.y);
                // rect reached destination when they equal each other or overlaps or include each other.
                if (rectSrc.equals(rectDst) || rectSrc.intersect(rectDst) || rectDst.intersect(rectSrc)) {
                    isTouch = true;
                    break;
                }
            }
        }
        return isTouch;
    }

    /**
     * reached : has overlap with destination rect  && srcRect's center is in destination.
     * @param view
     * @return
     */
    public InteractWidgetItem getTargetItem(View view) {
        Rect rectSrc = getSrcRect(view);

        InteractWidgetItem data = (InteractWidgetItem) view.getTag();

        JlglLog.logDebug(TAG, "[getTargetItem] item draggable = %b", data != null && data.draggable);
        if (data != null) {
            Set<Map.Entry<String, InteractWidgetItem>> targetEntries = data.targetMap.entrySet();
            for (Map.Entry<String, InteractWidgetItem> tarEntry : targetEntries) {
                String key = tarEntry.getKey();
                InteractWidgetItem item = tarEntry.getValue();
                Rect rectDst = new Rect(item.absPos.x, item.absPos.y,
                    item.absPos.x + item.size.x,
                    item.absPos.y + item.size.y);

                int centerY = rectSrc.centerY();
                int centerX = rectSrc.centerX();
                // The source is reduced to a 2×2 square around its centre, so a target is hit only
                // when it contains that centre. Re-centring on later passes keeps the same centre,
                // e.g. left 100 and width 200 give x 199 to 201.
                rectSrc = new Rect(centerX - 1, centerY - 1, centerX + 1, centerY + 1);

                // reached when the center of the source lies in the destination.
                if (rectDst.intersect(rectSrc) )  {
                    JlglLog.logInfo(TAG, "two rects reached each other.");
                    // Only draggable items get a target. The first target in targetMap iteration
                    // order that contains the centre is returned.
                    if (data.draggable) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        JlglLog.logInfo(TAG, "startPlayMediaDuringDraging,onPrepared-->");
        mp.start();
        mHasStart = true;
    }
}
