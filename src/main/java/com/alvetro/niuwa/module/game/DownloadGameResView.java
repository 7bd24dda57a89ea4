/*
 * Places game resource downloads under NativeGameActivity.PATH_PREFIX: the archive is saved as
 * mSaveDir plus ".zip", it is unpacked into a folder named mSaveDir, and success.txt sits inside
 * that folder. realDownload passes the URL, mSaveDir and the prefix to
 * mPrepareInteractResViewCtrlr. When unzipping finishes for the task whose id equals mSaveDir,
 * mHasFinishUnZipFile is set, and the view either starts the main activity's server or posts event
 * 4136. Loading tips are cycled into mTipTxt: a Timer thread posts messages to a TipHandler that
 * holds the view weakly, and attaching or detaching the view restarts or cancels the timer.
 */
package com.alvetro.niuwa.module.game;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.Event;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Download view for game resources. The zip and the unpacked folder both sit under
 * NativeGameActivity.PATH_PREFIX, named after mSaveDir.
 */
public class DownloadGameResView extends PrepareInteractResView {

    public static final String TAG = "DownloadGameResView";
    public static final int MSG_UPDATE_TIPS = 0x1000;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so tip text is
     * set on that thread and not on the Timer thread.
     */
    private DownloadGameResView.TipHandler mHandler = new DownloadGameResView.TipHandler(this);

    /**
     * Kept after detach so that onAttachedToWindow can restart the cycle with the same list.
     */
    public List<String> mTips;

    public DownloadGameResView(Context context) {
        this(context, null);
    }

    public DownloadGameResView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadGameResView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initGameLoadComp(View rootView) {
    }

    @Override
    protected void doAfterFinishedUnzipDownloadRes() {
        JlglLog.logInfo(TAG, "doAfterFinishedUnzipDownloadRes...");
        mHasFinishUnZipFile = true;
        EventBus.getInstance().post(new Event(4136));
    }

    @Override
    public void onUnZipSuccess(String taskId) {
        reportDownloadAmplitude(true);
        // The analytics report above runs for every task id, but only the task matching mSaveDir
        // marks the unzip as finished.
        if (mSaveDir.equals(taskId)) {
            mHasFinishUnZipFile = true;
            MainActivity activity = ActivityStack.getInstance().getMainActivity();
            if (activity != null) {
                activity.startServer("[DownloadGameResView],onUnZipSuccess");
                JlglLog.logInfo(TAG, "resiterLocalServer,taskId:%s,mSaveDir:%s", taskId, mSaveDir);
            } else {
                // With no MainActivity on the stack, the same event as
                // doAfterFinishedUnzipDownloadRes is posted instead of starting the server.
                EventBus.getInstance().post(new Event(4136));
            }
        }

        JlglLog.logInfo(TAG, "onUnZipSuccess,tasdId:%s",
                taskId);
    }

    @Override
    public File getSaveFileDir() {
        return new File(NativeGameActivity.PATH_PREFIX + File.separator + mSaveDir);
    }

    @Override
    public File getDownloadSaveFile() {
        return new File(NativeGameActivity.PATH_PREFIX + File.separator + mSaveDir + ".zip");
    }

    @Override
    public File getSuccessTextFile() {
        // File(parent, child) joins the leading slash as a child path, giving
        // PATH_PREFIX/<mSaveDir>/success.txt.
        return new File(getSaveFileDir(), "/success.txt");
    }

    @Override
    protected void realDownload() {
        showDownloadProgress();
        mPrepareInteractResViewCtrlr.downloadInteractLessonResources(mCurrentDownloadUrl, mSaveDir,
                NativeGameActivity.PATH_PREFIX);
    }

    @Override
    public String getPrefix() {
        return NativeGameActivity.PATH_PREFIX;
    }

    @Override
    protected void reportDownloadFail() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("Type", "game");
        AmplitudeTracker.getInstance().logEventWithProperties("Download Fail",
                eventProperties);
    }

    /**
     * Shared across timer ticks and never reset by showTips. With 3 tips, the ticks at 0, 5 and 10
     * s show tips 0, 1 and 2. At 15 s index is 3, so it resets to 0 and sends nothing, and tip 0
     * shows again at 20 s. A new, shorter list therefore resumes at the old position or restarts
     * after one silent tick.
     */
    protected int index;
    private Timer mTimer;
    public void showTips(ArrayList<String> tips) {
        // Cancelling first keeps a single task driving index and mTipTxt at any time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTips = tips;
        // mTips is stored even when no timer starts, so an empty list or a missing mTipTxt simply
        // shows nothing.
        if(mTipTxt != null && !CollectionUtils.isEmpty(tips)) {
            // cycles through the tips, one every 5 seconds
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    JlglLog.logInfo(TAG, "[showTips],index:%s", index);
                    if(index < tips.size()) {
                        String tip = tips.get(index);
                        Message m = mHandler.obtainMessage(DownloadGameResView.MSG_UPDATE_TIPS);
                        m.obj = tip;
                        mHandler.sendMessage(m);
                        index++;
                    } else {
                        index = 0;
                    }
                }
            };

            mTimer = new Timer();
            // The first tip is posted at once, then one tick every 5000 ms.
            mTimer.schedule(task, 0, 5000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // instanceof is false for null, so the cycle restarts only if tips were given and no timer
        // is running.
        if (mTimer == null && mTips instanceof ArrayList) {
            showTips((ArrayList<String>) mTips);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private static class TipHandler extends Handler {
        /**
         * A weak reference lets queued tip messages outlive a detached view without keeping it in
         * memory.
         */
        WeakReference<DownloadGameResView> viewRef;

        public TipHandler(DownloadGameResView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Once the view is collected, every message is dropped, including ones with other what
            // values.
            if (viewRef == null || viewRef.get() == null) return;
            if (msg.what != DownloadGameResView.MSG_UPDATE_TIPS) {
                super.dispatchMessage(msg);
                return;
            }
            try {
                String tip = (String) msg.obj;
                if (viewRef.get() != null && viewRef.get().mTipTxt != null) {
                    JlglLog.logInfo(TAG, "[MSG_UPDATE_TIPS],context:%s", tip);
                    viewRef.get().mTipTxt.setText(tip);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }
}
