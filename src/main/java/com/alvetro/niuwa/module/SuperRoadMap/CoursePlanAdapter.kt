/*
 * Shows a horizontal list of unit cards for a road-map item, each card holding a GridView of that
 * unit's lessons, which are looked up in hasMap by unit id. Nothing appears until updateData
 * supplies both the item and the map. A tap on a lesson comes back through onItemClick, which
 * finds the unit from the GridView's tag and then shows a toast, plays a cue, routes to the
 * purchase link or opens SuperCourseDetailFragment. A tap on a card posts a LoginEvent carrying
 * the unit id and finishes the activity. The casts require context to be a CoursePlanActivity.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast

import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent
import com.alvetro.niuwa.logic.sound.SoundPlayer
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailFragment
import com.alvetro.niuwa.module.unit.fragment.OnItemClickListener

class CoursePlanAdapter(val context: Context, val itemClickListener: OnItemClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterView.OnItemClickListener {

    val INVALID_SOUND = -1

    companion object {
        var LEFTMARGIN = 15.0f
        var HEIGHT_WIDHT_RATIO = 0.85f
        var TAG = "CoursePlanAdapter"
        /**
         * Lives in the companion object, so one 2500 ms tap window is shared by every adapter
         * instance.
         */
        var clickManager = ClickManager()
    }

    private var mSuperRoadMapItem: SuperRoadMapItem? = null
    /**
     * Maps a unit id to its lessons; both binding and tap handling key it by UnitsBean.id.
     */
    private var hasMap: HashMap<String, List<SuperRoadMapItem.DataBean.LessonsBean>>? = null

    /**
     * These are keys into sourPoolMap for sound categories, not view types.
     */
    val ITEM_CLICK = 1
    val NEED_BUY = 2
    val UNREADY = 3
    val NEED_SIGN_UP = 4
    val NEED_COMPLETED = 5
    val UNOPENED = 8


    private var itemWidth = 0

    override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // When isFastClick reports true, the tap is dropped before any toast, sound or navigation.
        if (clickManager.isFastClick(2500)) {
            return
        }
        // The tag is set at bind time, so pos indexes into this unit's own lesson list.
        val unitBean: SuperRoadMapItem.DataBean.UnitsBean = parent?.getTag() as SuperRoadMapItem.DataBean.UnitsBean
        val groupList = hasMap?.get(unitBean.id)
        val bean = groupList!![pos]
        (context as CoursePlanActivity).reportAmplitude("ButtonClick")
        // Not-ready is checked before need-buy, so a lesson matching both only toasts. Only
        // need-buy routes to the item's button url, and unopened toasts without a sound.
        if(bean.isNotReady()) {
            Toast.makeText(context, bean.getPopDesc(), Toast.LENGTH_SHORT).show()
            playSound(bean)
        } else if (bean.isNeedBuy()) {
            Toast.makeText(context, bean?.getPopDesc(), Toast.LENGTH_SHORT).show()
            playSound(bean)
            UrlRouter.route(context, mSuperRoadMapItem?.data?.button?.url)
        } else if(bean.unOpened()) {
            Toast.makeText(context, bean?.getPopDesc(), Toast.LENGTH_SHORT).show()
        } else {
            goToSubLessonPage(bean)
        }
    }

    /**
     * The map is stored as passed, not copied, and every card is rebound.
     */
    fun updateData(updata: SuperRoadMapItem, hasMap: HashMap<String, List<SuperRoadMapItem.DataBean.LessonsBean>>){
        mSuperRoadMapItem = updata
        this.hasMap = hasMap
        notifyDataSetChanged()
    }

    private var mSoundPoolWrapper : SoundPlayer? = null
    private val sourPoolMap: HashMap<Int, Int>

    /**
     * Each sound loads once per adapter; sourPoolMap keeps the id that loadSound returns for each
     * category key.
     */
    init {
        mSoundPoolWrapper = SoundPlayer(context)
        sourPoolMap = HashMap()
        initSoundPool();
    }

    private fun initSoundPool() {
        sourPoolMap.put(ITEM_CLICK, mSoundPoolWrapper!!.loadSound(R.raw.roadmap_onclick))
        sourPoolMap.put(NEED_BUY, mSoundPoolWrapper!!.loadSound(R.raw.gotopurchase))
        sourPoolMap.put(UNREADY, mSoundPoolWrapper!!.loadSound(R.raw.lessondisavailable2))
        sourPoolMap.put(UNOPENED, mSoundPoolWrapper!!.loadSound(R.raw.lessondisavailable1))
        sourPoolMap.put(NEED_SIGN_UP, mSoundPoolWrapper!!.loadSound(R.raw.roadmap_needsignup))
        sourPoolMap.put(NEED_COMPLETED, mSoundPoolWrapper!!.loadSound(R.raw.need_complete_final_exam))
    }

    /**
     * Frees the player loaded in init; nothing here loads it again.
     */
    public fun releaseSound() {
        mSoundPoolWrapper?.release()
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_course_plan, parent, false)
        // The unit is read from the GridView's tag set in onBindViewHolder. The activity finishes
        // whether or not an event was posted.
        itemView.setOnClickListener({
            val tag = itemView.findViewById<View>(R.id.icon_container)!!.getTag()
            val unit = tag as SuperRoadMapItem.DataBean.UnitsBean
            JlglLog.logInfo(TAG, "unit id:%s,name:%s", unit?.id, unit?.name)
            if (unit != null && !TextUtils.isEmpty(unit.id)) {
                val event = LoginEvent(4167)
                event.setData(unit.id)
                EventBus.getInstance().post(event)
            }
            (context as CoursePlanActivity).finish()
        })

        // Integer division: 2340x1080 gives 2 and takes the screen-height branch, while 1920x1080
        // gives 1 and keeps the real width.
        val ratio: Int = DeviceUtil.getRealWidth()/ DeviceUtil.getRealHeight()
        val deviceWidth = DeviceUtil.getRealWidth()
        val newW: Int = if (ratio >= 2) DeviceUtil.getScreenHeight()*2- DensityUtils.dp2px(50.0f) else deviceWidth
        // Three margins come off and the rest is split by 2.7. For example, with newW 1080 px and
        // 45 dp equal to 135 px, the width is 945 / 2.7 = 350. Binding reads this shared field
        // later.
        itemWidth = ((newW- DensityUtils.dp2px(LEFTMARGIN *3))/2.7).toInt()
        return ItemViewHolder(itemView)
    }

    /**
     * Sign-up takes priority, then not-ready, need-buy and need-completed. A lesson matching none
     * of these plays nothing.
     */
    public fun playSound(bean: SuperRoadMapItem.DataBean.LessonsBean) {
        if(bean.isNeedSignUp()) {//播放提示注册
            mSoundPoolWrapper?.playSound(sourPoolMap[NEED_SIGN_UP]!!)
        }  else if (bean.isNotReady()) { //播放未就绪提示
            mSoundPoolWrapper?.playSound(sourPoolMap[UNREADY]!!)
        }  else if (bean.isNeedBuy()) { //播放引导购买
            mSoundPoolWrapper?.playSound(sourPoolMap[NEED_BUY]!!)
        }  else if (bean.isNeedCompleted()) { //播放必须做完测试题
            mSoundPoolWrapper?.playSound(sourPoolMap[NEED_COMPLETED]!!)
        }
    }

    override fun getItemCount(): Int {
        // This is zero until updateData has supplied an item with units.
        return mSuperRoadMapItem?.data?.units?.size?: 0
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        relayoutItemView(holder, pos)
        val item = mSuperRoadMapItem?.data?.units?.get(pos)

        // The cast cannot fail, because onCreateViewHolder only creates ItemViewHolder.
        holder as ItemViewHolder

        holder.desc.text = item?.desc
        // The title is 1-based: pos 0 shows "第1单元 ".
        holder.unitTitle.text = "第${pos + 1}单元 "
        holder.unitName.text = item?.name

        var groupList: List<SuperRoadMapItem.DataBean.LessonsBean>? = null
        // With no map or an unknown unit id, the grid gets a null list.
        if(hasMap != null) {
            groupList = hasMap?.get(item?.id)
        }

        // A fresh grid adapter per bind keeps recycled cards from showing another unit's lessons.
        val gridAdapter = CoursePlanGridAdapter(context)
        gridAdapter.updateData(groupList)
        holder.gridView.adapter = gridAdapter
        holder.gridView.setTag(item)
        holder.gridView.setOnItemClickListener(this)

    }

    class ItemViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        public val unitTitle = parent.findViewById<View>(R.id.unit_title) as TextView
        public val desc = parent.findViewById<View>(R.id.desc) as TextView
        /**
         * The card's click handler reads the unit tag from this same icon_container view.
         */
        public val gridView = parent.findViewById<View>(R.id.icon_container) as GridView
        public val unitName = parent.findViewById<View>(R.id.unit_name) as TextView
    }

    private fun relayoutItemView(holder: RecyclerView.ViewHolder?, pos: Int) {
        // New params on every bind apply the current itemWidth. The height is width times 0.85, so
        // 350 px becomes 297 px.
        var params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val leftMargin: Int = DensityUtils.dp2px(LEFTMARGIN)
        params.leftMargin = leftMargin
        params.width= itemWidth
        params.height = (itemWidth*HEIGHT_WIDHT_RATIO).toInt()
        holder!!.itemView.setLayoutParams(params)
    }

    private fun goToSubLessonPage(bean: SuperRoadMapItem.DataBean.LessonsBean) {
        reportLessonClick(bean)
        val frag = SuperCourseDetailFragment()
        val bundle: Bundle = Bundle()
        bundle.putSerializable("lesson", bean)
        bundle.putString("id", bean.id)
        bundle.putString("unit", bean.unit)
        val fragMana = (context as FragmentActivity).getSupportFragmentManager()
        val transc = fragMana.beginTransaction()
        if(frag.isAdded()) {
            var recvBudle = frag.getArguments()
            if(recvBudle != null) {
                recvBudle.clear()
                recvBudle.putAll(bundle)
            }
            transc.show(frag)
        } else {
            // The arguments carry the serialized lesson plus its id and unit. Adding the fragment
            // to the back stack lets Back remove it.
            frag.setArguments(bundle)
            transc.add(R.id.root_container, frag, SuperCourseDetailFragment.FRAGMENT_TAG)
            transc.addToBackStack(SuperCourseDetailFragment.FRAGMENT_TAG)
        }
        transc.commit()
    }

    /**
     * Sends an analytics event with the lesson's id, unit and state, with Schedule as the source.
     */
    private fun reportLessonClick(subLesson: SuperRoadMapItem.DataBean.LessonsBean) {
        val props = HashMap<String, Any>()
        props.put("Source",  "Schedule")
        props.put("ID", subLesson.id)
        props.put("Unit", subLesson.unit)
        props.put("State", subLesson.state)
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Click", props)
    }

}
