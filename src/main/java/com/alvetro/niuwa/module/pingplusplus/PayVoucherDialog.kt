/*
 * Shows payment coupons in a dialog anchored to the bottom of the screen: a two-column grid in
 * landscape and a single list in portrait, plus a "don't use" radio. updateData fills the list and
 * sets the radio from whichever coupon is marked chosen. Choosing a coupon unchecks the radio, and
 * toggling the radio clears the adapter selection, with each choice reported to the
 * PayVoucherListener.
 */
package com.alvetro.niuwa.module.pingplusplus

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.network.json.CouponListTemplate

class PayVoucherDialog(val mItemId: String, val mActivity: Activity, val mDirection: Int = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

  val mDialog = Dialog(mActivity, R.style.FullScreenDialog)
  val mAdapter: PayVoucherAdapter
  /**
   * Coupons from the last updateData call; while this is null, item clicks are ignored.
   */
  var mData: List<CouponListTemplate.Data>? = null
  var mListener: PayVoucherListener? = null

  private fun isLandScape(): Boolean {
    return mDirection == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
  }

  fun dismiss() {
    mDialog.dismiss()
  }

  fun show() {
    val window = mDialog.window
    // Show without taking focus, then make the window focusable again
    window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    // Immersive flags are applied only when DeviceUtil reports the activity as immersive, and they
    // are set before the window is shown.
    toggleFullScreen();
    mDialog.show()
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

  }

  /**
   * Runs after mDialog exists, because property initializers and init blocks run in declaration
   * order. mListener is read only when a click happens, so it can be set later.
   */
  init {
    mAdapter = PayVoucherAdapter(mActivity, {
      // The adapter passes a position that indexes mData, so a click before updateData does
      // nothing.
      val data = mData?.get(it)
      if (data != null) {
        mListener?.onChoose(data);
        mDialog.findViewById<RadioButton>(R.id.btn_dont_user)!!.isChecked = false
        dismiss()
      }
    })
    mDialog.window?.setGravity(Gravity.BOTTOM)
    mDialog.setContentView(if (isLandScape()) R.layout.pay_voucher_list else R.layout.pay_voucher_list_portrait)
    mDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    mDialog.window?.attributes?.windowAnimations = R.style.FullScreenLeftRightDialogStyle
    mDialog.findViewById<ImageView>(R.id.close)!!.setOnClickListener { dismiss() }
    mDialog.findViewById<LinearLayout>(R.id.dont_user_container)!!.setOnClickListener {
      // Only switching the radio on calls onDontUse and logs the event. Switching it off leaves
      // neither a coupon nor the radio selected, because the adapter selection is cleared in both
      // cases.
      val dontUse = !mDialog.findViewById<RadioButton>(R.id.btn_dont_user)!!.isChecked
      mDialog.findViewById<RadioButton>(R.id.btn_dont_user)!!.isChecked = dontUse
      if(dontUse) {
        mListener?.onDontUse()
        AmplitudeTracker.getInstance().logEvent("Not Use Coupon");
      }
      mAdapter.setSelect(null)
    }
    if (isLandScape()) {
      mDialog.findViewById<RecyclerView>(R.id.recycler)!!.setLayoutManager(GridLayoutManager(mActivity, 2))
      mDialog.findViewById<RecyclerView>(R.id.recycler)!!.addItemDecoration(GridItemDecoration(DensityUtils.dp2px(15.0f)))
    } else {
      mDialog.findViewById<RecyclerView>(R.id.recycler)!!.setLayoutManager(LinearLayoutManager(mActivity))
      mDialog.findViewById<RecyclerView>(R.id.recycler)!!.addItemDecoration(LinearItemDecoration(DensityUtils.dp2px(10.0f)))
    }
    mDialog.findViewById<RecyclerView>(R.id.recycler)!!.setAdapter(mAdapter)
  }

  fun updateData(it: ArrayList<CouponListTemplate.Data>) {
    mData = it;
    var select: CouponListTemplate.Data? = null;
    // If several coupons are marked chosen, the last one wins; for example, flags [false, true,
    // true] select the third. If none is chosen, the don't-use radio ends up checked.
    for (data in it) {
      if (data.chosen) {
        select = data
      }
    }
    mAdapter.setSelect(select, false)
    mAdapter.updateDataSet(it, true)
    mDialog.findViewById<RadioButton>(R.id.btn_dont_user)!!.isChecked = select == null
  }

  private fun toggleFullScreen() {
    val w = mDialog.window
    if (DeviceUtil.isImmersive(mActivity) && w != null) {
      DeviceUtil.setImmersiveFlags(w)
    }
  }

  fun setListener(l: PayVoucherListener) {
    mListener = l;
  }

  /**
   * Resets to the don't-use state without calling the listener.
   */
  fun clearSelect() {
    mAdapter.setSelect(null)
    mDialog.findViewById<RadioButton>(R.id.btn_dont_user)!!.isChecked = true;
  }

}
