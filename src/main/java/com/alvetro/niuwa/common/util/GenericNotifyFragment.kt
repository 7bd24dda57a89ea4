/*
 * Shows a two-button notice as a fragment whose texts and button layout are picked by an integer
 * style taken from its arguments. generateFragment stores that style in the target fragment's
 * arguments, restyles the view if it already exists, then either adds the fragment under
 * root_container with a back-stack entry or shows it again. onCreateView reads the arguments
 * before inflating, and onViewCreated applies the style and wires both buttons to the callback
 * followed by a back-stack pop. The view getters look up rootView on every access, so they work
 * only after onCreateView has run.
 */
package com.alvetro.niuwa.common.util

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseFragment
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import android.widget.TextView

class GenericNotifyFragment : BaseFragment() {
    private lateinit var rootView: View
    /**
     * Each access calls findViewById again; using it before inflation throws because rootView is
     * uninitialized, and the `!!` throws if the id is absent from the layout.
     */
    private val title_txt: TextView get() = rootView.findViewById<TextView>(R.id.title_txt)!!
    private val desc_txt: TextView get() = rootView.findViewById<TextView>(R.id.desc_txt)!!
    private val sub_desc_txt: TextView get() = rootView.findViewById<TextView>(R.id.sub_desc_txt)!!
    private val confirm: TextView get() = rootView.findViewById<TextView>(R.id.confirm)!!
    private val cancel: TextView get() = rootView.findViewById<TextView>(R.id.cancel)!!
    private val middle_divider: View get() = rootView.findViewById<View>(R.id.middle_divider)!!

    private var title: String? = ""
    private var desc: String? = ""
    private var subDesc: String? = ""
    /**
     * The default 0 matches no branch in updateStyle, so an unstyled fragment keeps the layout as
     * inflated.
     */
    private var style: Int = 0

    var callback: CallBack? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This must come before inflation so that style is set when onViewCreated runs;
        // `arguments!!` throws if the fragment was created without arguments, and a missing
        // "style" key reads as 0.
        handleIntent()
        rootView = inflater.inflate(R.layout.layout_generic_notify, container, false)
        return rootView
    }

    private fun handleIntent() {
        title = arguments!!.getString("title")
        desc = arguments!!.getString("desc")
        subDesc = arguments!!.getString("sub_desc")
        style = arguments!!.getInt("style")
    }


    fun updateStyle(style: Int) {
        // Each branch sets the visibility of cancel, sub_desc_txt and middle_divider explicitly,
        // because a reused fragment may be restyled from another case; values other than the four
        // constants change nothing.
        when (style) {
            REACH_LIMIT -> {
                // The event is logged every time this style is applied, including a restyle of an
                // already added fragment.
                this.reportShowDeviceLimitDialog()
                title_txt.text = "已到登录设备上限"
                desc_txt.text = "该帐号已到5台登录设备的上限。出于安\r全考虑，已为您清除所有的设备记录，请您\r重新登录"
                sub_desc_txt.text = "登陆后可至「我的」>「设置」> 「设备管理」进行管理"
                sub_desc_txt.visibility = View.VISIBLE
                confirm.text = "重新登录"
                cancel.visibility = View.GONE
                middle_divider.visibility = View.GONE
            }
            REACH_LIMIT_TO_NEW_USER -> {
                this.reportShowDeviceLimitDialog()
                title_txt.text = "已到登录设备上限"
                desc_txt.text = "该帐号已到5台登录设备的上限。请您更换设备登录，或使用其他帐号登录"
                sub_desc_txt.visibility = View.GONE
                middle_divider.visibility = View.GONE
                confirm.text = "知道了"
                cancel.visibility = View.GONE
            }
            REMOVE_CURRENT_DEVICE -> {
                title_txt.text = "移除设备确认"
                desc_txt.text = "确认移除后，本设备将退出登录"
                cancel.visibility = View.VISIBLE
                sub_desc_txt.visibility = View.GONE
                middle_divider.visibility = View.VISIBLE
                cancel.text = "取消"
                confirm.text = "移除"
            }
            REMOVE_OTHER_DEVICE -> {
                title_txt.text = "移除设备确认"
                desc_txt.text = "确认移除后，在该设备再次使用App时需要重新登录"
                cancel.visibility = View.VISIBLE
                sub_desc_txt.visibility = View.GONE
                middle_divider.visibility = View.VISIBLE
                cancel.text = "取消"
                confirm.text = "移除"
            }
        }
    }

    fun reportShowDeviceLimitDialog() {
        AmplitudeTracker.getInstance().logEvent("Exceed Device Limit Dialog")
    }


    fun updateRightBtnText(text: String) {
        confirm.text = text
    }

    fun updateLeftBtnText(text: String) {
        cancel.text = text
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Styling runs here because the views are looked up in the inflated layout.
        updateStyle(this.style)
        confirm.setOnClickListener {
            callback?.onConfirm()
            dismissSelf()
        }
        cancel.setOnClickListener {
            callback?.onCancel()
            dismissSelf()
        }
    }

    fun confirm() {
        callback?.onConfirm()

    }

    fun cancel() {
        callback?.onCancel()

    }

    fun setCallBack(lis: CallBack) {
        this.callback = lis
    }

    interface CallBack {
        fun onConfirm()

        fun onCancel()
    }

    fun dismissSelf() {
        // Skips the pop when the fragment is detached or its activity is finishing; popBackStack
        // is asynchronous and removes the topmost back-stack entry.
        if (activity != null && !activity!!.isFinishing) {
            fragmentManager!!.popBackStack()
        }
    }

    fun generateFragment(i: Int, callBack: CallBack, genericNotifyFragment: GenericNotifyFragment, fm: FragmentManager) {
        val bundle = Bundle().apply {
            this.putInt("style", i)
        }
        // An added fragment is reused: its arguments are rewritten in place rather than replaced.
        if (genericNotifyFragment.isAdded) {
            genericNotifyFragment.arguments?.let {
                with(it) {
                    // Clearing first drops title, desc and sub_desc, so handleIntent then reads
                    // null for them and only the style survives, e.g. style 3 gives title null,
                    // style 3.
                    this.clear()
                    this.putAll(bundle)
                    genericNotifyFragment.handleIntent()
                    // With no view yet, onViewCreated applies the new style later.
                    if (genericNotifyFragment.view != null) {
                        genericNotifyFragment.updateStyle(genericNotifyFragment.style)
                    }
                }
            }
        } else {
            genericNotifyFragment.arguments = bundle
        }

        val transaction = fm.beginTransaction()

        // not yet added: add under the root container and push onto the back stack; otherwise bring it back
        if (!genericNotifyFragment.isAdded) {
            transaction.add(R.id.root_container, genericNotifyFragment, TAG)
            transaction.addToBackStack(TAG)
        } else {
            transaction.show(genericNotifyFragment)
        }
        // Set before the commit executes, so the callback is in place before the view can receive
        // clicks.
        genericNotifyFragment.setCallBack(callBack)
        // Allows committing after the activity saved its state, at the cost that this transaction
        // can be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * TAG serves both as the fragment tag and the back-stack entry name; the other constants are
     * the style values read by updateStyle.
     */
    companion object Companion {
        const val TAG = "GenericNotifyFragment"
        const val REACH_LIMIT = 1
        const val REACH_LIMIT_TO_NEW_USER = 2
        const val REMOVE_CURRENT_DEVICE = 3
        const val REMOVE_OTHER_DEVICE = 4
    }


}
