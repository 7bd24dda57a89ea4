/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): Tencent's cloud is not reachable from this host, so the stand-in records the microphone
 * itself (16 kHz mono 16-bit, a WAV file at the given path) and scores the take on the device by a plain
 * measure, not by pronunciation: each word of the reference text gets an equal stretch of the take, and
 * its score is the share of that stretch (in 20 ms frames) that is louder than silence; the take's
 * fluency is its length against half a second a word, its completion the share of words scored 50 or
 * more. Stopping delivers the final packet; a microphone that can't be opened ends with a final error.
 */
package com.tencent.cloud.soe;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.cloud.soe.model.InitOralProcessResponse;
import com.tencent.cloud.soe.model.SOECallback;
import com.tencent.cloud.soe.model.SOEError;
import com.tencent.cloud.soe.model.TransmitOralProcessResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TencentSOE {
    private static final int RATE = 16000;
    /** Samples in a 20 ms frame. */
    private static final int FRAME = RATE / 50;
    /** A frame whose RMS is above this (of 32768) is taken for voice. */
    private static final double VOICE = 500;

    private SOECallback callback;
    private String refText = "";
    private String path;
    private volatile boolean recording;
    private Thread thread;
    private final ByteArrayOutputStream take = new ByteArrayOutputStream();
    private volatile SOEError failure;

    private TencentSOE() {
    }

    public static TencentSOE newInstance(String secretId, String secretKey) {
        return new TencentSOE();
    }

    public TencentSOE setRootUrl(String url) {
        return this;
    }

    public TencentSOE setRegion(String region) {
        return this;
    }

    public TencentSOE setSoeAppId(String appId) {
        return this;
    }

    public TencentSOE setRefText(String refText) {
        this.refText = refText == null ? "" : refText;
        return this;
    }

    public TencentSOE setEvalMode(int mode) {
        return this;
    }

    public TencentSOE setWorkMode(int mode) {
        return this;
    }

    public TencentSOE setScoreCoeff(float coeff) {
        return this;
    }

    public TencentSOE setVoiceFileType(int type) {
        return this;
    }

    public TencentSOE setIsLongLifeSession(int longLife) {
        return this;
    }

    public TencentSOE setTextMode(int mode) {
        return this;
    }

    public TencentSOE setCallBack(SOECallback callback) {
        this.callback = callback;
        return this;
    }

    public TencentSOE setPath(String path) {
        this.path = path;
        return this;
    }

    public synchronized void startFrameRecord() {
        stopThread();
        take.reset();
        failure = null;
        recording = true;
        thread = new Thread(this::record, "TencentSOE");
        thread.start();
        if (callback != null) {
            callback.onInitSuccess(new InitOralProcessResponse());
        }
    }

    /** Ends the take and delivers its score (or the microphone's error) as the final packet. */
    public synchronized void stopFrameRecord() {
        if (thread == null) {
            return;
        }
        stopThread();
        SOECallback to = callback;
        if (to == null) {
            return;
        }
        if (failure != null) {
            to.onError(failure, 1);
        } else {
            TransmitOralProcessResponse answer = new TransmitOralProcessResponse();
            answer.response = score(take.toByteArray());
            to.onTransmitSuccess(0, 1, answer);
        }
    }

    public boolean isFrameRecording() {
        return recording;
    }

    public synchronized void release() {
        callback = null;
        stopThread();
    }

    private void stopThread() {
        recording = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    private void record() {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME * 2);
        AudioRecord audio = null;
        new java.io.File(path).getParentFile().mkdirs();
        try (RandomAccessFile wav = new RandomAccessFile(path, "rw")) {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("no microphone");
            }
            wav.setLength(0);
            wav.write(new byte[44]);
            audio.startRecording();
            byte[] buffer = new byte[size];
            while (recording) {
                int n = audio.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IOException("read failed: " + n);
                }
                wav.write(buffer, 0, n);
                take.write(buffer, 0, n);
            }
            audio.stop();
            wav.seek(0);
            wav.write(header(take.size()));
        } catch (IOException | RuntimeException e) {
            failure = new SOEError("RecordError", String.valueOf(e.getMessage()));
        } finally {
            recording = false;
            if (audio != null) {
                audio.release();
            }
        }
    }

    /** The take's score against the reference text's words (see the top of this file). */
    private TransmitOralProcessResponse.Response score(byte[] pcm) {
        ArrayList<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("[A-Za-z']+").matcher(refText);
        while (m.find()) {
            words.add(m.group());
        }
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int frames = pcm.length / 2 / FRAME;
        boolean[] voiced = new boolean[frames];
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < FRAME; i++) {
                double s = samples.getShort((f * FRAME + i) * 2);
                sum += s * s;
            }
            voiced[f] = Math.sqrt(sum / FRAME) > VOICE;
        }
        TransmitOralProcessResponse.Response response = new TransmitOralProcessResponse.Response();
        response.words = new ArrayList<>();
        float total = 0;
        int complete = 0;
        for (int w = 0; w < words.size(); w++) {
            int from = frames * w / words.size();
            int to = frames * (w + 1) / words.size();
            int loud = 0;
            for (int f = from; f < to; f++) {
                loud += voiced[f] ? 1 : 0;
            }
            TransmitOralProcessResponse.Word word = new TransmitOralProcessResponse.Word();
            word.word = words.get(w);
            word.pronAccuracy = to > from ? 100f * loud / (to - from) : 0;
            response.words.add(word);
            total += word.pronAccuracy;
            complete += word.pronAccuracy >= 50 ? 1 : 0;
        }
        response.pronAccuracy = words.isEmpty() ? 0 : total / words.size();
        response.pronCompletion = words.isEmpty() ? 0 : (float) complete / words.size();
        response.pronFluency = words.isEmpty() ? 0 : Math.min(1f, frames / 50f / (0.5f * words.size()));
        return response;
    }

    private static byte[] header(int dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }
}
