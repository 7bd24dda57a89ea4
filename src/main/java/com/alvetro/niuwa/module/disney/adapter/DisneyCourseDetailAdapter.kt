/*
 * Shows a course detail screen as a vertical list: an optional header row at position 0, followed
 * by one row per lesson group, each row holding its own horizontal list of sub lessons. setData
 * copies header, preview, album and group-appearance values out of a CLesson into fields, fills
 * mData with the groups and refreshes the list. Every later call reads only that cached state.
 * When a header exists, adapter positions are one ahead of indexes in mData, and getPositionInData
 * undoes that shift. Clicks from the header and from the nested lists all go to the single
 * itemClick callback.
 */
package com.alvetro.niuwa.module.disney.adapter

import android.content.Context
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.databinding.ItemDisneyHeaderBinding
import com.alvetro.niuwa.module.disney.CLesson
import com.alvetro.niuwa.module.disney.CSubLesson
import com.alvetro.niuwa.module.disney.Detail

/**
 * In the shown calls, itemClick gets (true, false, null, view) for the album button and (false,
 * true, null, view) for the intro area; GroupHolder passes the same callback on to each nested
 * DisneyLessonItemAdapter.
 */
class DisneyCourseDetailAdapter(private val context: Context, private val itemClick: (Boolean, Boolean, CSubLesson?, View?) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mLesson: CLesson? = null
    private var mHeader: Detail? = null
    private var mPreview: CLesson.Preview? = null
    private var mAlbumTitle: String? = null
    private var mAlbumCount: Int = 0
    /**
     * When true, the header's intro container stays hidden even if a preview exists.
     */
    private var mHasShownPreview: Boolean = false
    /**
     * These three appearance values are written only when the album supplies non-null values, so a
     * later setData without them keeps the previous ones.
     */
    private var mGroupBgColor: String? = null
    private var mGroupTitleColor: String? = null
    private var mGroupTitleBgImg: String? = null

    /**
     * One pool is shared by every group row's nested list, so sub lesson views can be reused
     * across rows.
     */
    private var mViewPool = RecyclerView.RecycledViewPool()
    val mData: MutableList<CLesson.Group> = mutableListOf()

    /**
     * Clears the groups first. For null data it notifies and returns, leaving the header, lesson
     * and album fields as they were, so a header row can still be counted.
     */
    fun setData(data: CLesson?, hasShownPreview: Boolean) {
        mData.clear()
        mHasShownPreview = hasShownPreview
        if (data == null) {
            notifyDataSetChanged()
            return
        } else {
            mLesson = data
            mHeader = data.detail
            // Copying the star image onto the header makes onCreateViewHolder pick the star layout
            // for position 0.
            mHeader?.imgStar = data.starMeta?.starImg
            mPreview = data.preview
            mAlbumTitle = data.album?.title
            mAlbumCount = data.album?.all ?: 0
            data.album?.appearance?.let { appearance ->
                appearance.groupBgColor?.let {
                    mGroupBgColor = it
                }
                appearance.groupNameColor?.let {
                    mGroupTitleColor = it
                }
                appearance.groupNameBgImg?.let {
                    mGroupTitleBgImg = it
                }
            }
            mData.addAll(data.groupList)
        }
        notifyDataSetChanged()
    }

    fun hasHeader() = mHeader != null

    /**
     * Only position 0 can be the header, and only while mHeader is non-null.
     */
    private fun isHeader(position: Int): Boolean = hasHeader() && position == 0
    /**
     * With a header, adapter position 3 maps to mData index 2; without one, the two indexes are
     * equal.
     */
    private fun getPositionInData(position: Int): Int = if (mHeader == null) position else position - 1


    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) TYPE_HEADER else TYPE_COURSE
    }

    /**
     * For example, 4 groups plus a header give 5 rows.
     */
    override fun getItemCount(): Int = mData.size.let {
        if (mHeader != null) it + 1 else it
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_HEADER -> {
                // The header layout is chosen when the holder is created, based on whether a star
                // image was set.
                return if (mHeader?.imgStar != null) {
                    val itemView = LayoutInflater.from(context).inflate(R.layout.item_star_header, parent, false)
                    StarHolder(context, itemView)
                } else {
                    val binding = DataBindingUtil.inflate<ItemDisneyHeaderBinding>(LayoutInflater.from(context), R.layout.item_disney_header, parent, false)
                    object : RecyclerView.ViewHolder(binding.root) {}
                }
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_disney_group, parent, false)
                // The count is the size of the whole lesson's subLessons list, not this group's,
                // and is read once when the holder is built.
                val holder = GroupHolder(context, mLesson?.subLessons?.size ?: 0, itemView, itemClick)
                holder.levelList.setRecycledViewPool(mViewPool)
                // Group styling is applied once per created holder rather than on each bind, so it
                // reflects the fields as they were when the holder was created.
                if (mLesson?.groupMap != null) {
                    //设置大关卡名称以及样式
                    holder.label.visibility = View.VISIBLE
                    mGroupTitleColor?.let {
                        holder.label.setTextColor(Color.parseColor(it))
                    }
                    // Only a URL that URLUtil accepts is handed to Glide; otherwise null is
                    // loaded.
                    val imgUrl = if (mGroupTitleBgImg != null && URLUtil.isValidUrl(mGroupTitleBgImg)) mGroupTitleBgImg else null
                    Glide.with(context).load(imgUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                            // The loaded bitmap becomes the label background as a
                            // RoundedBitmapDrawable.
                            val rounddrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                            holder.label.background = rounddrawable
                        }
                    })

                    // The configured group color is applied, and the card background set, only
                    // when the drawable is a GradientDrawable.
                    val drawable = ContextCompat.getDrawable(context, R.drawable.btn_round_green_20)
                    if (drawable is GradientDrawable) {
                        mGroupBgColor?.let { drawable.setColor(Color.parseColor(it)) }
                        holder.bgCard.background = drawable
                    }
                } else {
                    //无大关卡名称
                    holder.label.visibility = View.GONE
                    // Without group names, the card is given wrap-content width, match-parent
                    // height and 20dp horizontal margins.
                    val layoutParam = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    layoutParam.setMargins(DensityUtils.dp2px(20f), 0, DensityUtils.dp2px(20f), 0)
                    holder.bgCard.layoutParams = layoutParam
                }
                return holder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeader(position)) {
            if (holder is StarHolder) {
                // Star header: only the star image is loaded.
                Glide.with(context).load(mHeader?.imgStar).into(holder.imgStar)
            } else {
                // The anonymous header holder keeps no binding reference, so the binding is looked
                // up again from its itemView.
                holder?.itemView?.let { DataBindingUtil.getBinding<ItemDisneyHeaderBinding>(it) }?.let { headerBind ->
                    headerBind.setHeader(mHeader)
                    headerBind.setAlbumTitle(mAlbumTitle)
                    headerBind.setAlbumCount(mAlbumCount)
                    // The preview thumbnail and intro area appear only when a preview exists and
                    // has not been shown before.
                    if (mPreview != null && !mHasShownPreview) {
                        headerBind.introContainer.visibility = View.VISIBLE
                        Glide.with(context).load(mPreview?.thumbnail).into(headerBind.header)
                    } else {
                        headerBind.introContainer.visibility = View.GONE
                    }
                    // The album button is tinted with the disabled color and loses its listener
                    // when the album has no id; otherwise it is tinted green and reports an album
                    // click.
                    val bg = headerBind.albumEnter.background as GradientDrawable
                    if (mLesson?.album?.id == null) {
                        headerBind.albumEnter.setOnClickListener(null)
                        bg.setColor(ContextCompat.getColor(context, R.color.btn_disable_bg))
                    } else {
                        bg.setColor(ContextCompat.getColor(context, R.color.color_2FCA89))
                        headerBind.albumEnter.setOnClickListener {
                            itemClick(true, false, null, headerBind.albumEnter)
                        }
                    }
                    headerBind.introContainer.setOnClickListener {
                        itemClick(false, true, null, headerBind.introContainer)
                    }
                }
            }
        } else {
            if (holder is GroupHolder) {
                // Removes the header offset before indexing mData.
                val dataPositon = getPositionInData(position)
                val group = mData[dataPositon]
                // The label is cleared for groups without an id, so recycled holders do not keep
                // an earlier group's name.
                if (group.id != null) {
                    holder.label.text = group.name
                } else {
                    holder.label.text = null
                }
                //大关卡描述文字
                if (dataPositon == mData.size - 1) {
                    holder.desc.visibility = View.VISIBLE
                    holder.desc.text = group.desc
                } else {
                    holder.desc.visibility = View.GONE
                }
                // Hands this group to the nested adapter, which fills the horizontal list.
                holder.adapter.setData(group)
            }
        }
    }

    class StarHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws at holder creation if the inflated layout lacks this view.
         */
        var imgStar: ImageView = view.findViewById<ImageView>(R.id.img_star)!!
    }

    class GroupHolder(context: Context, count: Int, view: View, itemClick: (Boolean, Boolean, CSubLesson?, View?) -> Unit) : RecyclerView.ViewHolder(view) {
        var label: TextView = view.findViewById<TextView>(R.id.label_group)!!
        var bgCard: View = view.findViewById<View>(R.id.bg_card)!!
        var desc: TextView = view.findViewById<TextView>(R.id.group_desc)!!
        var levelList: RecyclerView = view.findViewById<RecyclerView>(R.id.sub_lesson_list)!!
        var adapter: DisneyLessonItemAdapter

        init {
            //init list
            levelList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            levelList.setHasFixedSize(true)
            // The flag count <= 1 is true when the lesson has at most one sub lesson.
            adapter = DisneyLessonItemAdapter(context, count <= 1, itemClick)
            levelList.adapter = adapter
        }
    }

    companion object {

        /**
         * Header rows use type 2 and group rows type 1; getItemViewType returns one of these for
         * each position.
         */
        private const val TYPE_COURSE = 1
        private const val TYPE_HEADER = 2
        const val TAG = "DisneyCourseDetailAdapter"
    }
}
