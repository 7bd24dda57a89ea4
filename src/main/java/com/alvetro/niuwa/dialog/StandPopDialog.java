/*
 * Wraps a full-screen Dialog inflated from a fixed registration layout, with setters that fill its
 * image, title, content and button and that style its bottom area. Views are looked up once at
 * construction and cached, and each setter null-checks its view before use. The wrapper is its own
 * cancel, dismiss and button-click listener and forwards those events to the optional callbacks
 * the caller sets. The dialog starts non-cancelable, so cancel events arrive only after
 * setCancelable or setCancelableAndOutside enables them.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class StandPopDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener {
    private Context context;
    private Dialog dialog = null;
    private RatioImageView image;
    private TextView content;
    private TextView shareText;
    private TextView title;

    private View rootContainer;
    /**
     * Looked up by the botton_bg_container id; setBottomBackground is the only method that reads
     * it.
     */
    private View bottomContainer;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ButtonClickListener listener;

    public StandPopDialog(Context context) {
        this.context = context;
        initDialog(this.context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is always register_layout_stand_pop; no constructor selects another. The
        // layout must contain share_tv, since the click listener is attached without a null check.
        View contentView = inflater.inflate(R.layout.register_layout_stand_pop, null);
        rootContainer = contentView.findViewById(R.id.root_container);
        image = (RatioImageView) contentView.findViewById(R.id.share_iv);
        content = (TextView) contentView.findViewById(R.id.content);
        shareText = (TextView) contentView.findViewById(R.id.share_tv);
        title = (TextView) contentView.findViewById(R.id.title);
        bottomContainer = contentView.findViewById(R.id.botton_bg_container);
        shareText.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        // Neither the back key nor an outside touch can close the dialog until the caller enables
        // them.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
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
            // Repeated calls while the dialog is showing do nothing. Exceptions from Dialog.show,
            // such as a window-token error once the host activity is gone, are swallowed.
            if (dialog != null && !dialog.isShowing() && this.context != null) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            // The dialog is dismissed only while it is showing. Exceptions are swallowed, so the
            // call never throws to the caller.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null){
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
        // Only null is rejected here, so an empty string clears the text, whereas setShareText
        // ignores empty strings as well.
        if (content != null && text != null) {
            content.setText(text);
        }
    }

    public void setTitle(String text) {
        // A null title leaves the view's visibility alone, while any non-null text, even an empty
        // one, makes it visible.
        if (title != null && text != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }

    }

    public void setShareText(String text) {
        if (shareText != null && !TextUtils.isEmpty(text)) {
            shareText.setText(text);
        }
    }

    public void setShareStyle(int textColor, int btnBackground) {
        if (null != shareText) {
            // Both arguments are resource ids, resolved through the context's resources into a
            // color and a drawable.
            shareText.setTextColor(context.getResources().getColor(textColor));
            shareText.setBackground(context.getResources().getDrawable(btnBackground));
        }
    }

    public void setBottomBackground(int resId) {
        if (null != bottomContainer) {
            // resId names a drawable resource, and it is applied to the bottom container, not the
            // root.
            bottomContainer.setBackground(context.getResources().getDrawable(resId));
        }
    }

    @Override
    public void onClick(View v) {
        // share_tv is the only view registered with this listener, so the switch only ever acts on
        // the button.
        switch (v.getId()) {
            case R.id.share_tv:
                if (listener != null) {
                    listener.onBtnClick();
                }
                break;

            default:
                break;
        }

    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonClickListener {
        void onBtnClick();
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
            shareText.setVisibility(View.GONE);
        }
    }
}
