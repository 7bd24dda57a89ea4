/*
 * Entry page of the entrance test. It shares an EntranceViewModel scoped to the host activity and
 * logs a view once its views are created. It fills in the test count and shows or hides the
 * reports link from the view model's current values. The reports link swaps in
 * EntranceReportFragment on the back stack. Start logs a click and shows ConfirmFragment;
 * confirming routes to the entrance test's target, and canceling only closes the dialog.
 */
package com.alvetro.niuwa.module.test.ui.entrancetest

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.logic.deeplink.UrlRouter

/**
 * Home of the entrance test: how many children took it, a start button that asks the age
 * confirmation first and then opens the test, and the way to the child's earlier reports.
 */
class EntranceTestFragment : Fragment() {

    companion object {
        const val TAG = "EntranceTestFragment"

        @JvmStatic
        fun newInstance() = EntranceTestFragment()
    }

    private lateinit var mViewModel: EntranceViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to the activity, so this page shares it, and its values, with
        // the other fragments of that activity.
        mViewModel = ViewModelProviders.of(activity!!).get(EntranceViewModel::class.java)
        return inflater.inflate(R.layout.entrance_test_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.reportEntranceTestView()
        // The count and the link's visibility are read once; later changes in the view model do
        // not update them.
        view.findViewById<TextView>(R.id.test_amount)!!.text =
            getString(R.string.entrance_test_amount, mViewModel.testAmount.get())
        val reports = view.findViewById<View>(R.id.show_reports)!!
        reports.visibility = if (mViewModel.hasReport.get()) View.VISIBLE else View.GONE
        reports.setOnClickListener {
            // Going on the back stack lets back return from the reports to this page.
            fragmentManager!!.beginTransaction()
                .replace(R.id.content, EntranceReportFragment.newInstance())
                .addToBackStack(EntranceReportFragment.TAG)
                .commit()
        }
        view.findViewById<View>(R.id.start_test)!!.setOnClickListener {
            mViewModel.reportEntranceTestClick()
            val confirm = ConfirmFragment.newInstance()
            confirm.setConfirmListener(object : OnConfirmListener {
                override fun onConfirm() {
                    confirm.dismiss()
                    // Nothing is opened when the view model holds no entrance test or the test has
                    // no target.
                    mViewModel.entranceTest.value?.target?.let { UrlRouter.route(activity, it) }
                }

                override fun onCancel() {
                    confirm.dismiss()
                }
            })
            // ConfirmFragment shows as a dialog; both answers dismiss it themselves.
            confirm.show(fragmentManager, ConfirmFragment.TAG)
        }
    }
}
