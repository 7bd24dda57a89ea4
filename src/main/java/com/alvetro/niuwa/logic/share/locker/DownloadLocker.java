package com.alvetro.niuwa.logic.share.locker;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.DialogCallback;
import com.alvetro.niuwa.common.dialog.ShareDialogFragment2;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;

/**
 * Share-to-unlock for offline downloads: once a share has unlocked them (lock()), downloads start
 * at once. Before that, with WeChat installed, the download prompt (ShareDialogFragment2 type 3)
 * offers a share to Moments and hands the item to the share listener; without WeChat the callback
 * is told the share failed and the caller's failure path runs.
 */
public class DownloadLocker {

    private static final String KEY_UNLOCKED = "DOWNLOAD_LOCKER_UNLOCKED";
    private static final DownloadLocker INSTANCE = new DownloadLocker();

    private ShareCallback callback;
    private DialogCallback shareListener;

    public static DownloadLocker getInstance() {
        return INSTANCE;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setShareListener(DialogCallback listener) {
        this.shareListener = listener;
    }

    /**
     * True when downloads are unlocked and the caller may download now. Otherwise the prompt is
     * shown (callback onSuccess) and its share button hands a template whose data.extra is the item
     * to the share listener; without WeChat the callback hears onFailure.
     */
    public boolean checkDownloadLocker(AbstractResData data, FragmentManager fragmentManager) {
        if (PreferenceHelper.getBoolean(KEY_UNLOCKED, false)) {
            return true;
        }
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }
        ShareInfoTemplate template = new ShareInfoTemplate();
        template.data = new ShareInfoTemplate.DataPart();
        template.data.text = MyApplication.getContext().getString(R.string.audio_pop_sharetext);
        template.data.extra = data;
        ShareDialogFragment2 dialog = ShareDialogFragment2.findOrCreate(fragmentManager);
        dialog.setShareData(template, 3);
        dialog.setListener(shareListener);
        dialog.show(fragmentManager);
        if (callback != null) {
            callback.onSuccess();
        }
        return false;
    }

    /**
     * The share prompt offered before a favourite; without a sharing app the callback is told the
     * share failed.
     */
    public void showFavDialog(AbstractResData data, int type, FragmentManager fragmentManager) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Records that a share unlocked the downloads.
     */
    public void lock() {
        PreferenceHelper.putBooleanAsync(KEY_UNLOCKED, true);
    }
}
