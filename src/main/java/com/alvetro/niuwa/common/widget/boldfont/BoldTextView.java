/*
 * Makes a text view draw its text in faux bold: each of its three constructors calls initPaint,
 * which turns the shared text paint to fill and stroke.
 */
package com.alvetro.niuwa.common.widget.boldfont;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

  public BoldTextView(Context context) {
    super(context);
    initPaint();
  }

  public BoldTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public BoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  /**
   * 设置文字样式为粗体（填充并描边）。
   */
  private void initPaint() {
    TextPaint tp = getPaint();
    tp.setStyle(Paint.Style.FILL_AND_STROKE);
    // Every glyph outline gains a 0.6px stroke, so the text renders heavier without needing a bold
    // typeface.
    tp.setStrokeWidth(0.6f);
  }
}
