/*
 * Stand-in for apng-view (com.github.sahasbhop.apngview, not served by any registry): shows an
 * animated PNG in an ImageView. Here the image is decoded as a plain PNG, so its default (first)
 * frame is shown; a run "plays" for the given number of plays at one frame per play and then
 * ends, telling the listener.
 */
package com.github.sahasbhop.apngview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.github.sahasbhop.apngview.assist.ApngListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/** Loads an image by a universal-image-loader URI (assets://, file://, http://, drawable://) into a view. */
public class ApngImageLoader {
    private static final ApngImageLoader INSTANCE = new ApngImageLoader();

    /** numPlays runs (Integer.MAX_VALUE: endless), whether to start at once, and the last-frame option. */
    public static class ApngConfig {
        final int numPlays;
        final boolean autoPlay;

        public ApngConfig(int numPlays, boolean autoPlay, boolean showLastFrameOnStop) {
            this.numPlays = numPlays;
            this.autoPlay = autoPlay;
        }
    }

    public static ApngImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayApng(String uri, ImageView imageView, ApngConfig config) {
        displayApng(uri, imageView, config, null);
    }

    public void displayApng(String uri, ImageView imageView, ApngConfig config, ApngListener listener) {
        Bitmap bitmap = null;
        try (InputStream in = new BaseImageDownloader(imageView.getContext()).getStream(uri, null)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            // an image that can't be read leaves the view as it is
        }
        if (bitmap == null) {
            return;
        }
        ApngDrawable drawable = new ApngDrawable(imageView.getResources(), bitmap, uri, config.numPlays, listener);
        imageView.setImageDrawable(drawable);
        if (config.autoPlay) {
            drawable.start();
        }
    }
}
