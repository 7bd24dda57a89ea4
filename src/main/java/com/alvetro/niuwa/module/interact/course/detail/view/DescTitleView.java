/*
 * Compound view that inflates an icon and a text into itself. fillView loads the icon from a path
 * or URL through the shared ImageLoader and sets the description text.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DescTitleView extends RelativeLayout{
    public ImageView mImageView;
    public TextView mTextDesc;
    private View mRootView;

    public DescTitleView(Context context) {
        this(context,null);
    }

    public DescTitleView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public DescTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Passing this as root attaches the inflated layout to this view, so the lookups below
        // search its children.
        mRootView = View.inflate(getContext(), R.layout.view_title_desc,this);
        mImageView = (ImageView)mRootView.findViewById(R.id.icon);
        mTextDesc = (TextView)mRootView.findViewById(R.id.text_desc);
    }

    public void fillView(String icon,String desc){
        // ImageLoader fills the image asynchronously, so the text may appear first.
        ImageLoader.getInstance().displayImage(icon,mImageView);
        mTextDesc.setText(desc);
    }
}
