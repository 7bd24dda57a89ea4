/*
 * Makes a button draw its text in faux bold: each of its three constructors calls initPaint, which
 * sets the text paint to both fill and stroke every glyph outline.
 */
package com.alvetro.niuwa.common.widget.boldfont;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

class BoldButton extends Button {
    public BoldButton(Context context) {
        super(context);
        initPaint();
    }

    public BoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 设置文字样式为粗体（填充并描边）。
     */
    private void initPaint() {
        TextPaint tp = getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke adds this many pixels of weight around each glyph; a width of 0 would draw a
        // hairline stroke instead.
        tp.setStrokeWidth(0.6f);
    }
}
