/*
 * Compound view that inflates a two-text layout into itself and exposes both text views as public
 * fields. Callers set the English and Chinese sentence text directly, since the class has no fill
 * method of its own.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class SentenceView extends RelativeLayout{
    public TextView mEngTxt;
    public TextView mChineseTxt;
    private View mRootView;

    public SentenceView(Context context) {
        this(context,null);
    }

    public SentenceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SentenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Attached to this view as root, so the lookups search the inflated children.
        mRootView = View.inflate(getContext(), R.layout.view_sentence,this);
        mEngTxt = (TextView)mRootView.findViewById(R.id.eng_text);
        mChineseTxt = (TextView)mRootView.findViewById(R.id.chinese_text);
    }

}
