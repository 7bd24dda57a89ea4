/*
 * Shows a horizontally scrolling preview of a course level with its lessons, a purchase button,
 * and an optional purchase countdown. On view creation the presenter is asked for data, and its
 * callbacks feed refreshUI, which fills the adapter. refreshUI also builds a table of cumulative
 * pixel offsets so that, unless the level is completed, the list can scroll the current sub-lesson
 * to the middle of the screen. Clicks on sub-lessons, the header, the back icon and the purchase
 * button are routed through the presenter for reporting and then to LessonJumpHelper or UrlRouter.
 * Broadcast receivers, the handler queue, sounds and the countdown timer are set up in onCreate
 * and released together in onDestroy.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BackHandledMvpFragment
import com.alvetro.niuwa.common.util.AnimationHelper
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.GuideMaskManager
import com.alvetro.niuwa.common.util.UrlUtils
import com.alvetro.niuwa.common.widget.EnhanceTextView
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener
import com.alvetro.niuwa.common.widget.customview.SuperView
import com.alvetro.niuwa.logic.abtest.AbTestManager
import com.alvetro.niuwa.logic.share.ShareUrls
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.json.Lessons
import com.alvetro.niuwa.logic.sound.SoundPlayer
import com.alvetro.niuwa.module.NewRoadMap.LevelChoiceFragment
import com.alvetro.niuwa.module.SuperRoadMap.broadcast.CourseDownloadReceiver
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.adapter.PreviewCourseAdapter
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity
import com.alvetro.niuwa.services.SystemMsgService

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

/**
 * Acts as its own presenter UI, as the click listener for the back and purchase buttons, and as
 * the adapter's callback for header and sub-lesson clicks.
 */
class PreviewCourseDetailFragment : BackHandledMvpFragment<PreviewCourseDetailPresenter, PreviewLessonView>(), View.OnClickListener, OnSubCourseClickListener, PreviewLessonView, PrepareInteractResView.CallBack {

    override fun createPresenter(): PreviewCourseDetailPresenter {
        return PreviewCourseDetailPresenter()
    }

    override fun getUi(): PreviewLessonView {
        return this
    }

    private lateinit var mSoundPoolWrapper: SoundPlayer
    private lateinit var mSoundArray: SparseIntArray
    private var mMediaPlayer : SimpleMediaPlayer? = null

    /**
     * Holds at most one running countdown, because showCountDown cancels the old one before it
     * starts a new one.
     */
    private var mLessonTimer : LessonCountDownTimer? = null
    private var mPurchase: PreviewCourse.PurchaseButton? = null

    //倒计时 AB测试的标志位,A倒计时
    private lateinit var mTimerFlagAB: String

    private var mLessons: List<Lessons>? = null
    private lateinit var mLessonJumpHelper : LessonJumpHelper
    /**
     * Cumulative pixel offsets along the list, built by initScrollLocation; entry k+1 minus entry
     * k is used as the width of list position k.
     */
    private val mScrollLocation = ArrayList<Int>()
    private var mHeader: String? = null
    /**
     * List position to scroll to, which is the header (if present) plus the number of sub-lessons
     * before the current one.
     */
    private var mCurrentPosition = 0
    private var mRealScreenWidth = 0
    private var mRealScreenHeight = 0
    private lateinit var mLevelId: String
    private var mState = "NA"
    private var mSource = "NA"
    private lateinit var courseAdapter: PreviewCourseAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    private lateinit var mCourseFinishReceiver : CourseFinishReceiver
    private lateinit var mCourseDownloadReceiver : CourseDownloadReceiver

    /**
     * True between onStop and the next onResume, reported through hasStop().
     */
    private var mHasStop : Boolean = false
    /**
     * Created on first use and bound to the looper of that thread; it queues the delayed loading
     * hides, the scroll, and delayed course starts.
     */
    private val mHandler by lazy { Handler() }

