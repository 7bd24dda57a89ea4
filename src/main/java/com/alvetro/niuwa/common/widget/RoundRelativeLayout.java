/*
 * Rounds the corners of a RelativeLayout's children by drawing them into an offscreen layer and
 * then erasing each corner area outside a quarter circle. Each radius comes from its own
 * attribute, falling back to defaultCornerRadius and then to 0. A view built in code without
 * attributes keeps 20 px on every corner, and a radius of 0 leaves that corner square.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;

public class RoundRelativeLayout extends RelativeLayout {
    private float cornerTopLeft = 20, cornerTopRight = 20, cornerBottomLeft = 20, cornerBottomRight = 20;
    private Paint cornerPaint;
    private Paint layerPaint;

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
            float defaultRadius = typedArray.getDimension(R.styleable.RoundRelativeLayout_defaultCornerRadius, 0);
            cornerTopLeft = typedArray.getDimension(R.styleable.RoundRelativeLayout_cornerTopLeftRadius, defaultRadius);
            cornerTopRight = typedArray.getDimension(R.styleable.RoundRelativeLayout_cornerTopRightRadius, defaultRadius);
            cornerBottomLeft = typedArray.getDimension(R.styleable.RoundRelativeLayout_cornerBottomLeftRadius, defaultRadius);
            cornerBottomRight = typedArray.getDimension(R.styleable.RoundRelativeLayout_cornerBottomRightRadius, defaultRadius);
            typedArray.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT erases the layer wherever the path is drawn and ignores the paint's colour, so
        // only its alpha matters.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children render into a separate layer so DST_OUT erases only their pixels, not what lies
        // underneath, and restore then composites the layer back. The layout's own background is
        // drawn before dispatchDraw, so it is not part of this layer.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // The corners must be cut after super.dispatchDraw so they remove children that are
        // already drawn.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

    //左上角绘制
    private void drawTopLeftCorner(Canvas canvas) {
        // The path follows both straight edges to the square corner and returns along the arc,
        // enclosing the area outside the curve. With radius 20 it runs (0,20) to (0,0) to (20,0),
        // then along the oval 0,0-40,40 from -90 back 90 degrees to (0,20).
        if (cornerTopLeft > 0) {
            Path path = new Path();
            path.moveTo(0, cornerTopLeft);
            path.lineTo(0, 0);
            path.lineTo(cornerTopLeft, 0);
            path.arcTo(new RectF(0, 0, cornerTopLeft * 2, cornerTopLeft * 2), -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    //右上角绘制
    private void drawTopRightCorner(Canvas canvas) {
        // The same shape, mirrored: it runs from (w-r,0) to the corner and down to (w,r), then
        // along the arc from 0 degrees back to -90, ending at (w-r,0).
        if (cornerTopRight > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - cornerTopRight, 0);
            path.lineTo(width, 0);
            path.lineTo(width, cornerTopRight);
            path.arcTo(new RectF(width - cornerTopRight * 2, 0, width, cornerTopRight * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    //左下角绘制
    private void drawBottomLeftCorner(Canvas canvas) {
        // Here the arc runs clockwise inside the bottom-left 2r square, from 90 degrees at (r,h)
        // to 180 degrees at (0,h-r).
        if (cornerBottomLeft > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - cornerBottomLeft);
            path.lineTo(0, height);
            path.lineTo(cornerBottomLeft, height);
            path.arcTo(new RectF(0, height - cornerBottomLeft * 2, cornerBottomLeft * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    //右下角绘制
    private void drawBottomRightCorner(Canvas canvas) {
        // The arc runs from 0 degrees at (w,h-r) clockwise to 90 degrees at (w-r,h). Sizes come
        // from getWidth and getHeight, so the corner follows the view size rather than the canvas
        // size.
        if (cornerBottomRight > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - cornerBottomRight, height);
            path.lineTo(width, height);
            path.lineTo(width, height - cornerBottomRight);
            path.arcTo(new RectF(width - cornerBottomRight * 2, height - cornerBottomRight * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }
}
