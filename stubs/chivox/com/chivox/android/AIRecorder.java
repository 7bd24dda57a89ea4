/*
 * Stand-in for the Chivox speech-scoring SDK (com.chivox, not served by any registry): scoring
 * runs in Chivox's cloud, which is not reachable from this host, so no engine can be created
 * (aiengine_new answers 0) and no session starts; no score arrives.
 * The recorder part works: it records 16 kHz mono 16-bit audio from the microphone into a WAV
 * file and hands each buffer to its callback.
 */
package com.chivox.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AIRecorder {
    private static final int RATE = 16000;

    /** What the recorder tells; each caller overrides the events it needs. */
    public interface Callback {
        default void onStarted() {
        }

        default void onStopped() {
        }

        default void onError() {
        }

        default void onError(String err) {
        }

        default void onData(byte[] data, int size) {
        }
    }

    private volatile boolean running;
    private Thread thread;

    public AIRecorder(Context context) {
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start(final String wavPath, final Callback callback) {
        stop();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(wavPath, callback);
            }
        }, "AIRecorder");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    private void record(String wavPath, Callback callback) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 10 * 2);
        AudioRecord audio = null;
        try (RandomAccessFile wav = new RandomAccessFile(wavPath, "rw")) {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("no microphone");
            }
            wav.setLength(0);
            wav.write(new byte[44]);
            audio.startRecording();
            callback.onStarted();
            byte[] buffer = new byte[size];
            int total = 0;
            while (running) {
                int n = audio.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IOException("read failed: " + n);
                }
                if (n > 0) {
                    wav.write(buffer, 0, n);
                    total += n;
                    callback.onData(buffer, n);
                }
            }
            audio.stop();
            wav.seek(0);
            wav.write(header(total));
            callback.onStopped();
        } catch (IOException | RuntimeException e) {
            running = false;
            callback.onError();
            callback.onError(String.valueOf(e.getMessage()));
        } finally {
            if (audio != null) {
                audio.release();
            }
        }
    }

    private static byte[] header(int dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }
}
