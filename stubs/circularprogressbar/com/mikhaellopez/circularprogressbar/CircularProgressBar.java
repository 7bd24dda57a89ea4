/*
 * Stand-in for CircularProgressBar 2.x (com.mikhaellopez.circularprogressbar; only the 3.x line,
 * with another API, is served): a ring in the background colour with an arc in the progress
 * colour from the top, clockwise, for progress percent (0..100).
 */
package com.mikhaellopez.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Layout attributes are ignored here, so colours and the 4 dp stroke come only from code and
 * setters, unlike the library, which reads its cpb_ attributes from the layout.
 */
public class CircularProgressBar extends View {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[] {progressPaint, backgroundPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        progressPaint.setColor(0xFF000000);
        backgroundPaint.setColor(0xFFE0E0E0);
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, backgroundPaint);
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
    }
}
