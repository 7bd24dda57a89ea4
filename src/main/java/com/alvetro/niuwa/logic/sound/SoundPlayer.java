package com.alvetro.niuwa.logic.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Used to prepare and manage the sound loader and driver for sound and audio.
 */
@SuppressWarnings("deprecation")
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * Keeps the position each stored value had in the list, since many splashes can share a stamp.
     */
    private static final String TAG = "a";
    /**
     * Returned by the load methods when there is no pool or no live context, or when loading
     * throws. playSound and playSoundFull skip this id.
     */
    public static final int INVALID_ID = -1;

    public static final int SOUND_ID_1 = 1;
    public static final int SOUND_ID_2 = 2;
    public static final int SOUND_ID_3 = 3;
    public static final int SOUND_ID_4 = 4;
    public static final int SOUND_ID_5 = 5;

    public static final int SOUND_ID_6 = 6;
    public static final int SOUND_ID_7 = 7;
    public static final int SOUND_ID_8 = 8;
    public static final int SOUND_ID_9 = 9;

    private SoundPool pool;

    // for play background loop music
    private int loopingStreamId = INVALID_ID;
    private int loopingSampleId = INVALID_ID;
    private float maxVolume, currentVolume;
    private float volumeRatio;
    /**
     * Held weakly so the player does not keep the context alive. Once it is collected, both load
     * methods return INVALID_ID.
     */
    private WeakReference<Context> contextRef;

    /**
     * Throws if context is null. The volume is read through MyApplication, not through this context.
     */
    public SoundPlayer(Context context){
        contextRef = new WeakReference<>(context);
        if (contextRef.get() == null) {
            throw new RuntimeException("Sound Pool initialize error.");
        }
        init(contextRef.get());
    }

    private void init(Context context) {
        //音量获取,初始化音量
        AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scale used by playSound, taken once here. A music level of 6 out of 15 gives 0.4 on both
        // channels. Later changes to the system volume are not picked up.
        volumeRatio = currentVolume / maxVolume;

        try{
            /**
             * SoundPool(int maxStreams , int streamType ,int srcQuality)
             * maxStreams：可以同时播放的流的最大数量
             * streamType：流的类型，一般为STREAM_MUSIC(具体在AudioManager中列出)
             * srcQuality：采样率转化器的质量，目前无效果，设为0
             *
             */
            pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        } catch(Exception e){
            // If construction fails, pool stays null and every method below returns early, with
            // INVALID_ID or 0 where it returns a value.
            JlglLog.logWarnWithThrowable(TAG, "Exception", e);
        }
    }

    /**
     * soundId is a raw resource id. The result is the pool's sample id, which is what playSound
     * expects.
     */
    public int loadSound(int soundId) {
        if (pool == null || contextRef.get() == null) {
            return INVALID_ID;
        }
        int result = INVALID_ID;
        try{
            result = pool.load(contextRef.get(), soundId, 1);
        } catch (Exception e){
            JlglLog.logWarnWithThrowable(TAG, "Exception", e);
        }
        return result;
    }

    public int loadSoundWithListener(int soundId) {
        if (pool == null || contextRef.get() == null) {
            return INVALID_ID;
        }
        int result = INVALID_ID;
        try{
            result = pool.load(contextRef.get(), soundId, 1);
            loopingSampleId = result;
            // The listener is never removed, but only the most recent sample loaded here starts a
            // loop when it completes; loads through loadSound do not.
            pool.setOnLoadCompleteListener(this);
        } catch (Exception e){
            JlglLog.logWarnWithThrowable(TAG, "Exception", e);
        }
        return result;
    }

    public void stopLoopingMusic() {
        JlglLog.logInfo(TAG, "[stopLoopingMusic],mLoopingMusicStreamId:%s", loopingStreamId);
        // Only the most recent loop is tracked, and the id is not reset after stopping.
        if(pool!=null && loopingStreamId != INVALID_ID){
            pool.stop(loopingStreamId);
        }
    }

    /**
     * Plays once at the ratio from init. Returns the stream id, or 0 if the id is INVALID_ID,
     * there is no pool, or play throws.
     */
    public int playSound(int soundId) {
        int result = 0;
        if (soundId == INVALID_ID) {
            JlglLog.logWarn(TAG, "load sound fail");
        } else {
            if(pool==null)
                return result;
            try{
                /**
                 * public final int play (int soundID, float leftVolume, float rightVolume,
                                                                int priority, int loop, float rate)
                 * @param:leftVolume:指定左耳的音量，0.0 是静音，1.0 是最大音量。
                 *	 @param:rightVolume:指定右耳的音量，0.0 是静音，1.0 是最大音量。
                 *	 @param:priority:声音效果的优先级（当前不起作用，保留）。
                 *	 @param:loop:声音是否循环,loop = -1意味着永久循环，0则意味着只播放一遍，1则播放两次，以此类推
                 *	 @param:rate:播放速度,范围是0.5 到 2.,1是正常的速度。
                 */
                result = pool.play(soundId, volumeRatio, volumeRatio, 1, 0, 1f);
            } catch(Exception e){
                JlglLog.logWarnWithThrowable(TAG, "Exception", e);
            }
        }
        return result;
    }

    public void stopSound(int soundId) {
        // Takes a stream id as returned by playSound, so 0, not INVALID_ID, marks a failed call.
        if (soundId == 0) {
            JlglLog.logWarn(TAG, "load sound fail");
        } else {
            if(pool==null)
                return;
            try{
                pool.stop(soundId);
            } catch(Exception e){
                JlglLog.logWarnWithThrowable(TAG,"Exception",e);
            }
        }
    }

    /**
     * Full volume regardless of the system level. No stream id is returned, so stopSound cannot
     * stop it.
     */
    public void playSoundFull(int soundId) {

        if (soundId == INVALID_ID) {
            JlglLog.logWarn(TAG, "load sound fail");

        } else {
            if(pool==null)
                return;
            try{
                pool.play(soundId, 1f, 1f, 1, 0, 1f);
            } catch (Exception e){
                JlglLog.logWarnWithThrowable(TAG, "Exception", e);
            }
        }
    }

    public void release() {
        if (pool != null) {
            try{
                // The field keeps its reference, so later calls still pass the null checks and
                // reach the released pool inside their try blocks.
                pool.release();
            } catch (Exception e){
                JlglLog.logWarnWithThrowable(TAG, "Exception", e);
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        JlglLog.logInfo(TAG, "[onLoadComplete],sampleId:%s,status:%s", sampleId, status);
        // Start playing the music, once the sound is loaded.
        if (pool == null || sampleId != loopingSampleId)
            return;
        // Loop -1 repeats until stopped, and status is not checked. Each completed load through
        // loadSoundWithListener replaces loopingStreamId.
        loopingStreamId = pool.play(sampleId, 1f, 1f, 0, -1, 1f);
    }
}
