/*
 * Draws a horizontal line on each side of the view's text, painted from one rectangular
 * ShapeDrawable. Construction reads line color, width and thickness from attributes. When both
 * width and thickness are nonzero, updateDrawable installs the drawable as left and right compound
 * drawables of fixed width. When the layout width is MATCH_PARENT and the thickness is nonzero,
 * onDraw instead clears the compound drawables, centers the text and paints both lines by hand,
 * each sized to fill the space beside the text. The setters change that one shared drawable, so a
 * new color applies to both lines at once.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;

public class LineWithTextView extends AppCompatTextView {

    /**
     * Falls back to the dividing_light_gray color resource when the attribute is missing.
     */
    private int lineColor;

    // in pixels
    int lineWidth = 0;
    /**
     * Line thickness, defaulting to the space_half_dp dimension; zero turns off both the
     * compound-drawable lines and the lines drawn in onDraw.
     */
    int lineHeight = 0;

    /**
     * One drawable serves both sides: drawDividers moves the canvas, not the drawable, to paint it
     * twice.
     */
    ShapeDrawable lineDrawable;

    public LineWithTextView(Context context) {
        super(context);

        initAttributes(null, 0);
    }

    public LineWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    public LineWithTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LineWithTextView, defStyle, 0);

        lineColor = a.getColor(
                R.styleable.LineWithTextView_line_color,
                getContext().getResources().getColor(R.color.dividing_light_gray));

        lineWidth = a.getDimensionPixelSize(
                R.styleable.LineWithTextView_line_width,
                0);

        lineHeight = a.getDimensionPixelSize(
                R.styleable.LineWithTextView_line_height,
                getContext().getResources().getDimensionPixelSize(R.dimen.space_half_dp));

        a.recycle();

        lineDrawable = new ShapeDrawable();
        lineDrawable.setShape(new RectShape());
        lineDrawable.getPaint().setColor(lineColor);

        // Compound drawables are installed only when an explicit line width was given; with the
        // default width of 0 the lines come solely from onDraw.
        updateDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineHeight != 0 && getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
            drawDividers(canvas);
        }
    }

    private void drawDividers(Canvas canvas) {
        // Removes any fixed-width compound drawables so they are not shown next to the computed
        // lines, and centers the text so the gaps on both sides match.
        setCompoundDrawables(null, null, null, null);
        setGravity(Gravity.CENTER);

        TextPaint paint = getPaint();

        // width of the text itself in pixels
        float textViewRealWidth = paint.measureText(getText().toString());

        int height = getBottom() - getTop();
        int textViewHeight = height - getCompoundPaddingBottom() - getCompoundPaddingTop();

        int viewWidth = getRight() - getLeft();
        int textViewWidth = viewWidth - getCompoundPaddingRight() - getCompoundPaddingLeft();
        // Example: a view 400 wide with 20 px compound padding on each side gives 360; text
        // measuring 160 leaves 200, so each side gets 100.
        float lineContainerWidth = (textViewWidth - textViewRealWidth) / 2;

        int leftMargin = (int) lineContainerWidth;
        // Continuing the example, a drawable padding of 8 gives lineWidth 92; this overwrites the
        // field on every draw, so a later setLineHeight installs compound drawables of the last
        // computed width.
        lineWidth = leftMargin - getCompoundDrawablePadding();

        lineDrawable.setBounds(0, 0, lineWidth, lineHeight);
        canvas.save();
        // The left line starts at the left padding; the vertical offset centers it in the content
        // height, e.g. content 40 high with thickness 2 puts it 19 below the top padding.
        canvas.translate(getScrollX() + getPaddingLeft() + getLeftPaddingOffset(),
                getScrollY() + getCompoundPaddingTop() + (textViewHeight - lineHeight) / 2);
        lineDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        // The right line ends at the right padding, so its start is the view width minus right
        // padding minus lineWidth.
        canvas.translate(getScrollX() + getRight() - getLeft() - getPaddingRight() - lineWidth - getRightPaddingOffset(),
                getScrollY() + getCompoundPaddingTop() + (textViewHeight - lineHeight) / 2);
        lineDrawable.draw(canvas);
        canvas.restore();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        lineDrawable.getPaint().setColor(lineColor);
    }

    @Override
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        updateDrawable();
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        updateDrawable();
    }

    private void updateDrawable() {
        if (lineWidth != 0 && lineHeight != 0) {
            lineDrawable.setBounds(0, 0, lineWidth, lineHeight);
            setCompoundDrawables(lineDrawable, null, lineDrawable, null);
        }
    }

}
