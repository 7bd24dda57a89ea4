package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One dialogue of a course's targets: the question and the answer, each in English and Chinese.
 */
public class DialogView extends LinearLayout {
    public TextView mAskEngTxt;
    public TextView mAskChineseText;
    public TextView mAnswerEngTxt;
    public TextView mAnserChineseTxt;

    public DialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mAskEngTxt = addLine(context);
        mAskChineseText = addLine(context);
        mAnswerEngTxt = addLine(context);
        mAnserChineseTxt = addLine(context);
    }

    private TextView addLine(Context context) {
        TextView line = new TextView(context);
        addView(line);
        return line;
    }
}
