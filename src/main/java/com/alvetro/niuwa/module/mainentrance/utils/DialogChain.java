/*
 * Shows registered dialogs one at a time in the fixed order of priority. Callers register a Dialog
 * or DialogFragment under a priority tag, and each add and each dismissal notification calls
 * startToShow. startToShow shows the entry at position, but only once the map holds an entry per
 * slot. init clears the tags, the position and the stored FragmentManager so the next chain starts
 * from the first slot.
 */
package com.alvetro.niuwa.module.mainentrance.utils;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 实现dialog的提示链
 * 在添加dialog到chain中需要明确dialog到哪一个tag
 * DialogChain按照优先级，来对dialog的弹出进行控制
 */

public class DialogChain {

    private static final String TAG = "DialogChain";
    /** 提示链中显示的dialog */
    public static final String REVIEW_DIALOG = "REVIEW_DIALOG";
    public static final String UPDATE_DIALOG = "UPDATE_DIALOG";
    /** 显示的优先级 */
    static String[] priority = {REVIEW_DIALOG, UPDATE_DIALOG};
    /**
     * Index into priority of the next dialog to show. It advances on a successful show and past
     * empty slots.
     */
    static int position = 0;
    /** 显示的fragmentmanager */
    static WeakReference<FragmentManager> fragmentManagerRef;
    /** 待显示*/
    static WeakHashMap<String, Object> dialogMap = new WeakHashMap<>();

    /**
     * Resets the chain so the next show attempt starts at the first priority slot, with no
     * registered dialogs and no FragmentManager.
     */
    public static void init() {
        position = 0;
        dialogMap.clear();
        fragmentManagerRef = null;
    }

    /**
     * Registering another object under the same tag replaces the earlier one, because the map
     * keeps one value per key.
     */
    public static void addDialogToChain(Dialog dialog, String dialogTag) {
        dialogMap.put(dialogTag, dialog);
        JlglLog.logDebug(TAG, "dialogMap = %s", dialogMap);
        startToShow();
    }

    public static void addDialogFragmentToChain(DialogFragment dialogFragment, String dialogTag, FragmentManager fm) {
        dialogMap.put(dialogTag, dialogFragment);
        // A null manager keeps the previously stored one, which is the manager used to show any
        // DialogFragment in the chain.
        if(fm != null) {
            fragmentManagerRef = new WeakReference<FragmentManager>(fm);
        }
        startToShow();
    }

    /**
     * The tag is not checked, so any dismissal shows the dialog of the next priority slot.
     */
    public static void notifyDialogDismiss(String dialogTag) {
        startToShow();
    }

    /** 开始显示对话框 */
    private static void startToShow() {
        // Nothing is shown until the map has as many entries as there are priority slots. With two
        // slots, adding only REVIEW_DIALOG shows nothing; adding UPDATE_DIALOG then shows the
        // review dialog. Once position reaches the slot count, later calls do nothing.
        if(position < priority.length && dialogMap.size() == priority.length) {
            Object dialog = dialogMap.get(priority[position]);
            if(dialog != null) {
                if(dialog instanceof Dialog) {
                    Dialog finalDialog = (Dialog) dialog;
                    try {
                        finalDialog.show();
                        // position advances only after show returns, so a BadTokenException leaves
                        // the same slot to be tried again on the next call.
                        position++;
                    } catch (WindowManager.BadTokenException e) {
                        CrashReporter.logException(e);
                    }
                } else if(dialog instanceof DialogFragment) {
                    if(fragmentManagerRef != null) {
                        FragmentManager manager = fragmentManagerRef.get();
                        if(manager != null) {
                            DialogFragment fragment = (DialogFragment) dialog;
                            // The fragment is added under its class's canonical name rather than
                            // under its chain tag.
                            String tag = fragment.getClass().getCanonicalName();
                            try {
                                FragmentTransaction transaction = manager.beginTransaction();
                                // A fragment that is already added is not added again, and
                                // position then stays where it is.
                                if(!fragment.isAdded()) {
                                    transaction.add(fragment, tag);
                                    transaction.commit();
                                    position++;
                                }
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                                JlglLog.logErrorWithThrowable(tag, "ise", e);
                            }
                        }
                    }
                }
            }else {
                //当此时遍历到的对话框为空时候，就显示后面的对话框
                position++;
                // The recursion skips consecutive empty slots and stops once position reaches
                // priority.length.
                startToShow();
            }
        }
    }
}
