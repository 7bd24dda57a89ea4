/*
 * Draws a circular progress indicator on top of an image view. It shows a pie or ring for the main
 * and secondary progress over a background circle, and can add a border oval and a picture clipped
 * to a circle. In clear mode it instead covers a rounded rectangle in the background colour,
 * leaving the finished sector open. The constructor turns XML attributes into paints and fields,
 * onSizeChanged turns size, padding, ratios and align into progressRect and strokeRect, and onDraw
 * reads those rectangles with progress over max. Every progress change, including each animation
 * tick posted from a Timer through the Handler, goes through setProgress, which clamps, notifies
 * and invalidates.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.alvetro.niuwa.R;

import java.util.Timer;
import java.util.TimerTask;

public class RoundProgressBar extends AppCompatImageView {
    /**
     * Receives each value passed to setProgress, including every animation step, and is called
     * while the view's lock is held.
     */
    static public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    //从中心开始
    public static final int ALIGN_CENTER = 0;
    //进度条从左上开始
    public static final int ALIGN_TOP_LEFT = 1;
    //进度条从右上开始
    public static final int ALIGN_TOP_RIGHT = 2;
    //进度条从右下开始
    public static final int ALIGN_BOTTOM_RIGHT = 3;
    //进度条从左下开始
    public static final int ALIGN_BOTTOM_LEFT = 4;
    //动画循环周期
    public static final int ANIM_DURATION = 500;
    /**
     * Period in milliseconds between animation ticks, so startAnimation splits each change into
     * ANIM_DURATION / ANIM_INTERVAL steps, which is 10 with these values.
     */
    public static final int ANIM_INTERVAL = 50;

    /**
     * All three arc paints share ringWidth as their stroke width.
     */
    private Paint progressPaint;
    private Paint secondaryPaint;
    private Paint bgPaint;
    /**
     * Canvas angles run clockwise from the positive x axis, so -90 starts every arc at the top.
     */
    private int startAngle;
    private int progress;
    private int max;
    /**
     * Uses the same 0..max range as progress and is drawn under the main arc from the same start
     * angle.
     */
    private int secondaryProgress;
    /**
     * Holds one of the ALIGN_ constants and is read only in onSizeChanged to place progressRect.
     */
    private int align;
    private boolean showBackground;
    private boolean filled;
    /**
     * Set to 0 in filled mode, so the insets in onSizeChanged then depend on strokeWidth alone.
     */
    private int ringWidth;
    private int progressColor;
    private int secondaryColor;
    private int bgColor;
    private boolean hidden;
    /**
     * This rectangle extends progressRect outward by strokeWidth / 2 on each side, and it is only
     * set when strokeColor is non-zero.
     */
    private RectF strokeRect;
    private RectF progressRect;
    private Paint strokePaint;
    private int strokeColor;
    private int strokeWidth;

    /**
     * Covers the whole view and is used for the rounded background in clear mode.
     */
    private RectF bounds;
    private float cornerRadius;
    /**
     * An offscreen layer is used so that CLEAR cuts a hole in the rounded rectangle without
     * erasing the image the view has already drawn.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint clearPaint;
    private boolean clearMode;
    /**
     * These are fractions of the padded width and height used by the progress area. For example,
     * 0.5 on a 200 px content width gives 100 px.
     */
    private float heightRatio;
    private float widthRatio;
    private Drawable drawable;

    //动画
    private boolean isAnimating;
    private int targetProgress;
    /**
     * Kept as a float so that steps smaller than 1 accumulate between ticks instead of being lost
     * to int truncation.
     */
    private float animProgress;
    private float animStep;
    private Timer timer;
    private ProgressTask progressTask;
    private static final int MSG_PROGRESS_UPDATE = 0x0100;
    /**
     * Created on the constructing thread and bound to its looper, so view state changes from
     * ProgressTask happen on that thread, not on the Timer thread.
     */
    private Handler handler;

    private ProgressListener listener;

    public RoundProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public RoundProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundProgressBar);
        drawable = typedArray.getDrawable(R.styleable.RoundProgressBar_roundSrc);
        hidden = typedArray.getBoolean(R.styleable.RoundProgressBar_hidden, false);
        max = typedArray.getInt(R.styleable.RoundProgressBar_max, 100);
        // The default animation target equals max, matching what setMax does.
        targetProgress = max;
        filled = typedArray.getBoolean(R.styleable.RoundProgressBar_filled, true);
        // Stroke style turns the arcs into rings ringWidth wide, while the FILL default from
        // initPaints draws pie slices through the centre.
        if (!filled) {
            progressPaint.setStyle(Paint.Style.STROKE);
            secondaryPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStyle(Paint.Style.STROKE);
        }
        clearMode = typedArray.getBoolean(R.styleable.RoundProgressBar_clearMode, false);
        if (clearMode) {
            // CLEAR erases destination pixels and is used to cut the strokeRect oval out of the
            // offscreen rounded rectangle.
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setAntiAlias(true);
        }
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_cornerRadius, 0);
        // The border is a filled oval, so the paint's stroke width has no visible effect and the
        // border's thickness comes from the gap between strokeRect and progressRect.
        strokePaint.setStyle(Paint.Style.FILL);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_strokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.RoundProgressBar_strokeColor, 0);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        widthRatio = typedArray.getFloat(R.styleable.RoundProgressBar_widthRatio, 1f);
        heightRatio = typedArray.getFloat(R.styleable.RoundProgressBar_heightRatio, 1f);
        align = typedArray.getInt(R.styleable.RoundProgressBar_align, ALIGN_CENTER);

        showBackground = typedArray.getBoolean(R.styleable.RoundProgressBar_showBackground, true);
        // The 10 px default applies only in ring mode, because filled mode resets it to 0 just
        // below.
        ringWidth = typedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_ringWidth, 10);
        if (filled) {
            ringWidth = 0;
        }
        progressPaint.setStrokeWidth(ringWidth);
        progressColor = typedArray.getColor(R.styleable.RoundProgressBar_progressColor, 0xffffcc00);
        progressPaint.setColor(progressColor);
        secondaryPaint.setStrokeWidth(ringWidth);
        // The default secondary colour keeps the progress RGB with alpha 0x66, so 0xffffcc00
        // becomes 0x66ffcc00.
        secondaryColor = typedArray.getColor(R.styleable.RoundProgressBar_secondaryColor, 0x66000000 | (progressColor & 0xffffff));
        secondaryPaint.setColor(secondaryColor);
        bgPaint.setStrokeWidth(ringWidth);
        bgColor = typedArray.getColor(R.styleable.RoundProgressBar_bgColor, 0xff888888);
        bgPaint.setColor(bgColor);

        typedArray.recycle();
    }

    public void setOnProgressChangedListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Only the clear-mode rounded rectangle uses this radius.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    /**
     * Sets the defaults for both constructors and must run first, because the attribute
     * constructor then overwrites these paints and fields.
     */
    private void initPaints() {
        hidden = false;
        ringWidth = 0;
        progressColor = 0xffffcc00;

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setColor(progressColor);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);
        secondaryPaint.setStrokeWidth(ringWidth);
        secondaryPaint.setColor(0x66000000 | (progressColor & 0xffffff));

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStrokeWidth(ringWidth);
        bgPaint.setColor(0xff888888);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(0);
        strokeColor = 0;

        startAngle = -90; //默认从北边开始
        progress = 0;
        max = 100;
        targetProgress = 100;
        filled = true;
        showBackground = true;

        strokeWidth = 0;
        widthRatio = 1f;
        heightRatio = 1f;
        align = ALIGN_CENTER;
        secondaryProgress = 0;

        bounds = new RectF(0f, 0f, 0f, 0f);
        progressRect = new RectF(0f, 0f, 0f, 0f);
        strokeRect = new RectF(0f, 0f, 0f, 0f);

        animProgress = 0;
        animStep = 0;
        isAnimating = false;

        // Each tick moves animProgress one step. Messages still queued after stopAnimation are
        // dropped by the isAnimating check.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_PROGRESS_UPDATE)
                    return;

                if (!isAnimating)
                    return;

                animProgress += animStep;
                // Stops on the tick that reaches or passes the target in the step's direction, so
                // the last value shown is exactly targetProgress. For example, going from 0 to 25
                // uses a step of 2.5 and ends on the tenth tick.
                if (animStep > 0 && animProgress >= targetProgress || animStep < 0 && animProgress <= targetProgress) {
                    setProgress(targetProgress);
                    stopAnimation();
                } else {
                    // The cast truncates, so 2.5 is shown as 2.
                    setProgress((int) animProgress);
                }
            }
        };
    }

    /**
     * Synchronized on this view, like the setters and the animation start and stop methods.
     */
    public synchronized int getProgress() {
        return this.progress;
    }

    /**
     * Negative values are raised to 0 and values above max wrap with modulo. With max 100, 130
     * becomes 30 while 100 stays 100.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        if (this.progress < 0) {
            this.progress = 0;
        }
        if (this.progress > this.max) {
            this.progress %= this.max;
        }

        if (listener != null)
            listener.onProgressChanged(progress);

        invalidate();
    }

    public synchronized int getSecondaryProgress() {
        return this.secondaryProgress;
    }

    /**
     * Uses the same clamping and wrapping as setProgress but does not call the listener.
     */
    public synchronized void setSecondaryProgress(int progress) {
        this.secondaryProgress = progress;
        if (this.secondaryProgress < 0) {
            this.secondaryProgress = 0;
        }
        if (this.secondaryProgress > this.max) {
            this.secondaryProgress %= this.max;
        }
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Zero or negative values are ignored. Current values above the new max are clamped rather
     * than wrapped, so progress 80 becomes 50 after setMax(50).
     */
    public synchronized void setMax(int max) {
        if (max <= 0) {
            //max只能大于0
            return;
        }
        this.max = max;
        if (this.progress > this.max) {
            this.progress = this.max;
        }

        if (this.secondaryProgress > this.max) {
            this.secondaryProgress = this.max;
        }

        // Also replaces whatever target a running animation is heading for.
        targetProgress = this.max;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // This is the content size inside the padding. The ALIGN_ placements below are measured
        // from the view edges, so padding shrinks the area but does not move it.
        int x = (w - paddingLeft - paddingRight);
        int y = (h - paddingTop - paddingBottom);

        float width = x * widthRatio;
        float height = y * heightRatio;

        // Clear mode forces a square of the shorter side so the cut-out stays circular, and it
        // reallocates the full-view bitmap on every size change.
        if (clearMode) {
            bounds = new RectF(0, 0, w, h);
            width = width < height ? width : height;
            height = width;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }

        // Every case insets by ringWidth / 2 + strokeWidth, using integer halving, so a ring
        // stroked on the oval's outline stays inside the area with room for the border. For
        // example, centred in 200 x 200 with no padding, ratios 1, ringWidth 10 and strokeWidth 4,
        // the inset is 9 and the rect is 9,9 to 191,191.
        switch (align) {
            case ALIGN_CENTER:
                progressRect.set(
                        w / 2f - width / 2f + (ringWidth / 2 + strokeWidth),
                        h / 2f - height / 2f + (ringWidth / 2 + strokeWidth),
                        w / 2f + width / 2f - (ringWidth / 2 + strokeWidth),
                        h / 2f + height / 2f - (ringWidth / 2 + strokeWidth));
                break;
            case ALIGN_TOP_LEFT:
                progressRect.set(
                        (ringWidth / 2 + strokeWidth),
                        (ringWidth / 2 + strokeWidth),
                        width - (ringWidth / 2 + strokeWidth),
                        height - (ringWidth / 2 + strokeWidth));
                break;
            case ALIGN_TOP_RIGHT:
                progressRect.set(
                        w - width + (ringWidth / 2 + strokeWidth),
                        (ringWidth / 2 + strokeWidth),
                        w - (ringWidth / 2 + strokeWidth),
                        height - (ringWidth / 2 + strokeWidth));
                break;
            case ALIGN_BOTTOM_RIGHT:
                progressRect.set(
                        w - width + (ringWidth / 2 + strokeWidth),
                        h - height + (ringWidth / 2 + strokeWidth),
                        w - (ringWidth / 2 + strokeWidth),
                        h - (ringWidth / 2 + strokeWidth));
                break;
            case ALIGN_BOTTOM_LEFT:
                progressRect.set(
                        (ringWidth / 2 + strokeWidth),
                        h - height + (ringWidth / 2 + strokeWidth),
                        width - (ringWidth / 2 + strokeWidth),
                        h - (ringWidth / 2 + strokeWidth));
                break;
            // An unknown align leaves progressRect as it was, which is initially an empty
            // rectangle.
            default:
                break;
        }
        // With strokeColor 0 this rectangle keeps its previous value, which starts out empty.
        if (strokeColor != 0) {
            strokeRect.set(progressRect.left - (strokeWidth / 2), progressRect.top - (strokeWidth / 2),
                    progressRect.right + (strokeWidth / 2), progressRect.bottom + (strokeWidth / 2));
        }
    }

    /**
     * Returns early while another animation is running, for a negative target, or when the target
     * equals the current value.
     */
    public synchronized void startAnimation(int progress) {
        if (progress < 0 || progress == this.progress || isAnimating) {
            return;
        }
        isAnimating = true;
        // Leftovers from an earlier run are cancelled here. A cancelled Timer cannot be scheduled
        // again, so a new one is created below.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (timer != null) {
            timer.cancel();
        }

        targetProgress = progress;
        // The step covers the whole distance in ANIM_DURATION / ANIM_INTERVAL ticks. For example,
        // 20 to 80 gives 60 * 50 / 500 = 6 per tick, so 10 ticks over about 500 ms.
        animStep = ((float) (targetProgress - this.progress) * ANIM_INTERVAL / ANIM_DURATION);
        animProgress = this.progress;

        progressTask = new ProgressTask();
        timer = new Timer();
        // The first tick runs at once, then one every ANIM_INTERVAL ms on the Timer's own thread.
        timer.schedule(progressTask, 0, ANIM_INTERVAL);
    }

    /**
     * The handler calls this when the target is reached. With no animation running it only clears
     * the flag and cancels an already cancelled timer, which Timer permits.
     */
    public synchronized void stopAnimation() {
        isAnimating = false;
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (timer != null)
            timer.cancel();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Stores the bitmap for the circular drawing in onDraw without calling super, so the
        // ImageView's own image is left unchanged.
        drawable = new BitmapDrawable(getResources(), bm);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ImageView content is drawn first, so every layer below paints over it.
        super.onDraw(canvas);

        // Hiding skips only the custom layers, so the ImageView content drawn above still shows.
        if (hidden) {
            return;
        }
        // Clips to a circle centred on progressRect with half its width as the radius, fills the
        // clip with a solid system colour, then scales the whole bitmap into progressRect.
        if (null != drawable) {
            canvas.save();
            Path mPath = new Path();
            float circleX = this.progressRect.centerX();
            float circleY = this.progressRect.centerY();
            float radius = this.progressRect.width() / 2;

            mPath.addCircle(circleX, circleY, radius, Path.Direction.CW);
            canvas.clipPath(mPath);
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            canvas.drawColor(getResources().getColor(android.R.color.holo_blue_dark));
            canvas.drawBitmap(bitmap, null, this.progressRect, null);

            canvas.restore();
        }

        // Relies on onSizeChanged or onAttachedToWindow having created bitmap and bitmapCanvas. CLEAR cuts the
        // strokeRect oval out of the rounded rectangle, then the unfinished part is covered from
        // the end of the progress onward. E.g. 25 of 100: angle 90, sweep 270 from 0°.
        if (clearMode) {
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
            bitmapCanvas.drawArc(strokeRect, 0, 360, true, clearPaint);
            // The bitmap is drawn at 0,0 because it has the full view size.
            canvas.drawBitmap(bitmap, 0, 0, null);
            float angle = (float)progress / max * 360;
            //绘制完成进度条
            canvas.drawArc(progressRect, startAngle + angle, 360 - angle, filled, bgPaint);
        } else if (progressColor != 0) {
            //绘制边框
            if (strokeColor != 0) {
                // Drawn first so the background and arcs paint over it. Because strokePaint fills,
                // in ring mode this oval also shows through the ring's centre.
                canvas.drawArc(strokeRect, 0, 360, false, strokePaint);
            }
            //绘制底环
            if (showBackground) {
                // Draws a full circle in bgColor under both progress arcs.
                canvas.drawArc(progressRect, 0, 360, filled, bgPaint);
            }

            //绘制次进度条
            float sweep = 360 * ((float)secondaryProgress / max);
            // The secondary arc is drawn before the main arc so the main one covers their shared
            // start. For example, 60 of 100 sweeps 216 degrees clockwise from the top.
            canvas.drawArc(progressRect, startAngle, sweep, filled, secondaryPaint);
            //绘制主进度条
            float angle = 360 * ((float)progress / max);
            // For example, 30 of 120 gives 90 degrees, running from the top to the right-hand
            // side.
            canvas.drawArc(progressRect, startAngle, angle, filled, progressPaint);

        } else {
            //绘制边框
            if (strokeColor != 0) {
                canvas.drawArc(strokeRect, 0, 360, false, strokePaint);
            }
            // With progressColor 0 the finished part gets no paint, only the remaining sector gets
            // bgColor, so the image shows through where progress is done. For example, 25 of 100
            // covers 270 degrees starting at 0.
            if (showBackground) {
                float angle = (float)progress / (float)max * 360;
                canvas.drawArc(progressRect, startAngle + angle, 360 - angle, filled, bgPaint);
            }
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    /**
     * Runs on the Timer thread and only posts a message, so view fields are changed on the
     * handler's thread.
     */
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            handler.obtainMessage(MSG_PROGRESS_UPDATE).sendToTarget();
        }
    }

    /**
     * Does not invalidate, so the new colour appears on the next redraw. A colour of 0 switches
     * onDraw to the branch that paints only the remaining sector.
     */
    public void setPaintColor(int color) {
        progressColor = color;
        progressPaint.setColor(color);
    }

    /**
     * bgPaint also fills the clear-mode rectangle and the remaining sector, so those change too.
     * No redraw is requested.
     */
    public void setProgressBgPaintColor(int color) {
        bgColor = color;
        bgPaint.setColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the layer dropped in onDetachedFromWindow for a view that already has a size,
        // where onSizeChanged may not run again.
        if (clearMode && bitmap == null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            clearFocus();
            // The canvas is detached from the bitmap before the reference is dropped. bounds and
            // both rectangles are kept.
            if(bitmapCanvas != null)
                bitmapCanvas.setBitmap(null);
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
