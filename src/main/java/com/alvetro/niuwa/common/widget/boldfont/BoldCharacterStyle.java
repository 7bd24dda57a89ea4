/*
 * Span that fakes bold for the text it covers by filling and also stroking glyphs 0.5px wide.
 */
package com.alvetro.niuwa.common.widget.boldfont;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

class BoldCharacterStyle extends CharacterStyle {
  @Override
  public void updateDrawState(TextPaint tp) {
    tp.setStyle(Paint.Style.FILL_AND_STROKE);
    tp.setStrokeWidth(0.5F);
  }
}
