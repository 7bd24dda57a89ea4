/*
 * Records 16-bit mono microphone audio into a raw PCM file and afterwards converts it to MP3 when
 * an encoder exists. startRecording takes audio focus and builds an AudioRecord from the
 * RecordConfig. It then starts FileWriteThread, which copies each read buffer into the raw file,
 * and SizeCheckThread, which discards the take if the file stays at its first size.
 * finishRecording is reached from stopRecording, from readVolumeDb after quiet, or from a discard;
 * it stops capture, then either deletes the MP3 path or waits for the writer and runs EncodeTask.
 * The encoding and destroyed flags, guarded by this object's monitor, decide whether destroy or
 * EncodeTask frees the native encoder.
 */
package com.alvetro.niuwa.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.config.SwitchConfig;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.audio.MusicFocusable;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;
import com.alvetro.niuwa.logic.image.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder implements MusicFocusable {
    private static final String logTag = "MyAudioRecorder";
    public static final int sampleRate = 16000;
    private RecordConfig config; // record configuration
    private RecorderListener listener;

    // Our AudioRecord.
    private AudioRecord audioRecord = null;

    // Audio Source
    private int bufferSize = 0;
    /**
     * Filled by FileWriteThread on each read and measured whole by readVolumeDb; sized in the
     * constructor and resized by createRecorderAtSupportedRate.
     */
    private short[] buffer;

    /**
     * Set by startRecording and cleared by releaseRecorder; once false, FileWriteThread leaves its
     * loop, SizeCheckThread stops rescheduling and finishRecording returns early.
     */
    private boolean recording = false;

    // Audio Focus: 0 = not focused, 2 = focused
    private int focusState = 0;
    private AudioFocusHelper focusHelper;

    // Recording file paths.
    private File rawFile;
    private File mp3File;

    // LAME wrapper
    private Mp3Conveter encoder;

    // used for state managment.
    private boolean released = false;
    /**
     * True from finishRecording until EncodeTask has encoded; read and written only under this
     * object's monitor.
     */
    private boolean encoding = false;
    /**
     * Set by destroy while encoding is under way, so EncodeTask frees the encoder when it
     * finishes.
     */
    private boolean destroyed = false;

    // Synchronize
    private FileWriteThread writerThread;
    private SizeCheckThread checkThread;
    private Handler handler;
    private Object lock;
    /**
     * Set by releaseRecorder; FileWriteThread, finding it set after a read, drops that read, waits
     * three seconds and ends.
     */
    private AtomicBoolean exitFlag = new AtomicBoolean(false);
    private boolean started = true;

    // rms
    private long lastLoudTime = 0;
    /**
     * Whether the previous readVolumeDb reading was above 50 dB; a drop from loud to quiet stamps
     * lastLoudTime.
     */
    private boolean loud;
    private int recordRate;
    private SpeakView speakView;
    private int flags;

    private boolean canRecord() {
        return false;
    }

    /**
     * getMinBufferSize for 44100 Hz mono 16-bit returns a byte count, used here as the length of
     * the short array, or a negative error code, in which case buffer stays null.
     */
    public AudioRecorder() {
        super();
        focusHelper = AudioFocusHelper.getInstance();
        focusHelper.initialize(MyApplication.getContext());
        focusHelper.setFocusableListener(this);
        bufferSize = AudioRecord.getMinBufferSize(RecordConfig.SAMPLE_RATE_44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat
                .ENCODING_PCM_16BIT);
        if (bufferSize >= 0) {
            buffer = new short[bufferSize];
        }
    }

    public void setConfig(RecordConfig config) {
        this.config = config;
    }

    public boolean isRecording() {
        return recording;
    }

    private void resetState() {

    }

    /**
     * Needs setConfig first, since it reads the config's rate. An MP3 encoder is created only when
     * SwitchConfig enables conversion.
     */
    private void initRecorder() {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(), AudioFormat
                .CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (SwitchConfig.getInstance().isMp3ConvertEnabled()) {
            encoder = new Mp3Conveter(config.getSampleRate(), config.getBitrate(), config.getEncoderChannels());
        }
    }

    /**
     * Tries SUPPORTED_SAMPLE_RATES highest first and returns the first AudioRecord that reaches
     * STATE_INITIALIZED, resizing buffer and storing the rate in recordRate. A rate that gives
     * ERROR_BAD_VALUE or throws is skipped, and null means none worked; if 44100 fails and 22050
     * initializes, recordRate becomes 22050.
     */
    private AudioRecord createRecorderAtSupportedRate() {
        AudioRecord recorder;

        for (int testRate : RecordConfig.SUPPORTED_SAMPLE_RATES) {
            try {
                JlglLog.logDebug(logTag, "Attempting rate = %d" + testRate);
                int size = AudioRecord.getMinBufferSize(testRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat
                        .ENCODING_PCM_16BIT);
                if (size != AudioRecord.ERROR_BAD_VALUE) {
                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, testRate, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, size);
                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                        buffer = new short[size];
                        recordRate = testRate;
                        return recorder;
                    }
                }
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(logTag, testRate + "Exception, keep trying.", e);
            }
        }
        return null;
    }

    /**
     * Returns at once if already recording. recording and exitFlag are set before the writer
     * starts because FileWriteThread ends as soon as it sees recording false. lastLoudTime is
     * cleared so that silence cannot stop the take until speech has been heard.
     */
    public void startRecording() {
        if (recording) {
            return;
        }
        requestFocus();
        initRecorder();
        JlglLog.logError(logTag, "startRcording");
        if (audioRecord == null) {
            JlglLog.logError(logTag, "mRocorder is nul this should not happen");
            return;
        }
        recording = true;
        exitFlag.set(false);
        lastLoudTime = 0;
        audioRecord.startRecording();
        JlglLog.logInfo(logTag, "mRecorder state = %d", audioRecord.getState());
        JlglLog.logInfo(logTag, "mRecorder getRecordingState = %d", audioRecord.getRecordingState());
        rawFile = config.getRawFile();
        startWriting(rawFile);
        checkThread = new SizeCheckThread(this);
        checkThread.start();
        // getLooper blocks until the check thread's looper is ready, so the handler can be built
        // right after start; checkThread itself is the callback.
        handler = new Handler(checkThread.getLooper(), checkThread);
        handler.sendEmptyMessage(MSG_CHECK_FILE_SIZE);
        started = true;
    }

    /** The sampling thread */
    private static class FileWriteThread extends Thread {
        /**
         * Held weakly so the thread does not keep the recorder alive; the loop ends if it has been
         * collected.
         */
        private WeakReference<AudioRecorder> recorderRef;
        private File outputFile;

        public FileWriteThread(AudioRecorder recorder, File file) {
            super();
            recorderRef = new WeakReference<>(recorder);
            outputFile = file;
        }

        /**
         * writeShort emits two bytes, high byte first, so the raw file is big-endian 16-bit PCM
         * and 160 samples add 320 bytes.
         */
        @Override
        public void run() {

            super.run();
            if (recorderRef == null || recorderRef.get() == null) {
                return;
            }

            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
                while (true) {
                    if (recorderRef == null || recorderRef.get() == null || !recorderRef.get().recording) {
                        break;
                    }
                    int readSize = recorderRef.get().audioRecord.read(recorderRef.get().buffer, 0, recorderRef.get()
                            .buffer.length);
                    // read returns the count of shorts read or a negative error code, for instance
                    // after release; either ends the loop.
                    if (readSize <= 0) {
                        break;
                    }
                    JlglLog.logInfo(logTag, "this.mRef.get().exit.get() = %b", recorderRef.get().exitFlag.get());
                    if (!recorderRef.get().exitFlag.get()) {
                        JlglLog.logInfo(logTag, "readSize = %d", readSize);
                        for (int i = 0; i < readSize; i++) {
                            dos.writeShort(recorderRef.get().buffer[i]);
                        }
                    } else {
                        JlglLog.logInfo(logTag, "This ts should break thread.");
                        // releaseRecorder interrupts this thread, which cuts the wait short before
                        // the break.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            CrashReporter.logException(e);
                        }
                        break;
                    }

                }
            } catch (Exception e1) {
                JlglLog.logErrorWithThrowable(logTag, "error startBufferedWrite.", e1);
            } finally {
                // Flush and close run even after an error, so the samples reach the file before
                // finishRecording's join returns and the encoder opens it.
                if (dos != null) {
                    try {
                        dos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }// end FileWriteThread

    private void startWriting(File rawFile) {
        writerThread = new FileWriteThread(this, rawFile);
        writerThread.start();
    }

    public void stopRecording() {
        finishRecording(false);
    }

    /**
     * calculateGrade runs on every call, even when nothing is recording. With deleteFile true only
     * the MP3 path is deleted, duration is reset to 0 and the listener is told. Otherwise the
     * writer is joined so that the raw file is complete before EncodeTask reads it. Exceptions are
     * reported and swallowed.
     */
    private void finishRecording(boolean deleteFile) {
        JlglLog.logError(logTag, "stopRecording, deleteFile = %b", deleteFile);
        if (speakView != null) {
            speakView.calculateGrade();
        }
        if (audioRecord == null) {
            return;
        }
        if (!recording) {
            return;
        }
        abandonFocus();
        try {
            audioRecord.stop();
            // Pending size checks are cancelled before release so SizeCheckThread does not act on
            // a stopped recorder.
            quitCheckThread();
            releaseRecorder();
            mp3File = config.getMp3File();
            if (deleteFile) {
                try {
                    if (mp3File != null) {
                        mp3File.delete(); // 如果main file存在，则删除main file
                    }
                } finally {
                    config.setDuration(0);
                    if (listener != null) {
                        listener.onRecordingStopped();
                    }
                }
            } else {
                // convert to mp3 file.
                String rawFilePath = rawFile.getAbsolutePath();
                String encodeFilePath = mp3File.getAbsolutePath();
                if (writerThread != null) {
                    writerThread.join();
                }
                // Same monitor as destroy and EncodeTask, so destroy then sees encoding true and
                // leaves freeing the encoder to EncodeTask.
                synchronized (this) {
                    encoding = encoder != null;
                }
                new EncodeTask(this).execute(rawFilePath, encodeFilePath);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        started = false;
    }

    /**
     * Removes every pending check, then ends the looper; quitSafely still delivers messages
     * already due, while quit drops them.
     */
    private void quitCheckThread() {
        try {
            if (AppUtil.supportsQuitSafely()) {
                handler.removeCallbacksAndMessages(null);
                checkThread.quitSafely();
            } else {
                handler.removeCallbacksAndMessages(null);
                checkThread.quit();
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(logTag, "Error", e);
        }
    }

    private void discardRecording() {
        finishRecording(true);
    }

    // 释放设备
    public void releaseRecorder() {
        // Stops and releases the device, and clearing recording ends the writer loop; the
        // interrupt cuts short the writer's three-second wait.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            // 恢复变量
            released = false;
            recording = false;
            exitFlag.set(true);
            if (writerThread != null) {
                try {
                    writerThread.interrupt();
                } catch (Exception e) {
                    JlglLog.logErrorWithThrowable(logTag, "RecordThread interrupt error.", e);
                }
            }
        }
    }

    /**
     * focusState returns to 0 only when the helper reports success.
     */
    void abandonFocus() {
        if (focusState == 2 && focusHelper != null && focusHelper.abandonFocus()) {
            focusState = 0;
        }
    }

    /**
     * A refused request leaves focusState at 0, and recording still goes ahead.
     */
    void requestFocus() {
        if (focusState != 2 && focusHelper != null && focusHelper.requestFocus()) {
            focusState = 2;
        }
    }

    /**
     * Discards a running take, deleting its MP3 path, then frees the encoder now or, if EncodeTask
     * is still encoding, sets destroyed so the task frees it.
     */
    public void destroy() {
        AudioFocusHelper.getInstance().setFocusableListener(null);
        if (audioRecord != null && isRecording()) {
            finishRecording(true /* deleteFile */);
        }
        synchronized (this) {
            if (encoding) {
                destroyed = true;
            } else if (encoder != null) {
                encoder.destroyEncoder();
            }
        }
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGainedAudioFocus() {

    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {

    }

    // rms for voice detection
    public Object readVolumeDb() {
        // Mean square of every buffer entry, as 10·log10(mean) dB: samples all at 1000 give a mean
        // of 1,000,000, which is 60 dB and counts as loud, while samples all at 100 give 40 dB.
        // Each square fits in an int because 32768² is below its limit. An all-zero buffer gives
        // negative infinity, which counts as quiet.
        short[] buffer = this.buffer;
        int bufferReadSize = buffer.length;
        long v = 0;
        for (int i = 0; i < buffer.length; i++) {
            v += buffer[i] * buffer[i];
        }
        double mean = v / (double) bufferReadSize;
        // 分贝公式
        double volume = 10 * Math.log10(mean);
        Log.d("spl", "volume-->" + volume);
        // The first quiet reading after a loud one stamps lastLoudTime, and a quiet reading 2000
        // ms or more after the latest stamp stops recording. If the take is loud until t=5000 and
        // quiet after that, it stops at the first reading at or after t=7000.
        if (volume > 50) {
            loud = true;
        } else {
            if (loud) {
                lastLoudTime = System.currentTimeMillis();
            }
            if (lastLoudTime != 0 && System.currentTimeMillis() - lastLoudTime >= 2000) {
                Log.d("spl", "volume-->has stopRecording!!!");
                stopRecording();
            }
            loud = false;
        }
        return volume;
    }

    public void setSpeakView(SpeakView speakView) {
        this.speakView = speakView;
    }

    /**
     * Takes the raw and MP3 paths as its two parameters, in that order. onPreExecute and
     * onPostExecute call the listener without a null check, so a listener must be set before a
     * take is stopped without deletion.
     */
    static class EncodeTask extends AsyncTask<String, Void, Integer> {
        private WeakReference<AudioRecorder> recorderRef;

        public EncodeTask(AudioRecorder recorder) {
            super();
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (recorderRef != null && recorderRef.get() != null) {
                recorderRef.get().listener.onEncodeStart();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (recorderRef != null && recorderRef.get() != null) {
                recorderRef.get().listener.onEncodeEnd();
            }
        }

        /**
         * Encodes only if the recorder and its encoder still exist. Afterwards it clears encoding
         * under the recorder's monitor and frees the encoder if destroy ran in the meantime.
         * Returns 1 in every case.
         */
        @Override
        protected Integer doInBackground(String... params) {
            String rawFilePath = params[0];
            String encodeFilePath = params[1];
            JlglLog.logInfo(logTag, "mWeakRef = %s", recorderRef.toString());
            AudioRecorder recorder = recorderRef.get();
            JlglLog.logInfo(logTag, "mWeakRef.get() = %s", String.valueOf(recorder));
            if (recorder != null && recorder.encoder != null) {
                Mp3Conveter enc = recorder.encoder;
                JlglLog.logDebug(logTag, "EncodeTask, rawFilePath = %s, encodeFilePath = %s", rawFilePath,
                        encodeFilePath);
                enc.encodeFile(rawFilePath, encodeFilePath);
                synchronized (recorder) {
                    recorder.encoding = false;
                    if (recorder.destroyed) {
                        enc.destroyEncoder();
                    }
                }
            }
            return 1;
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int MSG_CHECK_FILE_SIZE = 0x1000;
    private static final String threadName = "FSC_THREAD";

    /**
     * Handles its own messages on its own looper, checking the raw file length every 500 ms.
     * Checking stops without rescheduling when the file is missing, recording has ended or the
     * recorder is gone.
     */
    private static class SizeCheckThread extends HandlerThread implements Handler.Callback {
        private static final String logTag = "a$b";

        private WeakReference<AudioRecorder> recorderRef;
        /**
         * Set only on the first check, and later checks compare against it; -1 means no check yet.
         */
        private long lastFileSize = -1;
        private int unchangedChecks = 0;

        public SizeCheckThread(AudioRecorder recorder) {
            super(threadName, 5);
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            JlglLog.logDebug(logTag, "onLooperPrepared");
            lastFileSize = -1;
            unchangedChecks = 0;
        }

        /**
         * If the file is 0 bytes at t=0 and still 0 at 500, 1000 and 1500 ms, the third match
         * discards the take at 1500 ms. If the first check saw 4096 bytes and the file grew, no
         * later length matches and checks go on until recording stops.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (recorderRef != null && recorderRef.get() != null) {
                switch (msg.what) {
                    case MSG_CHECK_FILE_SIZE:
                        JlglLog.logDebug(logTag, "handle message, msg.what = MSG_CHECK_FILE_SIZE.");

                        if (recorderRef.get().rawFile != null && recorderRef.get().rawFile.exists() && recorderRef
                                .get().isRecording()) {
                            long size = recorderRef.get().rawFile.length();
                            if (lastFileSize == -1) {
                                lastFileSize = size;
                                recorderRef.get().handler.sendEmptyMessageDelayed(MSG_CHECK_FILE_SIZE, 500);
                            } else {
                                if (lastFileSize == size) {
                                    unchangedChecks++;
                                    if (unchangedChecks >= 3) {
                                        recorderRef.get().discardRecording();
                                    } else {
                                        recorderRef.get().handler.sendEmptyMessageDelayed(MSG_CHECK_FILE_SIZE, 500);
                                    }
                                } else {
                                    recorderRef.get().handler.sendEmptyMessageDelayed(MSG_CHECK_FILE_SIZE, 500);
                                }
                            }
                        }
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
    }
}
