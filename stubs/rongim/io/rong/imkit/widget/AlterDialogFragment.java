/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so the chat screens only say that it is not available.
 */
package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/** A two-button alert; a null button text leaves that button out. */
public class AlterDialogFragment extends DialogFragment {
    public interface AlterDialogBtnListener {
        void onDialogPositiveClick(AlterDialogFragment dialog);

        void onDialogNegativeClick(AlterDialogFragment dialog);
    }

    private AlterDialogBtnListener listener;

    public static AlterDialogFragment newInstance(String title, String message, String cancelText, String okText) {
        AlterDialogFragment fragment = new AlterDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("cancel", cancelText);
        args.putString("ok", okText);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAlterDialogBtnListener(AlterDialogBtnListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "AlterDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        if (args.getString("ok") != null) {
            builder.setPositiveButton(args.getString("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogPositiveClick(AlterDialogFragment.this);
                    }
                }
            });
        }
        if (args.getString("cancel") != null) {
            builder.setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogNegativeClick(AlterDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }
}
