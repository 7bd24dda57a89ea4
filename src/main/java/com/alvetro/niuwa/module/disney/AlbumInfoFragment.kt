/*
 * Shows an album introduction: a vertical image list and a purchase button from the
 * activity-scoped DisneyViewModel, plus an optional intro video played by a MediaPlayer on a
 * SurfaceView. onCreateView binds the view model, and onViewCreated wires clicks and builds the
 * list. If the introduction has a valid URL, onViewCreated also inflates the video stub and
 * registers this fragment as the surface callback. The first play tap builds the player with
 * prepareAsync. If a player exists when the surface is created, surfaceCreated attaches it, seeks
 * to any saved position and starts it, and checkPosition polls until playback advances before
 * hiding the cover. The two player flags and mHandler are shared by these paths, and the playback
 * position survives recreation through onSaveInstanceState and onCreate.
 */
package com.alvetro.niuwa.module.disney

import android.arch.lifecycle.ViewModelProviders
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.webkit.URLUtil
import com.bumptech.glide.Glide
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.dialog.BackHandledFragment
import com.alvetro.niuwa.common.util.AnimationHelper
import com.alvetro.niuwa.common.util.UrlUtils
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.common.widget.video.VideoSurfaceView
import com.alvetro.niuwa.databinding.FragmentAlbumInfoBinding
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.module.disney.adapter.AlbumInfoAdapter
import com.nineoldandroids.animation.ObjectAnimator

class AlbumInfoFragment : BackHandledFragment(), SurfaceHolder.Callback {
    /**
     * Lazily built debouncer for the play button, which ignores taps that isFastClick(1000)
     * reports.
     */
    private val mClickManager: ClickManager by lazy { ClickManager() }
    private lateinit var mViewModel: DisneyViewModel
    /**
     * Set by the first play tap and cleared only by the player's error listener; it decides
     * whether a tap builds a player or toggles pause and resume.
     */
    private var isMediaPlayerLoading: Boolean = false
    /**
     * Set by the prepared listener; resume taps do nothing until it is true.
     */
    private var isMediaPlayerPrepared: Boolean = false
    /**
     * One handler serves both the delayed hiding of the play button and the checkPosition polling,
     * so each removeCallbacksAndMessages(null) call cancels both.
     */
    private val mHandler: Handler by lazy {
        Handler()
    }

    /**
     * Spin on the play button while the video loads; it is cancelled once playback advances, on a
     * player error, or in onDestroy.
     */
    private var rotateAnimation: ObjectAnimator? = null

    private lateinit var mBinding: FragmentAlbumInfoBinding
    private var mPlayer: MediaPlayer? = null
    /**
     * Playback position in milliseconds restored from saved state; surfaceCreated seeks to it only
     * when it is above zero.
     */
    private var mCurrentPosition = 0
    private lateinit var mAdapter: AlbumInfoAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    companion object {
        const val TAG = "AlbumInfoFragment"
        private const val SOURCE = "CategoryCAlbumIntroView"
        private const val PLAYBACK_TIME = "play_time"

        @JvmStatic
        fun newInstance(): AlbumInfoFragment {
            return AlbumInfoFragment()
        }
    }

