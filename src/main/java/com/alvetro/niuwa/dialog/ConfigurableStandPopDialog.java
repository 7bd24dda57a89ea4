/*
 * Builds and wraps a full-screen Dialog whose content view is inflated from a caller-chosen layout
 * or a default one, then exposes setters that fill its image, texts and colors. The constructor
 * inflates the layout and looks up its views once, and every setter works on those cached views,
 * null-checking them in case the layout lacks an id. The wrapper registers itself as the dialog's
 * cancel and dismiss listener and as the share button's click listener, and forwards each event to
 * the optional callback the caller stored. An optional pulse animation on the share button is kept
 * in one field and cancelled before a new one starts, on dismissAnimated and on any dismissal.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.widget.RatioImageView;

public class ConfigurableStandPopDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener {
    private Context context;
    private Dialog dialog = null;
    private RatioImageView image;
    private TextView content;
    private TextView shareText;
    private TextView title;
    private TextView subTitle;
    private View rootContainer;
    /**
     * Set by showAnimated so stopAnimation can cancel it later; it stays null until showAnimated
     * is first called.
     */
    private com.nineoldandroids.animation.AnimatorSet animator;

    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public ButtonClickListener listener;

    /**
     * Left at zero by the one-argument constructor; initDialog treats any value of zero or less as
     * a request for the default layout.
     */
    private int layoutRes;

    public ConfigurableStandPopDialog(Context context) {
        this.context = context;
        initDialog(this.context);
    }

    public ConfigurableStandPopDialog(Context context, int layoutRes) {
        this.context = context;
        // layoutRes must be assigned before initDialog runs, because inflation reads it. A custom
        // layout must still contain a share_tv view, since initDialog attaches the click listener
        // to it without a null check.
        this.layoutRes = layoutRes;
        initDialog(this.context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Example: the one-argument constructor leaves layoutRes at 0, so this picks
        // layout_stand_pop; passing a positive id inflates that layout instead.
        View contentView = inflater.inflate(layoutRes > 0 ? layoutRes : R.layout.layout_stand_pop, null);
        rootContainer = contentView.findViewById(R.id.root_container);
        image = (RatioImageView) contentView.findViewById(R.id.share_iv);
        content = (TextView) contentView.findViewById(R.id.content);
        shareText = (TextView) contentView.findViewById(R.id.share_tv);
        title = (TextView) contentView.findViewById(R.id.title);
        subTitle = (TextView) contentView.findViewById(R.id.suTitle);
        shareText.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        // The dialog starts closed to the back key and to outside touches, so onCancel cannot fire
        // until setCancelable(true) or setCancelableAndOutside(true) is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setImageSize(int width, int height) {
        if (image != null) {
            // These params assume the image sits in a LinearLayout. The MATCH_PARENT and
            // WRAP_CONTENT defaults are both overwritten below, so setImageSize(600, 300) yields a
            // fixed 600 by 300 pixel box.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = height;
            params.width = width;
            image.setLayoutParams(params);
        }
    }

    public void setImageRatio(float ratio) {
        if (null != image) {
            image.setRatio(ratio);
        }
    }

    public void setBottomBackgroundRes(int resId) {
        if (rootContainer != null) {
            // resId is a drawable resource resolved through the context, unlike
            // setBottomBackgroundColor, which takes an already-resolved color value.
            rootContainer.setBackground(context.getResources().getDrawable(resId));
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
            // Dialog.show is swallowed, such as a window-token error after the host activity is
            // gone, and the dialog simply stays hidden.
            if (dialog != null && !dialog.isShowing() && this.context != null) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void showAnimated() {
        // Cancels the earlier pulse before the field is replaced, because once it is overwritten
        // stopAnimation can no longer reach it.
        stopAnimation();
        animator = AnimationHelper.createScalePulse(shareText, 1.05f, 2000L);
        show();
    }

    public void dismissAnimated() {
        stopAnimation();
        dismiss();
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
        // Every way the dialog closes goes through here, including cancel and dismiss(), so the
        // pulse is cancelled however the dialog closes.
        stopAnimation();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This fires only for back-key or outside-touch cancels once those are enabled. Android
        // then dismisses the dialog, so onDismiss follows.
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
            // off its default fade-in.
            Glide.with(context).load(url)
                    .placeholder(R.color.image_placeholder_gray).dontAnimate().into(image);
        }
    }

    public void setContent(String text) {
        // Null or empty text is ignored, so the content view keeps whatever it already shows.
        if (content != null && !TextUtils.isEmpty(text)) {
            content.setText(text);
        }
    }

    public void setContentTextColor(String color) {
        if (null != content) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
            // example "ff0000" without a leading #, and nothing here catches it.
            content.setTextColor(Color.parseColor(color));
        }
    }

    public void setBottomBackgroundColor(int color) {
        if (null != rootContainer) {
            rootContainer.setBackgroundColor(color);
        }
    }

    public void setTitle(String text) {
        if (title != null) {
            // The title is made visible on each call, even if the layout starts it hidden. Unlike
            // setContent, null and empty text are passed straight through.
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }

    }

    public void setSubTitle(String text) {
        if (null != subTitle) {
            subTitle.setText(text);
        }
    }

    public void setShareText(String text) {
        if (shareText != null && !TextUtils.isEmpty(text)) {
            shareText.setText(text);
        }
    }

    public void setShareIcon(int res) {
        if (image != null) {
            shareText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        }
    }

    public void setShareStyle(int textColor, int btnBackground) {
        if (null != shareText) {
            // Both arguments are resource ids, not raw values: the color and the drawable are
            // looked up through the context's resources.
            shareText.setTextColor(context.getResources().getColor(textColor));
            shareText.setBackground(context.getResources().getDrawable(btnBackground));
        }
    }

    @Override
    public void onClick(View v) {
        // Only share_tv has this object as its click listener, so the views wired in initDialog
        // never reach the default branch.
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
     * Sets both flags together, so back-key and outside-touch cancelling turn on or off as one.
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

    /**
     * Does nothing while the field is null. Cancelling does not clear the field, so a later call
     * cancels the same animator again.
     */
    private void stopAnimation() {
        if (null != animator) {
            animator.cancel();
        }
    }
}
