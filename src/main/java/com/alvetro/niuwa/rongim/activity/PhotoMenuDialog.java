/*
 * A dialog whose only view is a save item. A tap closes the dialog and then tells the listener set
 * through setImageSaveListener.
 */
package com.alvetro.niuwa.rongim.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;

/**
 * The long-press menu of a chat picture: one item, save the picture, reported to the listener.
 */
public class PhotoMenuDialog extends DialogFragment {

    public static final String TAG = "PhotoMenuDialog";

    /**
     * The listener is held only in a field, not in the arguments, so a dialog the system
     * re-creates has none and a tap just closes it.
     */
    private ImageSaveListener listener;

    public interface ImageSaveListener {
        void onImageSave();
    }

    /**
     * Reuses the dialog already added under TAG, otherwise creates a new one.
     */
    public static PhotoMenuDialog getInstance(FragmentManager fm) {
        PhotoMenuDialog dialog = (PhotoMenuDialog) fm.findFragmentByTag(TAG);
        return dialog != null ? dialog : new PhotoMenuDialog();
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public PhotoMenuDialog setImageSaveListener(ImageSaveListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView save = new TextView(getActivity());
        save.setText(R.string.photo_menu_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed works even after the activity has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onImageSave();
                }
            }
        });
        return save;
    }
}
