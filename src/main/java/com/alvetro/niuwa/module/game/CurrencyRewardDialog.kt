/*
 * Shows a full-screen, non-cancellable reward dialog that logs the gained coin amount, plays an
 * opening Lottie animation with a sound, then counts the amount up on screen. newInstance packs
 * the lesson id, amount and limit flag into arguments, which onCreate reads back. When the opening
 * animation ends, a one-second count runs; the count's end and the audio's completion or error
 * each set a flag and call onBack. onBack waits 500 ms and dismisses only once both flags are set,
 * and onDestroy releases the player and notifies the dismiss listener.
 */
package com.alvetro.niuwa.module.game

import android.animation.Animator
import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.airbnb.lottie.LottieAnimationView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.widget.EnhanceTextView
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer
import com.nineoldandroids.animation.ValueAnimator
import java.util.HashMap

/**
 * Dialog that shows the currency reward and reports the gained amount.
 */
class CurrencyRewardDialog : DialogFragment(), SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener {

    /**
     * Signed amount; the sign is shown as a separate prefix and only the magnitude is counted.
     */
    private var mAmount = 0
    private lateinit var mHandle: Handler
    private var mDismissListener: GuavatarRewardDialog.DismissListener? = null
    private var mMediaPlayer: SimpleMediaPlayer? = null
    /**
     * Selects the limited-coin sound instead of the normal opening sound.
     */
    private var mReachLimit = false
    private var mSubLessonId: String? = null
    /**
     * Together with isAudioOver this gates dismissal, and the two may become true in either order.
     */
    private var isAnimationOver = false
    private var isAudioOver = false
    /**
     * Kept so onDestroyView can cancel the count.
     */
    private var mCountAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog)

        // Without arguments the defaults stay: amount 0, no limit, null lesson id.
        val params = arguments
        if (params != null) {
            mSubLessonId = params.getString(ARG_SUBLESSON)
            mAmount = params.getInt(ARG_AMOUNT)
            mReachLimit = params.getBoolean(ARG_LIMIT)
        }

        // Created in onCreate, so it posts to the main thread's looper.
        mHandle = Handler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_reward, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window is configured only when a dialog exists.
        if (dialog != null) {
            // Back and outside taps are blocked, so only onBack can close the dialog.
            getDialog().setCancelable(false)
            getDialog().setCanceledOnTouchOutside(false)

            val dialog = dialog
            val window = dialog.window
            window!!.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reported on each view creation, before any animation runs.
        reportGainCurrency()
        getView()!!.findViewById<LottieAnimationView>(R.id.bg_reward)!!.imageAssetsFolder = "currency_bg"
        getView()!!.findViewById<LottieAnimationView>(R.id.bg_reward)!!.setAnimation(R.raw.currency_bg)
        // A repeat count of 0 plays the animation once.
        getView()!!.findViewById<LottieAnimationView>(R.id.bg_reward)!!.repeatCount = 0

        getView()!!.findViewById<LottieAnimationView>(R.id.bg_reward)!!.playAnimation()

        getView()!!.findViewById<LottieAnimationView>(R.id.gua_reward)!!.imageAssetsFolder = "currency_open"
        getView()!!.findViewById<LottieAnimationView>(R.id.gua_reward)!!.setAnimation(R.raw.currency_open)
        getView()!!.findViewById<LottieAnimationView>(R.id.gua_reward)!!.repeatCount = 0

        getView()!!.findViewById<LottieAnimationView>(R.id.gua_reward)!!.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Listeners are dropped first so the count starts only once even if this animation
                // ends again.
                getView()!!.findViewById<LottieAnimationView>(R.id.gua_reward)!!.removeAllAnimatorListeners()
                startCountAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })

        getView()!!.findViewById<LottieAnimationView>(R.id.gua_reward)!!.playAnimation()

        // The sound plays alongside the animations, not after them.
        playAudio(if (mReachLimit) R.raw.coin_limited else R.raw.coin_open)
    }

    private fun startCountAnimation() {
        val gainType = getView()!!.findViewById<EnhanceTextView>(R.id.amount_prefix)!!
        // Zero gets a "+" prefix.
        gainType.text = if (mAmount < 0) "-" else "+"
        val value = Math.abs(mAmount)
        // Only the last ten steps are counted, for example 25 runs from 15 to 25, while 4 runs
        // from 0 to 4 because 4 - 10 is negative.
        val start = if (value - 10 < 0) 0 else value - 10
        val valueAnimator = ValueAnimator.ofInt(start, value)
        mCountAnimator = valueAnimator
        valueAnimator.setDuration(1000)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // The current Int between start and value, shown as plain text.
                val value = animation.animatedValue
                val textView = getView()!!.findViewById<EnhanceTextView>(R.id.amount_coin)!!
                textView.text = value.toString()
            }
        })
        valueAnimator.addListener(object : com.nineoldandroids.animation.Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: com.nineoldandroids.animation.Animator) {

            }

            override fun onAnimationCancel(animation: com.nineoldandroids.animation.Animator) {
            }

            override fun onAnimationEnd(animation: com.nineoldandroids.animation.Animator) {
                isAnimationOver = true
                onBack()
            }

            override fun onAnimationStart(animation: com.nineoldandroids.animation.Animator) {
            }

        })
        valueAnimator.start()
    }

    override fun onComplete() {
        isAudioOver = true
        onBack()
    }

    /**
     * An audio error counts as finished audio, so the dialog still closes.
     */
    override fun onError(error: Int) {
        isAudioOver = true
        onBack()
    }

    fun setDismissListener(dismissListener: GuavatarRewardDialog.DismissListener) {
        mDismissListener = dismissListener
    }

    /**
     * One player is created lazily and reused for later calls.
     */
    fun playAudio(rawResId: Int) {
        if (mMediaPlayer == null) {
            mMediaPlayer = SimpleMediaPlayer()
        }
        mMediaPlayer?.startRawFile(rawResId)
        mMediaPlayer?.setMediaPlayerListener(null, this, this)
    }

    private fun reportGainCurrency() {
        val params = HashMap<String, Any?>()
        // Null when the dialog was built without arguments.
        params["ID"] = mSubLessonId
        params["Amount"] = mAmount
        params["Source"] = "SubLessonComplete"
        AmplitudeTracker.getInstance().logEventWithProperties("Gain Gold Coins", params)
    }

    fun onBack() {
        // Earlier pending checks are dropped, so the check runs 500 ms after the later event, for
        // example audio ending at 2 s after the count ended at 1.5 s dismisses at 2.5 s.
        mHandle.removeCallbacksAndMessages(null)
        mHandle.postDelayed(Runnable {
            if (isAnimationOver && isAudioOver) {
                // Allowing state loss lets the dismissal run even after the activity saved its
                // state.
                dismissAllowingStateLoss()
            }
        }, 500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The count writes into the view on every step, so it stops with the view.
        mCountAnimator?.cancel()
    }

    override fun onDestroy() {
        JlglLog.logDebug(TAG, "onDestroy")
        super.onDestroy()
        // Stops a pending dismissal check from running on a destroyed fragment.
        mHandle.removeCallbacksAndMessages(null)
        mMediaPlayer?.onDestroy()
        // The listener is told on every destruction, whatever closed the dialog.
        mDismissListener?.onDismiss()
    }

    companion object {
        const val TAG = "CurrencyRewardDialog"

        private const val ARG_SUBLESSON = "subLesson"

        private const val ARG_AMOUNT = "amount"

        private const val ARG_LIMIT = "limit"

        @JvmStatic
        fun newInstance(subLesson: String, amount: Int, reachLimit: Boolean = false): CurrencyRewardDialog {
            val dialog = CurrencyRewardDialog()
            val params = Bundle()
            params.putString(ARG_SUBLESSON, subLesson)
            params.putInt(ARG_AMOUNT, amount)
            params.putBoolean(ARG_LIMIT, reachLimit)
            dialog.arguments = params
            return dialog
        }
    }
}
