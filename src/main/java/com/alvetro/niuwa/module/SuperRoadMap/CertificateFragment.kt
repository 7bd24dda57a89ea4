/*
 * Shows a certificate with a name, a level and a date, sized to fit the screen, and offers buttons
 * to save it to the gallery or move to the next level. newInstance packs the three values into the
 * fragment arguments, and onCreate reads them back and logs an analytics event. onViewCreated
 * fills in the text, scales the certificate, looks up the current and next level through
 * LevelItem, and wires every click to onClick. Saving captures the certificate container as a
 * bitmap, writes it on an io thread and scans it into the media store on the main thread.
 * Upgrading passes the next level to whatever listener was set through setLevelSwitchListener,
 * then pops the back stack.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.Manifest
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.MyApplication
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.base.BaseFragment
import com.alvetro.niuwa.common.util.FileUtils
import com.alvetro.niuwa.common.util.storage.StorageDirs
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.permission.checkPermission
import com.alvetro.niuwa.module.NewRoadMap.LevelItem
import com.yanzhenjie.permission.Action
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.HashMap

class CertificateFragment : BaseFragment(), View.OnClickListener {

    private var mName: String? = null
    private var mLevel: String? = null
    private var mCreateAt: String? = null
    private var mRootView: View? = null
    /**
     * Set in onViewCreated; the upgrade path reads mNextLevel afterwards to get the level and
     * grade it reports.
     */
    private var mCurrentLevel: LevelItem.LevelInfo? = null
    private var mNextLevel: LevelItem.LevelInfo? = null
    private var mSwitchListener: OnLevelSwitchListener? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            mName = it.getString(ARG_NAME)
            mLevel = it.getString(ARG_LEVEL)
            mCreateAt = it.getString(ARG_CREATE)
        }
        // This runs after the arguments are read, so the event's Type property carries the level
        // rather than null.
        reportEnterCertificate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_certificate, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's view is only set once onCreateView has returned, so the lookups here and
        // in scaleCertificate must stay in onViewCreated or later.
        val babyName: TextView = this.view!!.findViewById<TextView>(R.id.baby_name)!!
        babyName.text = mName

        val txtDate: TextView = this.view!!.findViewById<TextView>(R.id.txt_date)!!
        txtDate.text = mCreateAt

        scaleCertificate()
        mRootView?.setOnClickListener(this)
        // The container gets its own listener so that taps on the certificate are handled there
        // and do not fall through to the root listener, which closes the screen.
        this.view!!.findViewById<RelativeLayout>(R.id.container_certificate)!!.setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.btn_save)!!.setOnClickListener(this)

        mCurrentLevel = LevelItem.getLevelInfo(mLevel)
        mNextLevel = LevelItem.getNextLevelInfo(mLevel)

        mCurrentLevel?.let {
            this.view!!.findViewById<TextView>(R.id.txt_content_en)!!.text =
                String.format(getString(R.string.certificate_content_en), it.lv)
            this.view!!.findViewById<TextView>(R.id.txt_content_ch)!!.text =
                String.format(getString(R.string.certificate_content_ch), it.lv)
        }

        // No upgrade button when the next level is the current one
        if (mLevel == mNextLevel?.lv) {
            this.view!!.findViewById<TextView>(R.id.btn_upgrade)!!.visibility = View.GONE
        } else {
            this.view!!.findViewById<TextView>(R.id.btn_upgrade)!!.visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.btn_upgrade)!!.text =
                String.format(getString(R.string.upgrade_level), mNextLevel?.grade)

            this.view!!.findViewById<TextView>(R.id.btn_upgrade)!!.setOnClickListener(this)
        }
    }

    private fun scaleCertificate() {

        // The height comes from the shorter screen side, and the width is the height times
        // RATIO_HEIGHT. For example, a 1080x1920 px screen with 48 px padding and a 120 px button
        // gives a height of 1080-120-48 = 912 and a width of (912*1.73).toInt() = 1577.
        val screenSize = Math.min(DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context))
        val padding = resources.getDimension(R.dimen.certificate_padding)
        val btnHeight = resources.getDimension(R.dimen.certificate_btn_height)
        val containerHeight = (screenSize - btnHeight - padding).toInt()
        val containerWidth = (containerHeight * RATIO_HEIGHT).toInt()

        val layoutParams = RelativeLayout.LayoutParams(containerWidth, containerHeight)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        val certificateView: RelativeLayout = view!!.findViewById<RelativeLayout>(R.id.container_certificate)!!
        certificateView.layoutParams = layoutParams
    }

    fun setLevelSwitchListener(listener: OnLevelSwitchListener) {
        this.mSwitchListener = listener
    }

    override fun onClick(v: View) {
        // Any id not listed, which in practice is the root view behind the certificate, dismisses
        // the fragment.
        when (v.id) {
            R.id.btn_save -> saveCertificate()
            R.id.container_certificate -> {
                JlglLog.logDebug(TAG, "click certificate")
            }
            R.id.btn_upgrade -> upgrade()
            else -> onBack()
        }
    }

    fun onBack() {
        // Popping while the activity is null or finishing is skipped.
        if (activity != null && !activity!!.isFinishing){
            fragmentManager!!.popBackStack()
        }
    }

    private fun saveCertificate() {
        reportMaskClick("SaveTheCertificate")
        // The capture and save run inside the Action passed to checkPermission for
        // WRITE_EXTERNAL_STORAGE.
        checkPermission(this, activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE, Action<List<String>> { execution ->
            view!!.findViewById<RelativeLayout>(R.id.container_certificate)!!.apply {
                isDrawingCacheEnabled = true
            }
            // The drawing cache is copied into a separate bitmap because the cache is released
            // when it is disabled on the next line, so the copy is what gets saved.
            val bitmap = Bitmap.createBitmap(view!!.findViewById<RelativeLayout>(R.id.container_certificate)!!.drawingCache)
            view!!.findViewById<RelativeLayout>(R.id.container_certificate)!!.apply {
                isDrawingCacheEnabled = false
            }

            if (bitmap == null) {
                return@Action
            }
            // The file write runs on the io scheduler. Only the media scan and the toast come back
            // to the main thread.
            subscriptions.add(Observable.just(bitmap).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).map {
                        // Writes the image into the media directory; null when that directory is missing
                        val dir = MyApplication.getContext().run { StorageDirs.getShareDir(this) }
                        val savedPath = if (dir.exists()) {
                            FileUtils.saveBitmap(it,
                                    dir.absolutePath,
                                    "certificate_${System.currentTimeMillis()}").absolutePath
                        } else { null }
                        savedPath

                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ obj ->
                        if (obj == null) {
                            bitmap.recycle()
                            return@subscribe
                        }
                        // The scan makes the new file visible to gallery apps. The bitmap is
                        // recycled only in its callback, after the path has been handed off.
                        MediaScannerConnection.scanFile(MyApplication.getContext(), arrayOf(obj), arrayOf("image/*")) { path, uri ->
                            JlglLog.logDebug(TAG, "save the certificate to local path[%s] uri[%s]", path, uri)
                            bitmap.recycle()
                        }
                        Toast.makeText(context, "已保存到相册", Toast.LENGTH_LONG).apply {
                            setGravity(Gravity.CENTER, 0, 0)
                            show()
                        }
                    }, { e ->
                        JlglLog.logDebug(TAG, "save the certificate failed[%s]", e.toString())
                        // The bitmap is also recycled on error and when no path was produced, so
                        // every outcome releases it.
                        bitmap.recycle()
                    }))
        }, null)
    }

    private fun upgrade() {
        // Spaces are stripped from the grade to build the button type, so a grade of "Level 2" is
        // reported as "UpgradeToLevel2".
        reportMaskClick("UpgradeTo${mNextLevel?.grade?.replace(" ", "", true)}")
        // If no listener was set, the level change is not passed on, but the fragment still
        // closes.
        mSwitchListener?.onLevelSwitch(mNextLevel?.lv)
        onBack()
    }

    private fun reportEnterCertificate() {
        val ap = HashMap<String, Any?>()
        ap["Type"] = mLevel
        AmplitudeTracker.getInstance().logEventWithProperties("Certificate Mask", ap)
    }

    private fun reportMaskClick(type: String) {
        val ap = HashMap<String, Any?>()
        ap["Type"] = mLevel
        ap["ButtonType"] = type
        AmplitudeTracker.getInstance().logEventWithProperties("Certificate Mask Click", ap)
    }

    companion object {
        const val TAG = "CertificateFragment"
        private const val RATIO_HEIGHT = 1.73f

        private const val ARG_NAME = "name"
        private const val ARG_LEVEL = "level"
        private const val ARG_CREATE = "createAt"

        @JvmStatic
        fun newInstance(name: String, level: String, createAt: String) =
                CertificateFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_NAME, name)
                        putString(ARG_LEVEL, level)
                        putString(ARG_CREATE, createAt)
                    }
                }
    }
}
