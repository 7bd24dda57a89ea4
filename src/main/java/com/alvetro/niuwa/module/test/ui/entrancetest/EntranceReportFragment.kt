/*
 * Shows a horizontally scrolling list of entrance exam reports held by an EntranceViewModel that
 * belongs to the host activity, with a SuperView that switches between loading, error and hidden
 * states. onViewCreated builds the list, wires the back and retry buttons, and registers observers
 * on entranceReport and fail before sending the first request. Each request shows the loader. A
 * report result hides it and hands the list to the adapter, while a failure shows the error page,
 * whose refresh button sends the request again. Tapping an item opens that report in a landscape
 * web activity whose URL carries the report id.
 */
package com.alvetro.niuwa.module.test.ui.entrancetest

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener
import com.alvetro.niuwa.common.widget.customview.SuperView
import com.alvetro.niuwa.databinding.EntranceReportFragmentBinding
import com.alvetro.niuwa.logic.share.ShareUrls
import com.alvetro.niuwa.module.test.EntranceReportWebActivity

class EntranceReportFragment : Fragment() {

    companion object {

        const val TAG = "EntranceReportFragment"

        const val REPORT_LIST_VIEW = "ReportListView"

        @JvmStatic
        fun newInstance() = EntranceReportFragment()
    }

    private lateinit var mViewModel: EntranceViewModel
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mReportAdapter: EntranceReportAdapter
    private lateinit var mBinding: EntranceReportFragmentBinding
    /**
     * Last list received. The item click callback indexes into it, so it has to be the same list
     * the adapter was given.
     */
    private var mData: List<Report>? = null
    /**
     * Makes the report-view analytics event fire only on the first entranceReport emission of this
     * fragment instance.
     */
    private var isFirstInit = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.entrance_report_fragment, container, false)
        // Taken from activity!!, so every fragment in the same activity shares this view model and
        // its LiveData values. This throws if the fragment is not attached.
        mViewModel = ViewModelProviders.of(activity!!).get(EntranceViewModel::class.java)
        mBinding = EntranceReportFragmentBinding.bind(rootView)
        mBinding.viewModel = mViewModel
        // Lets the data-bound layout observe the view model's LiveData within this fragment's
        // lifecycle.
        mBinding.lifecycleOwner = this
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        getView()!!.findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            mViewModel.backToTest.call()
        }
        getView()!!.findViewById<SuperView>(R.id.loading)!!.setOnErrorClickListener(object : ErrorPageListener {
            override fun onRefreshButtonClick() {
                requestReports()
            }

            // The error page's back button is left without any action.
            override fun onErrorPageBackBtnClick() {
            }
        })
        getView()!!.findViewById<SuperView>(R.id.loading)!!.setErrorImage(R.drawable.img_bad_internet)

        // If entranceReport already holds a value, LiveData delivers it as soon as the fragment
        // starts, so earlier data can appear before the new request finishes.
        mViewModel.entranceReport.observe(this@EntranceReportFragment, Observer { template ->
            if (isFirstInit) {
                isFirstInit = false
                mViewModel.reportEntranceReportView()
            }

            // A null template or a template with no reports gives the adapter null.
            mData = template?.reports
            getView()!!.findViewById<SuperView>(R.id.loading)!!.hideLoading()
            getView()!!.findViewById<SuperView>(R.id.loading)!!.visibility = View.GONE
            mReportAdapter.setData(mData)
        })
        // A fail value left over from an earlier request in the activity is replayed once on start; skip it.
        var skipStaleFail = mViewModel.fail.value != null
        mViewModel.fail.observe(this@EntranceReportFragment, Observer {
            if (skipStaleFail) {
                skipStaleFail = false
                return@Observer
            }
            // Every fail emission after the skipped one switches the SuperView to its error page,
            // where the refresh button calls requestReports.
            getView()!!.findViewById<SuperView>(R.id.loading)!!.showError()
        })
        // Sent only after both observers are registered, so the result of this request is not
        // missed.
        requestReports()
    }

    private fun requestReports() {
        // Visibility has to be restored here because a successful result sets the SuperView to
        // GONE.
        getView()!!.findViewById<SuperView>(R.id.loading)!!.visibility = View.VISIBLE
        getView()!!.findViewById<SuperView>(R.id.loading)!!.showLoading()
        mViewModel.requestEntranceReports()
    }

    private fun initRecyclerView() {
        // keep the scroll position of a previously attached layout manager
        val position = if (getView()!!.findViewById<RecyclerView>(R.id.report_list)!!.layoutManager != null) {
            val layoutManager = getView()!!.findViewById<RecyclerView>(R.id.report_list)!!.layoutManager as LinearLayoutManager
            layoutManager.findFirstCompletelyVisibleItemPosition()
        } else {
            0
        }

        // The old manager's position is read first, because this new manager replaces it.
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getView()!!.findViewById<RecyclerView>(R.id.report_list)!!.run {
            layoutManager = mLayoutManager
            scrollToPosition(position)
        }

        // The callback receives the tapped position. Nothing opens when mData is null or that
        // report has no id.
        mReportAdapter = EntranceReportAdapter(context) {
            mData?.get(it)?.id?.let { id ->
                openEntranceReport(id)
            }
        }

        getView()!!.findViewById<RecyclerView>(R.id.report_list)!!.adapter = mReportAdapter
    }

    private fun openEntranceReport(id: Int) {
        val intent = Intent(activity, EntranceReportWebActivity::class.java)
        // For id 42 the URL is BASE_URL followed by
        // "exam-report.html?rid=42&source=ReportListView".
        val url = String.format(ShareUrls.BASE_URL + "exam-report.html?rid=%d&source=%s", id, REPORT_LIST_VIEW);
        // The web activity reads these extras by key, so each key must match exactly, including
        // the spaces in "HIDE SUSPENSION SHARE".
        intent.putExtra("key_url", url)
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back)
        intent.putExtra("KEY_SHOW_SUSPENSION_", true)
        intent.putExtra("HIDE SUSPENSION SHARE", true)
        intent.putExtra("KEY_LANDSCAPE", true)
        startActivity(intent)
    }
}
