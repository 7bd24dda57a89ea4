/*
 * Base fragment that creates its presenter on attach and binds it to the view returned by getUi
 * and to the host activity. On detach it unbinds the presenter and reports getType to the host
 * activity. The host activity must be a FragmentCommunicator.
 */
package com.alvetro.niuwa.common.base

import android.content.Context
import android.support.v4.app.Fragment
import com.alvetro.niuwa.common.FragmentCommunicator

abstract class BackHandledMvpFragment<T: BasePresenter<U>, U: BaseUI>: Fragment() {

    private lateinit var mFragmentCommunicator: FragmentCommunicator
    private lateinit var mPresenter: T

    /**
     * The presenter is lateinit, so calling this before onAttach throws
     * UninitializedPropertyAccessException.
     */
    final fun getPresenter(): T {
        return mPresenter
    }

    protected abstract fun getUi(): U

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The presenter is built and attached before the host check below, so it is already bound
        // when a wrong host fails the attach.
        mPresenter = createPresenter()
        mPresenter.onAttachUi(getUi(), activity)
        try {
            // A host that is not a FragmentCommunicator fails the attach with this rethrown
            // ClassCastException, which names the activity.
            mFragmentCommunicator = activity as FragmentCommunicator
        } catch (e: ClassCastException) {
            throw ClassCastException("activity[$activity] must implement FragmentCommunicator")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mPresenter.onDetachUi(getUi())
        mFragmentCommunicator.onFragmentDetached(getType())
    }

    protected abstract fun createPresenter(): T
    protected abstract fun getType(): String
}
