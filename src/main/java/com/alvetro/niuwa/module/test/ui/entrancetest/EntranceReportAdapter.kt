/*
 * Binds each report to a data-bound card and reports taps by adapter position. setData swaps in
 * the whole list and redraws every row; a null list shows no cards.
 */
package com.alvetro.niuwa.module.test.ui.entrancetest

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alvetro.niuwa.databinding.ItemBabyReportBinding

/**
 * The child's entrance test reports, one card each; a tap hands the card's position to onClick.
 */
class EntranceReportAdapter(context: Context?, private val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<EntranceReportAdapter.ReportHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var reports: List<Report>? = null

    fun setData(data: List<Report>?) {
        reports = data
        notifyDataSetChanged()
    }

    /**
     * A null list counts as empty, so onBindViewHolder only runs while reports is set.
     */
    override fun getItemCount(): Int = reports?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportHolder =
        ReportHolder(ItemBabyReportBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ReportHolder, position: Int) {
        // Binding runs right away instead of on the next frame, so a recycled card never shows the
        // previous report's values.
        holder.binding.report = reports!![position]
        holder.binding.executePendingBindings()
        // The position is read when the tap happens, not at bind time, so it follows moves; it is
        // RecyclerView.NO_POSITION (-1) if the row was removed before the tap.
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }

    class ReportHolder(val binding: ItemBabyReportBinding) : RecyclerView.ViewHolder(binding.root)
}
