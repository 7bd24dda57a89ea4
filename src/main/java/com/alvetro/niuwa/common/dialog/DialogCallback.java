/*
 * Receives a result object and a separate finish notice from a dialog.
 */
package com.alvetro.niuwa.common.dialog;

public interface DialogCallback {
    void onResult(Object result);

    void onFinish();
}
