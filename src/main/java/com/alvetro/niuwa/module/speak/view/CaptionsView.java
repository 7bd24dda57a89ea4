/*
 * Built in code as a vertical, horizontally centred column of two TextViews. The constructor
 * starts in the normal style. updateWithColorStyle and updateNormalColorStyle switch both lines'
 * colours together and leave the text as it is.
 */
package com.alvetro.niuwa.module.speak.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-line caption over a speaking video: the English sentence and its Chinese meaning, in the
 * highlighted (colour) or the normal style.
 */
public class CaptionsView extends LinearLayout {
    private final TextView mEngTxt;
    private final TextView mChineseTxt;

    /**
     * Only a context constructor exists, so this view is created in code rather than inflated from
     * XML.
     */
    public CaptionsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mEngTxt = new TextView(context);
        mChineseTxt = new TextView(context);
        // Added in this order, so the English line sits above the Chinese one.
        addView(mEngTxt);
        addView(mChineseTxt);
        updateNormalColorStyle();
    }

    public void setEngTxt(String text) {
        mEngTxt.setText(text);
    }

    public void setChineseTxt(String text) {
        mChineseTxt.setText(text);
    }

    public void updateWithColorStyle() {
        mEngTxt.setTextColor(Color.parseColor("#FFEB3B"));
        mChineseTxt.setTextColor(Color.parseColor("#FFF59D"));
    }

    public void updateNormalColorStyle() {
        mEngTxt.setTextColor(Color.WHITE);
        mChineseTxt.setTextColor(Color.parseColor("#EEEEEE"));
    }
}
