/*
 * Shows a date picker in a fixed-width dialog with confirm and cancel buttons and reports the
 * chosen date to an optional listener. Callers get an instance through getInstance, set the start
 * date and listener, and then call showIfNotShown; the date fields are read only when the dialog
 * is created. The showing flag blocks a second add until onDismiss clears it, and the created
 * Dialog is kept so the listener receives it.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

import net.simonvt.datepicker.DatePicker;

public class DatePickerDialog extends DialogFragment {
    public static final String TAG = "f";
    /**
     * Class-name tag used to find an instance already added to the FragmentManager.
     */
    public static final String FRAGMENT_TAG = DatePickerDialog.class.getCanonicalName();
    DatePicker datePicker;
    View confirmButton;
    View cancelButton;
    DatePickerDialog.OnDateSetListener onDateSetListener;
    Dialog dialog;
    int year;
    int month;
    int dayOfMonth;
    /**
     * Shared by both buttons, which it tells apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel_btn) {
                dismissAllowingStateLoss();
            } else if (id == R.id.confirm_btn) {
                // With no listener, confirm just dismisses; a listener returning false keeps the
                // dialog open, for example to reject a date, and returning true dismisses it.
                if (onDateSetListener == null || onDateSetListener.onDateSet(dialog, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth())) {
                    dismissAllowingStateLoss();
                }
            }
        }
    };
    private boolean showing = false;

    public static DatePickerDialog getInstance(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return new DatePickerDialog();
        } else {
            return (DatePickerDialog) fragment;
        }
    }

    public void showIfNotShown(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // showing is set before the add and reset if commit throws IllegalStateException, for
            // example after the activity's state is saved, so a later call can retry.
            if (!isAdded() && !showing) {
                showing = true;
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
            }
        } catch (IllegalStateException ise) {
            showing = false;
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.FullScreenLightDialog);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.holo_datepicker_dialog);
        // Width is 90% of the screen width, for example 972 pixels on a 1080-pixel-wide screen.
        int width = 9 * DeviceUtil.getScreenWidth() / 10;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        confirmButton = dialog.findViewById(R.id.confirm_btn);
        cancelButton = dialog.findViewById(R.id.cancel_btn);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // year 0 is the int default and means setDate was never called. In that case datePicker.updateDate
        // is skipped. setDate must be called before the dialog is created.
        if (year != 0){
            datePicker.updateDate(year, month, dayOfMonth);
        }
        this.dialog = dialog;
        return dialog;
    }

    public DatePickerDialog setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
        return this;
    }

    public DatePickerDialog setDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    /**
     * Returns whether the dialog should be dismissed after the date is delivered.
     */
    public interface OnDateSetListener {
        boolean onDateSet(Dialog dialog, int year, int month, int dayOfMonth);
    }
}
