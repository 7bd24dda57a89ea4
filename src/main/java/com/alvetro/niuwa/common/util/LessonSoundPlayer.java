/*
 * Lazily created singleton that loads a fixed set of lesson and road-map sound clips once, keyed
 * by small integers, and plays the clip that matches a lesson's locked state. Loading happens in
 * the private constructor, so the first getInstance call pays for it. release frees the player and
 * forgets the instance, after which getInstance builds and loads a fresh one.
 */
package com.alvetro.niuwa.common.util;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem;

import java.util.HashMap;
import java.util.Map;

public class LessonSoundPlayer {
    private SoundPlayer soundPlayer;

    private static LessonSoundPlayer instance;  //单例
    /**
     * Maps local keys to the ids returned by SoundPlayer.loadSound; filled once in loadSoundIds.
     */
    private Map<Integer, Integer> soundIdMap = new HashMap<>();

    private LessonSoundPlayer() {
        loadSoundIds();
    }

    public static LessonSoundPlayer getInstance() {
        // The check and the assignment share the class lock, so concurrent first calls create only
        // one player.
        synchronized (LessonSoundPlayer.class) {
            if (instance == null) {
                instance = new LessonSoundPlayer();
            }
        }
        return instance;
    }

    private void loadSoundIds() {
        soundPlayer = new SoundPlayer(MyApplication.getInstance());

        soundIdMap.put(1,   soundPlayer.loadSound(R.raw.roadmap_onclick));
        soundIdMap.put(2,   soundPlayer.loadSound(R.raw.gotopurchase));
        soundIdMap.put(3,   soundPlayer.loadSound(R.raw.lessondisavailable2));
        soundIdMap.put(8,   soundPlayer.loadSound(R.raw.lessondisavailable1));
        soundIdMap.put(4,   soundPlayer.loadSound(R.raw.roadmap_needsignup));
        soundIdMap.put(5,   soundPlayer.loadSound(R.raw.need_complete_final_exam));

    }

    public void playLessonSound(SuperRoadMapItem.DataBean.LessonsBean lessonBean) {
        // The order sets priority: sign-up, then not ready, then buy, then completion. Only the
        // first true flag plays a sound, and a lesson with no flag set plays nothing.
        if (lessonBean.isNeedSignUp()) {
            soundPlayer.playSound(soundIdMap.get(4));
        } else if (lessonBean.isNotReady()) {
            soundPlayer.playSound(soundIdMap.get(3));
        } else if (lessonBean.isNeedBuy()) {
            soundPlayer.playSound(soundIdMap.get(2));
        } else if (lessonBean.isNeedCompleted()) {
            soundPlayer.playSound(soundIdMap.get(5));
        }
    }

    public void playNotReadyHint() {
        soundPlayer.playSound(soundIdMap.get(3));
    }

    public void playRoadMapOnClick() {
        soundPlayer.playSound(soundIdMap.get(1));
    }

    public void release() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        synchronized (LessonSoundPlayer.class) {
            // A stale holder that calls release again cannot clear a newer instance.
            if (instance == this) {
                instance = null;
            }
        }
    }

}
