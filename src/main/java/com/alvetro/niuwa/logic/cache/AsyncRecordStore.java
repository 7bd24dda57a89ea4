/*
 * Gives each subclass instance its own named background thread with a message loop and a Handler
 * bound to it, so subclasses can post database writes off the caller's thread. stop() ends that
 * loop.
 */
package com.alvetro.niuwa.logic.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public abstract class AsyncRecordStore {

    private static final String THREAD_NAME = "RECORD_PARSE_THREAD";

    protected Handler handler;
    protected WorkerThread thread;

    protected static final int BUFFER_SIZE = 1024;

    protected AsyncRecordStore() {
        thread = new WorkerThread();
        thread.start();
        // getLooper() waits until the started thread has its loop ready, so start() must run
        // before this line.
        handler = new Handler(thread.getLooper(), thread);
    }

    public void stop() {
        thread.quit();
    }

    protected class WorkerThread extends HandlerThread implements Handler.Callback {

        public WorkerThread() {
            super(THREAD_NAME);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returning false passes a Message on to the Handler's own handleMessage; Runnables
            // from post() run without reaching this callback.
            return false;
        }
    }

    /**
     * file type
     */
    protected static final String AUDIO_TYPE = "audio";
}
