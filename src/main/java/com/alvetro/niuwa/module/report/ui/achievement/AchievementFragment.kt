/*
 * Shows a learner's achievement report: ability score bars, a grid of recorded picture-book works
 * that can be played back as audio, and a share dialog that turns a view into an image and shares
 * it. Each onResume asks the ViewModel for fresh data, and the achievement and fail LiveData
 * observers set up in onViewCreated update the loading page, ability bars and works list. A tap on
 * a work goes from the adapter callback to startPlay or finishPlay, and SimpleMediaPlayer
 * completion callbacks step through that book's audio clips one by one. Playback state lives in
 * mCurBooks, mCurPlayItemIndex, mCurPlayingVh and mAudioIndex, and mBooks must match the adapter's
 * positions.
 */
package com.alvetro.niuwa.module.report.ui.achievement

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseFragment
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.FileUtils
import com.alvetro.niuwa.common.util.AppInstallChecker
import com.yanzhenjie.andserver.util.StorageUtils
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener
import com.alvetro.niuwa.databinding.AchievementFragmentBinding
import com.alvetro.niuwa.databinding.AchievementImgShareLayoutBinding
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate
import com.alvetro.niuwa.logic.share.ShareFacade
import com.alvetro.niuwa.logic.share.ShareManager
import com.alvetro.niuwa.logic.share.params.ShareContent
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener
import com.alvetro.niuwa.module.mcphonics.report.MCPhonicsReportActivity
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer
import com.alvetro.niuwa.module.picturebook.works.BabyWorksActivity
import com.alvetro.niuwa.module.picturebook.works.PicBookWorksAdapter
import com.alvetro.niuwa.module.report.StandardActivity
import com.alvetro.niuwa.module.test.EntranceTestActivity
import com.alvetro.niuwa.module.test.ui.entrancetest.Report
import com.alvetro.niuwa.services.SystemMsgService
import kotlinx.android.synthetic.main.achievement_fragment.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The fragment itself receives share results from ShareFacade and completion and error callbacks
 * from its SimpleMediaPlayer.
 */
class AchievementFragment : BaseFragment(), ShareSuccessListener, SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener {

