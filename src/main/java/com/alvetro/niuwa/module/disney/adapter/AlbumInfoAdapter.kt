/*
 * Lists picture URLs, one image row each, which Glide loads into the row's info_image view.
 * setData replaces the whole list and redraws every row.
 */
package com.alvetro.niuwa.module.disney.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alvetro.niuwa.R
import com.bumptech.glide.Glide

/**
 * The album introduction's pictures (Album.Introduction.images), one row each.
 */
class AlbumInfoAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mData = mutableListOf<String>()

    /** A null list empties the rows. */
    fun setData(images: List<String>?) {
        // The adapter keeps its own copy of the items, so later changes to the caller's list show
        // only after the next setData.
        mData.clear()
        images?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_album_info, parent, false)
        // An anonymous holder is enough, since the image view is found by id each time a row is
        // bound.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Glide is started with the constructor's context, and the loaded image goes into the
        // row's info_image view.
        Glide.with(context).load(mData[position]).into(holder.itemView.findViewById<ImageView>(R.id.info_image)!!)
    }
}
