/*
 * Draws lyric rows as centred text lines spaced one lineHeight apart, with one row marked as
 * current. Callers hand over rows through setLrcRows, then pass playback time to
 * updateLyricPosition, which picks the current row and asks for a redraw. onDraw reads rows,
 * current and alphaEnable on every pass. With alpha off, position updates are ignored and the rows
 * are laid out from the top.
 */
package com.alvetro.niuwa.common.widget.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws lyric lines centred on the line being sung. With alpha enabled (timed LRC lyrics) the
 * lines fade away from the current one; plain-text lyrics are drawn evenly from the top.
 */
public class LrcView extends View {

    /**
     * Held by reference as the caller passed it; null or empty means nothing is drawn.
     */
    private List<LyricLine> rows;
    /**
     * Index into rows of the highlighted line; reset to 0 whenever the rows change.
     */
    private int current;
    private boolean alphaEnable = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // 30 dp per line against 16 dp text; at density 2 that is a 60 px step for 32 px text.
        lineHeight = 30 * density;
    }

    public void setLrcRows(List<LyricLine> rows) {
        this.rows = rows;
        current = 0;
        invalidate();
    }

    public void setAlphaEnable(boolean enable) {
        alphaEnable = enable;
        invalidate();
    }

    public void reset() {
        rows = null;
        current = 0;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Moves the highlight to the line playing at time (ms).
     */
    public void updateLyricPosition(int time, boolean fromUser, boolean animate) {
        if (rows == null || rows.isEmpty() || !alphaEnable) {
            return;
        }
        int index = 0;
        // Keeps the last row in list order whose start is not after time, so rows must be sorted
        // by start. For starts 0, 5000 and 9000 at time 6000 the index is 1; before the first
        // start it stays 0.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getStartTime() <= time) {
                index = i;
            }
        }
        // Redraws only when the line changes, so frequent time ticks cost nothing between lines.
        if (index != current) {
            current = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rows == null || rows.isEmpty()) {
            return;
        }
        float x = getWidth() / 2f;
        // With alpha on, the current row's baseline sits at the vertical middle; otherwise the
        // first row's baseline sits one line from the top.
        float centre = alphaEnable ? getHeight() / 2f : lineHeight;
        int first = alphaEnable ? current : 0;
        for (int i = 0; i < rows.size(); i++) {
            float y = centre + (i - first) * lineHeight;
            // Off-screen rows are skipped; the lower bound lets one row past the bottom edge still
            // be drawn.
            if (y < 0 || y > getHeight() + lineHeight) {
                continue;
            }
            int distance = Math.abs(i - current);
            paint.setColor(alphaEnable && i == current ? Color.rgb(255, 204, 0) : Color.WHITE);
            // Fades 50 per line of distance, floored at 60: distance 0 gives 255, 1 gives 205, and
            // 4 would give 55, so it is raised to 60.
            paint.setAlpha(alphaEnable ? Math.max(60, 255 - distance * 50) : 255);
            canvas.drawText(rows.get(i).getContent(), x, y, paint);
        }
    }
}
