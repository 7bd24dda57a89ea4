/*
 * Checks whether the microphone can really record by opening an AudioRecord with the shared static
 * settings, starting it, and reading one small buffer. A failure to construct, start or read
 * yields false. On the state-check and read paths the recorder is released before returning. The
 * public static fields configure the check, and bufferSize is rewritten on each call.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioPermissionChecker {

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 立体声
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;
    private static final String TAG = "AudioPermissionCheckUt";

    /**
     * 尝试开始录音并读取数据，以此判断是否能够录音
     */
    public static boolean canRecordAudio(Context context) {

        bufferSize = 0;
        // getMinBufferSize returns a negative error code when the rate, channel and format
        // combination is unsupported; the constructor then rejects that size and the catch below
        // returns false.
        bufferSize = android.media.AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord audioRecord = null;
        try {
            // 参数对应 ： 录音源，采样率，通道，格式，缓存区大小
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            audioRecord.startRecording();
        }catch (IllegalStateException e){
            e.printStackTrace();
            Log.e(TAG,Log.getStackTraceString(e));
        }

        if (AudioRecord.RECORDSTATE_RECORDING != audioRecord.getRecordingState()) {
            audioRecord.release();
            return false;
        }
        byte[] buf = new byte[1024];
        // Reads up to 1024 bytes; a count of zero or below means no audio data arrived, so the
        // check fails.
        int readSize = audioRecord.read(buf, 0, buf.length);
        if (readSize != AudioRecord.ERROR_INVALID_OPERATION && readSize > 0) {
            audioRecord.stop();
            audioRecord.release();
            return true;
        } else {
            Log.e(TAG, "readSize illegal : " + readSize);
            audioRecord.release();
            return false;
        }
    }


}
