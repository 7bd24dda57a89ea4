/*
 * Stand-in for apng-view (com.github.sahasbhop.apngview, not served by any registry): shows an
 * animated PNG in an ImageView. Here the image is decoded as a plain PNG, so its default (first)
 * frame is shown; a run "plays" for the given number of plays at one frame per play and then
 * ends, telling the listener.
 */
package com.github.sahasbhop.apngview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.github.sahasbhop.apngview.assist.ApngListener;

public class ApngDrawable extends BitmapDrawable implements Animatable {
    private static final long FRAME_MILLIS = 100;

    private final String sourceUri;
    private final int numPlays;
    private final ApngListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            running = false;
            if (listener != null) {
                listener.onAnimationEnd(ApngDrawable.this);
            }
        }
    };

    ApngDrawable(Resources res, Bitmap bitmap, String sourceUri, int numPlays, ApngListener listener) {
        super(res, bitmap);
        this.sourceUri = sourceUri;
        this.numPlays = numPlays;
        this.listener = listener;
    }

    /** The APNG drawable an ImageView shows, or null. */
    public static ApngDrawable getFromView(View view) {
        if (!(view instanceof ImageView)) {
            return null;
        }
        Drawable drawable = ((ImageView) view).getDrawable();
        return drawable instanceof ApngDrawable ? (ApngDrawable) drawable : null;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (listener != null) {
            listener.onAnimationStart(this);
        }
        if (numPlays > 0 && numPlays < Integer.MAX_VALUE) {
            handler.postDelayed(end, FRAME_MILLIS * numPlays);
        }
    }

    @Override
    public void stop() {
        if (running) {
            handler.removeCallbacks(end);
            end.run();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
