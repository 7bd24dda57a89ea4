/*
 * Shows a full-screen, non-cancelable dialog around a DownloadGameResView whose layout depends on
 * the type given at construction. Back presses from the device key, the action_back view or the
 * view's pause button all go to one DownloadCallBack. initDialog inflates the layout, finds the
 * root and resource views, applies type and style, and stretches the window to fill the parent.
 * dismiss closes the window only once the view reports its unzip finished, yet it always
 * unregisters the view's receiver, stops its animation, drops the back listener and clears the
 * image memory cache. destroy does the same cleanup but closes the window unconditionally and
 * leaves the cache.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.util.KeyEventUtils;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.game.DownloadGameResView;
import com.alvetro.niuwa.module.game.GameUtil;
import com.alvetro.niuwa.module.game.NativeDownloadGameResView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameResDownloadDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        DialogInterface.OnKeyListener, View.OnClickListener {

    public static final String TAG = "e";

    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    public ReadyListener readyListener;
    private DownloadCallBack backListener;

    private RelativeLayout rootLayout;
    /**
     * Public so callers can reach the download view; dismiss and destroy read its unzip and
     * registration flags.
     */
    public DownloadGameResView gameResView;

    // 1002: avatar, 1003: native game, 1004: picture book, other: default layout
    private int dialogType;
    /**
     * Passed with dialogType to gameResView.updateStyle; the two-argument constructor sets it to
     * -1.
     */
    private int styleValue;

    public GameResDownloadDialog(Context context, int dialogType) {
        this(context, dialogType, -1);
    }

    public GameResDownloadDialog(Context context, int dialogType, int styleV) {
        this.context = context;
        this.dialogType = dialogType;
        this.styleValue = styleV;
        initDialog(context, dialogType);
    }

    public interface DownloadCallBack {
        void onBackBtnPress();
    }
    public interface ReadyListener {
        void onReady();
    }

    public void setBackListener(DownloadCallBack listener) {
        backListener = listener;
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context, int dialogType) {
        dialog = new Dialog(context, R.style.FullScreen);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = null;
        if (dialogType == 1002) {
            contentView = inflater.inflate(R.layout.layout_download_guavatar_pop, null);
        } else if (dialogType == 1003) {
            contentView = inflater.inflate(R.layout.layout_native_game_download_pop, null);
        } else if (dialogType == 1004) {
            contentView = inflater.inflate(R.layout.layout_picture_book_download_pop, null);
        } else {
            contentView = inflater.inflate(R.layout.layout_download_pop, null);
        }

        // A layout may lack this root, which is why setGameType checks it for null before setting
        // a background.
        rootLayout = contentView.findViewById(R.id.assets_download_root);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);

        // For type 1003 the found view is cast to NativeDownloadGameResView, so that layout must
        // hold this subclass under the id or a ClassCastException is thrown. The pause button is
        // bound only for types 1003 and 1004; the other types rely on action_back and the back
        // key.
        if (this.dialogType == 1003) {
            gameResView = contentView.findViewById(R.id.downloadGameResView);
            bindBackButton((NativeDownloadGameResView) gameResView);
        } else {
            gameResView = contentView.findViewById(R.id.downloadGameResView);
            if (dialogType == 1004) {
                bindBackButton(gameResView);
            }
        }
        // Runs for every type, so each layout must contain downloadGameResView; if it does not,
        // this call throws a NullPointerException inside the constructor.
        gameResView.updateStyle(dialogType, styleValue);

        // Only layouts that contain action_back get the click handler, which onClick routes to the
        // back listener.
        View backButton = contentView.findViewById(R.id.action_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        dialog.setContentView(contentView);
        // Back and outside touches never close the dialog by themselves; onKey turns the back key
        // into a callback and the caller decides whether to close.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);

        applyFullScreenLayout();
    }

    /**
     * btn_pause must exist inside the given view, or setOnClickListener is called on null. The
     * click reads backListener at click time, so a later setBackListener call applies, and after
     * dismiss clears the field the click does nothing.
     */
    private void bindBackButton(DownloadGameResView view) {
        view.findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackBtnPress();
                }
            }
        });
    }
    public void setProgressBackground(int res) {
        if (gameResView != null) {
            gameResView.setProgressBgColor(res);
        }
    }
    /**
     * Clearing the decor padding and setting both dimensions to MATCH_PARENT makes the content
     * fill the whole window rather than the size the style would give it.
     */
    private void applyFullScreenLayout() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Combines FLAG_FULLSCREEN with immersive system UI flags to hide the status and navigation
     * bars. IMMERSIVE without STICKY lets a swipe from the edge bring the bars back.
     */
    public void hideSystemUi() {
        final Window w = dialog.getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE
                   | View.SYSTEM_UI_FLAG_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        final View view = w.getDecorView();
        view.setSystemUiVisibility(flag);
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
            // show runs between setting and clearing FLAG_NOT_FOCUSABLE, so the window is added
            // without focus and only becomes focusable once it is on screen.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            if (dialog != null && !dialog.isShowing() && context != null) {
                dialog.show();
            }
            if (window != null) {
                // Runs even when show was skipped because the dialog was already showing, so the
                // flag is cleared either way.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, "dialog show error:%s", e.toString());
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // While the unzip flag is false the window stays open. The cleanup below still
                // runs, so the view loses its receiver and animation and the back listener is
                // dropped.
                if (gameResView != null && gameResView.mHasFinishUnZipFile) {
                    dialog.dismiss();
                }
            }
            if (gameResView != null && gameResView.hasRegister) {
                gameResView.unRegisterReceiver();
            }

            if (gameResView != null) {
                gameResView.stopApng();
            }

            // After this, the back key, action_back and the pause button do nothing until
            // setBackListener is called again.
            if (backListener != null) {
                backListener = null;
            }

            // ImageLoader is a process-wide singleton, so images cached for other screens are
            // cleared too.
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            JlglLog.logInfo(TAG, "dialog dismiss error:%s", e.toString());
        }
    }

    /**
     * Same cleanup as dismiss, but closes the window whether or not unzip has finished and does
     * not clear the image cache.
     */
    public void destroy() {
        JlglLog.logInfo(TAG, "destroy...");
        try {
            if (dialog != null && dialog.isShowing()) {
                JlglLog.logInfo(TAG, "dismiss...");
                dialog.dismiss();
            }
            if (gameResView != null && gameResView.hasRegister) {
                gameResView.unRegisterReceiver();
            }

            if (gameResView != null) {
                gameResView.stopApng();
            }

            if (backListener != null) {
                backListener = null;
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, "dialog dismiss error:%s", e.toString());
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
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Only action_back is handled here; the pause button has its own listener from
        // bindBackButton.
        switch (v.getId()) {
            case R.id.action_back:
                if (backListener != null) {
                    backListener.onBackBtnPress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
        // Reacts once per press, on key up only; the down event is ignored. Returning false leaves
        // the event unconsumed, and the dialog stays open while it is not cancelable.
        if (KeyEventUtils.isKeyCodeBack(keyEvent) && KeyEventUtils.isActionUp(keyEvent)) {
            JlglLog.logInfo(TAG, "keyEvent:%s,i:%s", keyEvent, i);
            if (backListener != null) {
                backListener.onBackBtnPress();
            }
        }
        return false;
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Sets both flags together, unlike setCancelable, which leaves touch-outside as it was.
     */
    public void setCancelableAndOutsideTouch(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

    public void setGameType(String gameType) {
        // Forwards the game type to the view before the root null check, so the view is updated
        // even when the layout has no root. Types 1002, 1003 and 1004 get fixed backgrounds; any
        // other type gets the drawable from GameUtil.getBgColorByType.
        gameResView.updateGameType(gameType);
        if (rootLayout == null) {
            return;
        }
        if (dialogType == 1002) {
            rootLayout.setBackgroundResource(R.color.color_F4C77B);
        } else if (dialogType == 1004
                   || dialogType == 1003) {
            rootLayout.setBackgroundResource(R.drawable.bg_loading);
        } else {
            rootLayout.setBackground(context.getResources().getDrawable(
                    GameUtil.getBgColorByType(gameType)));
        }
    }

    /**
     * Returns false when no dialog exists.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

}
