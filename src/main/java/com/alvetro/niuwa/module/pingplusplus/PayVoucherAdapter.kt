/*
 * Shows coupons in a RecyclerView with one radio button each and keeps a single selected coupon in
 * mSelect. Binding checks the row whose coupon is that object, and a tap selects it, redraws and
 * reports the position.
 */
package com.alvetro.niuwa.module.pingplusplus

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.logic.network.json.CouponListTemplate

/**
 * The coupons that can pay for an item; the chosen one shows checked, and a tap hands its
 * position to onClick.
 */
class PayVoucherAdapter(val context: Context, val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<PayVoucherAdapter.VoucherHolder>() {

    private var mDataSet = ArrayList<CouponListTemplate.Data>()
    private var mSelect: CouponListTemplate.Data? = null

    /**
     * With notify false, the choice is only stored, and the checks on screen change at the next
     * redraw.
     */
    fun setSelect(select: CouponListTemplate.Data?, notify: Boolean = true) {
        mSelect = select
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /** reset replaces the list, otherwise the coupons are appended. */
    fun updateDataSet(dataSet: ArrayList<CouponListTemplate.Data>, reset: Boolean) {
        if (reset) {
            // Reset copies the list, so the caller's list is not shared; later appends add to that
            // copy.
            mDataSet = ArrayList(dataSet)
        } else {
            mDataSet.addAll(dataSet)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mDataSet.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherHolder =
        VoucherHolder(LayoutInflater.from(context).inflate(R.layout.item_pay_voucher, parent, false))

    override fun onBindViewHolder(holder: VoucherHolder, position: Int) {
        val data = mDataSet[position]
        // The stored amount is shown divided by 100.
        holder.amount.text = (data.amount / 100).toString()
        holder.title.text = data.ttl
        holder.timespan.text = data.timespan
        // Selection is by identity, so after a reset with new coupon objects no row is checked
        // until one is selected again.
        holder.check.isChecked = data === mSelect
        holder.itemView.setOnClickListener {
            // The position is read at tap time, since rows can move after this bind. setSelect
            // then redraws all rows, clearing the old check, before onClick is told.
            val tapped = holder.adapterPosition
            setSelect(data)
            onClick(tapped)
        }
    }

    class VoucherHolder(view: View) : RecyclerView.ViewHolder(view) {
        val amount: TextView = view.findViewById<TextView>(R.id.amount)!!
        val title: TextView = view.findViewById<TextView>(R.id.title)!!
        val timespan: TextView = view.findViewById<TextView>(R.id.timespan)!!
        val check: RadioButton = view.findViewById<RadioButton>(R.id.check)!!
    }
}
