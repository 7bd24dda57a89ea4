package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** The app's text view for headline numbers and buttons drawn over pictures. */
public class EnhanceTextView extends AppCompatTextView {

    public EnhanceTextView(Context context) {
        super(context);
    }

    public EnhanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
