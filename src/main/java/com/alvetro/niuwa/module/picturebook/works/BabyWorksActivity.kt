/*
 * Shows a pull-to-refresh, two-column grid of a baby's recorded works, loaded page by page through
 * a presenter, and plays each work's audio clips one after another. Paging is guarded by three
 * flags and a page counter. The first load and pull-to-refresh request page 0, and reaching the
 * last item requests the next page. The presenter's success or failure callback clears the flags
 * again. startPlay sets the shared playback fields, onComplete steps through the clip list, and
 * finishPlay stops the player and resets the row's icon; each item can also open a share dialog.
 */
package com.alvetro.niuwa.module.picturebook.works

import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseMvpActivity
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.widget.boldfont.BoldTextView
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.GreenHeaderView
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.PullableRecyclerView
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.VRefreshLayout
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate
import com.alvetro.niuwa.logic.share.ShareUrls
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer
import com.alvetro.niuwa.module.share.ShareDialogFragment

class BabyWorksActivity : BaseMvpActivity<RecordWorksPresenter, WorksViewUI>(),
    WorksViewUI,
    SimpleMediaPlayer.OnCompleteListener,
    SimpleMediaPlayer.OnErrorListener {

    /**
     * A player error ends playback of the whole item rather than skipping to its next clip.
     */
    override fun onError(what: Int) {
        finishPlay()
    }

    /**
     * Runs when a clip ends and advances to the next URL in the current item's audio list. For a
     * list of three clips, indexes 0, 1 and 2 play; at index 3 getOrNull returns null and playback
     * ends. A null or empty entry also ends it.
     */
    override fun onComplete() {
        mAudioIndex++
        val url = mCurData?.audio?.getOrNull(mAudioIndex)
        if (url.isNullOrEmpty()) {
            finishPlay()
        } else {
            mMediaPlayer.start(url)
        }
    }

    private var mAudioIndex = 0

    private lateinit var mAdapter: PicBookWorksAdapter

    private var mCurData: MineStoryBookTemplate.Data? = null
    private var mCurPlayingVh: PicBookWorksAdapter.ViewHolder? = null
    /**
     * Adapter position of the last item started. It starts at 0, so a first tap on position 0
     * takes the same-item branch in the click handler built by initAdapter.
     */
    private var mCurPlayItemIndex: Int = 0

    /**
     * Zero-based page last requested. It is pre-incremented for load-more and reset to 0 on
     * refresh.
     */
    private var page = 0
    private var mIsRefreshing = false
    private var mIsLoadingMore = false
    /**
     * Set when a load-more returns an empty list. It blocks further load-more until a
     * pull-to-refresh clears it.
     */
    private var noMoreData = false
    private lateinit var mLayout: GridLayoutManager

    private lateinit var mMediaPlayer: SimpleMediaPlayer

    companion object {
        private const val SPAN_COUNT = 2
        const val TAG = "BabyWorksActivity"
    }

    override fun createPresenter(): RecordWorksPresenter {
        return RecordWorksPresenter()
    }

    override fun getUi(): WorksViewUI {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_works)
        presenter.reportWorksView()

        // 获得宝贝作品总数
        val amountWorks = intent.getIntExtra("amountWorks", 0)

        // The title's format string receives the count passed in the "amountWorks" extra, or 0
        // when the extra is absent.
        findViewById<BoldTextView>(R.id.top_bar_title)!!.text = String.format(
            getString(R.string.baby_works),
            amountWorks
        )
        // initMediaPlayer and initAdapter must run before initRecyclerView, which reads mAdapter;
        // reading that lateinit field before it is set would throw.
        initMediaPlayer()
        initAdapter()
        initRecyclerView()
        findViewById<ImageView>(R.id.back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })

        findViewById<PullableRecyclerView>(R.id.record_list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount = recyclerView.adapter!!.itemCount
                // Load-more fires when mLayout.findLastVisibleItemPosition() equals the last adapter index. The three flags
                // allow only one request at a time and stop requests once the end is reached.
                if (totalItemCount - 1 == mLayout.findLastVisibleItemPosition()) {
                    JlglLog.logDebug(TAG, "load more %s", mIsRefreshing)
                    if (!mIsLoadingMore && !mIsRefreshing && !noMoreData) {
                        JlglLog.logDebug(TAG,  "request at load more %s", mIsRefreshing)
                        mIsLoadingMore = true
                        // page is incremented before the request. On failure, onRequestDataFail
                        // decrements it, so the next attempt asks for the same page again.
                        presenter.requestWorksRecord(++page, true)
                    }
                }
            }
        })

        // The flag is set before the first request, so a scroll or pull during the initial load
        // cannot send a second request.
        mIsRefreshing = true
        presenter.requestWorksRecord(0, false)
    }

    private fun initRecyclerView() {
        // Reads the first completely visible position from any existing grid manager before
        // replacing it, so scrollToPosition keeps that place. A fresh list has no manager, so the
        // value is 0.
        val lastVisibleItemPos = if (findViewById<PullableRecyclerView>(R.id.record_list)!!.layoutManager != null) {
            (findViewById<PullableRecyclerView>(R.id.record_list)!!.layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
        } else {
            0
        }
        mLayout = GridLayoutManager(this, SPAN_COUNT).apply {
            findViewById<PullableRecyclerView>(R.id.record_list)!!.layoutManager = this
        }
        findViewById<PullableRecyclerView>(R.id.record_list)!!.apply {
            addItemDecoration(SpacesItemDecoration())
            scrollToPosition(lastVisibleItemPos)
            mAdapter.worksType = PicBookWorksAdapter.WorksType.ALL
            adapter = mAdapter
        }

        findViewById<VRefreshLayout>(R.id.refresh_view)!!.setHeaderView(GreenHeaderView(this))
        findViewById<VRefreshLayout>(R.id.refresh_view)!!.addOnRefreshListener(object : VRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh stops playback first because the data holding the playing item is about
                // to be replaced, and page 0 is requested with noMoreData cleared.
                if (!mIsRefreshing) {
                    JlglLog.logDebug(TAG,  "onRefresh")
                    finishPlay()
                    mIsRefreshing = true
                    noMoreData = false
                    page = 0
                    presenter.requestWorksRecord(page, false)
                }
            }
        })
    }

    private fun initMediaPlayer() {
        mMediaPlayer = SimpleMediaPlayer()
        mMediaPlayer.setMediaPlayerListener(null, this, this)
    }

    private fun initAdapter() {
        mAdapter = PicBookWorksAdapter(this, { vh, pos ->
            val item = mAdapter.getMData()[pos]
            // Tapping a different item stops the current one and starts the new one. Tapping the
            // same item toggles playback according to its playing flag.
            if (mCurPlayItemIndex != pos) {
                finishPlay()
                startPlay(item, vh, pos)
            } else {
                if (mCurData?.playing == true) {
                    finishPlay()
                } else {
                    startPlay(item, vh, pos)
                }
            }
        }, { _, pos ->
            doShare(pos)
        })
    }

    fun doShare(pos: Int) {
        mAdapter.getMData().getOrNull(pos)?.let {
            // The share link carries the current baby id plus the item's typ and sublessonid, with
            // lessonid and unit sent as "NA".
            val shareUrl = String.format("${ShareUrls.BASE_URL}lesson-share-super.html?lessonid=%s&baby_id=%s&type=%s&sublid=%s&source=%s&unit=%s", "NA", UserManager.getInstance().currentBabyId, it.typ, it.sublessonid, "LearningAchievementWork", "NA")
            // "read" and "point" get their own labels in the share text; any other typ falls back
            // to the picture-book label.
            val suffix = when (it.typ) {
                "read" -> "跟读作品"
                "point" -> "指读作品"
                else -> "绘本作品"
            }
            val content = "宝贝的英语绘本配音作品太棒了！快来听一下刚完成的${suffix}吧"
            val shareFragment = ShareDialogFragment.findOrCreateFragment(supportFragmentManager).apply {
                setData("", content, "", "NA", 4)
                setUnit("NA")
                setSource("LearningAchievementWork")
                setShareUrl("${it.cover}.png", shareUrl)
                setSwitch(-268435453)
            }
            shareFragment.show(supportFragmentManager)
        }
    }

    private fun playAnimation(imageview: ImageView, playing: Boolean) {
        // A running frame animation on the icon is stopped before its drawable is replaced.
        imageview.drawable?.apply {
            if (this is AnimationDrawable) {
                this.stop()
            }
        }
        if (playing) {
            val anim = ContextCompat.getDrawable(this, R.drawable.mine_book_playing)
            val ad = anim as AnimationDrawable
            imageview.setImageDrawable(ad)
            ad.start()
        } else {
            imageview.setImageResource(R.drawable.btn_play_the_end_share)
        }
    }

    private fun startPlay(item: MineStoryBookTemplate.Data?, vh: PicBookWorksAdapter.ViewHolder, pos: Int) {
        val audio = item?.audio
        // An item without audio is ignored, and any previous playback state stays as it was.
        if (item == null || audio == null || audio.isEmpty()) return
        mCurData = item
        mAudioIndex = 0
        mCurPlayingVh = vh
        mCurPlayItemIndex = pos
        mMediaPlayer.start(audio[mAudioIndex])
        mCurData?.playing = true
        playAnimation(vh.getPlay(), true)
    }

    private fun finishPlay() {
        mCurData?.playing = false
        mMediaPlayer.stop()
        val pos = mCurPlayItemIndex
        val vh = mCurPlayingVh
        // A view holder can be recycled to another position while scrolling. The icon is reset
        // only if the holder still shows the playing item, so an unrelated row keeps its icon.
        if (vh != null && pos == vh.getPos()) {
            vh.getPlay()?.let { playAnimation(it, false) }
        }
    }

    override fun onRequestDataSuccess(data: MineStoryBookTemplate?, isLoadMore: Boolean) {
        findViewById<VRefreshLayout>(R.id.refresh_view)!!.refreshComplete()
        // An empty page on load-more only marks the end and leaves the adapter untouched. An empty
        // result on refresh goes to setData and shows the empty-record view.
        if (isLoadMore && data?.data?.size == 0) {
            // there is no more data
            JlglLog.logDebug(TAG, "no more data")
            noMoreData = true
        } else {
            mAdapter.setData(data?.data, isLoadMore)
            findViewById<TextView>(R.id.empty_record)!!.visibility = if (data?.data.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        mIsRefreshing = false
        mIsLoadingMore = false
    }

    override fun onRequestDataFail(ex: Throwable?, isLoadMore: Boolean) {
        findViewById<VRefreshLayout>(R.id.refresh_view)!!.refreshComplete()
        // Undoes the pre-increment made by the scroll listener so the failed page can be retried.
        if (isLoadMore) page--
        mIsRefreshing = false
        mIsLoadingMore = false
        JlglLog.logErrorWithThrowable(TAG, "fail to request baby works record", ex)
    }

    /**
     * Leaving the screen stops audio and also resets the item's playing flag and the row's icon
     * through finishPlay.
     */
    override fun onPause() {
        super.onPause()
        mMediaPlayer.stop()
        finishPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player only after the base class has handled destruction.
        mMediaPlayer.onDestroy()
    }

    class SpacesItemDecoration: RecyclerView.ItemDecoration() {

        /**
         * Converts 15 dp once per decoration. Each item gets that margin on both sides, so
         * neighbouring columns end up 30 dp apart.
         */
        val space = DensityUtils.dp2px(15f)
        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = space
            outRect.right = space
        }
    }
}
