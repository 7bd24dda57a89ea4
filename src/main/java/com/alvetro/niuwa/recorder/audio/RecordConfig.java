/*
 * Holds one recording's settings: raw and MP3 file locations built from a name prefix and storage
 * directory, the encoder bitrate and channel count, and capture settings fixed by applyDefaults at
 * construction. AudioRecorder reads the sample rate, files, bitrate and encoder channels from it,
 * and resets duration to 0 when a take is discarded.
 */
package com.alvetro.niuwa.recorder.audio;

import android.media.MediaRecorder;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

import java.io.File;

public abstract class RecordConfig {
    public static final String DEFAULT_STORAGE_DIR;
    static {
        // Resolved once when the class loads, so MyApplication must already hold a context before any
        // config class is used.
        DEFAULT_STORAGE_DIR = StorageDirs.getRecDir(MyApplication.getContext()).getAbsolutePath();
    }
    public static final int SAMPLE_RATE_16000 = 16000;
    public static final int SAMPLE_RATE_44100 = 44100;
    protected static final int SAMPLE_RATE_22050 = 22050;
    protected static final int SAMPLE_RATE_11025 = 11025;
    public static final int SAMPLE_RATE_8000 = 8000;
    protected static final int BIT_DEPTH_16 = 16;
    protected static final int ENCODING_PCM = 1;
    /**
     * Ordered from highest to lowest rate; AudioRecorder's fallback search tries them in this
     * order and keeps the first that initializes.
     */
    public static final int[] SUPPORTED_SAMPLE_RATES = new int[] { SAMPLE_RATE_44100, SAMPLE_RATE_22050, SAMPLE_RATE_16000,
            SAMPLE_RATE_11025, SAMPLE_RATE_8000 };

    protected static final PCMFormat DEFAULT_PCM_FORMAT = PCMFormat.PCM_16BIT;

    protected static final int VALUE_1 = 1;
    protected static final int VALUE_2 = 2;
    protected static final int VALUE_3 = 3;
    protected static final int VALUE_4 = 4;
    protected static final int VALUE_5 = 5;
    protected static final int VALUE_6 = 6;
    protected static final int VALUE_7 = 7;
    protected static final int VALUE_8 = 8;
    protected static final int VALUE_9 = 9;
    protected static final int VALUE_10 = 10;

    public static final int CHANNEL_MONO = 1;
    public static final int MODE_MONO = 1;

    public static final int BITRATE_32 = 32;
    protected static final int BITRATE_48 = 48;
    protected static final int BITRATE_64 = 64;
    protected static final int BITRATE_96 = 96;
    protected static final int BITRATE_128 = 128;
    public static final int DEFAULT_BITRATE = BITRATE_32;

    private int sampleRate;
    private int channelCount;
    private int bitsPerSample;
    private PCMFormat pcmFormat;
    private int audioSource;

    private long duration;
    /**
     * Holds -1 until setStartTime stores a value.
     */
    private long startTime = -1;

    private File rawFile;
    private File mp3File;
    /**
     * Bitrate and encoder channel count are handed to Mp3Conveter when AudioRecorder builds its
     * encoder.
     */
    private int bitrate;
    private int encoderChannels;

    public File getRawFile() {
        return rawFile;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public File getMp3File() {
        return mp3File;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getEncoderChannels() {
        return encoderChannels;
    }

    /**
     * File names are the prefix plus .raw or .mp3 inside storageDir, so prefix take1 and directory
     * /rec give /rec/take1.raw and /rec/take1.mp3. The channels argument sets only
     * encoderChannels, and the capture channel count always comes from applyDefaults.
     */
    public RecordConfig(String fileNamePrefix, String storageDir, int bitRate, int channels) {
        String filePrefix = fileNamePrefix + ".raw";
        String encodeFilePrefix = fileNamePrefix + ".mp3";
        rawFile = new File(storageDir, filePrefix);
        mp3File = new File(storageDir, encodeFilePrefix);
        this.bitrate = bitRate;
        this.encoderChannels = channels;
        applyDefaults();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public PCMFormat getPcmFormat() {
        return pcmFormat;
    }

    public int getAudioSource() {
        return audioSource;
    }

    /**
     * Runs from the constructor, and nothing in this class changes these values afterwards. Every
     * config therefore captures 44100 Hz, mono, 16-bit from the microphone, and AudioRecorder
     * passes the rate to AudioRecord.
     */
    private void applyDefaults() {
        sampleRate = SAMPLE_RATE_44100;
        channelCount = CHANNEL_MONO;
        bitsPerSample = BIT_DEPTH_16;
        pcmFormat = DEFAULT_PCM_FORMAT;
        audioSource = MediaRecorder.AudioSource.MIC;
    }
}
