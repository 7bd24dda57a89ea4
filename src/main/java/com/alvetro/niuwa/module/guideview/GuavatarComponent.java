/*
 * Supplies a guide overlay with a mascot image and a "go_game" button, placed below the target
 * view. A boolean chosen at construction, and changeable later, picks which of two drawables the
 * image shows. Button clicks are routed through this class's own onClick to an optional listener
 * of the nested interface.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;

public class GuavatarComponent implements View.OnClickListener, Component {
    private View mView;
    private OnClickListener mOnClickListener;
    private ImageView mImage;

    /**
     * Chooses the teacher drawable when true and the plain drawable when false.
     */
    private boolean mTeacherVisible;

    public GuavatarComponent(boolean teacherVisible) {
        this.mTeacherVisible = teacherVisible;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_guavatar_mask, null);
        // This object itself handles the button click, then passes it on in onClick.
        mView.findViewById(R.id.go_game).setOnClickListener(this);
        mImage = (ImageView) mView.findViewById(R.id.image);
        showImage();
        return mView;
    }

    /**
     * Safe to call before getView: with no image yet it does nothing, and getView applies the flag
     * once the image exists.
     */
    private void showImage(){
        if (mImage != null) {
            mImage.setImageResource(mTeacherVisible ? R.drawable.img_mask_guagua_teacher : R.drawable.img_mask_guagua);
        }
    }

    @Override

    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return 50;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        // Converts 5 dp to pixels, so the gap below the target keeps the same physical size on
        // every screen density.
        return DensityUtils.dp2px(5.0F);
    }

    @Override
    public void onClick(View v) {
        // Only the go_game button is forwarded; a click is dropped when no listener has been set.
        if (v.getId() == R.id.go_game) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        }
    }

    /**
     * Updates the stored flag and, if the view already exists, swaps the drawable right away.
     */
    public void setTeacherVisible(boolean visiable){
        this.mTeacherVisible = visiable;
        showImage();
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
