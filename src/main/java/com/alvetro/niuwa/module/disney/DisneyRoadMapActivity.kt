/*
 * Shows one album. loadAlbum reads the album id from the launching intent into the activity's
 * DisneyViewModel, logs a view and requests the album. When the album LiveData publishes,
 * showAlbum paints the colours, title, progress and lesson rows. Tapping a row reports the click
 * and opens that lesson's page. The introduction fragment is added over the page on the back
 * stack, and the view model's backToRoadMap event pops it again. onNewIntent and needRefreshData
 * rerun the load, so a reused or refreshed page follows the current album.
 */
package com.alvetro.niuwa.module.disney

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.FragmentCommunicator
import com.alvetro.niuwa.common.base.BaseActivity
import com.alvetro.niuwa.module.disney.adapter.AlbumLessonAdapter
import com.alvetro.niuwa.services.SystemMsgService

/**
 * An album's page (jlgl://album-c): the album's title, lessons owned of all and lessons (each opens its
 * lesson page) from DisneyViewModel, and its introduction (AlbumInfoFragment) laid over the page,
 * which closes again through the view model's backToRoadMap.
 */
class DisneyRoadMapActivity : BaseActivity(), FragmentCommunicator {

    companion object {
        const val TAG = "DisneyRoadMapActivity"
        private const val ARG_ALBUM_ID = "albumId"

        @JvmStatic
        fun newInstance(context: Context, albumId: String?): Intent {
            return Intent(context, DisneyRoadMapActivity::class.java).putExtra(ARG_ALBUM_ID, albumId)
        }
    }

    private lateinit var mViewModel: DisneyViewModel
    private lateinit var mAdapter: AlbumLessonAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disney_roadmap)
        // The view model is scoped to this activity, so anything asking ViewModelProviders for
        // this activity gets this same instance and its album.
        mViewModel = ViewModelProviders.of(this).get(DisneyViewModel::class.java)
        // Null album values are skipped, so showAlbum only ever runs with data.
        mViewModel.album.observe(this, Observer { album -> album?.let { showAlbum(it) } })
        // Every failure value shows the same network error text; the throwable itself is not read
        // here.
        mViewModel.fail.observe(this, Observer { SystemMsgService.showMessage(getString(R.string.network_error_tips)) })
        // popBackStack removes the top back-stack entry, which is the introduction that showIntro
        // added with addToBackStack.
        mViewModel.backToRoadMap.observe(this, Observer { supportFragmentManager.popBackStack() })
        findViewById<View>(R.id.album_back)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.album_intro)!!.setOnClickListener { showIntro() }
        // A tap first reports the lesson's id and state, then opens the lesson page with the view
        // model's current albumId.
        mAdapter = AlbumLessonAdapter(this) { lesson ->
            mViewModel.reportAlbumLessonClick(lesson.id, lesson.state)
            startActivity(DisneyCourseDetailActivity.newInstance(this, mViewModel.albumId, lesson.id))
        }
        findViewById<RecyclerView>(R.id.album_lessons)!!.apply {
            layoutManager = LinearLayoutManager(this@DisneyRoadMapActivity)
            adapter = mAdapter
        }
        loadAlbum()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come before loadAlbum, because loadAlbum reads the activity's intent;
        // without it the previous album id would be loaded again.
        setIntent(intent)
        loadAlbum()
    }

    private fun loadAlbum() {
        mViewModel.albumId = intent.getStringExtra(ARG_ALBUM_ID)
        JlglLog.logInfo(TAG, "album %s", mViewModel.albumId)
        mViewModel.reportAlbumView()
        mViewModel.requestAlbum()
    }

    private fun showAlbum(album: Album) {
        // Color.parseColor needs a colour string such as "#RRGGBB", so colorTop and colorBody must
        // hold one by the time an album arrives.
        findViewById<View>(R.id.album_header)!!.setBackgroundColor(Color.parseColor(mViewModel.colorTop))
        findViewById<View>(R.id.album_body)!!.setBackgroundColor(Color.parseColor(mViewModel.colorBody))
        findViewById<TextView>(R.id.album_title)!!.text = album.title
        // The progress text is formatted from the owned and total counts, for example has = 3 and
        // all = 10.
        findViewById<TextView>(R.id.album_progress)!!.text = getString(R.string.album_progress, album.has, album.all)
        mAdapter.setData(album.lessons)
    }

    /** The introduction needs the album's introduction, so it opens only once the album is there. */
    private fun showIntro() {
        // This also returns when the introduction is already shown, so repeated taps add no second
        // copy.
        if (mViewModel.album.value == null || supportFragmentManager.findFragmentByTag(AlbumInfoFragment.TAG) != null) {
            return
        }
        mViewModel.reportAlbumIntroView()
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, and accepts that the add may be lost on restore.
        supportFragmentManager.beginTransaction()
                .add(R.id.album_fragment_container, AlbumInfoFragment.newInstance(), AlbumInfoFragment.TAG)
                .addToBackStack(AlbumInfoFragment.TAG)
                .commitAllowingStateLoss()
    }

    override fun onFragmentDetached(tag: String) {
    }

    /**
     * Asks for the album again; the answer comes back through the album observer set in onCreate.
     */
    override fun needRefreshData() {
        mViewModel.requestAlbum()
    }
}
