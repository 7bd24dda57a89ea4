/*
 * Wraps a native MP3 encoder from the mp3lame library, which is loaded when the class is first
 * used. Construction initialises the encoder, encodeFile converts a raw file into an MP3, and
 * destroyEncoder frees it.
 */
package com.alvetro.niuwa.recorder.audio;

public class Mp3Conveter {
    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNEL_COUNT = 1;
    public static final int MODE_MONO = 1;
    public static final int DEFAULT_GAIN = 8;
    public static final int DEFAULT_QUALITY = 5;
    static {
        System.loadLibrary("mp3lame");
    }

    /**
     * Mode and input channels are fixed at mono; only the rate, bitrate and encoder channels come
     * from the caller.
     */
    public Mp3Conveter(int sampleRate, int bitRate, int channelCount) {
        initEncoder(MODE_MONO, sampleRate, bitRate, CHANNEL_COUNT, channelCount);
    }

    public native void initEncoder(int mode, int sampleRate, int bitRate, int channels, int encoderChannels);

    public native void encodeFile(String rawFilePath, String encodeFilePath);

    public native void destroyEncoder();
}
