/*
 * Custom View that draws a vertical bar filling from the bottom, with an optional percentage
 * label. The constructor reads styled attributes and builds three Paints. On every pass, onDraw
 * recomputes the two rectangles and the label from the current size, padding, progress and max,
 * draws them and notifies a weakly held ProgressListener. Setters update fields and Paints and
 * call invalidate, and a Bundle saves and restores colors, sizes, max, progress, prefix, suffix
 * and label visibility.
 */
package com.alvetro.progressbar.vertical;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class VerticalProgressBar extends View {


    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.VerticalProgressBarStyle);
    }

    /**
     * These initializers run after the View super constructor returns and before the rest of the
     * three-argument constructor, so getResources() in dpToPx and spToPx works and the defaults
     * exist when the TypedArray falls back to them.
     */
    private final int defaultTextColor = Color.rgb(66, 145, 241);
    private final int defaultProgressColor = Color.rgb(66, 145, 241);
    private final int defaultVacantColor = Color.rgb(204, 204, 204);
    private final float defaultProgressBarHeight = dpToPx(1.5f);
    private final float defaultVacantBarHeight = dpToPx(1f);
    private final float defaultTextSize = spToPx(10);
    private final float defaultTextOffset = dpToPx(3);
    private static final int DEFAULT_INT = 0;

    //attrs
    private int progressColor;//进度颜色
    private int vacantColor;//未完成部分颜色
    private int textColor;//字体颜色
    private float textSize;//字体大小
    private float progressBarHeight;//垂直进度条高度
    private float vacantBarHeight;//未完成部分高度
    private float textOffset;//字与进度条距离
    private int radiusX;
    private int radiusY;

    private int max = 100;
    private int progress = DEFAULT_INT;
    private String suffix = "%"; // appended text on progress
    private String prefix = ""; // added text before the progress

    /**
     * vacantRect is the lower rectangle, from the split down to the bottom padding, with height
     * proportional to progress; onDraw paints it with progressPaint, while progressRect, above the
     * split, gets vacantPaint.
     */
    private RectF progressRect = new RectF(DEFAULT_INT, DEFAULT_INT, DEFAULT_INT, DEFAULT_INT);
    private RectF vacantRect = new RectF(DEFAULT_INT, DEFAULT_INT, DEFAULT_INT, DEFAULT_INT);
    // 是否需要绘制progress
    private boolean showProgressBar = true;
    /**
     * layoutText clears this when progress is 0.
     */
    private boolean showVacantBar = true;
    // text
    private String progressText;
    private Paint textPaint;
    private float textWidth;
    /**
     * Set by layoutText: x is always the left padding, and y sits one text-bounds height above the
     * split.
     */
    private float textX;
    private float textY;
    private boolean textVisible = true;
    // bar for progress
    private Paint progressPaint;
    private Paint vacantPaint;
    private float reservedFloat;


    // callback when the progress bar is drawn
    private WeakReference<ProgressListener> listenerRef;

    private static final String KEY_SUPER_STATE = "saved_instance";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_VERTICAL_PROGRESS_BAR_HEIGHT = "vertical_progress_bar_height";
    private static final String KEY_VERTICAL_PROGRESS_BAR_COLOR = "vertical_progress_bar_color";
    private static final String KEY_VACANT_BAR_HEIGHT = "vacant_bar_height";
    private static final String KEY_VACANT_BAR_COLOR = "vacant_bar_color";
    private static final String KEY_MAX = "max";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_SUFFIX = "suffix";
    private static final String KEY_PREFIX = "prefix";
    private static final String KEY_TEXT_VISIBILITY = "text_visibility";

    /**
     * Held weakly: the caller must keep its own reference, or the listener can be collected and
     * simply stop being called.
     */
    public void setListener(ProgressListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values come from the XML attributes, then from the style named by defStyleAttr (the
        // theme's VerticalProgressBarStyle for the two shorter constructors), else from the
        // defaults above.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalProgressBar, defStyleAttr, 0);
        progressColor = typedArray.getColor(R.styleable.VerticalProgressBar_v_progress_vertical_progress_color, defaultProgressColor);
        vacantColor = typedArray.getColor(R.styleable.VerticalProgressBar_v_progress_vacant_color, defaultVacantColor);
        textColor = typedArray.getColor(R.styleable.VerticalProgressBar_v_progress_text_color, defaultTextColor);
        textSize = typedArray.getDimension(R.styleable.VerticalProgressBar_v_progress_text_size, defaultTextSize);
        progressBarHeight = typedArray.getDimension(R.styleable.VerticalProgressBar_v_progress_vertical_progress_bar_height, defaultProgressBarHeight);
        vacantBarHeight = typedArray.getDimension(R.styleable.VerticalProgressBar_v_progress_vacant_bar_height, defaultVacantBarHeight);
        textOffset = typedArray.getDimension(R.styleable.VerticalProgressBar_v_progress_text_offset, defaultTextOffset);
        // Absent or 0 keeps the label visible; any other value hides it.
        if(typedArray.getInt(R.styleable.VerticalProgressBar_v_progress_text_visibility, 0) != 0){
            textVisible = false;
        }
        radiusX = typedArray.getInt(R.styleable.VerticalProgressBar_v_progress_rect_radius_x, 0);
        radiusY = typedArray.getInt(R.styleable.VerticalProgressBar_v_progress_rect_radius_y, 0);
        // max first, so that a progress above the default max is accepted
        setMax(typedArray.getInt(R.styleable.VerticalProgressBar_v_progress_max, 100));
        setProgress(typedArray.getInt(R.styleable.VerticalProgressBar_v_progress_current, 0));
        typedArray.recycle();
        // bind attributes
        initPaints();
    }



    @Override
    protected int getSuggestedMinimumWidth() {
        // Width floor used by measureSize: the text size in pixels, e.g. 10sp at scaled density 3
        // gives 30.
        return (int) textSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureSize(widthMeasureSpec, true);
        int measuredHeight = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY returns the spec size; AT_MOST returns the larger of the spec size and padding plus
     * suggested minimum; UNSPECIFIED returns padding plus minimum. Example: AT_MOST 300 wide, 20
     * padding and text size 30 give max(50, 300) = 300.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            if (isWidth) {
                result = padding + getSuggestedMinimumWidth();
                result = Math.max(result, size); // match parent
            } else {
                result = padding + getSuggestedMinimumHeight();
                result = Math.max(result, size); // match parent
            }
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 更新UI布局
        if (textVisible) {
            // Layout is recomputed on every draw from getWidth and getHeight; layoutText also sets
            // the show flags, while layoutBars sets only the rectangles.
            layoutText();
        } else {
            layoutBars();
        }

        if (showVacantBar) {
            canvas.drawRoundRect(vacantRect, radiusX, radiusY, progressPaint);
        }
        if (showProgressBar) {
            canvas.drawRoundRect(progressRect, radiusX, radiusY, vacantPaint);
            if (listenerRef != null && listenerRef.get() != null) {
                // Reports the split line (bottom of the upper rectangle) in pixels and the full
                // view height; e.g. height 200, no padding, progress 30 of 100 reports 140 and
                // 200. Not called while the upper rectangle is hidden.
                listenerRef.get().onProgressDrawn((int) (progressRect.bottom), getHeight());
            }
        }
        // 绘制文字
        if (textVisible) {
            canvas.drawText(progressText, textX, textY, textPaint);
        }
    }

    /**
     * Rebuilds all three Paints from the current color and size fields, so it must run after those
     * fields are set; onRestoreInstanceState calls it again for that reason.
     */
    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        vacantPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vacantPaint.setColor(vacantColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * Example: height 200, padding 10 top and bottom, max 100, progress 30 gives top = 180 * 70 /
     * 100 + 10 = 136, so the lower rectangle spans 136 to 190 (54 px, 30% of 180) and the upper
     * one spans 10 to 136.
     */
    private void layoutBars() {
        vacantRect.left = getPaddingLeft();
        // The split is the usable height scaled by (max - progress) / max, offset by top
        // padding. max is always positive, so the division is defined.
        vacantRect.top = (getHeight() - getPaddingTop() - getPaddingBottom()) * (getMax() - getProgress()) / (getMax() * 1.0f) + getPaddingTop();
        vacantRect.right = getWidth() - getPaddingRight();
        vacantRect.bottom = getHeight() - getPaddingBottom();

        progressRect.left = getPaddingLeft();
        progressRect.right = getWidth() - getPaddingRight();
        progressRect.top = getPaddingTop();
        progressRect.bottom = vacantRect.top;
    }

    private void layoutText() {
        // Integer percentage that truncates, e.g. progress 1 of 3 shows 33; prefix and suffix wrap
        // it next.
        progressText = String.format("%d", getProgress() * 100 / getMax());

        progressText = prefix + progressText + suffix;

        textWidth = textPaint.measureText(progressText);

        Rect r = new Rect();
        textPaint.getTextBounds(progressText, 0, progressText.length(), r);

        //进度为0，没有完成项
        if (getProgress() == 0) {
            // At 0 only vacantRect.top is moved, to the bottom edge, and the lower rectangle is
            // not drawn, so the label sits just above the bottom padding.
            showVacantBar = false;
            vacantRect.top = getHeight() - getPaddingBottom();
            textX = getPaddingLeft();
        } else {
            showVacantBar = true;
            vacantRect.left = getPaddingLeft();
            vacantRect.top = (getHeight() - getPaddingTop() - getPaddingBottom()) * (getMax() - getProgress()) / (getMax() * 1.0f) + getPaddingTop();
            vacantRect.right = getWidth() - getPaddingRight();
            vacantRect.bottom = getHeight() - getPaddingBottom();
            textX = vacantRect.left;
        }
        // The baseline goes one text-bounds height above the split, so the label rides just over
        // the top of the filled part.
        textY = vacantRect.top - r.height();

        // the upper bar is hidden when the text reaches the right edge
        if (textX + textWidth + textOffset >= getWidth() - getPaddingRight()) {
            // When hidden, progressRect keeps its previous bounds.
            showProgressBar = false;
        } else {
            showProgressBar = true;
            progressRect.left = getPaddingLeft();
            progressRect.right = getWidth() - getPaddingRight();
            progressRect.top = getPaddingTop();
            progressRect.bottom = vacantRect.top;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public float getProgressTextSize() {
        return textSize;
    }

    public void setProgressTextSize(float textSize) {
        this.textSize = textSize;
        // The Paint must follow the field, because layoutText measures and onDraw draws only
        // through textPaint.
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public int getVacantBarColor() {
        return vacantColor;
    }

    public void setVacantBarColor(int vacantBarColor) {
        this.vacantColor = vacantBarColor;
        vacantPaint.setColor(vacantBarColor);
        invalidate();
    }

    public int getVerticalProgressBarColor() {
        return progressColor;
    }

    public void setVerticalProgressBarColor(int barColor) {
        this.progressColor = barColor;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are ignored rather than clamped; accepted floats are truncated, so
     * 42.9 becomes 42.
     */
    public void setProgress(float progress) {
        if (progress <= getMax() && progress >= 0) {
            this.progress = (int) progress;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int maxValue) {
        // Non-positive values are ignored, which keeps max above 0 for the divisions in layoutBars
        // and layoutText; progress is left as it is.
        if (maxValue > 0) {
            this.max = maxValue;
            invalidate();
        }
    }

    public float getVerticalProgressBarHeight() {
        return progressBarHeight;
    }

    public void setVerticalProgressBarHeight(float progressBarHeight) {
        this.progressBarHeight = progressBarHeight;
    }

    public float getVacantBarHeight() {
        return vacantBarHeight;
    }

    public void setVacantBarHeight(float vacantBarHeight) {
        this.vacantBarHeight = vacantBarHeight;
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * null becomes an empty string; there is no invalidate, so new text shows on the next redraw.
     */
    public void setSuffix(String suffix) {
        if (suffix == null) {
            this.suffix = "";
        } else {
            this.suffix = suffix;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        if (prefix == null) {
            this.prefix = "";
        } else {
            this.prefix = prefix;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The super state is nested under KEY_SUPER_STATE and unwrapped again in
        // onRestoreInstanceState.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        bundle.putInt(KEY_TEXT_COLOR, getTextColor());
        bundle.putFloat(KEY_TEXT_SIZE, getProgressTextSize());
        bundle.putFloat(KEY_VERTICAL_PROGRESS_BAR_HEIGHT, getVerticalProgressBarHeight());
        bundle.putFloat(KEY_VACANT_BAR_HEIGHT, getVacantBarHeight());
        bundle.putInt(KEY_VERTICAL_PROGRESS_BAR_COLOR, getVerticalProgressBarColor());
        bundle.putInt(KEY_VACANT_BAR_COLOR, getVacantBarColor());
        bundle.putInt(KEY_MAX, getMax());
        bundle.putInt(KEY_PROGRESS, getProgress());
        bundle.putString(KEY_SUFFIX, getSuffix());
        bundle.putString(KEY_PREFIX, getPrefix());
        bundle.putBoolean(KEY_TEXT_VISIBILITY, getProgressTextVisibility());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes straight to the superclass.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            textColor = bundle.getInt(KEY_TEXT_COLOR);
            textSize = bundle.getFloat(KEY_TEXT_SIZE);
            progressBarHeight = bundle.getFloat(KEY_VERTICAL_PROGRESS_BAR_HEIGHT);
            vacantBarHeight = bundle.getFloat(KEY_VACANT_BAR_HEIGHT);
            progressColor = bundle.getInt(KEY_VERTICAL_PROGRESS_BAR_COLOR);
            vacantColor = bundle.getInt(KEY_VACANT_BAR_COLOR);
            // Paints are rebuilt after the colors and text size are restored, so drawing uses the
            // restored values.
            initPaints();
            // Same max-before-progress order as the constructor.
            setMax(bundle.getInt(KEY_MAX));
            setProgress(bundle.getInt(KEY_PROGRESS));
            setPrefix(bundle.getString(KEY_PREFIX));
            setSuffix(bundle.getString(KEY_SUFFIX));
            setProgressTextVisibility(bundle.getBoolean(KEY_TEXT_VISIBILITY) ? ProgressTextVisibility.Visible : ProgressTextVisibility.Invisible);
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public float dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 px to the scaled value; with density 2, 1.5 dp gives 3.5.
        return dpValue * scale + 0.5f;
    }

    public float spToPx(float sp) {
        final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so the label follows the system text size
        // setting.
        return sp * scaledDensity;
    }

    public boolean getProgressTextVisibility() {
        return textVisible;
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        // Any value other than Visible hides the label, including null.
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

}
