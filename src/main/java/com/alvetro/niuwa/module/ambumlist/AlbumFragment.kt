/*
 * Shows a list of albums in a RecyclerView and loads further pages as the user scrolls to the end.
 * The source string from the fragment arguments is logged to Amplitude and handed to the
 * AlbumAdapter. doRequest fetches one page on the IO scheduler and delivers it on the main thread,
 * and its subscription is added to the host AlbumActivity's subscriptions. mPage and
 * mIsLoadingMore are shared by the scroll listener and the response callbacks, and they decide
 * when and which page is requested next.
 */
package com.alvetro.niuwa.module.ambumlist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseMvpFragment
import com.alvetro.niuwa.common.widget.TopbarView
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.AlbumTemplete
import com.alvetro.niuwa.services.SystemMsgService
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * The fragment is its own view: getUi returns this, and createPresenter builds a new
 * AlbumPresenter.
 */
class AlbumFragment : BaseMvpFragment<AlbumPresenter, AlbumView>(), AlbumView {

    private lateinit var root: android.view.View
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * loadMore sets this to true, and both onNext and onError clear it, so after a failed page a
     * later scroll can try again.
     */
    private var mIsLoadingMore: Boolean = false

    /**
     * onCreateView fills this in, and onViewCreated then passes it to the adapter.
     */
    private var source : String = ""

    override fun getUi(): AlbumView {
        return this
    }

    override fun createPresenter(): AlbumPresenter {
        return AlbumPresenter()
    }
    /**
     * While mPage is still 0 the scroll listener does nothing, so paging only starts after the
     * first response succeeds.
     */
    private var mPage: Int = 0
    companion object {
        const val TAG = "AlbumFragment"

        @JvmStatic
        fun newInstance(source: String): AlbumFragment {
            val fragment = AlbumFragment()
            val args = Bundle()
            args.putString("id", source)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = layoutInflater.inflate(R.layout.layout_albumfragment, null)
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        //retrieve source
        arguments?.let {
            // If the key is missing or holds null, source falls back to the empty string.
            source = it.getString("id") ?: ""
        }
        val property = HashMap<String, Any>()
        property.put("CategroyName", source)
        // The event is logged each time the view is created, not once per fragment instance.
        AmplitudeTracker.getInstance().logEventWithProperties("Album List View", property)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!.layoutManager = mLayoutManager
        // The adapter has to be attached before doRequest, because onNext casts this same adapter
        // to deliver the data.
        view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!.adapter = AlbumAdapter(activity!!)

        (view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!.adapter as AlbumAdapter).source = source
        doRequest(mPage, false)

        // load the next page once scrolling stops on the last item
        view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Load more only when scrolling has stopped and findLastVisibleItemPosition() equals the last adapter index.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.itemCount - 1) {
                    if (!mIsLoadingMore && mPage != 0) {
                        // mPage counts successful responses rather than requested pages. The first
                        // request asks for page 0, success sets mPage to 1, and the next load asks
                        // for page 1.
                        loadMore(mPage)
                    }
                }
            }
        })
        view!!.findViewById<TopbarView>(R.id.topBarView)!!.setBackBtnListener { activity!!.finish() }
    }

    fun loadMore(page: Int) {
        JlglLog.logInfo(TAG, "[loadMore],mIsLoadingMore:%s,page:%s", mIsLoadingMore, mPage)
        mIsLoadingMore = true
        doRequest(page, true)
    }

    /**
     * The cast requires the host activity to be an AlbumActivity.
     */
    private fun doRequest(page: Int, isLoadingMore: Boolean) {
        (activity as AlbumActivity)
                .subscriptions.add(ApiClient.getInstance().apiService.getAlbumList(page)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<AlbumTemplete>() {
                        override fun onCompleted() {

                        }

                        // mPage is left unchanged, so the next scroll asks for the same page
                        // again. If the first load fails, mPage stays 0 and scrolling never
                        // retries.
                        override fun onError(e: Throwable) {
                            JlglLog.logInfo(TAG, e.toString())
                            mIsLoadingMore = false
                            onLoadMoreFailed()
                        }

                        override fun onNext(apiBody: AlbumTemplete) {
                            // If pages 0 and 1 both succeed, mPage becomes 2 and the next loadMore
                            // asks for page 2.
                            mPage++
                            mIsLoadingMore = false
                            JlglLog.logInfo(TAG, "[doRequest],albums:%s,mPage:%s", apiBody.data.albums.size, mPage)
                            (view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as AlbumAdapter).setData(apiBody.data.albums)
                        }

                    }))
    }

    fun onLoadMoreFailed() {
        SystemMsgService.showMessage(resources.getString(R.string.network_error_tips))
    }

}
