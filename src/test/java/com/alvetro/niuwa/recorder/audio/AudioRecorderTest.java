/*
 * Records through AudioRecorder against Robolectric's fake AudioRecord, with a listener that logs
 * each callback into heard. One take is stopped normally; it must leave a non-empty raw file and
 * report encode start and end. Another take is destroyed mid-recording and must report only that
 * recording stopped.
 */
package com.alvetro.niuwa.recorder.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetro.niuwa.module.speak.SpeakActivityTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** The child's voice is recorded with the Android recorder into the take's raw file. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /**
     * A per-instance field, so each test starts with an empty callback log.
     */
    private final List<String> heard = new ArrayList<>();

    private AudioRecorder recorder(RecordConfig config) {
        AudioRecorder recorder = new AudioRecorder();
        recorder.setConfig(config);
        recorder.setListener(new RecorderListener() {
            @Override
            public void onRecordingStopped() {
                heard.add("stopped");
            }

            @Override
            public void onEncodeStart() {
                heard.add("start");
            }

            @Override
            public void onEncodeEnd() {
                heard.add("end");
            }

            @Override
            public void onEncodePermissionError() {
                heard.add("refused");
            }
        });
        return recorder;
    }

    @Test
    public void aRecordingIsWrittenAndItsEncodingStartsAndEnds() throws Exception {
        // the device's microphone hears the child
        ShadowAudioRecord.setSourceProvider(r -> new SpeakActivityTest.Voice());
        // The config names the take, and its raw file is checked after stopping.
        NamedRecordConfig config = new NamedRecordConfig("take1");
        AudioRecorder recorder = recorder(config);
        recorder.startRecording();
        assertTrue(recorder.isRecording());
        // Gives the recording real time to read samples, so the raw file is not empty.
        Thread.sleep(300);
        recorder.stopRecording();
        assertFalse(recorder.isRecording());
        // Encoding ends after stopRecording returns, so the test polls for up to 50 rounds of 20
        // ms, idling the main looper each round to deliver callbacks, until two are heard.
        for (int i = 0; i < 50 && heard.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File raw = config.getRawFile();
        assertTrue(raw.exists());
        assertTrue(raw.length() > 0);
        // A normal stop reports start and end but never stopped.
        assertEquals("[start, end]", heard.toString());
    }

    @Test
    public void closingTheScreenWhileRecordingDiscardsTheTakeWithoutEncoding() throws Exception {
        AudioRecorder recorder = recorder(new NamedRecordConfig("take2"));
        recorder.startRecording();
        Thread.sleep(100);
        // Destroying while recording is expected to stop without encoding, so neither start nor
        // end is heard.
        recorder.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(recorder.isRecording());
        assertEquals("[stopped]", heard.toString());
    }
}
