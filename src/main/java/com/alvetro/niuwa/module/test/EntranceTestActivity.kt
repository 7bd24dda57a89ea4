/*
 * Hosts an entrance test screen that asks the view model for the test home data on every resume.
 * On the first delivery in a fresh activity, it either opens a web report, when the template has a
 * report id, or shows the test fragment. A local broadcast receiver lets other screens do several
 * things here: route to a lesson and close, show a failure toast, close after an auto-opened
 * report returns, or flag a retest. The next data delivery acts on that retest flag. On
 * configuration changes the screen is pushed back to its original orientation, with a one-second
 * repeat through a weakly-held handler on API 27 and up.
 */
package com.alvetro.niuwa.module.test

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.databinding.DataBindingUtil
import android.os.Build
import android.os.Bundle
import android.view.View
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.UrlUtils
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener
import com.alvetro.niuwa.common.widget.customview.SuperView
import com.alvetro.niuwa.databinding.EntranceTestActivityBinding
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent
import com.alvetro.niuwa.logic.share.ShareUrls
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestFragment
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceViewModel
import com.alvetro.niuwa.module.test.ui.entrancetest.TestTemplate
import java.lang.ref.WeakReference

class EntranceTestActivity : AppCompatActivity() {
    
    private lateinit var mBinding: EntranceTestActivityBinding
    
    private lateinit var mViewModel: EntranceViewModel
    
    /**
     * Read from the intent, copied into the view model and checked by goToLesson to pick between
     * URL routing and posting an event.
     */
    private var mSource: String? = null
    
    private var mState: String? = null
    
    private var mTestFragment: EntranceTestFragment? = null
    
    /**
     * Cleared by the first data delivery, so only that one delivery chooses between report and
     * test, and only when the activity was not restored.
     */
    private var isFirstInit: Boolean = true
    
    /**
     * Set by the retest broadcast and consumed by the next entranceTest value, which the request
     * in onResume brings.
     */
    private var isTestAgain: Boolean = false
    
    /**
     * The orientation landSpaceOrientation forces the activity back to.
     */
    private var mOriginOrientation = Configuration.ORIENTATION_LANDSCAPE
    
    private var mCurrentOrientation: Int = 0
    
    /**
     * Lazy, so it is built on first use in a main-thread callback and bound to that thread's
     * looper.
     */
    private val mHandler by lazy { MyHandler(this) }
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCurrentOrientation = resources.configuration.orientation
        mBinding = DataBindingUtil.setContentView(this, R.layout.entrance_test_activity)
        mViewModel = ViewModelProviders.of(this).get(EntranceViewModel::class.java)
        mBinding.viewModel = mViewModel
        mBinding.setLifecycleOwner(this)
        intent?.let {
            mSource = it.getStringExtra("source")
            mState = it.getStringExtra("state")
        }
        mViewModel.source = mSource
        
