/*
 * Base fragment that requires its host activity to be a FragmentCommunicator, checked on attach,
 * and reports getType to that activity on detach.
 */
package com.alvetro.niuwa.common.dialog

import android.content.Context
import com.alvetro.niuwa.common.FragmentCommunicator
import com.alvetro.niuwa.common.base.BaseFragment

abstract class BackHandledFragment : BaseFragment() {
    private lateinit var mFragmentCommunicator: FragmentCommunicator

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            mFragmentCommunicator = activity as FragmentCommunicator
        } catch (e: ClassCastException) {
            throw ClassCastException("activity[$activity] must implement FragmentCommunicator")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // This runs after super.onDetach, so the host is told only once the fragment is already
        // detached.
        mFragmentCommunicator.onFragmentDetached(getType())
    }

    protected abstract fun getType(): String
}
