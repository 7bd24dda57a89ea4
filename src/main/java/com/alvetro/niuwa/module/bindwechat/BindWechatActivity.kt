/*
 * Asks the user to reauthorize with WeChat and logs analytics for page view, click and result.
 * Tapping the button opens LoginActivity in WeChat login mode when WeChat is installed, or shows a
 * failure message when it is not. A LoginEvent subscription, added to the inherited subscriptions
 * in onCreate, reports each success or failure code. On success it also closes this screen.
 */
package com.alvetro.niuwa.module.bindwechat

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseMvpActivity
import com.alvetro.niuwa.common.util.AppInstallChecker
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.common.widget.EnhanceTextView
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent
import com.alvetro.niuwa.module.settings.login.LoginActivity
import com.alvetro.niuwa.services.SystemMsgService
import rx.android.schedulers.AndroidSchedulers

class BindWechatActivity : BaseMvpActivity<BindWechatPresenter, BindWechatView>(), BindWechatView {

    /**
     * BaseMvpActivity pairs the presenter created here with this activity, returned by getUi, as
     * its view.
     */
    override fun createPresenter(): BindWechatPresenter {
        return  BindWechatPresenter()
    }

    override fun getUi(): BindWechatView {
        return this
    }

    companion object {
        const val TAG = "BindWechatActivity"
        val manager = ClickManager()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_bindwechat)
        AmplitudeTracker.getInstance().logEvent("Reauthorization Page")
        // Subscribing before the button can be tapped ensures the LoginEvent sent after
        // LoginActivity finishes is received here.
        addEventObserver()
        findViewById<EnhanceTextView>(R.id.bind_wechat_btn)!!.setOnClickListener {
            val installed = AppInstallChecker.getInstance().isWeChatInstalled
            if (installed) {
                val map = hashMapOf<String, Any>()
                map.put("Type", "Wechat")
                AmplitudeTracker.getInstance().logEventWithProperties("Reauthorization Click", map)
                startActivity(Intent(this, LoginActivity::class.java).apply {
                    val bundle = Bundle()
                    // login type code for WeChat login
                    bundle.putInt("login_type", 4097)
                    this.putExtras(bundle)
                })
            } else if (!installed) {
                SystemMsgService.showMessage(getString(R.string.fail_to_wechat))
            }
        }
        findViewById<ImageView>(R.id.close_btn)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * Listens for LoginEvent on the main thread so the result can be reported and finish can be
     * called from the UI thread.
     */
    private fun addEventObserver() {
        subscriptions.add(EventBus.getInstance().toObservable(LoginEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it: LoginEvent ->
                    JlglLog.logInfo(TAG, "login received, LoginEvent = %s", it)
                    // 4179: login succeeded, 4180: login failed
                    when (it.code) {
                        // Code 4179 reports "Success" and closes this screen. Code 4180 reports
                        // "Fail" but leaves the screen open so the user can try again. Any other
                        // code is ignored.
                        4179 -> {
                            reportResult("Success")
                            finish()
                        }
                        4180 -> reportResult("Fail")
                    }
                }, { tr: Throwable? ->
                    JlglLog.logWarnWithThrowable(TAG, "error", tr)
                })
        )
    }

    /**
     * Used for both outcomes. Type is always "Wechat", so only Result distinguishes the events.
     */
    fun reportResult(result: String) {
        val map = hashMapOf<String, Any>()
        map.put("Result", result)
        map.put("Type", "Wechat")
        AmplitudeTracker.getInstance().logEventWithProperties("Reauthorization Result", map)
    }
}
