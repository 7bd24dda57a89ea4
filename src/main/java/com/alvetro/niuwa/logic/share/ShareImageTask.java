/*
 * Downloads a remote image as a full-size bitmap and, when QR text is given, paints a QR code into
 * its bottom-left corner. It then saves the result as a file and hands the file path to the
 * caller. Glide does the download. The drawing and saving run on an RxJava io thread, and the
 * callback runs on the Android main thread. The work is added to the caller's
 * CompositeSubscription, so unsubscribing it drops a pending save. The callback is skipped for an
 * empty URL, a null bitmap or any error in drawing or saving.
 */
package com.alvetro.niuwa.logic.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.misc.QrCodeGenerator;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

import rx.functions.Func1;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class ShareImageTask {


    private Activity activity;
    /**
     * Owned by the caller; this class only adds to it.
     */
    private CompositeSubscription subscriptions;
    private String imageUrl;
    private String qrCodeContent;


    public interface ShareImageCallback {
        void onShareImageReady(String filePath);
    }

    public ShareImageTask(Activity activity, CompositeSubscription subscriptions, String imageUrl, String qrCodeContent) {
        this.activity = activity;
        this.subscriptions = subscriptions;
        this.imageUrl = imageUrl;
        this.qrCodeContent = qrCodeContent;
    }

    /**
     * Calls the callback at most once, with the absolute path of the saved file, and returns at
     * once when imageUrl is empty.
     */
    public void load(final ShareImageCallback callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Integer.MIN_VALUE is Glide 3's original-size value, so the image is not scaled down
        // before the QR code is sized from its width. PREFER_ARGB_8888 asks for full 32-bit
        // colour.
        Glide.with(activity)
                .load(imageUrl).asBitmap()
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                        onBitmapReady((Bitmap) o, glideAnimation);
                    }

                    // Takes the bitmap off the main thread before drawing and writing it.
                    public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (null == bitmap) {
                            return;
                        }

                        subscriptions.add(Observable.just(bitmap)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .map(new Func1<Bitmap, Bitmap>() {

                                    @Override
                                    public Bitmap call(Bitmap bitmap) {
                                        // With no QR text the downloaded bitmap is saved
                                        // unchanged.
                                        if (TextUtils.isEmpty(qrCodeContent)) {
                                            return bitmap;
                                        }

                                        return drawQrCode(bitmap, qrCodeContent);
                                    }
                                })
                                .observeOn(Schedulers.io())
                                .map(new Func1<Bitmap, String>() {
                                    @Override
                                    public String call(Bitmap res) {
                                        // Writes into the app's photo directory under the fixed
                                        // name "shareCircleImg".
                                        return FileUtils.saveBitmap(res, StorageDirs.getPhotoDir(MyApplication.getInstance()).getAbsolutePath(), "shareCircleImg").getAbsolutePath();
                                    }
                                })
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1<String>() {
                                    @Override
                                    public void call(String wxParcel) {
                                        onPathReady(wxParcel);
                                    }

                                    // Runs on the main thread because of the observeOn before
                                    // subscribe.
                                    public void onPathReady(String path) {
                                        callback.onShareImageReady(path);
                                    }
                                }, new rx.functions.Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Saving failed; there is no path to pass on.
                                    }
                                }));
                    }
                });

    }

    // Draws the QR code into the bottom-left corner of the bitmap
    private Bitmap drawQrCode(Bitmap bitmap, String qrCodeStr) {
        // The QR square is 23% of the bitmap width, and its gap from the left and bottom edges is
        // 5%. For example, with width 1000 and height 1500, QR_WIDTH is 230 and paddingX is 50, so
        // the code is drawn at (50, 1220) and ends 50 px above the bottom. The given bitmap itself
        // is painted on and returned. Canvas needs a mutable bitmap; if it is not, the exception
        // goes to the error handler.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int QR_WIDTH = (int) (width * 0.23);
        int paddingX = (int) (width * 0.05);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        final Bitmap qrBitmap = QrCodeGenerator.createQrCodeWithSize(qrCodeStr, QR_WIDTH);
        // If the generator returns null, the bitmap is returned without a QR code.
        if (qrBitmap != null) {
            canvas.drawBitmap(qrBitmap, paddingX, height - QR_WIDTH - paddingX, paint);
        }
        return bitmap;
    }
}
