/*
 * Full-size overlay that inflates one of two mask layouts into itself and, when clicked, detaches
 * itself from its parent and then calls the dismiss listener. setupLayout reads the layout choice
 * from the flag, so only the boolean constructor can select the high layout. The XML constructors
 * leave the flag false and always get the low one.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.alvetro.niuwa.R;

public class MainMaskView extends FrameLayout {

    private boolean useHighLayout;

    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public MainMaskView(@NonNull Context context, boolean useHighLayout) {
        super(context);
        // Must be assigned before setupLayout, which reads it to choose the layout.
        this.useHighLayout = useHighLayout;
        setupLayout();
    }

    public MainMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupLayout();
    }

    public MainMaskView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupLayout();
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private void setupLayout() {
        inflate(getContext(), useHighLayout ? R.layout.view_main_mask_high : R.layout.view_main_mask_low, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewParent parent = getParent();
                // A click on a mask that is not attached skips the removal but still reaches the
                // listener.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(MainMaskView.this);
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

}
