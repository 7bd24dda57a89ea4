/*
 * Draws progress either as a gradient ring or as a horizontal rounded bar, chosen once from the
 * XML attributes. The constructors read colors, sizes and the starting progress, build the paints
 * and call setProgress, which clamps the value to the range 0 to max and hands it to updateAngle,
 * directly or through a ValueAnimator. updateAngle stores it in sweepAngle and invalidates.
 * Drawing depends on onSizeChanged having run, since updateShader sizes arcRect and dotRect and
 * builds the gradients from the view size. onDraw then paints the track and the arc or bar, plus
 * small dots at the arc's start and end in ring mode.
 */
package com.alvetro.niuwa.common.widget.circleprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;

public class GradientProgressBar extends View {

    private Paint bgPaint, progressPaint, headPaint, tailPaint, glowPaint, gridPaint;
    private TextPaint textPaint;
    /**
     * arcRect is the ring's stroke centerline box or the bar's track; dotRect is a stroke-sized
     * square at the ring's 0° point, reused in bar mode as the filled part of the bar.
     */
    private RectF arcRect, dotRect;
    private float strokeWidth;
    /**
     * Strip below the bar, in pixels, that holds the image or text; in bar mode the view height is
     * strokeWidth plus this.
     */
    private float extraHeight = DensityUtils.dp2px(20.0F);
    private int startColor, endColor;
    private int animDuration;
    private boolean circleStyle;
    private int backgroundColor;
    private int progress, max;
    /**
     * Degrees from 0 to 359 in ring mode, a 0..1 fraction of the width in bar mode.
     */
    private float sweepAngle;
    private int startAngle;
    private float cornerRadius;
    private ValueAnimator animator;
    /**
     * Shared by updateShader, which resets it, and drawGlow, which sets a counter-rotation on
     * every ring draw.
     */
    private Matrix shaderMatrix = new Matrix();
    private Drawable imageDrawable;
    private float imageWidth = DensityUtils.dp2px(30.0F);
    private String text;

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttrs(context, attrs);
    }

    public GradientProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // init attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientProgressBar);
        // Indices point into R.styleable.GradientProgressBar; each second argument is the value
        // used when the attribute is absent.
        startColor = ta.getColor(11, 0xFF00FF00);
        endColor = ta.getColor(3, 0xFF0000FF);
        strokeWidth = ta.getDimensionPixelSize(5, 20);
        cornerRadius = ta.getDimensionPixelSize(4, 12);
        backgroundColor = ta.getColor(1, 0xFFCCCCCC);
        startAngle = ta.getInteger(10, 0);
        progress = ta.getInteger(7, 0);
        max = ta.getInteger(9, 100);
        animDuration = ta.getColor(0, 250);
        circleStyle = ta.getBoolean(2, false);
        imageDrawable = ta.getDrawable(6);
        text = ta.getString(8);
        ta.recycle();
        // init paints
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The ring is a stroked circle, while the bar is filled rounded rectangles, so the stroke
        // width only affects drawing in ring mode.
        bgPaint.setStyle(circleStyle ? Paint.Style.STROKE : Paint.Style.FILL);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(backgroundColor);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(circleStyle ? Paint.Style.STROKE : Paint.Style.FILL);
        progressPaint.setStrokeWidth(strokeWidth);
        headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headPaint.setStyle(Paint.Style.FILL);
        headPaint.setColor(startColor);
        tailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tailPaint.setStyle(Paint.Style.FILL);
        tailPaint.setColor(endColor);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtils.sp2px(10.0F));
        textPaint.setColor(Color.parseColor("#1A000000"));
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.DKGRAY);
        arcRect = new RectF();
        dotRect = new RectF();
        // Clamps the XML progress and computes the first sweepAngle without animating.
        setProgress(progress, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Ring mode forces a square. An unspecified mode falls back to 100px, and AT_MOST takes
        // the smaller of both sizes, ignoring the size of an unspecified dimension.
        if (circleStyle) {
            int width = 100, height = 100;
            switch (widthMode) {
                case MeasureSpec.AT_MOST:
                    width = heightMode == MeasureSpec.UNSPECIFIED ? widthSize : Math.min(widthSize, heightSize);
                    break;
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
            }
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    height = Math.min(widthSize, heightSize);
                    break;
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
            }
            int finalSize = Math.min(width, height);
            int spec = MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        } else {
            // Bar mode keeps the parent's width spec but fixes the height, e.g. a 20px stroke and
            // a 60px strip give exactly 80px.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (strokeWidth + extraHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry and gradients depend on the size, so they are rebuilt on every size change.
        updateShader(w, h);
    }

    private void updateShader(int w, int h) {
        if (circleStyle) {
            arcRect.set(0, 0, w, h);
            // Insetting by half the stroke keeps the stroked ring inside the view: for 200x200 and
            // a 20px stroke arcRect becomes (10,10,190,190).
            arcRect.inset(strokeWidth / 2, strokeWidth / 2);
            // init dot rect
            dotRect.set(0, 0, strokeWidth, strokeWidth);
            // Centers the dot on the ring's stroke at 0°, the right middle: with the numbers above
            // dotRect is (180,90,200,110), centered at (190,100).
            dotRect.offsetTo(arcRect.width(), arcRect.height() / 2);
            // SweepGradient starts at 0° and runs clockwise like drawArc, so the arc's color
            // follows its angle.
            SweepGradient progGrad = new SweepGradient(arcRect.centerX(), arcRect.centerY(), startColor, endColor);
            progressPaint.setShader(progGrad);
            // A separate gradient instance, because drawGlow rewrites its local matrix on each
            // draw while progGrad stays unrotated.
            SweepGradient glowGrad = new SweepGradient(arcRect.centerX(), arcRect.centerY(), startColor, endColor);
            shaderMatrix.reset();
            glowGrad.setLocalMatrix(shaderMatrix);
            glowPaint.setShader(glowGrad);
        } else {
            arcRect.set(0, 0, w, strokeWidth);
            // The gradient spans the whole view width, so a partly filled bar shows only the start
            // of the color range.
            LinearGradient grad = new LinearGradient(0, 0, w, h, startColor, endColor, Shader.TileMode.CLAMP);
            progressPaint.setShader(grad);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleStyle) {
            int count = canvas.save();
            // Rotating the canvas turns track, arc, gradient and dots together, so startAngle
            // moves the whole ring while the math below stays based at 0°.
            canvas.rotate(startAngle, arcRect.centerX(), arcRect.centerY());
            drawBackground(canvas);
            if (sweepAngle > 0) {
                drawProgressArc(canvas);
                // Below half a turn the head is drawn over the glow dot; from 180° on, the glow
                // dot is drawn over the head.
                if (sweepAngle < 180) {
                    drawGlow(canvas);
                    drawHead(canvas);
                } else {
                    drawHead(canvas);
                    drawGlow(canvas);
                }
                drawTail(canvas);
            }
            canvas.restoreToCount(count);
        } else {
            canvas.drawRoundRect(arcRect, cornerRadius, cornerRadius, bgPaint);
            drawLinearProgress(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawArc(arcRect, 0, 360, false, bgPaint);
    }

    private void drawProgressArc(Canvas canvas) {
        canvas.drawArc(arcRect, 0, sweepAngle, false, progressPaint);
    }

    private void drawLinearProgress(Canvas canvas) {
        // Here sweepAngle is a fraction: a 300px view at 0.5 fills up to x=150.
        float right = getWidth() * sweepAngle;
        dotRect.set(0, 0, right, strokeWidth);
        canvas.drawRoundRect(dotRect, cornerRadius, cornerRadius, progressPaint);
        if (imageDrawable != null) {
            // The image is centered on the fill's end, clamped to the view and placed in the
            // strip: a 60px image at right=150 spans 120..180, and at right=10 its left edge stays
            // at 0.
            int left = (int) (right - imageWidth / 2);
            int l = left < 0 ? 0 : left;
            int t = (int) strokeWidth;
            int r = (int) (right + imageWidth / 2);
            int ri = r > getWidth() ? getWidth() : r;
            int b = (int) (strokeWidth + extraHeight);
            imageDrawable.setBounds(l, t, ri, b);
            imageDrawable.draw(canvas);
        } else if (text != null) {
            // Text appears only when no image is set, from the left edge with its baseline at the
            // middle of the strip.
            canvas.drawText(text, 0, strokeWidth + extraHeight / 2, textPaint);
        }
    }

    private void drawHead(Canvas canvas) {
        // Wedge from 10° back 200° to -190°: the half of the dot lying before the arc's start plus
        // 10° on each side, giving a rounded start cap in startColor.
        canvas.drawArc(dotRect, 10, -200, true, headPaint);
    }

    private void drawGlow(Canvas canvas) {
        int count = canvas.save();
        canvas.rotate(sweepAngle, arcRect.centerX(), arcRect.centerY());
        // The canvas turn moves the dot to the arc's end; the opposite shader rotation cancels it
        // for the gradient, so the dot picks up the arc's own color at that angle.
        shaderMatrix.setRotate(-sweepAngle, arcRect.centerX(), arcRect.centerY());
        glowPaint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawOval(dotRect, glowPaint);
        canvas.restoreToCount(count);
    }

    private void drawTail(Canvas canvas) {
        int count = canvas.save();
        canvas.rotate(sweepAngle, arcRect.centerX(), arcRect.centerY());
        // Without a shader the end color is blended from the sweep: at 180° the ratio is 0.5,
        // halfway between startColor and endColor.
        tailPaint.setColor(blendColor(startColor, endColor, sweepAngle / 360));
        // Half of the dot from 0° to 180°, which in the rotated frame lies past the arc's end,
        // forming a rounded end cap.
        canvas.drawArc(dotRect, 0, 180, true, tailPaint);
        canvas.restoreToCount(count);
    }

    private void drawGrid(Canvas canvas) {
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, gridPaint);
        canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.width() / 2, gridPaint);
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, gridPaint);
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), gridPaint);
    }

    private int blendColor(int color1, int color2, float ratio) {
        // Interpolates each 8-bit ARGB channel on its own, then packs them back into one int.
        int alpha = lerp(color1 >> 24 & 0xff, color2 >> 24 & 0xff, ratio);
        int red = lerp(color1 >> 16 & 0xff, color2 >> 16 & 0xff, ratio);
        int green = lerp(color1 >> 8 & 0xff, color2 >> 8 & 0xff, ratio);
        int blue = lerp(color1 & 0xff, color2 & 0xff, ratio);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private void updateAngle(float progress) {
        if (circleStyle) {
            float angle = progress / max * 360f;
            // 50 of 100 gives 180°; a full value is stored as 359, so the ring at max is drawn as
            // a 359° arc.
            sweepAngle = angle < 360 ? angle : 359;
        } else {
            // Float division because progress is a float, e.g. 30 of 100 gives 0.3.
            sweepAngle = progress / max;
        }
        invalidate();
    }

    public void setImgFlag(Drawable result) {
        // With a null drawable, bar mode shows the text instead, if one was set.
        imageDrawable = result;
        invalidate();
    }

    public void setProgress(int progress, boolean animated) {
        // Clamped first, so 150 with max 100 becomes 100 and -5 becomes 0.
        if (progress >= max) {
            progress = max;
        }
        if (progress < 0) {
            progress = 0;
        }
        if (animated) {
            // Cancelling the previous animator keeps its updates from competing with the new one.
            if (animator != null) {
                animator.cancel();
            }
            // Starts from the last stored target, not the value on screen; since this.progress is
            // set right after start, a call mid-animation begins at the previous target.
            animator = ValueAnimator.ofFloat(this.progress, progress);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(animDuration);
            animator.setTarget(sweepAngle);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame hands the interpolated float progress to updateAngle, which
                    // redraws.
                    updateAngle((float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            updateAngle(progress);
        }
        this.progress = progress;
    }

    private int lerp(int begin, int end, float ratio) {
        // Adding 0.5 before the cast rounds a positive step: 0 to 255 at 0.5 gives 0 + (int) 128.0
        // = 128.
        return begin + (int) (ratio * (end - begin) + 0.5);
    }
}
