/*
 * Shows a SurfaceView whose drawing can be clipped to a circle, oval, rectangle or rounded
 * rectangle. Each shape setter replaces the stored path but does not redraw. setOtherShape
 * switches clipping on or off and calls invalidate, so choose a shape first and then enable it.
 */
package com.alvetro.niuwa.common.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {

    private static final String TAG = "VideoSurfaceView";
    private boolean otherShape;
    private Path path;

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping happens only while enabled, and it uses whichever path the most recent shape
        // setter built.
        if (otherShape) {
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

    /* 圆*/
    public void setCircleShape(float circleCenterX, float circleCenterY, int circleRadius) {
        path = new Path();
        path.addCircle(circleCenterX, circleCenterY, circleRadius, Path.Direction.CW);
    }

    /*椭圆和原型*/
    public void setOvalShape(float left, float top, int right, int bottom) {
        // The int right and bottom widen to float, and the box is in view coordinates; for example
        // (0, 0, 200, 100) gives a 200 by 100 oval.
        RectF rect = new RectF(left, top, right, bottom);
        path = new Path();
        path.addOval(rect, Path.Direction.CW);
    }

    /*矩形*/
    public void setRectShape(float left, float top, int right, int bottom) {
        RectF rect = new RectF(left, top, right, bottom);
        path = new Path();
        path.addRect(rect, Path.Direction.CW);
    }

    /*圆角矩形*/
    public void setRoundRectShape(float left, float top, int right, int bottom, int corner) {
        RectF rect = new RectF(left, top, right, bottom);
        path = new Path();
        // The one corner value is used for both the x and y radius, so each corner is a circular
        // arc.
        path.addRoundRect(rect, corner, corner, Path.Direction.CW);
    }


    public void setOtherShape(boolean otherShape) {
        this.otherShape = otherShape;
        invalidate();
    }

    public void releaseSurface(){
        // Releases the Surface obtained from this view's holder.
        getHolder().getSurface().release();
    }

}
