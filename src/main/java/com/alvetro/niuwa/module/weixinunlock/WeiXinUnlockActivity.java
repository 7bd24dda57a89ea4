/*
 * Lets the user save a QR code image for a course into the device gallery. A tap on the save
 * button fetches a QR code URL from the API on an IO thread. On success, that URL is encoded into
 * a 300-pixel QR bitmap with the launcher icon as its logo, and the bitmap is written to the app's
 * QR code directory. A media-scan broadcast then lets the gallery pick the file up. The network
 * work and the encoding work share one lazily created CompositeSubscription, which is unsubscribed
 * in onDestroy so no callback reaches a destroyed activity.
 */
package com.alvetro.niuwa.module.weixinunlock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.misc.QrCodeGenerator;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.QrCodeUrlTemplete;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeiXinUnlockActivity extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = "WeiXinUnlockActivity";
    private Button mSaveCodeAlbumBtn;
    private ImageView mBackIcon;
    /**
     * Holds every Rx subscription this screen starts; go through getSubscriptions() instead of
     * reading it directly, since it stays null until first use.
     */
    private CompositeSubscription mSubsCompositeSubscription;
    /**
     * Both course fields stay null when the activity starts without an intent or without these
     * extras.
     */
    private String mCourseId;
    private String mCourseTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before any listener is attached, so the course fields are set before
        // a click can start a request.
        handleIntent();
        setContentView(R.layout.activity_weixinunlock);
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mSaveCodeAlbumBtn = (Button) findViewById(R.id.save_code_album_btn);
        mSaveCodeAlbumBtn.setOnClickListener(this);
        mBackIcon.setOnClickListener(this);
    }

    /**
     * Copies the course id and title out of the starting intent; with no intent it returns early
     * and both stay null.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mCourseId = intent.getStringExtra("course_id");
        mCourseTitle = intent.getStringExtra("title");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.save_code_album_btn:
                // Each tap starts its own request-and-save chain, added to the shared composite.
                requestQrCodeUrl(mCourseId, mCourseTitle);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestQrCodeUrl(final String courseId, final String courseTitle) {
        // The request is subscribed on the IO scheduler and observed on the main thread, so onNext
        // and onError may show messages directly.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getWechatQrcode("282d30813b3c42d086c9172bf37c779f").subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QrCodeUrlTemplete>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.e(TAG,e.toString());
                        // Any failure of the request stream lands here and shows the generic
                        // network error text.
                        SystemMsgService.showMessage(getString(R.string.network_error_tips));
                    }

                    @Override
                    public void onNext(QrCodeUrlTemplete qrCodeUrlTemplete) {
                        handleQrCodeUrl(qrCodeUrlTemplete);
                    }

                    private void handleQrCodeUrl(QrCodeUrlTemplete qrCodeUrlTemplete) {
                        // A null response, or one whose hasUrl() is false, ends silently with no
                        // message to the user.
                        if (qrCodeUrlTemplete == null) return;
                        if (qrCodeUrlTemplete.hasUrl()) {
                            String qrCodeUrl = qrCodeUrlTemplete.data.qr_url;
                            generateQrCodeBmp(qrCodeUrl, courseId, courseTitle);
                        }
                    }
                }));
    }

    /**
     * Observable.just(true) only acts as a trigger so that the map step runs on the IO scheduler;
     * the resulting bitmap is then handled on the main thread.
     */
    public void generateQrCodeBmp(final String content, final String courseId, final String courseTitle) {
        getSubscriptions().add(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<Boolean, Bitmap>() {
                    @Override
                    public Bitmap call(Boolean aBoolean) {
                        Bitmap bitmap = null;
                        try {
                            // Exceptions from encoding or decoding the logo are caught and logged,
                            // so map emits a null bitmap instead of failing the stream, and
                            // handleBitmap drops it.
                            bitmap = QrCodeGenerator.createQrCodeWithLogoSize(content, 300,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                        } catch (Exception e) {
                            JlglLog.e(TAG, e.toString());
                        }

                        return bitmap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.e(TAG, e.toString());
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        handleBitmap(bitmap);
                    }

                    private void handleBitmap(Bitmap bitmap) {
                        if (bitmap == null) return;
                        String qrCodeDir = StorageDirs.getQrcodeUrlDir(WeiXinUnlockActivity.this).getAbsolutePath();
                        // The file name is the course id field, so every save for the same course
                        // uses the same name in that directory.
                        File qrCodeFile = FileUtils.saveBitmap(bitmap, qrCodeDir, mCourseId);
                        JlglLog.logInfo(TAG, "保存成功!");
                        SystemMsgService.showMessage("保存成功！");
                        /**
                         * 更新系统相册
                         */
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(qrCodeFile)));
                    }
                }));
    }

    /**
     * Delegates to RxUtils for a usable composite and stores the result back, so later calls add
     * to the same one.
     */
    public CompositeSubscription getSubscriptions() {
        mSubsCompositeSubscription = RxUtils.getOrCreateCompositeSubscription(mSubsCompositeSubscription);
        return mSubsCompositeSubscription;
    }

    @Override
    protected void onDestroy() {
        // The field is still null if no request was ever made; unsubscribing stops pending network
        // and encoding work from calling back after destruction.
        if (mSubsCompositeSubscription != null) {
            mSubsCompositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
