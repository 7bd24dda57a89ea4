/*
 * Shows a floating preview of a screenshot. When the user taps send, it zips the screenshot with
 * the download error log, uploads the zip and posts the resulting URL as feedback. show builds the
 * dialog once, then on each call points the send button and image at the new path and arms an
 * eight-second auto-dismiss. Sending runs zipLogFiles and then uploadZip on the io scheduler; the
 * upload callbacks lead to sendFeedback and deleteFile. All Rx work joins one
 * CompositeSubscription and all timers one Handler, and release clears both.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.misc.ZipUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.LogUrl;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ScreenShotPreview {

    private final static String TAG = "c";

    private static final String CDN_BASE_URL = "http://static-cdn.example/";

    private static final int DISMISS_DELAY_MS = 8 * 1000;
    /**
     * Every Rx chain started here is added to this, so release() can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private Context context;

    private Dialog dialog;
    private View dialogView;

    private Handler handler;

    public ScreenShotPreview(Context context) {
        this.context = context;
        // Created without a Looper argument, so it binds to the constructing thread's Looper, and
        // delayed dismissals run on that thread.
        this.handler = new Handler();
    }

    /**
     * Each async chain goes through this, so the composite that release() unsubscribes is the one
     * holding the work.
     */
    private CompositeSubscription renewSubscriptions() {
        subscriptions = RxUtils.getOrCreateCompositeSubscription(subscriptions);
        return subscriptions;
    }

    public void release() {
        RxUtils.unsubscribeQuietly(subscriptions);
        // A null token removes every pending callback, including the auto-dismiss.
        handler.removeCallbacksAndMessages(null);
    }

    public void show(final String imageUrl) {
        // The dialog and its view are created only on the first call and reused afterwards.
        if (dialog == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.layout_screen_shot, null);

            dialog = new Dialog(context, R.style.ScreenShotDialog);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);

            // Window setup failures are only printed, and the dialog keeps its default placement.
            try {
                Window window = dialog.getWindow();
                if (window != null) {
                    // Placed at the end edge, centred vertically, and sized to its content.
                    window.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams wmlp = window.getAttributes();
                    wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wmlp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set again on every call, so a click uploads the path given to this call rather than the
        // one from when the dialog was built.
        dialogView.findViewById(R.id.screen_shot_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                uploadScreenShot(imageUrl);
            }
        });

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.screen_shot);
        // Disk and memory caching are both off, so a file at a reused path is decoded again
        // instead of an earlier cached image being shown.
        Glide.with(MyApplication.getContext()).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate().into(imageView);

        dialog.show();

        // Clears the timer from an earlier show so a re-shown preview gets the full delay; showing
        // again at 5 s dismisses at 13 s, not at 8 s.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, DISMISS_DELAY_MS);
    }

    /**
     * Any exception from dismiss() is printed and swallowed.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The zip step runs on the io scheduler, and the upload follows on io. A null result from
     * zipLogFiles is passed on and stopped by uploadZip's empty check.
     */
    private void uploadScreenShot(String imagePath) {
        // 1. zip log file and screenshot
        // 2. upload zip
        // 3. parse url
        // 4. update feedback
        // 5. toast success.
        renewSubscriptions().add(Observable.just(imagePath)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io()).map(new Func1<String, String>() {
                    @Override
                    public String call(String image) {
                        return zipLogFiles(image);
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String zipLogFilePath) {
                        uploadZip(zipLogFilePath);
                    }
                }));
    }

    /**
     * Gathers whichever of download_error.log (in the log dir) and the screenshot file exist into
     * one zip in the log dir, named from the current local time. Returns the zip's path, or null
     * when neither file exists, zipping fails or an IOException occurs.
     */
    private String zipLogFiles(String image) {
        String logPath = StorageDirs.getLogDir(context).getAbsolutePath();
        List<File> allLogFiles = new ArrayList<>();
        File errorLogFile = new File(logPath + File.separator + "download_error.log");
        File imageFile = new File(image);
        if (errorLogFile.exists()) {
            allLogFiles.add(errorLogFile);
        }
        if (imageFile.exists()) {
            allLogFiles.add(imageFile);
        }
        if (allLogFiles.size() == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence +1: a raw value of 2 becomes 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Parts are not zero-padded: month 3, day 5, hour 14, minute 7 end in _3_5_14_7.zip. A
        // zip whose path is still in use gets a numbered suffix instead, such as _3_5_14_7_1.zip.
        String zipFileBase = logPath + File.separator + year + "_" + month + "_" + day + "_" + hour + "_" + minute;
        try {
            File zipFile = new File(zipFileBase + ".zip");
            // createNewFile checks for the file and creates it in one step, returning true only
            // when the file was new, so the loop claims the first free name.
            for (int n = 1; !zipFile.createNewFile(); n++) {
                zipFile = new File(zipFileBase + "_" + n + ".zip");
            }
            // ZipUtils writes into the file just claimed; its path is returned only on a true
            // result.
            if (ZipUtils.zipFiles(allLogFiles, zipFile)) {
                return zipFile.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void uploadZip(final String zipFilePath) {
        // Null or empty paths stop here, which is how a failed zip ends the flow.
        if (TextUtils.isEmpty(zipFilePath)) {
            return;
        }
        // This callback is the only route to sendFeedback; the zip is deleted after either a URL
        // success or a failure.
        new QiniuUploader().upload(7, zipFilePath, new QiniuUploader.UploadCallback() {

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onSucceed(String filePath, String keyPath) {

            }

            @Override
            public void onSucceed(String url) {
                JlglLog.logVerbose(TAG, "onUserAvatarUpdate onSucceed url = %s", url);
                // An empty URL skips the feedback but still deletes the zip.
                if (!TextUtils.isEmpty(url)) {
                    // Replaces the upload host prefix with CDN_BASE_URL; a URL without that prefix
                    // passes unchanged.
                    url = url.replace("http://upload-storage.example/", CDN_BASE_URL);
                    sendFeedback(url);
                }
                deleteFile(zipFilePath);
            }

            @Override
            public void onFailed() {
                deleteFile(zipFilePath);
            }
        });
    }

    private void sendFeedback(String url) {
        // The request runs on io and its result is observed on the main thread, where the message
        // is shown. Errors are ignored, and the message appears only if the call emits an item.
        renewSubscriptions().add(ApiClient.getInstance().getApiService().postGlobalLog(buildFeedbackBody(url))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        SystemMsgService.showMessage("反馈成功");
                    }
                }));
    }

    private RequestBody buildFeedbackBody(String logUrl) {
        // Wraps the URL in a LogUrl, serialises it with JsonUtil and sends it as a JSON request
        // body.
        LogUrl url = new LogUrl(logUrl);
        String json = JsonUtil.toJson(url);
        return RequestBodies.createJsonBody(json);
    }

    private void deleteFile(final String filePath) {
        // Deletion runs on io; a failed delete or an exception only yields false, which the
        // subscriber ignores.
        renewSubscriptions().add(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean deleteResult = false;
                try {
                    File file = new File(filePath);
                    deleteResult = file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(deleteResult);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean deleteResult) {

                    }
                }));
    }

}
