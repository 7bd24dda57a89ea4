/*
 * Compound view that inflates a teacher layout into itself and exposes its image and three text
 * views as public fields. Callers fill them directly, because the class has no setter and does no
 * image loading.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class TeacherDescView extends RelativeLayout{
    public ImageView mTeacherIcon;
    public TextView mEngName;
    public TextView mChineseName;
    public TextView mTeacherDesc;
    private View mRootView;

    /**
     * Every constructor chains to the three-argument one, so the layout is inflated whether the
     * view is built in code or from XML.
     */
    public TeacherDescView(Context context) {
        this(context,null);
    }

    public TeacherDescView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TeacherDescView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        mRootView = View.inflate(getContext(), R.layout.view_teacher_desc,this);
        mTeacherIcon = (ImageView)mRootView.findViewById(R.id.teacher_icon);
        mEngName = (TextView)mRootView.findViewById(R.id.eng_name);
        mChineseName = (TextView) mRootView.findViewById(R.id.chinese_name);
        mTeacherDesc = (TextView)mRootView.findViewById(R.id.teacher_desc);
    }
}
