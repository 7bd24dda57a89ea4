package com.alvetro.niuwa.common.base;

import android.support.v7.app.AppCompatActivity;

import com.alvetro.niuwa.logic.screenshot.CurrentActivityHolder;
import com.alvetro.niuwa.logic.screenshot.ScreenShotListener;
import com.alvetro.niuwa.logic.screenshot.ScreenShotPreview;

import rx.subscriptions.CompositeSubscription;

/**
 * The app's activities. Subscriptions added to {@link #getSubscriptions()} end with the activity;
 * the one in front is the current activity that screenshots and reminders show over.
 */
public class BaseActivity extends AppCompatActivity implements ScreenShotListener {

    private CompositeSubscription mSubscriptions;
    private ScreenShotPreview mScreenShotPreview;

    /** A screenshot taken over this screen (MainActivity hands it on): its preview offers to send it as feedback. */
    @Override
    public void onScreenShot(String path) {
        if (mScreenShotPreview == null) {
            mScreenShotPreview = new ScreenShotPreview(this);
        }
        mScreenShotPreview.show(path);
    }

    public CompositeSubscription getSubscriptions() {
        if (mSubscriptions == null || mSubscriptions.isUnsubscribed()) {
            mSubscriptions = new CompositeSubscription();
        }
        return mSubscriptions;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CurrentActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
        if (mScreenShotPreview != null) {
            mScreenShotPreview.release();
        }
    }
}
