package com.alvetro.niuwa.recorder.audio;

/**
 * Hears an AudioRecorder: the recording's encoding starts and ends, the microphone was refused,
 * or a discarded recording stopped (heard only by listeners that care).
 */
public interface RecorderListener {
    default void onRecordingStopped() {
    }

    void onEncodeStart();

    void onEncodeEnd();

    void onEncodePermissionError();
}
