/*
 * Wraps a full-screen Dialog built from a fixed subscription layout that holds an image, a content
 * text and one button, and provides setters for each. The views are found once at construction,
 * and every setter null-checks its view. Cancel, dismiss and button-click events are routed
 * through this object to optional callbacks. The dialog starts closed to the back key and to
 * outside touches.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class WechatSubscriberDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener {
    private Context context;
    private Dialog dialog = null;
    private RatioImageView image;
    private TextView content;
    private TextView shareText;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ShareClickListener listener;

    public WechatSubscriberDialog(Context context) {
        this.context = context;
        initDialog(this.context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain a share_tv view, because the click listener is attached to it
        // below without a null check.
        View contentView = inflater.inflate(R.layout.layout_wechat_subscriber, null);
        image = (RatioImageView) contentView.findViewById(R.id.share_iv);
        content = (TextView) contentView.findViewById(R.id.content);
        shareText = (TextView) contentView.findViewById(R.id.share_tv);
        shareText.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        // Cancel events, and so onCancel, cannot occur until setCancelable(true) or
        // setCancelableAndOutside(true) is called.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setImageHeight(int height) {
        if (image != null) {
            // The params assume a LinearLayout parent. The width stays MATCH_PARENT and only the
            // height is replaced, so setImageHeight(400) gives a full-width, 400-pixel-tall image.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = height;
            image.setLayoutParams(params);
        }
    }

    public void setImageRatio(float ratio) {
        if (null != image) {
            image.setRatio(ratio);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCancelable(boolean cancelable) {
        if (null != dialog) {
            dialog.setCancelable(cancelable);
        }
    }

    public void show() {
        try {
            // Repeated calls while the dialog is showing do nothing. Any exception from
            // Dialog.show is swallowed and the dialog stays hidden.
            if (dialog != null && !dialog.isShowing() && this.context != null) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            // The dialog is dismissed only while it is showing. Exceptions are swallowed, so
            // callers never see a failure.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs only once cancelling is enabled. Android follows a cancel with a dismiss, so
        // onDismiss fires as well.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setImageResource(int resource) {
        if (image != null) {
            image.setImageResource(resource);
        }
    }

    public void loadImage(String url) {
        if (image != null && context != null) {
            // Glide shows the gray placeholder color until the URL loads, and dontAnimate turns
            // off its fade-in.
            Glide.with(context).load(url)
                    .placeholder(R.color.image_placeholder_gray).dontAnimate().into(image);
        }
    }

    public void setContent(String text) {
        // Null or empty text is ignored, so the earlier text stays in place.
        if (content != null && !TextUtils.isEmpty(text)) {
            content.setText(text);
        }
    }

    public void setShareText(String text) {
        if (shareText != null && !TextUtils.isEmpty(text)) {
            shareText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the share_tv button is wired to this listener, so this case is the only path
            // that reaches onShareClick.
            case R.id.share_tv:
                if (listener != null) {
                    listener.onShareClick();
                }
                break;

            default:
                break;
        }
    }

    public void setListener(ShareClickListener listener) {
        this.listener = listener;
    }

    public interface ShareClickListener {
        void onShareClick();
    }

    /**
     * Both flags change together, so back-key and outside-touch cancelling are enabled or disabled
     * as one.
     */
    public void setCancelableAndOutside(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
            dialog.setCanceledOnTouchOutside(flag);
        }
    }

    public void hideShareButton() {
        if (null != shareText) {
            // GONE removes the button from the layout, so the user can no longer trigger
            // onShareClick from it.
            shareText.setVisibility(View.GONE);
        }
    }
}
