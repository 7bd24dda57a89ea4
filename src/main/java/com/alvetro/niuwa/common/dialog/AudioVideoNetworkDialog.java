/*
 * Shows the shared notice dialog with a message about audio and video network state, keeping one
 * fragment per FragmentManager under a class-name tag.
 */
package com.alvetro.niuwa.common.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;

public class AudioVideoNetworkDialog extends BaseNoticeDialog {
    private static final String TAG = AudioVideoNetworkDialog.class.getCanonicalName();

    /**
     * Returns the already added instance when the tag is found, so callers share its state.
     */
    public static AudioVideoNetworkDialog getInstance(FragmentManager fragmentManager) {
        AudioVideoNetworkDialog dialog = (AudioVideoNetworkDialog) fragmentManager.findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new AudioVideoNetworkDialog();
        }
        return dialog;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // If the transaction throws, showing stays false and a later call can try the add
            // again.
            if (!showing && !isAdded()) {
                ft.add(this, TAG);
                ft.commit();
                showing = true;
            }
        } catch (Exception e) {}
    }

    @Override
    protected int getMessageResId() {
        return R.string.audio_video_network_state_change_notify_tips;
    }
}
