/*
 * Drives the resource-preparation view: it checks record permission through PermissionHelper,
 * starts or cancels a resource download by sending intents to DownloadService, and queues unzip
 * work on the UnzipTaskManager singleton. One Intent is created on the first download request.
 * Later downloads and cancelDownload reuse it, so a cancel only acts after some download was
 * requested and still carries that download's extras. UpdateUIHandler turns progress messages into
 * rounded updates on the view.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.PermissionHelper;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.interact.course.CheckPermissionListener;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.UnzipTaskManager;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.subscriptions.CompositeSubscription;

/**
 * 更新进度, 下载缺失资源
 */
public class PrepareInteractResViewCtrlr {
    /**
     * Message code that UpdateUIHandler reacts to; any other what value is ignored.
     */
    private static final int MSG_UPDATE_UNZIP_FILE_PROGRESS = 0x1000; //update progress
    public static final String TAG = PrepareInteractResViewCtrlr.class.getSimpleName();

    protected CompositeSubscription mSubscriptions = new CompositeSubscription();
    private PrepareInteractResView mPrepareInteractResView;
    /**
     * The handler holds this controller only weakly, so queued messages do not keep it alive.
     */
    private UpdateUIHandler mHandler = new UpdateUIHandler(this);
    private Context mContext;
    private IPreStepView mIPreStepView;
    private PermissionHelper mRecordPermissionChecker;
    private Intent mDownloadResService;
    private boolean mEnableDownloadRes;

    /**
     * The view is stored twice, as the step interface and as the concrete view. Passing an
     * IPreStepView that is not a PrepareInteractResView throws ClassCastException here.
     */
    public PrepareInteractResViewCtrlr(Context context, IPreStepView iPreStepView) {
        mContext = context;
        mIPreStepView = iPreStepView;
        mPrepareInteractResView = (PrepareInteractResView) iPreStepView;
        mRecordPermissionChecker = new PermissionHelper();
    }

    /**
     * 开始进行录音权限检测。
     */
    public void checkRecordPermission(final CheckPermissionListener listener) {
        // The notify text is set before the check starts; on grant it is replaced, on denial it is
        // left as is and a toast is shown instead.
        mPrepareInteractResView.updateNotifyText("检测录音权限");
        mRecordPermissionChecker.checkAndNotify(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                mPrepareInteractResView.updateNotifyText("当前有录音权限");
                // A null listener is allowed; the view text still changes.
                if (listener != null) listener.hasRecordPermission();
            }

            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.hasNotOpenRecordPermission();
                }
                // The toast uses the application context, so it still shows if the view's context
                // is gone.
                Toast.makeText(MyApplication.getContext(), R.string.record_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing until downloadInteractLessonResources has created the intent. It resends that
     * same intent with only the type extra changed, so the service still receives the last _id,
     * url and path.
     */
    public void cancelDownload() {
        if (mDownloadResService != null) {
            mDownloadResService.setAction(DownloadService.SERVICE_ACTION);
            mDownloadResService.putExtra("type", 7);
            // Failures to start the service are reported to CrashReporter and not rethrown.
            try {
                mPrepareInteractResView.getContext()
                        .startService(mDownloadResService);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * 下载缺失资源
     *
     * @param downloadUrl    需要下载的地址
     * @param miniLessonId   miniId
     * @param saveFileFullPath   要存储到本地位置
     */
    public void downloadInteractLessonResources(String downloadUrl, String miniLessonId, String saveFileFullPath) {
        // An empty or null URL returns silently, with no file created and no notify text shown.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // The target file is prepared before the service is asked to write to it.
        FileUtils.checkAndCreateFile(new File(saveFileFullPath), true);
        mPrepareInteractResView.updateNotifyText(mPrepareInteractResView.getResources().getString(R.string.download_course_notify));
        // Created once and then reused, so each new request overwrites the previous request's
        // extras.
        if (mDownloadResService == null) {
            mDownloadResService = new Intent(mPrepareInteractResView.getContext(),
                    DownloadService.class);
        }
        mDownloadResService.setAction(DownloadService.SERVICE_ACTION);
        mDownloadResService.putExtra("type", 6);
        // The lesson id goes out under two keys, "_id" and "interact_res_id".
        mDownloadResService.putExtra("_id", miniLessonId);
        mDownloadResService.putExtra("url", downloadUrl);
        mDownloadResService.putExtra("path", saveFileFullPath);
        mDownloadResService.putExtra("interact_res_id", miniLessonId);
        mDownloadResService.putExtra("download_type", 4);
        try {
            mPrepareInteractResView.getContext()
                    .startService(mDownloadResService);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * 单个资源压缩包解压
     * @param downloadUrl
     * @param saveFileName 存储一级目录
     * @param saveFileFullPath 存储二级目录
     */
    public void unzip(String downloadUrl, String saveFileName, String saveFileFullPath) {
        JlglLog.logInfo(TAG,"[unzip] downloadUrl = %s, saveFileName = %s, fullPath = %s", downloadUrl, saveFileName, saveFileFullPath);
        // Only when the archive belongs to the view's own save directory is the view passed as the
        // task's listener. Otherwise the view's save directory replaces saveFileName and no
        // listener is given. A null saveFileName throws NullPointerException here.
        if (saveFileName.equals(mIPreStepView.getSaveDir())) {
            UnzipTaskManager.getInstance().addUnzipTask(downloadUrl, saveFileName, saveFileFullPath, mIPreStepView, mIPreStepView.getSrcFile(), mIPreStepView.getDestFile(),
                    mIPreStepView.getPrefix());
        } else {
            UnzipTaskManager.getInstance().addUnzipTask(downloadUrl, mIPreStepView.getSaveDir(), saveFileFullPath,
                    null, mIPreStepView.getSrcFile(), mIPreStepView.getDestFile(), mIPreStepView.getPrefix());
        }
    }

    public boolean getEnableDownloadRes() {
        return mEnableDownloadRes;
    }

    public void setEnableDownloadRes(boolean enableDownloadRes) {
        this.mEnableDownloadRes = enableDownloadRes;
    }

    /**
     * Static with a weak reference, so a pending message cannot leak the controller or its view.
     */
    public static class UpdateUIHandler extends Handler {
        private WeakReference<PrepareInteractResViewCtrlr> mPresenter;

        public UpdateUIHandler(PrepareInteractResViewCtrlr presenter) {
            mPresenter = new WeakReference<PrepareInteractResViewCtrlr>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the controller has been collected are dropped.
            if (msg.what == MSG_UPDATE_UNZIP_FILE_PROGRESS && mPresenter.get() != null) {
                // msg.obj must be a Float; any other type throws ClassCastException when it is
                // cast.
                float progress = (Float) msg.obj;
                JlglLog.logInfo(TAG, "msg.obj-->" + progress);
                // The float is rounded to the nearest int, so 42.6 becomes 43 and 42.4 becomes 42.
                mPresenter.get().mPrepareInteractResView.updateProgress(Math.round(progress));
            }
        }
    }
}
