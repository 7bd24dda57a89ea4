/*
 * Keeps a private copy of the picture URLs and shows one at a time in a single centre-cropped
 * ImageView. A posted runnable moves to the next picture every three seconds, only while more than
 * one picture exists. Attaching to a window restarts the timer and detaching stops it.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The course detail header's pictures, shown one after another, each for three seconds, in a loop.
 */
public class CourseDetailPicLooperView extends FrameLayout {

    private static final long SHOW_MILLIS = 3000;

    private final ImageView mImage;
    private final List<String> mPictures = new ArrayList<>();
    private int mIndex;

    /**
     * Example: with three pictures, index 2 moves to (2 + 1) % 3 = 0, back to the first. It is
     * only posted when the list holds more than one picture, so the modulo never sees zero.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            mIndex = (mIndex + 1) % mPictures.size();
            show();
        }
    };

    public CourseDetailPicLooperView(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<String> pictures) {
        // Stops the running loop first, so the old list's timer cannot fire over the new list.
        removeCallbacks(mNext);
        mPictures.clear();
        mPictures.addAll(pictures);
        mIndex = 0;
        // An empty list shows nothing and starts no timer.
        if (!mPictures.isEmpty()) {
            show();
        }
    }

    /**
     * Each call loads the current picture and, when there is more than one, schedules the next
     * change, which keeps the loop going.
     */
    private void show() {
        ImageLoader.getInstance().displayImage(mPictures.get(mIndex), mImage);
        if (mPictures.size() > 1) {
            postDelayed(mNext, SHOW_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single timer even if the loop was already scheduled.
        removeCallbacks(mNext);
        if (mPictures.size() > 1) {
            postDelayed(mNext, SHOW_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