    override fun getType(): String = TAG
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Reads back the position that onSaveInstanceState stored under PLAYBACK_TIME.
            mCurrentPosition = savedInstanceState.getInt(PLAYBACK_TIME)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_album_info, container, false)
        // Scoped to the activity, so the view model is shared with other fragments of the same
        // activity; activity!! throws if the fragment is detached.
        mViewModel = ViewModelProviders.of(activity!!).get(DisneyViewModel::class.java)
        mBinding = FragmentAlbumInfoBinding.bind(root)
        mBinding.viewModel = mViewModel
        // Lets LiveData bound in the layout update with this fragment's lifecycle.
        mBinding.lifecycleOwner = this
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<View>(R.id.album_container)!!.setOnClickListener {
            mViewModel.backToRoadMap.call()
        }
        view!!.findViewById<View>(R.id.btn_purchase)!!.setOnClickListener {
            // With no album or no purchase target nothing is routed; otherwise the target gets
            // type=SOURCE appended before routing.
            val target = mViewModel.album.value?.purchaseButton?.target
            target?.apply {
                UrlRouter.route(context, UrlUtils.appendParam(target, "type", AlbumInfoFragment.SOURCE))
            }
        }

        // Must run before mAdapter is used below, since it initialises the lateinit adapter and
        // layout manager.
        initRecyclerView()
        // With no introduction, the list stays empty and no video is set up; only the two click
        // listeners exist.
        mViewModel.introduction?.let {
            mAdapter.setData(it.images)
            view!!.findViewById<RecyclerView>(R.id.info_list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // While the first item is on screen, the video container scrolls along with it
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with the first item's top at -120 the distance is 120, so the
                    // container moves to y = -120 and the arrow hides because 120 >= 10. Once item
                    // 0 scrolls off, the container keeps its last offset.
                    if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        val distance = getScrollYDistance(0)
                        view!!.findViewById<View>(R.id.video_container)?.let { it.y = -1.0f * distance }
                        view!!.findViewById<View>(R.id.arrow_down)?.let {
                            it.visibility = if (Math.abs(distance) >= 10) View.INVISIBLE else View.VISIBLE
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Re-applies the offset when scrolling stops, so the container matches the
                    // list's final resting position.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        view!!.findViewById<View>(R.id.video_container)?.let {
                            var scrollYDistance = getScrollYDistance(0)
                            it.y = -1.0f * scrollYDistance

                        }
                    }
                }
            })
            // An invalid or missing URL skips the whole video section: the stub is never inflated.
            val url = if (URLUtil.isValidUrl(it.url)) it.url else null
            if (url != null) {
                // A ViewStub can be inflated only once, and this runs once per created view.
                view!!.findViewById<ViewStub>(R.id.video_stub)!!.inflate()
                view!!.findViewById<VideoSurfaceView>(R.id.surface_view)!!.apply {
                    holder.addCallback(this@AlbumInfoFragment)
                }
                Glide.with(context)
                        .load(it.thumbnail)
                        .placeholder(R.drawable.surface_placeholder)
                        .into(view!!.findViewById<ImageView>(R.id.img_cover)!!)
                // A tap on the video shows the play button. While playing, the button shows the
                // pause icon and hides again after 1200 ms; while paused, it stays visible.
                view!!.findViewById<VideoSurfaceView>(R.id.surface_view)!!.setOnClickListener {
                    mPlayer?.let {
                        val isPlaying = it.isPlaying
                        view!!.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.VISIBLE
                        if (isPlaying) {
                            view!!.findViewById<ImageView>(R.id.btn_play)!!.setImageResource(R.drawable.icon_pause)
                            mHandler.postDelayed({
                                view!!.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.INVISIBLE
                            }, 1200)
                        }
                    }
                }
                view!!.findViewById<ImageView>(R.id.btn_play)!!.setOnClickListener { _ ->
                    if (!mClickManager.isFastClick(1000)) {
                        // Cancels a pending hide from the surface tap and any running
                        // checkPosition poll.
                        mHandler.removeCallbacksAndMessages(null)
                        mViewModel.reportAlbumIntroVideoEvent("Page Video Click", it.url)
                        // isMediaPlayerLoading is set here and cleared only by a player error, so
                        // the first tap (or one after an error) builds the player and every later
                        // tap toggles pause and resume.
                        if (!isMediaPlayerLoading) {
                            isMediaPlayerLoading = true
                            // The spin continues until checkPosition sees playback advance or the
                            // error listener cancels it.
                            rotateAnimation = AnimationHelper.spin(view!!.findViewById<ImageView>(R.id.btn_play)!!)
                            rotateAnimation?.start()
                            initMediaPlayer(url)
                        } else mPlayer?.apply {
                            if (isPlaying) {
                                mPlayer?.pause()
                                view!!.findViewById<ImageView>(R.id.btn_play)!!.setImageResource(R.drawable.icon_play)
                            } else {
                                if (isMediaPlayerPrepared) {
                                    mViewModel.reportAlbumIntroVideoEvent("Page Video View", it.url)
                                    mPlayer?.start()
                                    // Resuming hides the cover and the button, since the surface
                                    // already shows video.
                                    view!!.findViewById<ImageView>(R.id.img_cover)!!.visibility = View.GONE
                                    view!!.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initRecyclerView() {
        // If the list already has a layout manager, its first fully visible item is kept as the
        // scroll target; otherwise the list starts at item 0.
        val position = if (view!!.findViewById<RecyclerView>(R.id.info_list)!!.layoutManager != null) {
            (view!!.findViewById<RecyclerView>(R.id.info_list)!!.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        } else {
            0
        }

        // Vertical and not reversed; getScrollYDistance and the scroll listener rely on this
        // instance.
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.info_list)!!.layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(R.id.info_list)!!.scrollToPosition(position)
        mAdapter = AlbumInfoAdapter(context)
        view!!.findViewById<RecyclerView>(R.id.info_list)!!.adapter = mAdapter
    }

    private fun initMediaPlayer(videoUrl: String) {
        JlglLog.logDebug(TAG, "initMediaPlayer")
        try {
            // Releases any earlier player, which matters when a tap after an error rebuilds it.
            mPlayer?.release()
            mPlayer = MediaPlayer()
            mPlayer?.apply {
                setDataSource(videoUrl)
                // prepareAsync returns at once; the listeners below are called later on the main
                // thread.
                prepareAsync()
                // Preparation only marks the player ready and shows the surface; playback itself
                // starts in surfaceCreated.
                setOnPreparedListener {
                    JlglLog.logDebug(TAG, "player is on prepared")
                    isMediaPlayerPrepared = true
                    mViewModel.reportAlbumIntroVideoEvent("Page Video View", videoUrl)
                    view!!.findViewById<VideoSurfaceView>(R.id.surface_view)!!.visibility = View.VISIBLE
                }
                // Restores the play icon and cover. isMediaPlayerLoading stays true, so the next
                // tap takes the resume branch instead of building a new player.
                setOnCompletionListener {
                    JlglLog.logDebug(TAG, "player is completed")
                    mViewModel.reportAlbumIntroVideoEvent("Page Video Complete", videoUrl)
                    view!!.findViewById<ImageView>(R.id.btn_play)?.let {
                        it.visibility = View.VISIBLE
                    }
                    view!!.findViewById<ImageView>(R.id.btn_play)?.let {
                        it.setImageResource(R.drawable.icon_play)
                    }
                    view!!.findViewById<ImageView>(R.id.img_cover)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener. Clearing isMediaPlayerLoading makes the next tap rebuild
                // the player.
                setOnErrorListener { mediaPlayer, what, extra ->
                    JlglLog.logDebug(TAG, "player is on error[%d, %d]", what, extra)
                    view!!.findViewById<ImageView>(R.id.img_cover)!!.visibility = View.VISIBLE
                    rotateAnimation?.cancel()
                    view!!.findViewById<ImageView>(R.id.btn_play)!!.rotation = 0f
                    isMediaPlayerLoading = false
                    true
                }
            }
        } catch (e: Exception) {
            // Synchronous failures from setDataSource or prepareAsync are logged, and the cover is
            // shown again.
            JlglLog.logErrorWithThrowable(TAG, "player is on error", e)
            view!!.findViewById<ImageView>(R.id.img_cover)!!.visibility = View.VISIBLE
        }
    }

    // Vertical scroll offset of the item at the given position, assuming items of equal height
    private fun getScrollYDistance(position: Int): Int {
        // Throws if that position has no laid-out view; callers only call it while item 0 is the
        // first visible item.
        val itemView = mLayoutManager.findViewByPosition(position)!!

        // Example: position 0 with top -120 gives 120; position 2 with height 300 and top -50
        // gives 650.
        return position * itemView.height - itemView.top
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        JlglLog.logDebug(TAG, "surfaceCreated")
        // If no player exists yet, these calls do nothing, and a later surface creation is needed
        // to start playback.
        mPlayer?.setDisplay(holder)
        if (mCurrentPosition > 0) {
            mPlayer?.seekTo(mCurrentPosition)
        }
        mPlayer?.start()
        // Starting does not show a frame at once, so the cover stays up until polling confirms
        // progress.
        checkPosition()
    }

    // Polls until playback has actually advanced, then hides the cover and the play button
    private fun checkPosition() {
        // Keeps only one poll chain alive, and also drops any pending button hide.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            // Checks every 150 ms: a position of 0 (or no player) schedules another check, and any
            // positive position stops the spinner and hides the cover and button.
            if ((mPlayer?.currentPosition ?: 0) > 0) {
                rotateAnimation?.cancel()
                view!!.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.btn_play)!!.rotation = 0f
                view!!.findViewById<ImageView>(R.id.img_cover)!!.visibility = View.GONE
            } else {
                checkPosition()
            }
        }, 150)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        JlglLog.logDebug(TAG, "surfaceChanged width[%d], height[%d]", width, height)
        // Clips the surface to a rectangle the size of the new surface, with 15 dp corners.
        view!!.findViewById<VideoSurfaceView>(R.id.surface_view)!!.setRoundRectShape(0f, 0f, width, height, DensityUtils.dp2px(15f))
        view!!.findViewById<VideoSurfaceView>(R.id.surface_view)!!.setOtherShape(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        JlglLog.logDebug(TAG, "surfaceDestroyed")
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; nothing in onResume restarts playback, so the user taps play to continue.
        if (mPlayer != null && mPlayer!!.isPlaying) {
            mPlayer!!.pause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending callbacks, because they dereference view!!, which is about to go away.
        mHandler.removeCallbacksAndMessages(null)
        JlglLog.logDebug(TAG, "onDestroyView SurfaceView[%s]", view!!.findViewById<VideoSurfaceView>(R.id.surface_view) == null)
        view!!.findViewById<VideoSurfaceView>(R.id.surface_view)?.releaseSurface()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released and nulled only here, so it outlives view destruction while the
        // fragment itself lives.
        rotateAnimation?.cancel()
        mPlayer?.stop()
        mPlayer?.release()
        mPlayer = null
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.run {
            // Stores the position in milliseconds, or 0 without a player; onCreate reads it back
            // and surfaceCreated seeks to it.
            putInt(PLAYBACK_TIME, mPlayer?.currentPosition ?: 0)
        }
    }

}
