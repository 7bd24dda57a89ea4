/*
 * Shows a preview course as a vertical list: an optional banner row when a header is set, then one
 * row per lesson, each holding a horizontal list of levels run by SuperCourseDetailAdapter.
 * setCourse replaces the lessons and header together and redraws everything. When a header exists,
 * every lesson row sits one position lower, so isHeader, getPositionInData and getItemCount must
 * agree on that offset. All lesson rows share one recycled view pool for their inner lists, and
 * header taps pass a ClickManager check before reaching the listener.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.logic.network.json.Lessons
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.OnSubCourseClickListener
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.PreviewCourse
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailAdapter
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView

class PreviewCourseAdapter(context: Context, listener: OnSubCourseClickListener, callback: PrepareInteractResView.CallBack) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null counts as zero lessons in getItemCount.
     */
    private var mDataSet: List<Lessons>? = null
    /**
     * Only whether this is null matters here: a non-null value adds the banner row at position 0,
     * and the text itself is never shown.
     */
    private var mHeader: String? = null

    private var mContext: Context = context
    private var mListener: OnSubCourseClickListener = listener
    private var mCallBack: PrepareInteractResView.CallBack = callback

    /**
     * Attached to every lesson row's inner list, so level views can be reused across lesson rows
     * instead of each row keeping its own cache.
     */
    private val mViewPool = RecyclerView.RecycledViewPool()
    private var mClickManager = ClickManager()

    /**
     * Passing null clears both fields and leaves an empty list; a full refresh is needed because
     * both the row count and the header row may change.
     */
    fun setCourse(course: PreviewCourse?) {
        this.mDataSet = course?.lessons
        this.mHeader = course?.header
        notifyDataSetChanged()
    }

    /**
     * Built once per created row; binding only feeds its existing detailAdapter new data through
     * setParentPosition and update.
     */
    class CourseHolder(context: Context, v: View, listener: OnSubCourseClickListener, callback: PrepareInteractResView.CallBack) : RecyclerView.ViewHolder(v) {

        lateinit var title: TextView
        lateinit var levelList: RecyclerView //关卡
        lateinit var detailAdapter: SuperCourseDetailAdapter

        init {
            title = v.findViewById<TextView>(R.id.title)!!
            levelList = v.findViewById<RecyclerView>(R.id.list_lessons)!!
            val horizontal = LinearLayoutManager(v.context, LinearLayoutManager.HORIZONTAL, false)
            levelList.layoutManager = horizontal
            levelList.setHasFixedSize(true)
            detailAdapter = SuperCourseDetailAdapter(context, listener, callback)
            levelList.adapter = detailAdapter
        }
    }

    class HeaderHolder(v: View) : RecyclerView.ViewHolder(v) {
        lateinit var imgBanner: ImageView

        init {
            imgBanner = v.findViewById<ImageView>(R.id.course_introduction)!!
        }
    }

    companion object {
        private const val TYPE_COURSE = 1
        private const val TYPE_HEADER = 2
    }

    private fun isHeader(position: Int): Boolean {
        return (mHeader != null && position == 0)
    }

    /**
     * With a header, adapter position 3 maps to lesson index 2; without one it stays 3. Position 0
     * with a header would give -1, so callers test isHeader first.
     */
    private fun getPositionInData(position: Int): Int {
        var position = position
        val headerCount = if (mHeader != null) 1 else 0
        position -= headerCount
        return position
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) TYPE_HEADER else TYPE_COURSE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_HEADER -> {
                val hv = LayoutInflater.from(mContext).inflate(R.layout.item_preview_course_header, parent, false)
                holder = HeaderHolder(hv)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_preview_course, parent, false)
                val courseHolder = CourseHolder(mContext, view, mListener, mCallBack)
                courseHolder.levelList.setRecycledViewPool(mViewPool)
                holder = courseHolder
            }
        }
        return holder
    }

    /**
     * Four lessons plus a header gives 5; null lessons with a header gives 1.
     */
    override fun getItemCount(): Int {
        val courses = mDataSet
        var count = 0
        if (courses != null) {
            count = courses.size
        }
        val header = if (mHeader != null) 1 else 0
        return count + header
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder?.let {
            if (isHeader(position)) {
                val headerHolder = holder as HeaderHolder
                // The listener is set again on every bind, and isFastClick drops taps that
                // ClickManager treats as too quick.
                headerHolder.imgBanner.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!mClickManager.isFastClick) {
                            mListener.onHeaderClick()
                        }
                    }
                })
                // This return leaves onBindViewHolder, because let is inline, so header rows never
                // reach the lesson code.
                return
            }

            val positionInData = getPositionInData(position)
            mDataSet?.let {
                val course = it[positionInData]
                course?.let {
                    val holder = holder as CourseHolder
                    val titlePrefix = mContext.getString(R.string.template_preview_lesson_title)
                    // The data index plus one fills the template, so the first lesson shows 1
                    // whether or not a header is present.
                    holder.title.setText(String.format(titlePrefix, positionInData + 1, it.ttl))

                    // The inner adapter gets the lesson index, not the adapter position, so the
                    // header offset never reaches it.
                    holder.detailAdapter.setParentPosition(positionInData)
                    holder.detailAdapter.update(it)

                    // Each bind scrolls to the lesson's own currentPosition, so a reused row does
                    // not keep the scroll offset of the lesson it showed before.
                    holder.levelList.scrollToPosition(it.currentPosition)
                }
            }
        }
    }
}
