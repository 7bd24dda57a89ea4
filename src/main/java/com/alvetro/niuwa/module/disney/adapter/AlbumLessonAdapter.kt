/*
 * Rows of an album's lessons. setData copies the list, each bound row shows its lesson's title and
 * a state text, and a tap hands that row's lesson to the itemClick callback given by the page.
 */
package com.alvetro.niuwa.module.disney.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.module.disney.Album

/** The album page's lessons: each row its lesson's title and state; a tap hands the lesson to itemClick. */
class AlbumLessonAdapter(
        private val context: Context,
        private val itemClick: (lesson: Album.Lesson) -> Unit) : RecyclerView.Adapter<AlbumLessonAdapter.LessonHolder>() {

    /**
     * Replaced as a whole by setData; rows read it by position.
     */
    val mData = mutableListOf<Album.Lesson>()

    fun setData(lessons: List<Album.Lesson>?) {
        mData.clear()
        lessons?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonHolder {
        return LessonHolder(LayoutInflater.from(context).inflate(R.layout.item_album_lesson, parent, false))
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: LessonHolder, position: Int) {
        val lesson = mData[position]
        holder.title.text = lesson.title
        // "completed" and "locked" have their own texts. Any other state, including null, shows
        // the available text; "locked" for example shows album_lesson_locked.
        holder.state.setText(when (lesson.state) {
            "completed" -> R.string.album_lesson_completed
            "locked" -> R.string.album_lesson_locked
            else -> R.string.album_lesson_available
        })
        // The listener is set at every bind, so a recycled row hands over the lesson bound to it
        // now.
        holder.itemView.setOnClickListener { itemClick(lesson) }
    }

    class LessonHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are looked up once per holder, and the holder is then reused across binds.
         */
        var title: TextView = view.findViewById<TextView>(R.id.album_lesson_title)!!
        var state: TextView = view.findViewById<TextView>(R.id.album_lesson_state)!!
    }
}
