package com.alvetro.niuwa.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Builds a TextView's text from pieces: each addText starts a piece, and setColor / setSize style the
 * piece last added; build() puts the text on the view.
 */
public class SpanTextBuilder {

    private TextView mView;
    private final SpannableStringBuilder mText = new SpannableStringBuilder();
    private int mPieceStart;

    public static SpanTextBuilder forView(TextView view) {
        SpanTextBuilder builder = new SpanTextBuilder();
        builder.mView = view;
        return builder;
    }

    public SpanTextBuilder addText(CharSequence text) {
        mPieceStart = mText.length();
        mText.append(text);
        return this;
    }

    public SpanTextBuilder setColor(int color) {
        mText.setSpan(new ForegroundColorSpan(color), mPieceStart, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Sets the piece's text size, in dp when {@code dip} is true, else in pixels. */
    public SpanTextBuilder setSize(int size, boolean dip) {
        mText.setSpan(new AbsoluteSizeSpan(size, dip), mPieceStart, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        if (mView != null) {
            mView.setText(mText);
        }
        return mText;
    }
}
