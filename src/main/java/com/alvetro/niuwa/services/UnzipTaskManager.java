/*
 * Extracts a zip archive into a target directory on an RxJava io thread and reports the outcome on
 * the Android main thread. addUnzipTask registers an UnzipTask under its id in a shared map and
 * starts the job, and setUnzipListener can swap the listener of a job still in that map. During
 * extraction UnzipHelper reports to the UnzipTask, which rescales progress for the listener and,
 * on state 1, writes a success.txt marker. On completion the listener gets onUnZipSuccess, the
 * entry is removed and the archive deleted; on error the listener gets onUnZipFail and only the
 * entry is removed.
 */
package com.alvetro.niuwa.services;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.misc.TransferListener;
import com.alvetro.niuwa.common.util.misc.UnzipHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UnzipTaskManager {

    public static final String TAG = "f";
    /**
     * Concatenates a literal prefix with the fully qualified class name, giving
     * "com.alvetro.niuwa.servicecom.alvetro.niuwa.services.UnzipTaskManager".
     */
    public static final String CLASS_TAG = "com.alvetro.niuwa.service" + UnzipTaskManager.class.getName();

    /**
     * Eager singleton: built when the class loads, and the private constructor keeps getInstance
     * returning this one object.
     */
    private static final UnzipTaskManager INSTANCE = new UnzipTaskManager();

    private UnzipTaskManager() {

    }

    public static UnzipTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Running tasks keyed by id. Entries are put on the thread calling addUnzipTask and removed on
     * the main thread in onCompleted or onError, so an id can be reused only after its job ends.
     */
    public Map<String, UnzipTask> unzipTasks = new HashMap<>();
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Unknown or finished ids are ignored; a live task gets the new listener, which later
     * callbacks read through its callbackHolder.
     */
    public void setUnzipListener(String id, UnzipFileInterface listener) {
        if (unzipTasks.containsKey(id)) {
            UnzipTask unzipTask = unzipTasks.get(id);
            unzipTask.callbackHolder.setProgressListener(listener);
        }
    }

    /**
     * 文件解压任务
     */
    public void addUnzipTask(String resourceUrl, final String taskId, String resourceVersion, UnzipFileInterface unZipListener, final File unzipFile,
                             final File unzipDir, String recourseId) {
        JlglLog.logInfo(TAG, "addUnZipTask unZipListener = %s,unZipTaskId:%s", unZipListener, taskId);

        // A second call with an id that is still running does nothing, not even attach its
        // listener; setUnzipListener is the way to change it.
        if (!unzipTasks.containsKey(taskId)) {
            JlglLog.logInfo(TAG, "addUnZipTask,unZipTaskId:%s", taskId);

            // Set while the job runs; onNext, onCompleted and onError clear it.
            MyApplication.isPrepareRes = true;

            UnzipHelper.UnzipBuffer callbackHolder = new UnzipHelper.UnzipBuffer(
                    1024, unZipListener);
            final UnzipTask task = new UnzipTask(taskId, resourceUrl, resourceVersion, callbackHolder);
            // Registered before subscribing so setUnzipListener can find the task while extraction
            // runs.
            unzipTasks.put(taskId, task);

            subscriptions.add(
                    Observable.create(new Observable.OnSubscribe<Integer>() {
                             @Override
                             public void call(Subscriber<? super Integer> subscriber) {
                                 subscriber.onNext(0);
                                 subscriber.onCompleted();
                             }
                         }).flatMap(new Func1<Integer, Observable<?>>() {
                             @Override
                             public Observable<?> call(Integer integer) {
                                 // Set here, not in the constructor; onStateChanged reads it to
                                 // write the marker file.
                                 task.unzipDir = unzipDir;
                                 // Creates the parent first, then the directory itself; mkdirs
                                 // results are not checked.
                                 if (!unzipDir.exists()) {
                                     File parentFile = unzipDir.getParentFile();
                                     if (parentFile != null && !parentFile.exists()) {
                                         parentFile.mkdirs();
                                     }
                                     unzipDir.mkdirs();
                                 }
                                 // Runs synchronously on the io thread with task as its
                                 // TransferListener; an exception thrown from this function is
                                 // delivered to onError.
                                 UnzipHelper.unzip(unzipFile, unzipDir, task);
                                 return null;
                             }
                         }).subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new Subscriber<Object>() {
                             @Override
                             public void onCompleted() {
                                 // The listener is notified only if the holder, its reference and
                                 // the referenced listener are all present; the id is removed and
                                 // the archive deleted either way.
                                 MyApplication.isPrepareRes = false;
                                 JlglLog.logInfo(PrepareInteractResView.TAG, "unzip,onCompleted,unZipObject.id:%s", task.taskId);
                                 if (task != null && task.callbackHolder != null && task.callbackHolder.progressListener != null && task.callbackHolder
                                         .progressListener.get() != null) {
                                     task.callbackHolder.progressListener.get().onUnZipSuccess(task.taskId);
                                 }
                                 unzipTasks.remove(task.taskId);
                                 FileUtils.deleteFile(unzipFile.getPath());
                             }

                             @Override
                             public void onError(Throwable e) {
                                 MyApplication.isPrepareRes = false;
                                 if (task != null && task.callbackHolder != null && task.callbackHolder.progressListener != null && task.callbackHolder
                                         .progressListener.get() != null) {
                                     task.callbackHolder.progressListener.get().onUnZipFail();
                                 }
                                 // Unlike the success path, the archive is left on disk and the
                                 // listener is not told which task failed.
                                 unzipTasks.remove(task.taskId);
                             }

                             @Override
                             public void onNext(Object e) {
                                 JlglLog.logInfo(PrepareInteractResView.TAG, "unzip,onNext");
                                 MyApplication.isPrepareRes = false;
                             }
                         }));
        }
    }

    /**
     * Per-job state, and the TransferListener that UnzipHelper reports to while extracting.
     */
    public class UnzipTask implements TransferListener {
        public String taskId;
        public String resourceUrl;
        public String resourceVersion;
        public File unzipDir;
        public UnzipHelper.UnzipBuffer callbackHolder;


        public UnzipTask(String taskId, String resourceUrl, String resourceVersion) {
            this.taskId = taskId;
            this.resourceUrl = resourceUrl;
            this.resourceVersion = resourceVersion;
        }

        public UnzipTask(String taskId, String resourceUrl, String resourceVersion, UnzipHelper.UnzipBuffer callbackHolder) {
            this.taskId = taskId;
            this.resourceUrl = resourceUrl;
            this.resourceVersion = resourceVersion;
            this.callbackHolder = callbackHolder;
        }


        /**
         * Example: progress 0 gives 50, 0.5 gives 75, 1 gives 100, assuming progress runs from 0
         * to 1. The listener is reached through the callbackHolder argument, not the field.
         */
        @Override
        public void onProgress(UnzipHelper.UnzipBuffer callbackHolder, float progress) {
            // unzip progress is mapped onto the 50..100 range
            int readBytes = (int) ((progress * 50) + 50);
            JlglLog.logInfo(TAG, "progress-->" + readBytes);
            callbackHolder.notifyProgress(resourceUrl, readBytes, taskId);

        }

        /**
         * Only state 1 acts: it writes unzipDir/success.txt, replacing any older one, with the MD5
         * of resourceUrl on the first line and then one line per file name that
         * FileUtils.listFiles returns for unzipDir and "package".
         */
        @Override
        public void onStateChanged(int state) {
            JlglLog.logInfo(TAG, "unzipFinishedCallback-->" + ",id-->" + taskId);
            if (state == 1) {
                if (unzipDir.exists()) {
                    FileWriter fWriter = null;
                    BufferedWriter writer = null;
                    try {
                        fWriter = new FileWriter(unzipDir.getAbsolutePath() + "/success.txt");
                        writer = new BufferedWriter(fWriter);
                        writer.write(StringUtils.md5(resourceUrl));
                        writer.newLine();
                        ArrayList<File> files = FileUtils.listFiles(unzipDir, "package");
                        for (int i = 0; i < files.size(); i++) {
                            String fileName = files.get(i).getName().toString();
                            writer.write(fileName);
                            writer.newLine();
                        }
                        writer.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // writer was already flushed on the normal path, so closing the underlying
                        // FileWriter first loses no data there.
                        IoUtils.closeQuietly(fWriter);
                        IoUtils.closeQuietly(writer);
                    }
                }
            }
        }

        @Override
        public void onResult(String result, int taskID) {

        }
    }

}
