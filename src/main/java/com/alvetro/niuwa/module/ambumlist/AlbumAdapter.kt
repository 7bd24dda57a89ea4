/*
 * Shows album entries as RecyclerView rows, each inflated from item_album_list and held in an
 * InfoHolder. setData appends entries and redraws the list. onBindViewHolder fills each row's
 * image, counts, texts and optional label badge. It also sets the banner click to log an analytics
 * event tagged with source and then route to the album's target URL.
 */
package com.alvetro.niuwa.module.ambumlist

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.StringUtils
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.network.json.AlbumTemplete
import java.util.ArrayList
import java.util.HashMap

class AlbumAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Backing list that onBindViewHolder reads by position; it only grows, since setData never
   * clears it.
   */
  val mData: MutableList<AlbumTemplete.DataBean.AlbumsBean> = ArrayList()
  /**
   * Category name sent with each banner click event; it is read when the click happens, so a later
   * change also affects rows already bound.
   */
  var source = ""
  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is InfoHolder) {
      val data: AlbumTemplete.DataBean.AlbumsBean = mData[position]
      Glide.with(context).load(data.thmb).into(holder.icon)
      // A zero count hides the view with INVISIBLE rather than GONE, so it keeps its space in the
      // layout.
      if (data.completedCnt == 0) {
        holder.completedcnt.visibility = View.INVISIBLE
      }else {
        holder.completedcnt.visibility = View.VISIBLE
        holder.completedcnt.text = StringUtils.formatLearnerCount(data.completedCnt)
      }
      // Shows has and all as a fraction; for example, 3 and 10 give 3/10 after the prefix.
      holder.subtitle.text = "已拥有 ${data.has}/${data.all}"
      holder.tagTitle.text = data.ttl
      holder.desc.text = data.desc
      if (data.label != null) {
        holder.newNotice.visibility = View.VISIBLE
        // Tints the badge by recoloring its background, which must be a GradientDrawable; bgColor
        // goes through Color.parseColor, e.g. "#FF5500".
        val drawable: GradientDrawable = holder.newNotice.background as GradientDrawable
        holder.newNotice.text = data.label.text
        drawable.setColor(Color.parseColor(data.label.bgColor))
      }else {
        holder.newNotice.visibility = View.GONE
      }
      // The listener captures this position's data, and both the tracked URL and the route use
      // data.target.
      holder.banner.setOnClickListener {
        val map = HashMap<String, Any?>()
        map["ID"] = data.id
        map["CategroyName"] = source
        map["URL"] = data.target
        AmplitudeTracker.getInstance().logEventWithProperties("Album Banner Click", map)
        UrlRouter.route(context, data.target)
      }
    }
  }

  override fun getItemCount(): Int {
    return mData.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.item_album_list,
        parent, false)
    return InfoHolder(view)
  }

  /**
   * A null list adds nothing but still triggers a full redraw; a non-null list is appended after
   * the existing items.
   */
  fun setData(albums: List<AlbumTemplete.DataBean.AlbumsBean>?) {
    albums?.let {
      mData.addAll(it)
    }
    notifyDataSetChanged()
  }

  class InfoHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup is asserted non-null, so the layout must contain every one of these ids.
     */
    var banner: RelativeLayout = view.findViewById<RelativeLayout>(R.id.banner)!!
    var icon: ImageView = view.findViewById<ImageView>(R.id.icon)!!
    var completedcnt: TextView = view.findViewById<TextView>(R.id.completedcnt)!!
    var newNotice: TextView = view.findViewById<TextView>(R.id.course_new_notice)!!
    var tagTitle: TextView = view.findViewById<TextView>(R.id.tag_title)!!
    var desc: TextView = view.findViewById<TextView>(R.id.desc)!!
    var subtitle: TextView = view.findViewById<TextView>(R.id.subTitle)!!
  }
}
