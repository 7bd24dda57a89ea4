/*
 * Shows the dialog with its window marked non-focusable while show() runs, then clears that flag
 * so the shown dialog can take focus.
 */
package com.alvetro.niuwa.common.widget

import android.app.Dialog
import android.view.WindowManager

/**
 * 显示 Dialog，显示期间临时设置 FLAG_NOT_FOCUSABLE
 */
fun Dialog.showOnFullScreen() {
    // 设置 FLAG_NOT_FOCUSABLE
    window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    show()
    // Dialog 显示之后，清除 FLAG_NOT_FOCUSABLE
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
}
