package com.alvetro.niuwa.module.NewRoadMap

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.logic.network.json.McTemplete
import com.bumptech.glide.Glide

/**
 * The gift a roadmap hands out on a gift node: shows the gift's picture for the baby; "unlock"
 * answers true (the roadmap then points at its purchase button), closing answers false.
 */
class ThirdDaysGiftDialog(val activity: Activity, val gift: McTemplete.Gift, val babyId: String?,
                          val onResult: (Boolean) -> Unit) {
    private val mDialog = Dialog(activity, R.style.FullScreen)

    init {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_third_days_gift, null)
        val picture = view.findViewById<ImageView>(R.id.gift_image)
        if (!gift.giftImg.isNullOrEmpty()) {
            Glide.with(activity).load(gift.giftImg).into(picture)
        }
        view.findViewById<View>(R.id.gift_unlock)!!.setOnClickListener {
            mDialog.dismiss()
            onResult(true)
        }
        view.findViewById<View>(R.id.gift_close)!!.setOnClickListener {
            mDialog.dismiss()
            onResult(false)
        }
        mDialog.setContentView(view)
        mDialog.setCancelable(false)
    }

    fun show() {
        if (!activity.isFinishing) {
            mDialog.show()
        }
    }
}
