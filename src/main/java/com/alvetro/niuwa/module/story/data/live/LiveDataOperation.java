/*
 * Holds one asynchronous load, caches its outcome and passes that outcome to listeners. setUp
 * stores the application and parameters and calls start at once. start stamps the start time,
 * clears any earlier outcome and hands off to the subclass's begin. The subclass finishes by
 * calling onResult or onError, which store the outcome, notify each waiting listener once and then
 * empty the set. State is worked out from which of params, result and error are set, plus
 * isExpired. addListener uses that state to queue the listener, answer it at once or restart an
 * expired load.
 */
package com.alvetro.niuwa.module.story.data.live;

import android.util.Log;

import com.alvetro.niuwa.MyApplication;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public abstract class LiveDataOperation<T> {
    private static final String TAG = "LiveDataOperation";

    private MyApplication mApplication;
    private LiveDataParameters mParams;
    private T mResult;
    private Exception mError;
    /**
     * Set by start; the base isExpired measures its six-hour lifetime from this moment.
     */
    protected DateTime mStarted;
    /**
     * Listeners waiting for the current load. It is a HashSet, so adding the same listener twice
     * notifies it only once.
     */
    private Set<LiveDataListener<LiveDataOperation<T>, T>> mListeners = new HashSet<>();

    public enum State {
        NOT_STARTED, LOADING, SUCCESS, FAILED, EXPIRED
    }

    public State getState() {
        if (mParams == null && mResult == null && mError == null) {
            return State.NOT_STARTED;
        } else if (mParams != null && mResult == null && mError == null) {
            return State.LOADING;
        } else if (mParams != null && isExpired() && (mResult != null || mError != null)) {
            return State.EXPIRED;
        } else if (mParams != null && mResult != null && mError == null) {
            return State.SUCCESS;
        } else if (mParams != null && mResult == null && mError != null) {
            return State.FAILED;
        } else {
            // Reached when, for example, both result and error are set but not expired, or when an
            // outcome exists without params.
            throw new RuntimeException(this + " is in an inconsistent state. "
                    + "mParams: " + mParams + " mResult: " + mResult + " mError: "
                    + mError + " expired: " + isExpired());
        }
    }

    private void start() {
        if (mParams == null) {
            throw new RuntimeException(this + " called start() before setUp().");
        }

        mStarted = new DateTime();
        // Clearing the old outcome puts the operation back into LOADING before begin runs, so
        // listeners added in the meantime are queued.
        mResult = null;
        mError = null;

        begin();
    }

    protected boolean isExpired() {
        if (mResult != null) {
            // Example: a load started at 10:00 and checked at 16:01 has a cutoff of 10:01, so its
            // result is expired. Checked at 15:59, it is not.
            return mStarted != null && mStarted.isBefore(new DateTime().minusHours(6));
        } else if (mError != null) {
            return true;
        }
        return false;
    }

    /**
     * Call when data has been successfully retrieved from
     * a data source. Calls onLiveDataReady() on all of the
     * listeners.
     */
    protected final void onResult(T result) {
        mResult = result;

        for (LiveDataListener<LiveDataOperation<T>, T> listener : mListeners) {
            listener.onLiveDataReady(this, mResult);
        }
        // Cleared so that each listener hears at most one outcome; it must be added again to hear
        // about a later load.
        mListeners.clear();
    }

    /**
     * will be called if all data sources fail
     */
    protected final void onError(Exception e) {
        Log.d(TAG, this.getClass().getSimpleName() + " onError: " + e);
        mError = e;

        for (LiveDataListener<LiveDataOperation<T>, T> listener : mListeners) {
            listener.onLiveDataFailed(this, mError);
        }
        mListeners.clear();
    }

    /**
     * add Listener
     */
    public final void addListener(LiveDataListener<LiveDataOperation<T>, T> listener) {
        Log.d(TAG, this.getClass().getSimpleName() + " listener added in state " + getState());

        State state = getState();
        switch (state) {
            case NOT_STARTED:
                throw new RuntimeException("Tried to add listener before "
                        + "operation started. Have you called setUp()?");
            case LOADING:
                mListeners.add(listener);
                break;
            case SUCCESS:
                // A finished load answers at once, on the caller's thread, without keeping the
                // listener.
                listener.onLiveDataReady(this, mResult);
                break;
            case FAILED:
                listener.onLiveDataFailed(this, mError);
                break;
            case EXPIRED:
                // The listener is added before start because begin may finish synchronously, as a
                // cache hit does, and the listener must already be in the set by then.
                mListeners.add(listener);
                start();
        }
    }

    /**
     * remove Listener
     */
    public final void removeListener(LiveDataListener<LiveDataOperation<T>, T> listener) {
        // Removing a listener that is not waiting does nothing.
        mListeners.remove(listener);
    }

    public LiveDataParameters getParams() {
        return mParams;
    }

    public T getResult() {
        return mResult;
    }

    public void setUp(MyApplication application, LiveDataParameters params) {
        // setUp runs only once per instance; params are never cleared, so a second call throws.
        if (getState() != State.NOT_STARTED) {
            throw new RuntimeException(this + " setUp called when in state " + getState());
        }
        // set params
        mApplication = application;
        mParams = params;

        start();
    }

    protected MyApplication getApplication() {
        return mApplication;
    }

    /**
     * Kick off the operation, this is up to the subclass
     */
    protected abstract void begin();
}
