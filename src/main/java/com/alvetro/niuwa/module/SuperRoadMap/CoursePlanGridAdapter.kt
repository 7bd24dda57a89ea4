/*
 * Shows a lesson list as grid cells. updateData swaps in the whole list and asks the grid to
 * redraw. Until then the count is zero, so no cell is built. Each cell gets its title as text and
 * its thumbnail, loaded through Glide.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.alvetro.niuwa.R
import com.bumptech.glide.Glide

/**
 * The lessons of one unit of the course plan, one cell each: its picture and its title.
 */
class CoursePlanGridAdapter(val context: Context) : BaseAdapter() {

    /**
     * Null until updateData is first called; getCount turns null into 0, so getView never reads it
     * while null.
     */
    private var mLessons: List<SuperRoadMapItem.DataBean.LessonsBean>? = null

    fun updateData(lessons: List<SuperRoadMapItem.DataBean.LessonsBean>?) {
        mLessons = lessons
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mLessons?.size ?: 0

    override fun getItem(position: Int): Any? = mLessons?.get(position)

    /**
     * The id is just the position, so ids shift whenever updateData brings a different list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled cell when the grid offers one, so each call sets both title and
        // picture again rather than keeping the old ones.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_course_plan_grid, parent, false)
        val lesson = mLessons!![position]
        view.findViewById<TextView>(R.id.lesson_title)!!.text = lesson.ttl
        Glide.with(context).load(lesson.thmb).into(view.findViewById<ImageView>(R.id.lesson_icon)!!)
        return view
    }
}