    companion object {
        private const val TAG = "AchievementFragment"
        const val LEVEL_TYPE = "level_type"
        const val AMOUNT_WORKS = "amountWorks"
        const val INFO_URL = "infoUrl"
        private const val SHOW_MC_REPORT = "isShowMcReport"

        @JvmStatic
        fun newInstance(onlyShowXX: Boolean, lessonType: String): AchievementFragment {
            return AchievementFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(SHOW_MC_REPORT, !onlyShowXX)
                    putString(LEVEL_TYPE, lessonType)
                }
            }
        }

        /**
         * Without arguments, onCreate leaves mShowMcReport false and mLevelType null.
         */
        fun newInstance() = AchievementFragment()
    }

    private var mShowMcReport = false //是否显示英语语音报表
    private var mLevelType: String? = null
    private lateinit var mViewModel: AchievementViewModel
    /**
     * Only requestAchievement sets this to true, and both observers clear it; the error page's
     * retry button checks it before sending another request.
     */
    private var mIsRefreshing = false
    /**
     * Assigned only when the share dialog is first built; share() is reached only from that
     * dialog's button, so the binding exists by then.
     */
    private lateinit var mShareBinding: AchievementImgShareLayoutBinding
    private lateinit var mAdapter: PicBookWorksAdapter
    /**
     * The work that is playing or last played; its playing flag decides whether a second tap on
     * the same item stops or restarts it.
     */
    private var mCurBooks: MineStoryBookTemplate.Data? = null
    private lateinit var mMediaPlayer: SimpleMediaPlayer
    private var mDialog: Dialog? = null
    /**
     * Total works from the last result; it picks the grid layout and is passed on to the all-works
     * screen.
     */
    private var mAmountWorks = 0

    private val mClickManager = ClickManager()

    /**
     * Position in mBooks of the item last started; -1 until anything plays, and finishPlay does
     * not reset it.
     */
    private var mCurPlayItemIndex: Int = -1
    private var mCurPlayingVh: PicBookWorksAdapter.ViewHolder? = null

    private var mLayout: RecyclerView.LayoutManager? = null

    private lateinit var mBinding: AchievementFragmentBinding

    /**
     * Index into mCurBooks.audio of the clip now playing; startPlay resets it to 0 and onComplete
     * advances it.
     */
    private var mAudioIndex = 0
    private var mBooks: MutableList<MineStoryBookTemplate.Data>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            mShowMcReport = it.getBoolean(SHOW_MC_REPORT, false)
            mLevelType = it.getString(LEVEL_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.achievement_fragment, container, false)
        // The ViewModel is scoped to this fragment and is also bound into the layout so it can
        // read its fields.
        mViewModel = ViewModelProviders.of(this).get(AchievementViewModel::class.java)
        with(AchievementFragmentBinding.bind(rootView)) {
            viewModel = mViewModel
            mBinding = this
        }
        with(mBinding) {
            // A lifecycle owner is needed so LiveData used in the layout's binding expressions
            // updates the views.
            lifecycleOwner = this@AchievementFragment
        }
        // Sends a page-view report with the level type and MC flag each time the view is created.
        mViewModel.reportAchievementReportView(mLevelType, mShowMcReport)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(loading) {
            setOnErrorClickListener(object : ErrorPageListener {
                override fun onErrorPageBackBtnClick() {
                }

                override fun onRefreshButtonClick() {
                    if (!mIsRefreshing) {
                        loading.showLoading()
                        mViewModel.requestAchievement()
                    }
                }
            })
            setErrorImage(R.drawable.img_bad_internet)
        }
        // The media player and adapter must exist before initRecyclerView attaches mAdapter and
        // before onResume or onPause touch the player.
        initMediaPlayer()
        initAdapter()
        initRecyclerView()

        back_icon.setOnClickListener {
            activity!!.finish()
        }

        icon_share.setOnClickListener {
            if (mClickManager.isFastClick(1000)) {
                return@setOnClickListener
            }
            mViewModel.reportShareClick()
            //弹dialog
            if (mDialog == null) {
                mDialog = Dialog(context!!, R.style.FullScreenDialog)
                mShareBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                        R.layout.achievement_img_share_layout, null, false) as AchievementImgShareLayoutBinding
                mDialog?.setContentView(mShareBinding.root)
                mShareBinding.viewModel = mViewModel
                mShareBinding.lifecycleOwner = this

                // Width is 87% of the screen width, for example 1080 px gives 939 px after
                // truncation, and the height stays whatever the window attributes already hold.
                mDialog?.window?.setLayout((DeviceUtil.getScreenWidth() * 0.87F).toInt(), mDialog?.window!!.attributes.height)
                mDialog?.setCancelable(false)
                mDialog?.setCanceledOnTouchOutside(true)

                mShareBinding.shareButton.setOnClickListener {
                    share()
                }
            }

            mDialog?.show()
        }

        current_level.setOnClickListener {
            if (mClickManager.isFastClick(1000)) {
                return@setOnClickListener
            }
            val intent = Intent()
            intent.setClass(activity!!, StandardActivity::class.java)
            activity!!.startActivity(intent)
            activity!!.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out)
        }

        entrance_test.setOnClickListener {
            if (mClickManager.isFastClick()) {
                return@setOnClickListener
            }
            mViewModel.reportEntranceTestBtnClick()
            val intent = Intent(context, EntranceTestActivity::class.java)
            intent.putExtra("source", "ReportView")
            // The test screen gets the CheckTheResult state only when the current level has
            // entranceTestType 2; any other type, or no level yet, sends "NA".
            val state = mViewModel.level.get()?.let {
                if (it.entranceTestType == 2) {
                    Report.State.CheckTheResult.toString()
                } else {
                    "NA"
                }
            } ?: "NA"
            intent.putExtra("state", state)
            startActivity(intent)
        }

        // The MC report entry shows only when the fragment was created with the flag set.
        if (mShowMcReport) {
            mc_report.visibility = View.VISIBLE
            mc_report.setOnClickListener {
                if (mClickManager.isFastClick(1000)) {
                    return@setOnClickListener
                }
                val intent = Intent()
                intent.setClass(activity!!, MCPhonicsReportActivity::class.java)
                activity!!.startActivity(intent)
                activity!!.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out)
            }
        } else {
            mc_report.visibility = View.GONE
        }

        all_works.setOnClickListener {
            if (mClickManager.isFastClick(1000)) {
                return@setOnClickListener
            }
            val intent = Intent()
            intent.setClass(activity!!, BabyWorksActivity::class.java)
            intent.putExtra(AMOUNT_WORKS, mAmountWorks) // 传作品数
            activity!!.startActivity(intent)
            activity!!.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out)
        }

        with(mViewModel.achievement) {
            // Runs on every successful request; works are updated even for a null result, which
            // shows the empty state because the total falls back to 0.
            observe(this@AchievementFragment, Observer { achievement ->
                mIsRefreshing = false
                showWorksData(achievement?.booksWorks)
                achievement?.let { result ->
                    result.currentLevel?.let {
                        // The ability panel shows only for non-baby courses; when currentLevel is
                        // null, the panel's visibility is left unchanged.
                        if (!it.isBabyCourse) {
                            container_analyze.visibility = View.VISIBLE
                            result.ability?.let {
                                // A missing listen entry draws a zero bar; the same pattern
                                // repeats for speak, read and write below.
                                progress_listen.setProgress(it.listen?.score?.toInt() ?: 0, false)
                                with(getAbilityDrawable(it.listen)) {
                                    // A zero resource id means no tag applies, so the flag image
                                    // from an earlier result is left in place.
                                    if (this > 0) {
                                        progress_listen.setImgFlag(ContextCompat.getDrawable(context!!, this))
                                    }
                                }

                                progress_speak.setProgress(it.speak?.score?.toInt() ?: 0, false)
                                with(getAbilityDrawable(it.speak)) {
                                    if (this > 0) {
                                        progress_speak.setImgFlag(ContextCompat.getDrawable(context!!, this))
                                    }
                                }

                                progress_read.setProgress(it.read?.score?.toInt() ?: 0, false)
                                with(getAbilityDrawable(it.read)) {
                                    if (this > 0) {
                                        progress_read.setImgFlag(ContextCompat.getDrawable(context!!, this))
                                    }
                                }

                                progress_write.setProgress(it.write?.score?.toInt() ?: 0, false)
                                with(getAbilityDrawable(it.write)) {
                                    if (this > 0) {
                                        progress_write.setImgFlag(ContextCompat.getDrawable(context!!, this))
                                    }
                                }

                            }
                        } else {
                            container_analyze.visibility = View.GONE
                        }
                    }
                }

                // The loading view is hidden only after the works and ability views are filled.
                loading.hideLoading()
                loading.visibility = View.GONE
            })
        }
        with(mViewModel.fail) {
            // A failed request logs the error and brings back the loading view in its error state,
            // whose retry button asks again.
            observe(this@AchievementFragment, Observer { throwable ->
                JlglLog.logErrorWithThrowable(TAG, "fail to request achievement", throwable)
                mIsRefreshing = false
                loading.visibility = View.VISIBLE
                loading.showError()
            })
        }
    }

    /**
     * Returns 0 when the ability is missing or has no attempts (times 0); otherwise a score of 59
     * gives good, 75 gives great, and 80 or more gives perfect.
     */
    private fun getAbilityDrawable(subAbility: Achievement.SubAbility?): Int {
        return subAbility?.let {
            if (it.times > 0) {
                when {
                    it.score < 60 -> R.drawable.tag_good
                    it.score < 80 -> R.drawable.tag_great
                    else -> R.drawable.tag_perfect
                }
            } else 0
        } ?: 0
    }

    /**
     * Called from onResume, so the report reloads whenever the user comes back from any screen
     * this fragment opened.
     */
    private fun requestAchievement() {
        mIsRefreshing = true
        loading.visibility = View.VISIBLE
        loading.showLoading()
        mViewModel.requestAchievement()
    }

    override fun onResume() {
        super.onResume()
        requestAchievement()
    }

    /**
     * Playback stops when the fragment leaves the foreground; finishPlay also clears the playing
     * flag and resets the row icon.
     */
    override fun onPause() {
        super.onPause()
        mMediaPlayer.stop()
        finishPlay()
    }

    private fun initMediaPlayer() {
        mMediaPlayer = SimpleMediaPlayer()
        // Only the completion and error listeners are registered; the first slot is passed as
        // null.
        mMediaPlayer.setMediaPlayerListener(null, this, this)
    }

    private fun initAdapter() {
        // The callback gets a view holder and an adapter position that is used as an index into
        // mBooks. Tapping a different item stops the current one and starts the new one; tapping
        // the same item stops it if playing, and otherwise restarts it from its first clip.
        mAdapter = PicBookWorksAdapter(context, { vh, book ->
            val playBook = mBooks?.get(book)
            if (mCurPlayItemIndex != book) {
                finishPlay()
                startPlay(playBook, vh, book)
            } else {
                mCurBooks?.playing?.let {
                    when {
                        it -> finishPlay()
                        else -> startPlay(playBook, vh, book)
                    }
                } ?: let {
                    startPlay(playBook, vh, book)
                }
            }
        }, { _, _ -> })
        mAdapter.setWorksType(PicBookWorksAdapter.WorksType.PART)
    }

    private fun initRecyclerView() {
        // Keeps the first fully visible row of an existing GridLayoutManager so the list does not
        // jump back to the top; without one it starts at 0.
        val currentNum = if (works_list.layoutManager != null) {
            (works_list.layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
        } else 0

        // A single column to begin with; showWorksData swaps in a layout manager that fits each
        // result.
        mLayout = GridLayoutManager(context, 1)

        works_list.apply {
            layoutManager = mLayout
            addItemDecoration(BabyWorksActivity.SpacesItemDecoration())
            scrollToPosition(currentNum)
            adapter = mAdapter
        }
    }

    private fun showWorksData(booksWorks: Achievement.BooksWorks?) {
        // Layout by total: 0 shows the empty view, 1 uses one column, 2 uses two columns, and 3 or
        // more uses two columns and also shows the all-works button.
        mAmountWorks = booksWorks?.total ?: 0

        when (mAmountWorks) {
            0 -> {
                all_works.visibility = View.GONE
                empty_works.visibility = View.VISIBLE
                works_list.visibility = View.GONE
            }
            1 -> {
                all_works.visibility = View.GONE
                empty_works.visibility = View.GONE
                works_list.visibility = View.VISIBLE

                mLayout = GridLayoutManager(context, 1)
                works_list.layoutManager = mLayout

            }
            2 -> {
                all_works.visibility = View.GONE
                empty_works.visibility = View.GONE
                works_list.visibility = View.VISIBLE

                mLayout = GridLayoutManager(context, 2)
                works_list.layoutManager = mLayout
            }
            else -> {
                all_works.visibility = View.VISIBLE
                empty_works.visibility = View.GONE
                works_list.visibility = View.VISIBLE

                mLayout = GridLayoutManager(context, 2)
                works_list.layoutManager = mLayout

            }
        }

        // The adapter and mBooks get the same list, so positions from the click callback index the
        // right book.
        mBooks = booksWorks?.books
        mAdapter.setData(mBooks)
    }

    private fun share() {
        if (mClickManager.isFastClick(1000)) {
            return
        }

        // Sharing needs WeChat; without it a message is shown and nothing is rendered.
        if (!AppInstallChecker.getInstance().isWeChatInstalled) {
            SystemMsgService.showMessage("分享失败，请先安装微信客户端")
            return
        }

        // 转图片
        mShareBinding.imageContainer.isDrawingCacheEnabled = true

        // The bitmap is copied before the cache is turned off, because turning the drawing cache
        // off discards the cached bitmap.
        val cache = mShareBinding.imageContainer.drawingCache
        val bitmap = if (cache != null) Bitmap.createBitmap(cache) else null
        mShareBinding.imageContainer.isDrawingCacheEnabled = false

        // If the view produced no drawing cache, sharing stops without a message.
        if (null == bitmap) {
            return
        }

        val shareContent = ShareContent()
        shareContent.setTitle("Achievement")
                .setContentType(14)
                .setVariant(R.id.share_to_pengyouquan)
                .setItemId("NA")
                .setContentId("NA")
                .setScene("LearningAchievementReport")

        // The bitmap is written to a file on a computation thread, and the share is sent on the
        // main thread; the subscription goes into the subscriptions collection held by
        // BaseFragment.
        subscriptions.add(rx.Observable.just(bitmap)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map {

                    val file = StorageUtils.getQrCodeUrl(context)
                    // The current time in milliseconds makes each share write a new file in the
                    // directory that StorageUtils returns.
                    val tempFile = FileUtils.saveBitmap(bitmap,
                            file.absolutePath, "achievement_${System.currentTimeMillis()}")

                    tempFile.absolutePath
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    shareContent.setImagePath(it)
                    ShareManager.getInstance().dispatchShare(R.id.share_to_pengyouquan, shareContent)

                    // The listener is set after dispatch and is cleared again in onDestroy.
                    ShareFacade.setShareSuccessListener(this)
                }, { throwable ->
                    JlglLog.logErrorWithThrowable(TAG, "fail to save share image", throwable)
                })
        )
    }

    override fun shareCancel() {
    }

    /**
     * Only a completed share closes the dialog and sends the success report; a cancelled or failed
     * share leaves the dialog open.
     */
    override fun shareComplete() {
        mDialog?.dismiss()
        mViewModel.reportShareSuccess()
    }

    override fun shareError() {
    }

    override fun onComplete() {
        // Plays a book's clips in order: with three URLs, the third completion moves the index to
        // 3, getOrNull returns null and playback ends. An empty URL also ends the sequence.
        ++mAudioIndex
        val url = mCurBooks?.audio?.getOrNull(mAudioIndex)
        when {
            url == null || url.isEmpty() -> finishPlay()
            else -> mMediaPlayer.start(url)
        }
    }

    /**
     * Any player error ends the whole sequence instead of skipping to the next clip.
     */
    override fun onError(what: Int) {
        finishPlay()
    }

    private fun startPlay(data: MineStoryBookTemplate.Data?, vh: PicBookWorksAdapter.ViewHolder, pos: Int) {
        // A work with no audio is ignored, and whatever is already playing keeps playing.
        if (data == null || data.audio == null || data.audio.size <= 0) {
            return
        }
        mCurBooks = data
        mAudioIndex = 0
        mCurPlayingVh = vh
        mCurPlayItemIndex = pos
        val url = data.audio[mAudioIndex]
        mMediaPlayer.start(url)
        data.playing = true
        playAnimation(vh.play, true)
    }

    /**
     * The playing flag is cleared first, so the next tap on the same item takes the start branch
     * of the adapter callback.
     */
    private fun finishPlay() {
        mCurBooks?.let {
            it.playing = false
        }
        mMediaPlayer.stop()
        val pos = mCurPlayItemIndex
        // The icon is reset only if the saved holder still shows the same position, so a holder
        // that was recycled for another row keeps that row's icon.
        if (mCurPlayingVh != null && pos == mCurPlayingVh?.pos) {
            mCurPlayingVh?.play?.let {
                playAnimation(it, false)
            }
        }
    }

    private fun playAnimation(pv: ImageView, play: Boolean) {
        // A running animation is stopped before the drawable is replaced; starting playback loads
        // a new AnimationDrawable for this row.
        var ad = pv.drawable
        if (ad is AnimationDrawable) {
            ad.stop()
        }
        if (play) {
            ad = ContextCompat.getDrawable(context!!,
                    R.drawable.mine_book_playing) as AnimationDrawable
            pv.setImageDrawable(ad)
            ad.start()
        } else {
            pv.setImageResource(R.drawable.btn_play_the_end_share)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player, closes the dialog and clears the static share listener so
        // ShareFacade stops referring to this fragment.
        mMediaPlayer.onDestroy()
        mDialog?.dismiss()
        ShareFacade.setShareSuccessListener(null)
    }
}
