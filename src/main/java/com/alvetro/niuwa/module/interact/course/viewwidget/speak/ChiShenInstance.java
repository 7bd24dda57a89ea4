/*
 * Holds one process-wide cloud evaluation engine handle and builds it on a single-thread executor.
 * init queues creation unless a handle exists, and destroy queues deletion. Because both run on
 * that one thread, they never overlap and run in the order they were requested. getEngine returns
 * 0 until a creation task has succeeded, and again after destroy, so callers must treat 0 as not
 * ready.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;

import com.chivox.AIEngine;
import com.chivox.AIEngineHelper;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChiShenInstance {
    /**
     * Uses ChiShenEvaluation's class name, so this class logs under the same tag.
     */
    public static final String TAG = ChiShenEvaluation.class.getSimpleName();
    private static final int INIT_RETRY_Times_MAX = 3; // 驰声引擎初始化失败时重试次数
    private Context mContext;
    private String appKey = "YOUR_CHIVOX_APP_KEY";
    private String secretKey = "YOUR_CHIVOX_SECRET_KEY";
    /**
     * The single thread keeps creation, retries and deletion in order on one thread.
     */
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    /**
     * 0 means no engine; volatile so other threads reading getEngine see the worker's write.
     */
    private volatile long engine = 0;
    private String deviceId = "";
    private int mRetryTimes = 0;
    private static ChiShenInstance mChiShenInstance;

    private ChiShenInstance(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept for the life of the process; later contexts are ignored.
     */
    public static ChiShenInstance getInstance(Context context) {
        if (mChiShenInstance == null) {
            mChiShenInstance = new ChiShenInstance(context);
        }
        return mChiShenInstance;
    }
    /**
     * 在工作线程上执行任务
     * @param callable
     */
    public void runOnWorkerThread(Runnable callable) {
        workerThread.execute(callable);
    }

    /**
     * 在工作线程初始化驰声引擎，失败时重试
     */
    public void init() {
        // Skips queuing when a handle exists; the worker checks again because an earlier queued
        // task may have created it.
        if (engine != 0) {
            return;
        }
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (engine == 0) {
                        byte[] buffer = new byte[1024];
                        AIEngine.aiengine_get_device_id(buffer, mContext);
                        // trim also strips the trailing zero bytes left in the 1024-byte buffer.
                        deviceId = new String(buffer).trim();
                        JlglLog.logDebug(TAG,"deviceId: " + deviceId);
                        String provisionPath = AIEngineHelper.extractResourceOnce(mContext, "aiengine.provision", false);
                        JlglLog.logDebug(TAG,"provisionPath:" + provisionPath);
                        String configString = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"ws://cloud.chivox.com:8080\"}}",
                                appKey, secretKey, provisionPath);
                        engine = AIEngine.aiengine_new(configString, mContext);
                        JlglLog.logDebug(TAG,"aiengine: " + engine);
                    }
                    // A retry is queued behind this task, and the counter is raised before that
                    // task runs because the executor has only one thread. Up to 3 retries follow
                    // the first try, 4 attempts in all. After success or the last failure the
                    // counter goes back to 0.
                    if (engine == 0 && mRetryTimes < INIT_RETRY_Times_MAX) {
                        init();
                        mRetryTimes++;
                        JlglLog.logDebug(TAG,"[init chishen] retryTimes:" + mRetryTimes);
                    } else {
                        mRetryTimes = 0;
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                } catch (Error error) {
                    JlglLog.logDebug(TAG,"[init chishen] error: " + error);
                }
            }
        });
    }

    public long getEngine() {
        return engine;
    }

    /**
     * Deletion runs on the worker, after any queued init, and resets the handle to 0 so init can
     * build a new one.
     */
    public void destroy() {
        if (engine != 0) {
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    if (engine != 0) {
                        AIEngine.aiengine_delete(engine);
                        engine = 0;
                        JlglLog.logDebug(TAG,"engine deleted: " + engine);
                    }
                }
            });
        }
    }
}
