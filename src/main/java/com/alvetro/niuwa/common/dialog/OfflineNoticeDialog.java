/*
 * Shows the shared notice dialog with a message that the network went offline, keeping one
 * fragment per FragmentManager under a class-name tag.
 */
package com.alvetro.niuwa.common.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;

public class OfflineNoticeDialog extends BaseNoticeDialog {
    private static final String TAG = OfflineNoticeDialog.class.getCanonicalName();

    /**
     * Returns the already added instance when the tag is found, so callers share its state.
     */
    public static OfflineNoticeDialog getInstance(FragmentManager fragmentManager) {
        OfflineNoticeDialog dialog = (OfflineNoticeDialog) fragmentManager.findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new OfflineNoticeDialog();
        }
        return dialog;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // If the transaction throws, showing stays false and a later call can retry the add.
            if (!showing && !isAdded()) {
                ft.add(this, TAG);
                ft.commit();
                showing = true;
            }
        } catch (Exception e) {}
    }

    @Override
    protected int getMessageResId() {
        return R.string.network_change_to_offline;
    }
}