    companion object {

        const val TAG = "PreviewCourseDetailFragment"
        /**
         * The three values are stored under the keys that onCreate reads back with !!, so a
         * fragment made any other way must supply all of them.
         */
        @JvmStatic
        fun newInstance(levelId: String, state: String, source: String): PreviewCourseDetailFragment {
            with(PreviewCourseDetailFragment()) {
                val data = Bundle()
                data.putString("server_lv", levelId)
                data.putString("state", state)
                data.putString("SOURCE", source)
                arguments = data
                return this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getPresenter().init runs only when arguments exist.
        arguments?.let {
            mLevelId = it.getString("server_lv")!!
            mState = it.getString("state")!!
            mSource = it.getString("SOURCE")!!
            getPresenter().init(mLevelId, mState)
        }
        // The two values are swapped below so that mRealScreenWidth always holds the longer side,
        // whatever orientation the device reports.
        mRealScreenHeight = DeviceUtil.getRealHeight()
        mRealScreenWidth = DeviceUtil.getRealWidth()
        if (mRealScreenHeight >= mRealScreenWidth) {
            val tmp = mRealScreenWidth
            mRealScreenWidth = mRealScreenHeight
            mRealScreenHeight = tmp
        }
        mLessonJumpHelper = LessonJumpHelper(context)

        initSoundPool()

        registerBroadcastReceiver()
        mTimerFlagAB = AbTestManager.getAbValueAndSave("TrailLessonPurchaseEntrance", "A")

        // This reports the state taken from the arguments, because refreshUI later overwrites
        // mState with the server's value.
        getPresenter().reportPreviewLessonView(mState, mSource)
    }

    override fun onResume() {
        super.onResume()
        mHasStop = false
    }

    private fun initSoundPool() {
        mSoundPoolWrapper = SoundPlayer(context)
        mSoundArray = SparseIntArray()
        // Key 1 maps to the loaded click sound, which playButtonClickSound looks up.
        mSoundArray.put(1, mSoundPoolWrapper.loadSound(R.raw.roadmap_onclick))
    }

    /**
     * Both receivers are registered on the host activity here and are unregistered in onDestroy,
     * so the two calls must stay paired.
     */
    private fun registerBroadcastReceiver() {
        mCourseFinishReceiver =
                CourseFinishReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_SEND_PROGRESS_FAIL")
        intentFilter.addAction("ACTION_COURSE_FINISH")
        activity!!.registerReceiver(mCourseFinishReceiver, intentFilter)

        mCourseDownloadReceiver =
                CourseDownloadReceiver(this)
        val downLoadIntentFilter = IntentFilter()
        downLoadIntentFilter.addAction("ACTION_DOWNLOAD_FAIL")
        activity!!.registerReceiver(mCourseDownloadReceiver, downLoadIntentFilter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.preview_course_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A touch listener that returns true consumes every touch on the container, so taps do not
        // fall through to views underneath.
        view!!.findViewById<ConstraintLayout>(R.id.container)!!.setOnTouchListener(
                View.OnTouchListener { _, _ -> true }
        )

        // This also consumes touches on the loading overlay, so the list cannot be used while
        // loading is shown.
        view.findViewById<SuperView>(R.id.loading)!!
                .loadingView.setOnTouchListener(
                View.OnTouchListener { _, _ -> true }
        )

        view.findViewById<SuperView>(R.id.loading)!!.setOnErrorClickListener(object : ErrorPageListener {
            override fun onRefreshButtonClick() {
                // The refresh button repeats the same request that onViewCreated makes, and the
                // result arrives again through onRequestDataSuccess or onRequestDataFail.
                getPresenter().requestPreviewLessonData()
            }

            override fun onErrorPageBackBtnClick() {
            }
        })
        initRecyclerView()

        view.findViewById<ImageView>(R.id.back_icon)!!.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btn_purchase)!!.setOnClickListener(this)
        getPresenter().requestPreviewLessonData()
    }

    private fun initRecyclerView() {
        // If the list already has a layout manager, its first fully visible position is kept and
        // restored after the horizontal manager replaces it. Otherwise the list starts at 0.
        var firstVisiblePosition = 0

        if (null != view!!.findViewById<RecyclerView>(R.id.list_courses)!!.layoutManager) {
            firstVisiblePosition =
                    (view!!.findViewById<RecyclerView>(R.id.list_courses)!!.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }
        mLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.list_courses)!!.layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(R.id.list_courses)!!.scrollToPosition(firstVisiblePosition)

        courseAdapter = PreviewCourseAdapter(context!!, this, this)
        view!!.findViewById<RecyclerView>(R.id.list_courses)!!.adapter = courseAdapter
    }

    private fun refreshUI(course: PreviewCourse) {
        // mState is replaced by the server's state, and that state decides both the button pulse
        // and whether the list auto-scrolls.
        mState = course.getState()
        mLessons = course.getLessons()
        mHeader = course.getHeader()
        mPurchase = course.getPurchaseButton()

        view!!.findViewById<TextView>(R.id.title)!!.text = course.getTitle() ?: ""
        mPurchase?.apply {
            // The countdown is reset on every refresh using the button's duration, and a duration
            // of 0 hides it.
            showCountDown(getDuration())

            if ("Completed" == mState) {
                view!!.findViewById<ImageView>(R.id.btn_purchase)!!.clearAnimation()
                AnimationHelper.createScalePulse(view!!.findViewById<ImageView>(R.id.btn_purchase)!!, 1.1f, 800)
            }

            // set purchase pic; the layout's own worded picture shows until it comes
            Glide.with(this@PreviewCourseDetailFragment).load(getImgButton()).placeholder(R.drawable.roadmap_btn_buy).into(view!!.findViewById<ImageView>(R.id.btn_purchase)!!)
        }

        // This server mask code opens the level-choice guide on top of this screen.
        if ("MSK005" == course.getMask()) {
            showInfoMask()
        }
        courseAdapter.setCourse(course)
        // A completed level keeps its scroll position. Otherwise the offsets are rebuilt first,
        // and the scroll is posted so it runs after the adapter update has had a chance to lay out
        // children.
        if ("Completed" != mState) {
            initScrollLocation()
            mHandler.post(object : Runnable{
                override fun run() {
                    scrollToScreenCenter(mCurrentPosition, true)
                }
            })
        }
    }

    private fun showInfoMask() {
        // This sets the home pager mask before the level-choice fragment is added.
        GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK000")
        val fragment = LevelChoiceFragment.newInstance("SUPER", mLevelId, "guaMask")

        val trans = fragmentManager!!.beginTransaction()
        if (fragment.isAdded) {
            trans.show(fragment)
        } else {
            trans.add(android.R.id.content, fragment, "LevelPagerFragment")
            trans.addToBackStack("LevelPagerFragment")
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        trans.commitAllowingStateLoss()
    }

    /**
     * These hold the lesson and sub-lesson indexes of the sub-lesson flagged isCurrent. They stay
     * -1 when none is flagged.
     */
    private var mParentIndex = -1
    private var mSubIndex = -1

    private fun initScrollLocation() {
        mScrollLocation.clear()
        //滚动到上次做到的位置，mCurrentPosition是要滚到上次做到位置的idx
        mParentIndex = -1
        mSubIndex = -1
        mCurrentPosition = 0

        // Example: with a 200px header, a 20px margin, a 300px card, and lessons of 2 and 1 subs,
        // the table becomes [0,200,520,820,1160,1180]. If the current sub-lesson is lesson 1 sub
        // 0, mCurrentPosition ends at 1+2=3.
        var totalWidth = 0
        mScrollLocation.add(totalWidth)
        if (mHeader != null) {
            mCurrentPosition++
            totalWidth += resources.getDimensionPixelSize(R.dimen.preview_header)
            mScrollLocation.add(totalWidth)
        }

        val margin = resources.getDimensionPixelSize(R.dimen.preview_Lesson_margin)
        // The card width is the card dimension plus 3% of the long screen side on each side. For
        // example, 1920px gives 57*2=114 extra pixels.
        val card = (mRealScreenWidth * 0.03f).toInt() * 2 + resources.getDimensionPixelSize(R.dimen.card_outersize_normal)
        mLessons?.let {

            for ((outer, lesson) in it.withIndex()) {
                totalWidth += margin

                for ((inner, subLesson) in lesson.subs.withIndex()) {
                    if (subLesson.isCurrent) {
                        mParentIndex = outer
                        mSubIndex = inner
                    }
                    // Until a current sub is found, every sub counts. The current sub itself and
                    // everything after it fail both tests, so the count stops there. If no sub is
                    // current, all subs are counted.
                    if ((mParentIndex < 0 && mSubIndex < 0) || (outer <= mParentIndex && inner < mSubIndex)) {
                        mCurrentPosition++
                    }
                    totalWidth += card
                    mScrollLocation.add(totalWidth)
                }
                totalWidth += margin
            }
            // The closing entry includes the last lesson's trailing margin, so the last position
            // still has a following offset.
            mScrollLocation.add(totalWidth)
        }
    }

    private fun scrollToScreenCenter(first: Int, isSmooth: Boolean = false) {
        // The method does nothing when no child is laid out at the first visible position.
        val visiblePosition = mLayoutManager!!.findFirstVisibleItemPosition()
        val visibleItem = mLayoutManager!!.findViewByPosition(visiblePosition)
        if (visibleItem != null) {
            // The list's present scroll offset is taken as the first visible position's offset
            // minus how far that child's left edge sits from the list start.
            val currentNewComingX = getScrollX(visiblePosition, visibleItem.left)
            var moveX = getScrollX(first, 0)
            // This is the offset that centres item first: its start minus half of the screen not
            // covered by it. For example, with a 1920px screen, start 820 and width 340,
            // 820-(960-170)=30. The value is clamped at 0.
            var toScroll = moveX - (mRealScreenWidth/2 - (mScrollLocation[first+1] - mScrollLocation[first])/2)
            if (toScroll < 0) {
                toScroll = 0
            }
            // The scroll is made relative, so the list moves only by the gap between the target
            // and the present offset.
            moveX = toScroll - currentNewComingX

            JlglLog.logDebug(TAG, "scrollToScreenCenter first[%d], current[%d]", visiblePosition, first)
            if (isSmooth) {
                view!!.findViewById<RecyclerView>(R.id.list_courses)!!.smoothScrollBy(moveX, 0)
            } else {
                view!!.findViewById<RecyclerView>(R.id.list_courses)!!.scrollBy(moveX, 0)
            }
        }
    }

    private fun getScrollX(position: Int, width: Int) : Int {
        return mScrollLocation[position] - width
    }

    /**
     * Showing makes the overlay visible before its loading state starts. Hiding is immediate.
     */
    override fun onRefreshing(isRefreshing: Boolean) {
        if (isRefreshing) {
            view!!.findViewById<SuperView>(R.id.loading)!!.visibility = View.VISIBLE
            view!!.findViewById<SuperView>(R.id.loading)!!.showLoading()
        } else {
            endLoading(false)
        }
    }

    private fun endLoading(isDelayed: Boolean) {
        JlglLog.logDebug(TAG, "end loading")

        // The delayed path hides the overlay after 600ms. openLessonReport uses it, and the
        // pending hide is dropped if onDestroy clears the handler first.
        if (isDelayed) {
            mHandler.postDelayed(
                    {
                        view!!.findViewById<SuperView>(R.id.loading)!!.hideLoading()
                        view!!.findViewById<SuperView>(R.id.loading)!!.visibility = View.GONE
                    }, 600)
        } else {
            view!!.findViewById<SuperView>(R.id.loading)!!.hideLoading()
            view!!.findViewById<SuperView>(R.id.loading)!!.visibility = View.GONE
        }
    }

    override fun onRequestDataSuccess(data: PreviewCourse) {
        // Loading is hidden and the UI filled after 1000ms, on the handler, rather than at once.
        mHandler.postDelayed(
                {
                    endLoading(false)
                    refreshUI(data)
                }, 1000)
    }

    /**
     * This path refreshes the content without touching the loading overlay.
     */
    override fun onRefreshDataSuccess(data: PreviewCourse) {
        refreshUI(data)
    }

    override fun onRequestDataFail(errorMsg: String) {
        view!!.findViewById<SuperView>(R.id.loading)!!.showError()
    }

    /**
     * The report opens in a landscape web activity. isTest picks which of the two report pages
     * goes into key_url, and the unit is always "NA".
     */
    override fun openLessonReport(lesson: Lessons, isOver: Boolean, isTest : Boolean, isPaid: Boolean) {
        endLoading(true)
        getPresenter().reportLessonReportView(lesson)

        val userManager = UserManager.getInstance()
        val bid = userManager.currentBabyId
        val intent = Intent(activity, InterwebLandscapeActivity::class.java)
        if (isTest) {
            intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + "course-report.html?bid=%s&lessonid=%s&unit=%s", bid, lesson._id, "NA"))
        } else {
            intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + "xxcourse-report.html?bid=%s&lessonid=%s&unit=%s", bid, lesson._id, "NA"))
        }

        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back)
        intent.putExtra("KEY_SHOW_SUSPENSION_", true)
        intent.putExtra("HIDE SUSPENSION SHARE", true)
        intent.putExtra("KEY_LANDSCAPE", true)
        intent.putExtra("is_preview", true)
        intent.putExtra("KEY_COURSE_COMPLETED", isOver)
        intent.putExtra("is_paid", isPaid)
        // The purchase target is passed on, and it is null when the course has no purchase button.
        intent.putExtra("KEY_PURCHASE_SOURCE", mPurchase?.getTarget())
        startActivity(intent)
    }


    override fun onClick(view: View?) {
        JlglLog.logDebug(TAG, "click view[%d]", view?.id)
        when(view?.id) {
            R.id.back_icon -> exit()
            R.id.btn_purchase -> {
                playButtonClickSound()
                // Only the "A" group, which sees the countdown, reports the time left. Other
                // groups report "NA". Routing happens only when the button has a target.
                getPresenter().reportPurchaseClick(if ("A" == mTimerFlagAB) mPurchase?.getLeftTime() else "NA", "LessonView")
                mPurchase?.apply {
                    getTarget()?.let { UrlRouter.route(context, it) }
                }
            }
        }
    }

    /**
     * The back stack is popped only while the activity is not finishing.
     */
    private fun exit() {
        activity?.apply {
            if (!activity!!.isFinishing) {
                this@PreviewCourseDetailFragment.fragmentManager!!.popBackStack()
            }
        }
    }

    private fun playButtonClickSound() {
        mSoundPoolWrapper.playSound(mSoundArray[1])
    }

    /**
     * One media player is created on first use, reused for later clips, and released in onDestroy.
     */
    fun playAudio(resId: Int) {
        if (mMediaPlayer == null) {
            mMediaPlayer = SimpleMediaPlayer()
        }

        mMediaPlayer?.startRawFile(resId)
    }

    override fun onHeaderClick() {
        getPresenter().reportIntroductionClick()
        // The header URL gets typ=introduction and the level id appended before routing.
        var url = UrlUtils.appendParam(mHeader, "typ", "introduction")
        url = UrlUtils.appendParam(url, "lv", mLevelId)
        UrlRouter.route(context, url)
    }

    /**
     * A locked sub plays a sound and shows a toast. An unlocked sub without a resource id does
     * nothing. Otherwise the sub is reported and started, either now or after 1s. A delayed start
     * is dropped if onDestroy clears the handler.
     */
    override fun onItemClick(view: PrepareInteractResView?, position: Int, parentPosition: Int, isDelay: Boolean) {
        playButtonClickSound()

        mLessons?.let { lessons ->
            lessons[parentPosition]?.let { lesson ->
                lesson.subs?.let { subs ->
                    subs[position]?.let { subLesson ->
                        if (!subLesson.isLocked) {
                            if (!subLesson.hasResId()) {
                                return
                            }

                            if(isDelay) {
                                // go to subcourse after 1second
                                mHandler.postDelayed(Runnable {
                                    getPresenter().reportSubLessonClick(subLesson)
                                    startCourse(view, lesson, subLesson, parentPosition, position)
                                }, 1000)
                            } else {
                                getPresenter().reportSubLessonClick(subLesson)
                                startCourse(view, lesson, subLesson, parentPosition, position)
                            }

                        } else {
                            playAudio(R.raw.lessondisavailable2)
                            SystemMsgService.showMessage(getString(R.string.lock_click_toast))
                        }

                    }
                }
            }
        }
    }

    private fun startCourse(view: PrepareInteractResView?, lesson: Lessons, subLesson: Lessons.SubsBean,
                            parent: Int, position: Int) {
        JlglLog.logDebug(TAG, "start course %s", subLesson._id)
        // The ticket records where the sub sits in the list and its resource id, marked as a
        // preview of type "SUPER", and is handed to LessonJumpHelper with the clicked view.
        val ticket = McPcSubTaskTicket.Builder().setLessons(lesson)
                .setParentPosition(parent)
                .setPosition(position)
                .setResId(subLesson.resource?._id)
                .setPreview(true)
                .setType("SUPER")
                .build()

        mLessonJumpHelper.jumpCourse(lesson._id, subLesson, ticket, view)
        getPresenter().reportSubLessonView(subLesson)
    }

    override fun isInteractCourseFragmentVisible(): Boolean {
        return isVisible
    }

    /**
     * This is called when a sub-course cannot be downloaded or updated, and it only plays the
     * failure sound.
     */
    override fun exitCurrentSubCourse() {
        JlglLog.logDebug(TAG, "[exitCurrentSubCourse]: fail to download or update native game")
        playAudio(R.raw.download_fail)
    }

    override fun hasStop() : Boolean {
        return mHasStop
    }

    override fun onStop() {
        super.onStop()
        mHasStop = true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Teardown cancels the countdown, stops the button pulse, frees both audio players, and
        // empties the handler queue before the receivers from onCreate are unregistered.
        mLessonTimer?.apply { cancel() }

        view?.findViewById<ImageView>(R.id.btn_purchase)?.apply { clearAnimation() }
        mSoundPoolWrapper.release()
        mMediaPlayer?.onDestroy()

        mHandler.removeCallbacksAndMessages(null)

        activity!!.unregisterReceiver(mCourseFinishReceiver)
        activity!!.unregisterReceiver(mCourseDownloadReceiver)
    }

    private fun showCountDown(duration: Long) {
        // The countdown shows only when there is time left and the user is in the "A" group. The
        // same flag sets the visibility of the container and all six labels together.
        val display: Boolean = (duration > 0) && ("A" == mTimerFlagAB)

        view!!.findViewById<View>(R.id.purchase_container)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.limit_title)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<EnhanceTextView>(R.id.limit_hour)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.limit_hour_text)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<EnhanceTextView>(R.id.limit_minute)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.limit_minute_text)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<EnhanceTextView>(R.id.limit_second)!!.visibility = if (display) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.limit_second_text)!!.visibility = if (display) View.VISIBLE else View.GONE

        mLessonTimer?.apply { cancel() }
        if(display) {
            // The timer ticks every 1000ms and calls back into showTick and, at the end,
            // showCountDown(0).
            mLessonTimer = LessonCountDownTimer(this, duration, 1000)
            mLessonTimer?.apply { start() }
        }

    }

    private fun showTick(left : Long) {
        // mPurchase splits the remaining milliseconds into the hour, minute and second strings
        // read below.
        mPurchase?.splitDuration(left)
        view!!.findViewById<EnhanceTextView>(R.id.limit_hour)!!.text = mPurchase?.getHourStr()
        view!!.findViewById<EnhanceTextView>(R.id.limit_minute)!!.text = mPurchase?.getMinuteStr()
        view!!.findViewById<EnhanceTextView>(R.id.limit_second)!!.text = mPurchase?.getSecondStr()
    }

    /**
     * A nested Kotlin class holds no hidden reference to the fragment. The weak reference lets the
     * timer outlive the fragment without keeping it alive, and callbacks are skipped once the
     * fragment is collected.
     */
    class LessonCountDownTimer(fragment: PreviewCourseDetailFragment, millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        private val mReference = WeakReference(fragment)

        override fun onFinish() {
            val fragment = mReference.get()
            if (fragment != null) {
                // On finish the countdown is hidden by passing a duration of 0.
                fragment.showCountDown(0)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            val fragment = mReference.get()
            if (fragment != null) {
                fragment.showTick(millisUntilFinished)
            }
        }

    }

    /**
     * This behaves like exit, but it assumes the activity is still attached.
     */
    override fun finishMyself() {
        if (!activity!!.isFinishing) {
            fragmentManager!!.popBackStack()
        }
    }

    override fun enableInnerContainer() {
    }

    override fun getType(): String {
        return TAG
    }

    /**
     * This screen always reports that its course is paid-for.
     */
    override fun hasCoursePay(): Boolean {
        return true
    }
}