        // Assigned before registering below, and unregistered in onDestroy.
        mLearnCourseReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "action.entranceTest") {
                    val target = intent.getStringExtra("action.entranceTest")
                    // goToLesson finishes this activity after routing.
                    goToLesson(target!!)
                } else if (intent.action == "ACTION_SEND_PROGRESS_FAIL") {
                    Toast.makeText(context, getString(R.string.fail_to_send_process), Toast.LENGTH_LONG).show()
                } else if (intent.action == ACTION_OPEN_REPORT) {
                    JlglLog.info(TAG,
                            "receive entrance test report[%d]",
                            intent.getIntExtra("entrance_test_report", 0))
                } else if (intent.action == ACTION_BACK_FROM_REPORT) {
                    // 判断是否是自动跳转的, 如果是, 就关闭流程
                    val isAutoOpen = intent.getBooleanExtra("KEY_IS_AUTO_OPEN", false)
                    if (isAutoOpen) {
                        finish()
                    }
                } else if (intent.action == ACTION_TEST_AGAIN) {
                    // Nothing is shown yet; the flag waits for the next entranceTest delivery.
                    isTestAgain = true
                }
            }
        }
        val intentFilter = IntentFilter().apply {
            addAction("action.entranceTest")
            addAction("ACTION_SEND_PROGRESS_FAIL")
            addAction(ACTION_OPEN_REPORT)
            addAction(ACTION_BACK_FROM_REPORT)
            addAction(ACTION_TEST_AGAIN)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mLearnCourseReceiver, intentFilter)
        
        (findViewById<View>(R.id.loading) as SuperView).setOnErrorClickListener(object : ErrorPageListener {
            override fun onErrorPageBackBtnClick() {}
            
            override fun onRefreshButtonClick() {
                // A retry result arrives through the entranceTest or fail observers below.
                mViewModel.requestEntranceHome()
            }
        })
        
        (findViewById<View>(R.id.loading) as SuperView).setErrorImage(R.drawable.img_bad_internet)
        
        // showTestFragment pops the back stack, so the test fragment becomes visible again.
        mViewModel.backToTest.observe(this, Observer<Void> { showTestFragment() })
        
        mViewModel.entranceTest.observe(this, Observer<TestTemplate> {
            (findViewById<View>(R.id.loading) as SuperView).showContent()
            // Reads the current value rather than the lambda argument; on null the loading view
            // still switches to content.
            val t = mViewModel.entranceTest.value ?: return@Observer
            // savedInstanceState is the one captured by onCreate, so after recreation only the
            // retest branch can act. For example, on a fresh launch with reportId 12 the report
            // opens, and with no reportId the test fragment is shown.
            if (savedInstanceState == null && isFirstInit) {
                isFirstInit = false
                val reportId = t.reportId ?: run {
                    showTestFragment()
                    return@Observer
                }
                openEntranceReport(reportId.toInt())
            } else if (isTestAgain) {
                isTestAgain = false
                showTestFragment()
            }
        })
        
        mViewModel.fail.observe(this, Observer<Throwable> { (findViewById<View>(R.id.loading) as SuperView).showError() })
        
    }
    
    override fun onResume() {
        super.onResume()
        DeviceUtil.enableFullScreen(this)
        (findViewById<View>(R.id.loading) as SuperView).showLoading()
        // Returning from the report activity resumes this one, so the data is requested again,
        // which lets a pending retest flag take effect.
        mViewModel.requestEntranceHome()
    }
    
    private fun showTestFragment() {
        // Pops once per entry so any screens stacked over the test fragment are removed.
        val fragmentCount = supportFragmentManager.getBackStackEntryCount()
        for (i in 0 until fragmentCount) {
            supportFragmentManager.popBackStack()
        }
        
        // The fragment is created and committed synchronously only once; later calls just clear
        // the back stack.
        mTestFragment ?: run {
            mTestFragment = EntranceTestFragment.newInstance()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content, mTestFragment!!)
                    .commitNow()
        }
    }
    
    private fun goToLesson(lv: String) {
        // Outside the Roadmap source, lv is appended as the lv parameter of the lesson-list URL.
        // Otherwise LoginEvent 4178 carries lv, and nothing is posted when lv is empty; both paths
        // then finish.
        if ("Roadmap" != mSource) {
            UrlRouter.route(this, UrlUtils.appendParam("JLGL://lesson-list", "lv", lv))
        } else {
            val event = LoginEvent(4178)
            JlglLog.debug("[goToLesson]", "target:%s", lv)
            if (!TextUtils.isEmpty(lv)) {
                event.setData(lv)
                EventBus.getInstance().post(event)
            }
        }
        finish()
    }
    
    private fun openEntranceReport(reportId: Int) {
        JlglLog.info(TAG, "open entrance test report[%d]", reportId)
        val intent = Intent(this, EntranceReportWebActivity::class.java)
        // For reportId 12 and source Roadmap this ends in exam-report.html?rid=12&source=Roadmap;
        // a null source formats as null.
        val url = "${ShareUrls.BASE_URL}exam-report.html?rid=%d&source=%s"
                .format(reportId, mViewModel.source)
        
        intent.putExtra("key_url", url)
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back)
        intent.putExtra("KEY_SHOW_SUSPENSION_", true)
        intent.putExtra("HIDE SUSPENSION SHARE", true)
        intent.putExtra("KEY_LANDSCAPE", true)
        // The ACTION_BACK_FROM_REPORT branch of the receiver finishes this activity when that
        // broadcast carries this flag as true.
        intent.putExtra("KEY_IS_AUTO_OPEN", true)
        JlglLog.info(TAG, "start web activity")
        startActivity(intent)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLearnCourseReceiver)
        // Drops any pending delayed orientation message so it cannot run after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            mCurrentOrientation = it.orientation
            handleOrientation()
        }
    }
    
    private lateinit var mLearnCourseReceiver: BroadcastReceiver
    
    private fun handleOrientation() {
        // 如果 android 版本大于等于 8.1, 就锁定横竖屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Removing the earlier message leaves one pending request even when changes come
            // within a second.
            mHandler.removeMessages(MSG_LAND_SPACE_ORIENTATION)
            mHandler.sendEmptyMessageDelayed(MSG_LAND_SPACE_ORIENTATION, 1000L)
        }
        // Applied at once as well; the delayed message repeats it after 1000 ms.
        landSpaceOrientation()
    }
    
    private fun landSpaceOrientation() {
        JlglLog.info(TAG, "landScapeOrientation current %d, origin %d", mCurrentOrientation, mOriginOrientation)
        // Acts only on a mismatch: current portrait against origin landscape sets
        // SCREEN_ORIENTATION_LANDSCAPE, while a match leaves requestedOrientation untouched.
        if (mCurrentOrientation != mOriginOrientation) {
            requestedOrientation = if (mOriginOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
    
    companion object {
        
        const val TAG = "EntranceTestActivity"
        
        private const val MSG_LAND_SPACE_ORIENTATION = 0x1000
        
        const val ACTION_OPEN_REPORT = "ACTION_OPEN_REPORT"
        
        const val ACTION_BACK_FROM_REPORT = "ACTION_BACK_FROM_REPORT"
        
        const val ACTION_TEST_AGAIN = "ACTION_TEST_AGAIN"
    }
    
    private class MyHandler(activity: EntranceTestActivity) : Handler() {
        /**
         * Held weakly so a queued message does not keep a destroyed activity alive; once it is
         * collected, get() returns null and the message is ignored.
         */
        var mRef : WeakReference<EntranceTestActivity> = WeakReference(activity)
        
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LAND_SPACE_ORIENTATION -> mRef.get()?.landSpaceOrientation()
            }
        }
    }
}
