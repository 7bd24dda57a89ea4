package com.alvetro.niuwa.module.test.ui.entrancetest

/** The two answers of ConfirmFragment's age check. */
interface OnConfirmListener {
    fun onConfirm()

    fun onCancel()
}
