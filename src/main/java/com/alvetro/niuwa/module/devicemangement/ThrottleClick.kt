package com.alvetro.niuwa.module.devicemangement

import android.view.View
import com.alvetro.niuwa.common.util.xutils.ClickManager
import rx.functions.Action1

/** Runs [action] on a click, dropping repeated clicks in quick succession (ClickManager). */
fun View.throttleClick(action: () -> Unit) {
    ClickManager.bindClick(this, Action1<Void> { action() })
}
