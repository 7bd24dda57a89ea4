package com.alvetro.niuwa.logic.image;

/**
 * The app's background task type: Android's AsyncTask under the name its callers import.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
