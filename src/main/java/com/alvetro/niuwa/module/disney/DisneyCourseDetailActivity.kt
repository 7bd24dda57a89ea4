/*
 * Shows one lesson of an album as a horizontal strip of sub-lessons and handles starting, buying
 * and auto-advancing through them. onCreate reads the album and lesson ids from the intent,
 * registers three broadcast receivers, wires the click handlers and asks ScLessonViewModel for the
 * lesson. Each answer arrives through the detail LiveData observer, which refreshes the adapter
 * and then acts on requestType, the tag left by the last requestLessonDetail call. EventBus
 * messages about a finished or unsent sub-lesson set mAutoPlay and reload, so the observer can
 * report completion and open the next sub-lesson or the report fragment. Pixel offsets rebuilt in
 * initScrollLocation let the strip scroll the current sub-lesson to the centre of the screen.
 */
package com.alvetro.niuwa.module.disney

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.FragmentCommunicator
import com.alvetro.niuwa.common.base.BaseActivity
import com.alvetro.niuwa.common.util.AnimationHelper
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.UrlUtils
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener
import com.alvetro.niuwa.common.widget.customview.SuperView
import com.alvetro.niuwa.databinding.ActivityDisneyCourseDetailBinding
import com.alvetro.niuwa.logic.db.DatabaseManager
import com.alvetro.niuwa.logic.db.daometa.PreviewRecord
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.EventMessage
import com.alvetro.niuwa.logic.network.json.Lessons
import com.alvetro.niuwa.module.SuperRoadMap.broadcast.CourseDownloadReceiver
import com.alvetro.niuwa.module.disney.Album.PurchaseButton
import com.alvetro.niuwa.module.disney.adapter.DisneyCourseDetailAdapter
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver
import com.alvetro.niuwa.services.SystemMsgService
import com.nineoldandroids.animation.ObjectAnimator

/**
 * Acts as the FragmentCommunicator host, the callback for PrepareInteractResView downloads and the
 * listener for purchase results, so outside components reach this screen through those interfaces.
 */
