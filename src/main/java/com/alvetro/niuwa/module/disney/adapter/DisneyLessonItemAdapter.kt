/*
 * Shows the sub-lessons of one lesson group as RecyclerView rows, using a scaled or regular row
 * layout for the whole adapter. setData replaces the list and refreshes all rows. Each bind loads
 * the thumbnail, sets the lock overlay and wires the click callback. The pulse built for a
 * current, unlocked sub-lesson is kept with its holder so that detaching that holder cancels it.
 */
package com.alvetro.niuwa.module.disney.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.AnimationHelper
import com.alvetro.niuwa.module.disney.CLesson
import com.alvetro.niuwa.module.disney.CSubLesson
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView
import com.nineoldandroids.animation.AnimatorSet

class DisneyLessonItemAdapter(
        private val context: Context,
        private val scaleItem: Boolean = false,
        private val itemClick: (isGroup: Boolean, previewAsk: Boolean, item: CSubLesson?, prepareInteractView: View?) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public backing list read by getItemCount and onBindViewHolder; direct edits show only after
     * a notify call.
     */
    val mData = mutableListOf<CSubLesson>()

    private var mAnimationSet: AnimatorSet? = null

    /**
     * Holder last bound to a current item, compared by identity on detach to tell whether
     * mAnimationSet belongs to the departing row.
     */
    private var mAnimatedHolder: RecyclerView.ViewHolder? = null

    /**
     * A null group leaves the list empty, so no rows are shown.
     */
    fun setData(group: CLesson.Group?) {
        mData.clear()
        group?.run { mData.addAll(subs) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(if (
                scaleItem) R.layout.item_scaled_disney_sub else R.layout.item_disney_sub, parent, false)
        return SubLessonHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder?.run {
            if (this is SubLessonHolder) {
                mData[position].let { item ->
                    Glide.with(context).load(item.thumbnail).into(cover)
                    // Recycled rows may still carry a view animation from an earlier item, so it
                    // is cleared before the new state is applied.
                    container.clearAnimation()
                    if (item.isLocked) {
                        mask.visibility = View.VISIBLE
                        lock.visibility = View.VISIBLE
                    } else {
                        mask.visibility = View.GONE
                        lock.visibility = View.GONE
                        // the current lesson gets a pulsing scale animation
                        if (item.current) {
                            mAnimationSet = AnimationHelper.createScalePulse(container, 1.05f, 2000)
                            mAnimatedHolder = this
                        }
                    }
                    typeName.text = item.name
                    // Row clicks always pass isGroup and previewAsk as false; prepareInteractView
                    // is null when the inflated layout lacks that view.
                    container.setOnClickListener({ itemClick(false, false, item, prepareInteractView) })
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // mAnimationSet holds only the pulse set created by the most recent bind, so only detaching
        // the row that set was created for acts on it.
        if (holder === mAnimatedHolder) {
            mAnimationSet?.let { it.cancel() }
        }
    }

    class SubLessonHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every lookup but prepareInteractView throws a NullPointerException if the id is missing,
         * so both row layouts must define them.
         */
        var container: View = view.findViewById<View>(R.id.sub_lesson_container)!!
        var cover: ImageView = view.findViewById<ImageView>(R.id.cover)!!
        var mask: View = view.findViewById<View>(R.id.mask)!!
        var lock: ImageView = view.findViewById<ImageView>(R.id.lock)!!
        var typeName: TextView = view.findViewById<TextView>(R.id.type)!!
        var prepareInteractView: PrepareInteractResView? = view.findViewById(R.id.prepareInteractView)
    }
}
