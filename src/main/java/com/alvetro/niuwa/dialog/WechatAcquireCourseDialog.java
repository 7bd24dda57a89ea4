/*
 * Shows a full-screen, non-cancelable dialog with an image, text and two buttons, using a
 * caller-supplied layout when one is given. Any layout used must provide the iv, content,
 * reAcquire and understand ids, because both buttons get listeners right after lookup. Both button
 * clicks go to one AcquireCourseListener. The image can be set from a resource or loaded by Glide
 * from a URL, and sized by ratio or by exact pixels.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class WechatAcquireCourseDialog
    implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    private RatioImageView imageView;
    private TextView contentText;
    private TextView reAcquireButton;
    private TextView understandButton;

    public AcquireCourseListener listener;
    /**
     * Stays 0 unless the two-argument constructor sets it; initDialog uses the default layout for
     * any value of zero or below.
     */
    private int layoutRes;

    public interface AcquireCourseListener {
        void onReAcquire();

        void onUnderstand();
    }

    /**
     * Leaves layoutRes at 0, so the default layout is inflated.
     */
    public WechatAcquireCourseDialog(Context context) {
        this.context = context;
        initDialog(context);
    }

    public WechatAcquireCourseDialog(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        initDialog(context);
    }
    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Example: layoutRes 0 or negative inflates layout_confirmwechat_acquire_course_pop; a
        // positive resource id inflates that layout instead.
        View contentView = inflater.inflate(layoutRes > 0 ? layoutRes : R.layout.layout_confirmwechat_acquire_course_pop, null);

        // The casts require the views under these ids to be a RatioImageView and TextViews in
        // whichever layout is used, or a ClassCastException is thrown.
        imageView = (RatioImageView) contentView.findViewById(R.id.iv);
        contentText = (TextView) contentView.findViewById(R.id.content);
        reAcquireButton = (TextView) contentView.findViewById(R.id.reAcquire);
        understandButton = (TextView) contentView.findViewById(R.id.understand);

        reAcquireButton.setOnClickListener(this);
        understandButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setImageRatio(float ratio) {
        if (imageView != null) {
            imageView.setRatio(ratio);
        }
    }

    public void setImageSize(int width, int height) {
        if (imageView != null) {
            // Fresh params drop any rules the image had in the layout, and width and height are
            // overwritten right after, so only the given pixel values apply.
            RelativeLayout.LayoutParams lp                              = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            lp.height = height;
            imageView.setLayoutParams(lp);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setCancelable(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
    }

    public void show() {
        try {
            if (dialog != null && !dialog.isShowing() && this.context != null) {

                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    public void setImageResource(int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void loadImage(String pictureUrl) {
        if (imageView != null && context != null) {
            // Shows a gray placeholder while loading, and dontAnimate turns off Glide's transition
            // when the image arrives. Nothing happens if the context is null.
            Glide.with(context)
                .load(pictureUrl)
                .placeholder(R.color.image_placeholder_gray)
                .dontAnimate()
                .into(imageView);

        }
    }

    public void setContentText(String textContent) {
        // Null or empty text is ignored, keeping the layout's text.
        if (contentText != null && !TextUtils.isEmpty(textContent)) {
            contentText.setText(textContent);
        }
    }

    /**
     * Unlike setContentText, null or empty text is applied and replaces the label.
     */
    public void setUnderstandText(String textContent) {
        if (understandButton != null) {
            understandButton.setText(textContent);
        }
    }

    @Override
    public void onClick(final View v) {
        // reAcquire leaves the dialog open and lets the listener decide. understand dismisses
        // after calling onUnderstand.
        switch (v.getId()) {
            case R.id.reAcquire:
                if (listener != null) {
                    listener.onReAcquire();
                }
                break;
            case R.id.understand:
                if (listener != null) {
                    listener.onUnderstand();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(AcquireCourseListener listener) {
        this.listener = listener;
    }

    public void setCancelableAndOutsideTouch(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

    /**
     * GONE removes the button from the layout so it takes no space; nothing in this class shows it
     * again.
     */
    public void hideReAcquireButton() {
        if (reAcquireButton != null) {
            reAcquireButton.setVisibility(View.GONE);
        }
    }

}