class DisneyCourseDetailActivity : BaseActivity(), FragmentCommunicator, PrepareInteractResView.CallBack,
    CompletePurchasedReceiver.PayResultListener {

    companion object {

        const val TAG = "DisneyCourseDetailActivity"

        private const val ARG_LESSON_ID = "lessonId"

        private const val ARG_ALBUM_ID = "albumId"

        /**
         * Sent as the "type" query parameter on every purchase route built in purchaseLesson.
         */
        private val SOURCE = "CategoryCLessonView"

        /**
         * Builds the launch intent. Either id may be null; with a null lesson id,
         * requestLessonDetail never queries and only hides the loading view.
         */
        @JvmStatic
        fun newInstance(context: Context, albumId: String?, lessonId: String?): Intent {
            return Intent(context, DisneyCourseDetailActivity::class.java).apply {
                putExtra(ARG_ALBUM_ID, albumId)
                putExtra(ARG_LESSON_ID, lessonId)
            }
        }
    }

    /**
     * Tells the detail observer what to do with the next result: 1 applies album styling and
     * reports the page view, 2 handles a finished sub-lesson, 3 reopens purchase when the lesson
     * is still not owned, and 0 only refreshes. The observer resets it to 0 after each result.
     */
    private var requestType: Int = 0
    private var mLessonId: String? = null
    private var mAlbumId: String? = null
    private lateinit var mBinding: ActivityDisneyCourseDetailBinding
    private lateinit var mViewModel: ScLessonViewModel
    private var mPullDownAnimator: ObjectAnimator? = null
    private val mClickManager: ClickManager by lazy { ClickManager() }
    private val mLessonJumpHelper: LessonJumpHelper by lazy { LessonJumpHelper(this) }
    /**
     * Index of the sub-lesson flagged current, set inside initScrollLocation. It does not count
     * the header item.
     */
    private var mCurrentPosition: Int = 0
    private var mAutoPlay = false //当刚完成一个课程返回或完成一个小节时跳到下一刷新界面时为true

    private val mHandler: Handler by lazy { Handler() }
    private var mRealScreenWidth = 0
    private var mRealScreenHeight = 0
    /**
     * Cumulative horizontal pixel offsets, where entry i is used as the left edge of adapter item
     * i. The list holds one more entry than items, so entry i+1 minus entry i gives the width of
     * item i.
     */
    private val mScrollLocation = arrayListOf<Int>()
    private var mCurrentLesson: CLesson? = null
    /**
     * Set between onStop and onResume and exposed through hasStop() to the receivers and helpers
     * that hold this activity.
     */
    private var mHasStop = false
    private var mMediaPlayer: SimpleMediaPlayer? = null
    /**
     * The sub-lesson last passed to startLesson, kept even when that call stops early.
     * handleJumpLesson compares it with the refreshed data to find out whether it was just
     * completed.
     */
    private var mCurrentSubLesson: CSubLesson? = null
    /**
     * Per baby and lesson, records whether the header preview video has been opened. Once visible
     * is true, the hanging preview button stays shown.
     */
    private var mPreviewRecord: PreviewRecord? = null

    private lateinit var mCompletePurchasedReceiver: CompletePurchasedReceiver
    private lateinit var mCourseFinishReceiver: CourseFinishReceiver
    private lateinit var mCourseDownloadReceiver: CourseDownloadReceiver

    /**
     * Ticket carried by the last completion event, passed back when reporting that sub-lesson as
     * complete.
     */
    private var mTaskTicket: McPcSubTaskTicket? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: DisneyCourseDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding gets the view model and this lifecycle owner, so LiveData bound in the
        // layout updates the views.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_disney_course_detail)
        mViewModel = ViewModelProviders.of(this).get(ScLessonViewModel::class.java)
        mBinding.viewModel = mViewModel
        mBinding.setLifecycleOwner(this)

        mAlbumId = intent?.getStringExtra(ARG_ALBUM_ID)
        mLessonId = intent?.getStringExtra(ARG_LESSON_ID)

        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerBroadcastReceiver()

        mRealScreenHeight = DeviceUtil.getRealHeight()
        mRealScreenWidth = DeviceUtil.getRealWidth()
        //高度不小于宽度时交换两者，宽度取长边
        if (mRealScreenHeight >= mRealScreenWidth) {
            val value = mRealScreenWidth
            mRealScreenWidth = mRealScreenHeight
            mRealScreenHeight = value
        }

        // Loaded before the first request so that the first detail result already knows whether to
        // show the preview button.
        mPreviewRecord = DatabaseManager.getInstance().getPreviewRecord(mViewModel.curBabyId, mLessonId)

        addObserver()
        addListener()
        initRecyclerView()
        requestLessonDetail(1)
    }

    override fun onResume() {
        super.onResume()
        DeviceUtil.enableFullScreen(this)
        mHasStop = false
    }

    override fun onStop() {
        super.onStop()
        mHasStop = true
    }

    /**
     * Course-finish and send-failure broadcasts go to CourseFinishReceiver, download failures
     * reach exitCurrentSubCourse through CourseDownloadReceiver, and a completed purchase reaches
     * onReceivedSuccessPayResult.
     */
    private fun registerBroadcastReceiver() {
        mCourseFinishReceiver = CourseFinishReceiver()
        registerReceiver(mCourseFinishReceiver, IntentFilter().apply {
            addAction("ACTION_SEND_PROGRESS_FAIL")
            addAction("ACTION_COURSE_FINISH")
        })

        mCourseDownloadReceiver = CourseDownloadReceiver(this)
        registerReceiver(mCourseDownloadReceiver, IntentFilter().apply {
            addAction("ACTION_DOWNLOAD_FAIL")
        })

        mCompletePurchasedReceiver = CompletePurchasedReceiver(this)
        registerReceiver(mCompletePurchasedReceiver, IntentFilter().apply {
            addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED)
        })
    }

    private fun initRecyclerView() {
        // Keeps the position of a layout manager already on findViewById<RecyclerView>(R.id.group_list)!!, or 0 when there is none.
        val snapPosition = if (findViewById<RecyclerView>(R.id.group_list)!!.layoutManager == null) 0 else (findViewById<RecyclerView>(R.id.group_list)!!.layoutManager as LinearLayoutManager)
            .findFirstCompletelyVisibleItemPosition()
        // The strip scrolls horizontally. scrollToScreenCenter reads this same manager to find the
        // first visible item.
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.group_list)!!.apply {
            layoutManager = mLayoutManager
            scrollToPosition(snapPosition)
        }
        // The adapter reports each tap as (isHeader, isVideo, subLesson, view). view can be the
        // tapped PrepareInteractResView, which startLesson prepares for interaction games.
        mAdapter = DisneyCourseDetailAdapter(
            this
        ) { isHeader, isVideo, subLesson, view ->
            JlglLog.logDebug(TAG, "Header[$isHeader], subLesson[%s]", subLesson)
            // Any second tap within 1000 ms is ignored, so a double tap cannot start two lessons
            // or open two routes.
            if (mClickManager.isFastClick(1000)) return@DisneyCourseDetailAdapter
            if (!isHeader) {
                mViewModel.detail.value?.let {
                    // An owned lesson always starts. Otherwise the purchase route opens, and the
                    // sub-lesson starts only when detail has no purchase button.
                    if (it.hasCurLesson) {
                        startLesson(subLesson, view)
                    } else {
                        it.purchaseButton?.let {
                            purchaseLesson(it)
                        } ?: startLesson(subLesson, view)
                    }
                }
            } else {
                if (isVideo) {
                    mViewModel.detail.value?.let {
                        it.preview?.let {
                            // The header video opens only while the preview record is not yet
                            // visible. After that tap, the hanging preview button takes over,
                            // because the next detail result sees visible == true.
                            if (mPreviewRecord?.visible != true) {
                                if (mPreviewRecord == null) {
                                    mPreviewRecord = PreviewRecord()
                                    mPreviewRecord?.name = mViewModel.curBabyId
                                    mPreviewRecord?.url = mLessonId
                                }
                                // Saved before routing, so the record survives even if this
                                // activity is destroyed while the video plays.
                                mPreviewRecord?.visible = true
                                DatabaseManager.getInstance().savePreviewRecord(mPreviewRecord)
                                mViewModel.reportPageVideoClick(it.url, mAlbumId)

                                val params: MutableMap<String, Any?> = HashMap()
                                params.put("auto_close", "1")
                                params.put("source", mAlbumId)

                                UrlRouter.route(this, UrlUtils.appendParams(it.url, params))
                            }
                        }
                    }
                } else {
                    // A header tap that is not the video opens the album road map. CLEAR_TOP with
                    // SINGLE_TOP brings back an existing road-map instance in the task instead of
                    // stacking a new one.
                    mViewModel.reportAlbumViewClick(mAlbumId)
                    val intent = DisneyRoadMapActivity.newInstance(this, mAlbumId)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                }
            }
        }
        findViewById<RecyclerView>(R.id.group_list)!!.adapter = mAdapter
    }

    private fun addListener() {
        findViewById<View>(R.id.back)!!.setOnClickListener { finish() }
        // 加载中拦截触摸事件
        findViewById<SuperView>(R.id.loading)!!.loadingView.setOnTouchListener { _, _ -> true }
        // Back on the error page does nothing. Refresh retries with type 0, so it never reapplies
        // the first-load styling.
        findViewById<SuperView>(R.id.loading)!!.setOnErrorClickListener(object : ErrorPageListener {
            override fun onErrorPageBackBtnClick() {

            }

            override fun onRefreshButtonClick() {
                requestLessonDetail()
            }
        })
        findViewById<SuperView>(R.id.loading)!!.setErrorImage(R.drawable.img_bad_internet)
        // Opens the lesson preview with auto_close=1, without the source parameter added on the
        // header path.
        findViewById<View>(R.id.hang_preview)!!.setOnClickListener {
            if (mClickManager.isFastClick(1000)) return@setOnClickListener
            mViewModel.detail.value?.let {
                it.preview?.let {
                    UrlRouter.route(this, UrlUtils.appendParam(it.url, "auto_close", "1"))
                }
            }
        }
        // purchaseLesson does nothing when the button or its target is null.
        findViewById<View>(R.id.btn_purchase)!!.setOnClickListener {
            if (mClickManager.isFastClick(1000)) return@setOnClickListener
            mViewModel.detail.value?.let {
                purchaseLesson(it.purchaseButton)
            }
        }
        // The click is reported even when the lesson has no storybook target to open.
        findViewById<View>(R.id.my_work)!!.setOnClickListener {
            if (mClickManager.isFastClick(1000)) return@setOnClickListener
            mViewModel.reportWorkClick(mLessonId)
            mViewModel.detail.value?.let {
                it.storybook?.let {
                    it.tgt?.let {
                        UrlRouter.route(this, it)
                    }
                }
            }
        }
        findViewById<View>(R.id.list_album)!!.setOnClickListener {
            if (mClickManager.isFastClick(1000)) return@setOnClickListener
            mViewModel.reportMoreLessonClick(mLessonId)
            mViewModel.detail.value?.let {
                it.starMeta?.let {
                    it.moreLesson?.let {
                        it.target?.let {
                            UrlRouter.route(this, it)
                        }
                    }
                }
            }
        }
    }
    
    override fun enableInnerContainer() {
    }

    override fun onFragmentDetached(fragmentType: String?) {
    }

    /**
     * Called by CourseDownloadReceiver when a download fails. It only plays the failure sound.
     */
    override fun exitCurrentSubCourse() {
        JlglLog.logDebug(TAG, "[exitCurrentSubCourse]: fail to download or update native game")
        playAudio(R.raw.download_fail)
    }

    /**
     * False until a detail result has arrived.
     */
    override fun hasCoursePay(): Boolean {
        return mViewModel.detail.value?.hasCurLesson ?: false
    }

    override fun hasStop(): Boolean {
        return mHasStop
    }

    /**
     * A successful payment reloads with type 0, so the adapter redraws with the purchased state.
     */
    override fun onReceivedSuccessPayResult() {
        requestLessonDetail()
    }

    /**
     * Rebuilds mScrollLocation from dp sizes. With density 1, a header, a shown preview and more
     * than one sub-lesson, the list starts 0, 203, 371 (203 + 12 margin + 156), 527. The closing
     * margin of a group folds into the first entry of the next group.
     */
    private fun initScrollLocation(cLesson: CLesson?, hasShownPreview: Boolean) {
        mScrollLocation.clear()
        var current = 0
        mScrollLocation.add(current)
        if (mAdapter.hasHeader()) {
            val headerWidth = DensityUtils.dp2px(203f)
            current = headerWidth + current
            cLesson?.preview?.apply {
                val hangWidth = DensityUtils.dp2px(200f)
                // The header is 200 dp wider when the preview has not been shown.
                if (!hasShownPreview) current += hangWidth
            }
            mScrollLocation.add(current)
        }
        val groupMargin = DensityUtils.dp2px(12f)
        // Elvis binds tighter than <=, so a lesson with zero or one sub-lesson uses 222 dp tiles
        // and any larger lesson uses 156 dp.
        val subLessonWidth = DensityUtils.dp2px(if (cLesson?.subLessons?.size ?: 0 <= 1) 222f else 156f)
        cLesson?.groupList?.let {
            it.forEach {
                current += groupMargin
                it.subs.forEach {
                    // The last sub flagged current wins if several are flagged.
                    if (it.current) {
                        mCurrentPosition = it.index
                    }
                    current += subLessonWidth
                    mScrollLocation.add(current)
                }
                current += groupMargin
            }
            // The final entry is the right edge of the content, so the last item also has a width
            // entry.
            mScrollLocation.add(current)
        }
    }

    /**
     * Scrolls so the current sub-lesson sits at the middle of the screen, using the offsets from
     * initScrollLocation and the screen's long side as its width.
     */
    private fun scrollToScreenCenter(isSmooth: Boolean = false) {
        var position = mCurrentPosition
        // The header occupies adapter slot 0, so sub-lesson indexes shift by one.
        if (mAdapter.hasHeader()) position++
        val startPosition = mLayoutManager.findFirstVisibleItemPosition()
        // The first visible view's left edge (zero or negative) and its stored offset give the
        // distance already scrolled.
        val positionView: View? = mLayoutManager.findViewByPosition(startPosition)
        positionView?.apply {
            val x = getScrollX(startPosition, this.left)
            val left = getScrollX(position, 0)
            val w = (mScrollLocation[position + 1] - mScrollLocation[position])
            // Example: screen width 1920, an item at offset 2000 and 156 wide gives 2000 - (960 -
            // 78) = 1118. With nothing scrolled yet, the strip moves 1118 px.
            val location = left - (mRealScreenWidth / 2 - w / 2)
            // Negative targets clamp to 0, so items near the start are never scrolled past the
            // left edge.
            val moveX = (if (location < 0) 0 else location) - x

            JlglLog.logDebug(TAG, "position[%d] scroll by %d", position, moveX)
            if (moveX != 0) {
                if (isSmooth) {
                    this@DisneyCourseDetailActivity.findViewById<RecyclerView>(R.id.group_list)!!.smoothScrollBy(moveX, 0)
                } else {
                    this@DisneyCourseDetailActivity.findViewById<RecyclerView>(R.id.group_list)!!.scrollBy(moveX, 0)
                }
            }
        }
    }

    /**
     * Converts a stored offset into a scroll distance by subtracting the on-screen left of that
     * item.
     */
    private fun getScrollX(position: Int, left: Int): Int {
        return mScrollLocation[position] - left
    }

    /**
     * Runs only for the first detail result after a completion event. It returns true only when it
     * started the next sub-lesson; the one shown caller ignores the result.
     */
    private fun handleJumpLesson(lesson: CLesson?, group: CLesson.Group?): Boolean {
        if (mAutoPlay) {
            mAutoPlay = false
            // Finds the sub-lesson that was playing by its index in the fresh list, defaulting to
            // 0.
            val lastPosition = mCurrentSubLesson?.index ?: 0
            JlglLog.logInfo(TAG, "handleJumpLesson, last position[%s]", lastPosition)
            val lastSubLesson = lesson?.subLessons?.get(lastPosition)
            // Proceeds only when that sub-lesson was incomplete before and is complete now, so
            // replaying a finished sub-lesson triggers nothing.
            if (mCurrentSubLesson != null && !mCurrentSubLesson!!.isCompleted &&
                lastSubLesson != null && lastSubLesson.isCompleted == true) {
                if (group?.id != null && isGroupComplete(group)) {
                    mViewModel.reportGroupComplete(group)
                }
                // && binds tighter than ||, so this reads (id set and required) or no id.
                // Sub-lessons in optional groups never advance automatically.
                if (group?.id != null && group?.isRequired == true || group?.id == null) {
                    if (lesson != null && lesson.isCompleted) {
                        mViewModel.reportLessonComplete(lesson)
                        // The report fragment opens only for lessons without starMeta.
                        if (lesson.starMeta == null) openLessonReport(lesson.title, lastSubLesson.id)
                        return false
                    }

                    // Moves on only when the next sub-lesson exists and the server has marked it
                    // current, e.g. finishing index 2 starts index 3.
                    val nextPosition = lastPosition + 1
                    if (nextPosition < (lesson?.subLessons?.size ?: 0) && lesson?.subLessons?.get(nextPosition)
                            ?.current == true) {
                        lesson?.subLessons?.get(nextPosition)?.let {
                            startLesson(it, null)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * A null group counts as incomplete, and a group with no subs counts as complete.
     */
    private fun isGroupComplete(group: CLesson.Group?): Boolean {
        group?.let {
            group.subs.forEach {
                if (!it.isCompleted) return false
            }
            return true
        }
        return false
    }

    /**
     * Only these three event codes trigger reloads; any other code is only logged.
     */
    private fun addObserver() {
        subscriptions.add(EventBus.getInstance().toObservable(EventMessage::class.java)
            .subscribe({
                when (it.code) {
                    // The completion and send-failure codes both set mAutoPlay and reload with
                    // type 2, so either path can advance to the next sub-lesson.
                    4131 -> {
                        JlglLog.logDebug(TAG, "receive course-finished event", it)
                        mAutoPlay = true
                        mTaskTicket = it.ticket
                        requestLessonDetail(2)
                    }
                    4133 -> {
                        JlglLog.logWarn(TAG, "receive course-progress-send-failed event", it)
                        mAutoPlay = true
                        mTaskTicket = it.ticket
                        requestLessonDetail(2)
                    }
                    // With needsRefresh the reload uses type 3, which routes to purchase again
                    // when the lesson is still not owned.
                    4182 -> {
                        if (it.needsRefresh) {
                            requestLessonDetail(3)
                        } else {
                            requestLessonDetail()
                        }
                    }
                    else -> JlglLog.logDebug(TAG, "other event[%s]", it)
                }
            }, { it.printStackTrace() }))
        // Pops every back-stack entry, which removes the report fragment opened by
        // openLessonReport.
        mViewModel.backToLesson.observe(this, Observer {
            val fm = supportFragmentManager
            val backStackCount = fm.backStackEntryCount
            for (i in 0 until backStackCount) {
                fm.popBackStack()
            }
        })
        // Handles every detail result, whatever requestType it was requested with. A null value
        // still passes through, and the adapter receives null.
        mViewModel.detail.observe(this, Observer<CLesson> {
            JlglLog.logDebug(TAG, "observer detail")
            it?.initGroupList()
            var lastSubLesson: CSubLesson? = null
            // The hanging preview appears only when the lesson has a preview and it has been
            // opened before or the lesson is owned.
            val showPreview = if (it != null && it.preview != null) {
                mPreviewRecord?.visible == true || it.hasCurLesson
            } else {
                false
            }
            if (showPreview) {
                findViewById<View>(R.id.hang_preview)!!.visibility = View.VISIBLE
                mPullDownAnimator = AnimationHelper.dropIn(findViewById<View>(R.id.hang_preview)!!)
                mPullDownAnimator?.start()
            } else {
                findViewById<View>(R.id.hang_preview)!!.visibility = View.GONE
            }
            mAdapter.setData(it, showPreview)
            when (requestType) {
                1 -> {
                    // colorBody and colorTop must be strings that Color.parseColor accepts, or it
                    // throws.
                    findViewById<View>(R.id.bg)!!.setBackgroundColor(Color.parseColor(mViewModel.colorBody))
                    val topContainerDrawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.bottom_round_20)
                    if (topContainerDrawable is GradientDrawable) {
                        topContainerDrawable.setColor(Color.parseColor(mViewModel.colorTop))
                        findViewById<View>(R.id.top_container)!!.background = topContainerDrawable
                    }
                    it?.album?.appearance?.copyrightColor?.let {
                        findViewById<TextView>(R.id.copyright)!!.setTextColor(Color.parseColor(it))
                    }
                    // The album id is replaced by the one the server reports, which later clicks
                    // and reports use.
                    mAlbumId = it?.album?.id
                    findViewById<TextView>(R.id.copyright)!!.text = it?.copyright
                    mViewModel.reportLessonView(mLessonId, it?.amplitudeStatus)
                }

                2 -> {
                    mCurrentSubLesson?.let { subLesson ->
                        val group: CLesson.Group? = it?.groupMap?.get(subLesson.groupId)
                        // Uses the index of the started sub-lesson to fetch its refreshed state
                        // for the completion report.
                        lastSubLesson = it?.subLessons?.get(subLesson.index)

                        mViewModel.reportSubLessonComplete(mTaskTicket, lastSubLesson, group)
                        handleJumpLesson(it, group)
                    }
                }

                3 -> {
                    if (it?.hasCurLesson != true) {
                        purchaseLesson(it?.purchaseButton)
                    }
                }
            }
            // Reset before any later reload can run, so every request gets exactly one typed
            // handling.
            requestType = 0
            mCurrentLesson = it
            // Only owned, unfinished lessons rebuild offsets and scroll.
            if (it != null && it.hasCurLesson && !it.isCompleted) {
                initScrollLocation(it, showPreview)
                // Posted so the scroll runs after the adapter update has been laid out. onDestroy
                // clears pending posts.
                mHandler.post { scrollToScreenCenter(true) }
            }
            findViewById<SuperView>(R.id.loading)!!.hideLoading()
            findViewById<SuperView>(R.id.loading)!!.visibility = View.GONE
        })
        mViewModel.fail.observe(this, Observer<Throwable> {
            findViewById<SuperView>(R.id.loading)!!.showError()
        })
    }

    /**
     * Routes to the purchase button's target with type=SOURCE appended, and does nothing when
     * either is null.
     */
    private fun purchaseLesson(purchaseButton: PurchaseButton?) {
        purchaseButton?.target?.apply {
            UrlRouter.route(this@DisneyCourseDetailActivity, UrlUtils.appendParam(this, "type", SOURCE))
        }
    }

    private fun startLesson(lesson: CSubLesson?, view: View?) {
        JlglLog.logInfo(TAG, "start lesson[%s]", lesson)
        // Stored before the checks below, so a locked sub-lesson still becomes the one
        // handleJumpLesson compares against.
        mCurrentSubLesson = lesson
        lesson?.apply {
            // A locked sub-lesson only plays a sound and shows a toast.
            if (lesson.isLocked) {
                playAudio(R.raw.lessondisavailable2)
                SystemMsgService.showMessage(getString(R.string.lock_click_toast))
                return
            }
            // Without a resource nothing starts and no feedback is given.
            val resource = lesson.resource ?: return
            // Interaction games also configure the tapped progress view, then continue to the same
            // jump below.
            if (lesson.isInteractionGame) {
                initPrepareInteractResView(lesson, view)
            }
            // Builds a one-item lesson payload for the player, so the ticket's position is always
            // 0.
            val lessons = Lessons()
            lessons._id = mLessonId
            lessons.ttl = mViewModel.lessonName
            lessons.subs = ArrayList<Lessons.SubsBean>()
            val subLesson = Lessons.SubsBean()
            subLesson._id = lesson?.id
            subLesson.typ = lesson?.type
            subLesson.status = lesson?.status
            val sub = Lessons.SubsBean.ResourceBean()
            sub._id = resource.id
            sub.typ = resource.type
            subLesson.resource = sub
            lessons.subs.add(subLesson)
            val ticket = McPcSubTaskTicket.Builder()
                .setLessons(lessons)
                .setPosition(0)
                .setResId(sub._id)
                .setType("SC")
                .setBgColor(mViewModel.colorShareBg)
                .setStarName(mCurrentLesson?.starMeta?.starName)
                .build()
            ticket.albumName = mViewModel.albumTtl
            // A share type is set only for read or point resources in a completed lesson: H5 when
            // the lesson has starMeta, otherwise IMAGE. All other cases pass null.
            var type: McPcSubTaskTicket.ShareType? = null
            if (resource.type == "read" || resource.type == "point") {
                mViewModel.detail.value?.let {
                    if (it.isCompleted) {
                        type = if (mCurrentLesson?.starMeta != null) {
                            McPcSubTaskTicket.ShareType.H5
                        } else {
                            McPcSubTaskTicket.ShareType.IMAGE
                        }
                    }
                }
            }
            ticket.shareType = type
            mViewModel.reportSubLessonView(lesson)
            mLessonJumpHelper.jumpCourse(lessons._id, subLesson, ticket, view)
        }
    }

    /**
     * Only configures the view when it is a PrepareInteractResView. The download key concatenates
     * the lesson id and sub-lesson id.
     */
    private fun initPrepareInteractResView(subLesson: CSubLesson, view: View?) {
        if (view is PrepareInteractResView) {
            view.setType(InteractLessonTypeEnum.MC_PHONICS.code)
            view.updateUIOnlyShowProgress()
            view.hidePlayBtn()
            view.initData(mLessonId, subLesson.id, mLessonId + subLesson.id, null)
            view.setActionScriptId(subLesson.resource?.id)
            view.setData(subLesson.resource?.packages)
            view.setCallBack(this)
        }
    }

    /**
     * One player is created lazily and reused for every sound, then released in onDestroy.
     */
    fun playAudio(rawId: Int) {
        if (mMediaPlayer == null) {
            mMediaPlayer = SimpleMediaPlayer()
        }
        mMediaPlayer?.startRawFile(rawId)
    }

    /**
     * Skipped when the lesson id is null.
     */
    private fun openLessonReport(lessonName: String?, subLessonId: String?) {
        mLessonId?.let {
            val reportFragment = DisneyReportFragment.newInstance(it, lessonName, subLessonId)
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.right_slide_in,
                R.anim.right_slide_out,
                R.anim.right_slide_in,
                R.anim.right_slide_out
            )
            // Covers the whole window through android.R.id.content.
            ft.replace(android.R.id.content, reportFragment, "DisneyReportFragment")
            // On the back stack so that Back, or backToLesson, removes it.
            ft.addToBackStack("DisneyReportFragment")
            ft.commit()
        }
    }

    /**
     * Stores requestType for the detail observer and starts the view-model request. The result
     * arrives through the detail or fail observer, not as a return value.
     */
    private fun requestLessonDetail(requestType: Int = 0) {
        this.requestType = requestType
        mLessonId?.apply {
            findViewById<SuperView>(R.id.loading)!!.visibility = View.VISIBLE
            findViewById<SuperView>(R.id.loading)!!.showLoading()
            mViewModel.requestAlbumLessons(this, mAlbumId)
        }
        // A missing lesson id cannot be queried, so the loading view is hidden rather than left
        // spinning.
        if (mLessonId == null) {
            findViewById<SuperView>(R.id.loading)!!.hideLoading()
            findViewById<SuperView>(R.id.loading)!!.visibility = View.GONE
        }
    }

    override fun isInteractCourseFragmentVisible(): Boolean {
        return true
    }

    /**
     * Releases the player, stops the preview animation and drops pending scroll posts, so nothing
     * touches this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        JlglLog.logInfo(TAG, "onDestroy[%s]", mLessonId)
        mMediaPlayer?.onDestroy()
        mPullDownAnimator?.cancel()
        mHandler.removeCallbacksAndMessages(null)
        // Unregisters the three receivers that onCreate registered.
        this.unregisterReceiver(mCourseFinishReceiver)
        this.unregisterReceiver(mCourseDownloadReceiver)
        this.unregisterReceiver(mCompletePurchasedReceiver)
    }

    override fun needRefreshData() {
    }
}
