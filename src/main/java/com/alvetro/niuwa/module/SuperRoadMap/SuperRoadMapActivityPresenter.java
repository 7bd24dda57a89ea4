/*
 * Fetches road map data for a unit pair and plays the screen's feedback sounds. requestData runs
 * the API call on the io scheduler and delivers results on the main thread. A response that has
 * lessons, or any error, is forwarded to the attached UI, and the subscription is added to
 * getSubscription(). onCreate must run before any sound method, because it stores the activity and
 * loads the sound table that the play methods and release read. The two report methods send
 * analytics events through AmplitudeTracker.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import android.app.Activity;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.sound.SoundPlayer;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuperRoadMapActivityPresenter extends BasePresenter<SuperNewRoadMapUI> {
    public static final String TAG = "SuperRoadMapActivityPresenter";
    public Activity mContext;
    private SoundPlayer mSoundPoolWrapper;
    /**
     * Maps small integer keys to the ids returned by loadSound. A key that initSoundPool never put
     * yields null from get.
     */
    private Map<Integer, Integer> sourPoolMap = new HashMap<>();

    /**
     * Results reach the UI only while getUi() is non-null, so a response that arrives after the
     * view detached is dropped.
     */
    public void requestData(String allUnitId, final String sunUnitId) {

        getSubscription().add(ApiClient.getInstance().getApiService()
                .getSuperRoadmap(allUnitId, sunUnitId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuperRoadMapItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the error and notifies the UI if one is attached. Nothing retries
                        // the request.
                        JlglLog.logInfo(TAG, e.toString());
                        if (getUi() != null) {
                            getUi().onRequestError();
                        }

                    }

                    @Override
                    public void onNext(SuperRoadMapItem superRoadMapItem) {
                        handleRoadMapItem(superRoadMapItem);
                    }

                    public void handleRoadMapItem(SuperRoadMapItem model) {
                        // A response with no data, or with an empty lesson list, is dropped
                        // silently: neither onRequestSuccess nor onRequestError is called, so the
                        // UI gets no callback at all.
                        if (!model.hasLessons()) {
                            return;
                        }
                        if (getUi() != null) {
                            // sunUnitId is captured from requestData's final parameter, so the UI
                            // learns which sub-unit this response belongs to.
                            getUi().onRequestSuccess(model, sunUnitId);
                        }

                    }
                }));
    }

    private void initSoundPool() {
        mSoundPoolWrapper = new SoundPlayer(mContext);
        // The keys are the ones the play methods look up: 4 for sign-up, 3 for not ready, 2 for
        // buy, 5 for uncompleted and 1 for clicks.
        sourPoolMap.put(1, mSoundPoolWrapper.loadSound(R.raw.roadmap_onclick));
        sourPoolMap.put(2, mSoundPoolWrapper.loadSound(R.raw.gotopurchase));
        sourPoolMap.put(3, mSoundPoolWrapper.loadSound(R.raw.lessondisavailable2));
        sourPoolMap.put(8, mSoundPoolWrapper.loadSound(R.raw.lessondisavailable1));
        sourPoolMap.put(4, mSoundPoolWrapper.loadSound(R.raw.roadmap_needsignup));
        sourPoolMap.put(5, mSoundPoolWrapper.loadSound(R.raw.need_complete_final_exam));
    }

    public void onCreate(SuperRoadMapActivity activity) {
        // mContext has to be set first because initSoundPool builds the SoundPlayer from it.
        mContext = activity;
        initSoundPool();
    }

    /**
     * pop holds a single string compared against distinct constants, so at most one branch
     * matches; a null or unrecognised pop plays nothing. A not-ready lesson with its alert flag
     * set also plays nothing here, while one without the flag plays the not-ready sound.
     */
    public void playSound(SuperRoadMapItem.DataBean.LessonsBean lesson) {
        if (lesson.isNeedSignUp()) {
            mSoundPoolWrapper.playSound(sourPoolMap.get(4));
        } else if (lesson.isNotReady()) {
            if (!lesson.isNeedAlert()) {
                mSoundPoolWrapper.playSound(sourPoolMap.get(3));
            }
        } else if (lesson.isNeedBuy()) {
            mSoundPoolWrapper.playSound(sourPoolMap.get(2));
        } else if (lesson.isNeedCompleted()) {
            mSoundPoolWrapper.playSound(sourPoolMap.get(5));
        }
    }

    public void playUnReadyMusic() {
        mSoundPoolWrapper.playSound(sourPoolMap.get(3));
    }

    public void playClickAuio() {
        mSoundPoolWrapper.playSound(sourPoolMap.get(1));

    }

    /**
     * Frees the SoundPlayer built in onCreate. Called before onCreate it throws
     * NullPointerException, because mSoundPoolWrapper is still null.
     */
    public void release() {
        mSoundPoolWrapper.release();
    }

    /**
     * Sends one event whose only property, Type, is the caller's string.
     */
    void reportGuaMask(String type) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("Type", type);
        AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Lesson Mask", properties);
    }

    /**
     * Source is fixed to Roadmap, and State carries the current entrance test state in its string
     * form.
     */
    void reportEntranceTestBtnClick() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", "Roadmap");
        properties.put("State", UserManager.getInstance().getEntranceTestState().toString());
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Button Click", properties);
    }
}
