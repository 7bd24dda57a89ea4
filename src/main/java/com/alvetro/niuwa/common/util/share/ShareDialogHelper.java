/*
 * Wires the shared ShareManager to one screen. attach loads share info through the fragment
 * manager, records the time of each successful share in preferences, and routes to a template's
 * target once share info arrives, provided the fragment is still added. detach removes only that
 * share listener.
 */
package com.alvetro.niuwa.common.util.share;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.common.dialog.DialogCallback;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.share.ShareManager;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;

public class ShareDialogHelper {
    /**
     * 加载分享信息，并注册弹窗回调和分享监听
     */
    public static void attach(FragmentManager fragmentManager, Fragment fragment, Activity activity) {
        ShareManager.getInstance().loadShareInfo(fragmentManager);
        ShareManager.getInstance().setCallback(new ShareCallback() {

            @Override
            public void onSuccess() {
                // Saves the success time in milliseconds, written off the calling thread, under
                // the key named here.
                PreferenceHelper.putLongAsync("PREFS_DIALOG_SHOW_TIME", System.currentTimeMillis());
            }

            @Override
            public void onFailure() {
            }
        });

        ShareManager.getInstance().setShareListener(new DialogCallback() {
            @Override
            public void onResult(Object o) {
                // Results of any other type are ignored.
                if (o instanceof ShareInfoTemplate) {
                    ShareInfoTemplate template = (ShareInfoTemplate) o;
                    // Routing is skipped when the template has no data or the fragment has been
                    // removed from its activity, so a late result does not open a page for a
                    // screen that is gone.
                    if (template.data != null && fragment.isAdded()) {
                        UrlRouter.route(activity, template.data.target);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 清除分享监听
     */
    public static void detach() {
        // Only the share listener is cleared; the success callback set by attach stays registered
        // on the manager.
        ShareManager.getInstance().setShareListener((DialogCallback) null);
    }
}
