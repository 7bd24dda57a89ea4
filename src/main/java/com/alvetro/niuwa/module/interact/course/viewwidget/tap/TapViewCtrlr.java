/*
 * Tracks which tap items the user has chosen, by id and up to the widget's resultItemNum, and
 * resolves a full selection to a jump id. onTapItem toggles an item in or out of the list. When a
 * tap fills the list, or comes while it is full, the controller looks for the resultMapping entry
 * whose items match the selection. It passes that entry's key, or "default", to the view's
 * onMatchResult. It also owns the tap sound, loaded at construction and freed by releaseSoundRes.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap;

import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.logic.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class TapViewCtrlr {
    //use to cache user select in real time
    private ArrayList<String> mChosenAnswers;
    private ArrayList<String> mCorrectAnswers;
    private Map<String,ArrayList<String>> mPossibleResultMap;
    private int mResultCount = 0;
    private int mItemNumPerResult;
    private ITapView mTapView;
    private TapWidget mTapWidget;
    private SoundPlayer mSoundPoolWrapper;
    private final int mTapSoundId;

    public TapViewCtrlr(ITapView tapView,TapWidget widget){
        mTapWidget = widget;
        mTapView = tapView;
        mChosenAnswers = new ArrayList<>();
        mResultCount = mTapWidget.resultCount;
        mItemNumPerResult = mTapWidget.resultItemNum;
        mPossibleResultMap = mTapWidget.resultMapping;
        mCorrectAnswers = mTapWidget.correctAnswers;
        mSoundPoolWrapper = new SoundPlayer(mTapView.getCurrentContext());
        mTapSoundId = mSoundPoolWrapper.loadSound(R.raw.tapping);
    }

    private void removeItemFromResultList(String itemId, int position) {
        mChosenAnswers.remove(itemId);
    }

    private void addItemToResultList(String itemId, int position) {
        mChosenAnswers.add(itemId);
    }

    private void checkResultList() {
        // Reports only when the selection size equals resultItemNum exactly. A missing mapping or
        // no matching entry gives "default".
        int size = mChosenAnswers.size();
        if(mItemNumPerResult!=size) {
            return;
        }
        if(mPossibleResultMap == null) {
            if(mTapView!=null) {
                mTapView.onMatchResult("default");
            }
            return;
        }
        String result = getMatchedResultJumpId();
        if(mTapView!=null) {
            mTapView.onMatchResult(TextUtils.isEmpty(result)?"default":result);
        }

    }

    public void releaseSoundRes(){
        if(mSoundPoolWrapper!=null) {
            mSoundPoolWrapper.release();
        }
    }

    public void playTapMusic(){
        if(mSoundPoolWrapper!=null) {
            mSoundPoolWrapper.playSound(mTapSoundId);
        }
    }
    /**
     * @return true 新参与结果的项目 false 取消参与或未能参与结果的项目
     */
    public boolean onTapItem(String itemId, int position) {
        // Trace with resultItemNum 2: tap A gives [A] and true, with no report. Tap B gives [A, B]
        // and true, and reports. Tap C is not added and returns false, and [A, B] is reported
        // again. Tapping A again leaves [B] and returns false, with no report.
        if(mChosenAnswers.contains(itemId)){
            removeItemFromResultList(itemId, position);
            return false;
        }else{
            if(mChosenAnswers.size()<mItemNumPerResult) {
                addItemToResultList(itemId, position);
                checkResultList();
                return true;
            }
            checkResultList();
            return false;
        }
    }

    /**
     * Matches by containsAll in both directions, so order is ignored and duplicates don't count: a
     * chosen [B, A] matches a mapped [A, B, A]. If several entries match, the first in the map's
     * iteration order wins; the result is null when none match.
     */
    private String getMatchedResultJumpId(){
        Set<Map.Entry<String, ArrayList<String>>> entrySet = mPossibleResultMap.entrySet();
        if(entrySet!=null){
            for(Map.Entry<String, ArrayList<String>> entry:entrySet){
                ArrayList<String> items = entry.getValue();
                if(items!=null&&mChosenAnswers !=null && items.containsAll(mChosenAnswers) && mChosenAnswers.containsAll(items)){
                    return entry.getKey();
                }
            }
        }
        return null;
    }

}
