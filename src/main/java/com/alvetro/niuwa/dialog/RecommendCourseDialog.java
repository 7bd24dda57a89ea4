/*
 * Shows a full-screen recommended-course dialog with a header icon, a large center image, text and
 * a continue button, and records an analytics event on creation and on each continue click.
 * Touching the header icon or the footer posts a dismiss to the UI queue. The continue button only
 * logs and calls the ContinueStudyListener, leaving closing to the caller. Image sizes are fixed
 * at creation: the icon is 200dp wide and half as tall, and the center image is the screen width
 * less 40dp, three quarters as tall.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class RecommendCourseDialog
    implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, View.OnTouchListener {

    public static final String TAG = "c";

    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    private ImageView iconDescView; // 描述图标图片
    private ImageView centerIconView; // 中间图片
    private TextView contentText; // 文字描述
    private TextView continueButton; // 继续学习按钮

    public ContinueStudyListener listener;
    /**
     * Public, and read again when the click event is built, so changing it after construction
     * affects only the click event, not the show event.
     */
    public String sourceUrl;
    public String courseId;


    public RecommendCourseDialog(Context context, String sourceUrl, String courseId) {
        this.context = context;
        this.sourceUrl = sourceUrl;
        // Both values must be stored before initDialog, because reportShow sends them as event
        // properties during construction.
        this.courseId = courseId;
        initDialog(context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        // Logged during construction, so the "Recommended Dialog" event is counted even if show is
        // never called or fails.
        reportShow();

        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_recommend_course, null);

        iconDescView = contentView.findViewById(R.id.icon_desc);
        // Both touch targets go to onTouch, which consumes every event on them.
        iconDescView.setOnTouchListener(this);
        contentView.findViewById(R.id.recommend_course_footer).setOnTouchListener(this);
        centerIconView = contentView.findViewById(R.id.center_icon);

        // The icon's existing params are cast to RelativeLayout.LayoutParams, so in the layout the
        // icon's parent must be a RelativeLayout.
        setIconSize(iconDescView);
        setCenterIconSize(centerIconView);

        contentText = contentView.findViewById(R.id.txt);
        continueButton = contentView.findViewById(R.id.continue_study_btn);
        continueButton.setOnClickListener(this);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void setIconSize(ImageView iconDescView) {
        // Example: if dp2px(200) returns 400, the icon is 400 px wide and (int)(400*0.5) = 200 px
        // tall.
        int width = DensityUtils.dp2px(200.0F);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iconDescView.getLayoutParams();

        lp.width = width;
        lp.height = (int)(width * HALF_RATIO);

        if (iconDescView != null) {
            iconDescView.setLayoutParams(lp);
        }
    }

    private void reportShow() {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", this.courseId);
        map.put("Source URL", this.sourceUrl);
        AmplitudeTracker.getInstance().logEventWithProperties("Recommended Dialog", map);
    }

    /**
     * Height-to-width ratios for the header icon and the center image.
     */
    public static final float HALF_RATIO = 0.5f;
    public static final float CENTER_RATIO = 0.75f;

    private void setCenterIconSize(ImageView centerIconView) {
        // Example: on a 1080 px screen where 40dp is 80 px, the image is 1000 px wide and
        // (int)(1000*0.75) = 750 px tall.
        int width = DeviceUtil.getScreenWidth() - DensityUtils.dp2px(40.0F);

        // Fresh params replace the layout's own, so any rules from the layout are dropped and only
        // the two added below apply.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        lp.height = (int)(width * CENTER_RATIO);

        lp.addRule(RelativeLayout.BELOW, R.id.icon_desc);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (centerIconView != null) {
            centerIconView.setLayoutParams(lp);
        }
    }

    /**
     * Null or empty text is ignored, keeping the layout's label.
     */
    public void setButtonText(String textContent) {
        if (continueButton != null && !TextUtils.isEmpty(textContent)) {
            continueButton.setText(textContent);
        }
    }

    public void loadIconImage(String url) {
        if (!TextUtils.isEmpty(url) && iconDescView != null) {
            // Uses the shared ImageLoader and display options; an empty url leaves the current
            // image unchanged.
            ImageLoader.getInstance().displayImage(url, iconDescView, ImageOptionsProvider.getInstance().getDisplayOptions());
        }
    }

    public void loadCenterImage(String url) {
        if (!TextUtils.isEmpty(url) && centerIconView != null) {
            ImageLoader.getInstance().displayImage(url, centerIconView, ImageOptionsProvider.getInstance().getDisplayOptions());
        }
    }

    public void setContentText(String textContent) {
        if (contentText != null && !TextUtils.isEmpty(textContent)) {
            contentText.setText(textContent);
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
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * Exceptions here are swallowed without a log.
     */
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

    @Override
    public void onClick(final View v) {
        // The dialog stays open after the click; the listener must close it if that is wanted.
        if (v.getId() == R.id.continue_study_btn) {
            reportClick();
            if (this.listener != null) {
                this.listener.onContinueStudy();
            }
        }
    }

    private void reportClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", this.courseId);
        map.put("Source URL", this.sourceUrl);
        AmplitudeTracker.getInstance().logEventWithProperties("Recommended Dialog Click", map);
    }

    public void setListener(ContinueStudyListener listener) {
        this.listener = listener;
    }

    public void setCancelableAndOutsideTouch(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Every event type, including down and move, posts a dismiss. dismiss checks isShowing, so
        // posts after the first do nothing. Posting defers the close until the current touch
        // dispatch has finished.
        switch (v.getId()) {
            case R.id.recommend_course_footer:
                if (iconDescView != null) {
                    iconDescView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                break;
            case R.id.icon_desc:
                if (iconDescView != null) {
                    iconDescView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }

        // Returns true for any view, consuming the event.
        return true;
    }

    public interface ContinueStudyListener {
        void onContinueStudy();
    }

}
