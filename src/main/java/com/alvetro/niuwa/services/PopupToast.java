/*
 * Shows a short message at the bottom centre of the screen, either in an overlay window when
 * canDrawOverlays allows one or as a plain Toast otherwise. While an overlay is on screen,
 * messageView stays non-null and showMessage only replaces its text, so repeated messages share
 * one window. dismiss removes the window, clears messageView so the next message opens a new
 * popup, and notifies the listener. Dismissal comes from a 2000 ms timer, a click, a touch outside
 * the content view or a released back key.
 */
package com.alvetro.niuwa.services;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.viewcontainer.ViewContainer;

import java.lang.reflect.Method;

public final class PopupToast implements View.OnClickListener, View.OnTouchListener, ViewContainer.KeyEventListener {
    private Context context;
    private CharSequence message;
    private View contentView;
    private WindowManager windowManager;
    private ViewContainer container;
    private DismissListener dismissListener;
    private TextView messageView;

    public PopupToast(Context context, CharSequence message) {
        this.context = context;
        this.message = message;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 检查是否允许显示悬浮窗
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlays(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (DeviceUtil.isSpecialRom() || DeviceUtil.isMiui()) {//这些手机需要检测是否允许显示悬浮窗
            if (sdkInt >= 19) {
                return checkAppOp(context, 24);
            } else {
                if (DeviceUtil.isMiui()) {
                    return (context.getApplicationInfo().flags & (1 << 27)) == 1 << 27;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * 通过反射调用 AppOpsManager.checkOp 检测该操作是否被允许
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> clazz = appOpsManager.getClass();
                Method method = clazz.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                // The mode is compared only with MODE_ALLOWED, so every other mode counts as not
                // allowed.
                int mode = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showMessage(CharSequence message) {
        this.message = message;
        // The permission is checked again on each message, so losing it switches later messages to
        // Toasts.
        if (PopupToast.canDrawOverlays(context)) {
            // While a popup is shown, later messages only replace its text instead of adding
            // another window.
            if (messageView != null) {
                messageView.setText(this.message);
            } else {
                showPopup();
            }
        } else {
            Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
        }

    }

    public void showPopup() {
        if (PopupToast.canDrawOverlays(context)) {
            ViewContainer viewContainer = (ViewContainer) View.inflate(context, R.layout.pop_view, null);
            messageView = (TextView) viewContainer.findViewById(R.id.pop_view_text);
            messageView.setText(this.message);
            container = viewContainer;
            container.setOnClickListener(this);
            container.setOnTouchListener(this);
            contentView = container.findViewById(R.id.pop_view_content_view);
            int wmType;
            // Below API 26 the toast window type is used; from 26 on, the overlay type is chosen
            // instead.
            if (Build.VERSION.SDK_INT < 26) {
                wmType = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                wmType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // The window is not focusable, so the app behind keeps keyboard input.
            int wmFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    wmType,
                    wmFlag,
                    PixelFormat.TRANSLUCENT);
            wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            try {
                // A failed addView is only logged; the timer is still posted, and dismiss absorbs
                // the removeView failure.
                windowManager.addView(container, wmParams);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            // The timer starts when the popup opens and is not reset when showMessage replaces the
            // text, so a replaced message disappears at the original deadline.
            container.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * It can run more than once, for example when the timer fires after a click. removeView then
     * throws on the detached view, the catch logs it, and the listener is skipped that time.
     */
    private void dismiss() {
        try {
            if (windowManager != null && container != null) {
                windowManager.removeView(container);
                messageView = null;
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect rect = new Rect();
        contentView.getGlobalVisibleRect(rect);
        if (!rect.contains(x, y)) {
            dismiss();
        }
        return false;
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
        }
    }

    public static interface DismissListener {
        void onDismiss();
    }

}
