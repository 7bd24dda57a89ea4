/*
 * Keeps the activity in the orientation it had when it was created. Each configuration change
 * records the new orientation and sets requestedOrientation back to the origin. On API O_MR1 and
 * above, a weakly bound handler applies it once more one second later. That pending message is
 * cleared on destroy.
 */
package com.alvetro.niuwa.common.base

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PersistableBundle
import android.support.v7.app.AppCompatActivity
import com.alvetro.log.JlglLog
import java.lang.ref.WeakReference

abstract class BaseLandscapeActivity : AppCompatActivity() {
    companion object {
        const val TAG = "BaseLandscapeActivity"
    }

    /**
     * Orientation from the latest configuration change; it starts equal to the origin.
     */
    private var mCurrentOrientation = 0
    /**
     * Set from the real configuration in onCreate, so this default only holds before creation.
     */
    private var mOriginOrientation = Configuration.ORIENTATION_LANDSCAPE

    /**
     * The handler is created on first use, in handleOrientation or onDestroy, so Handler() binds
     * to the main looper.
     */
    private val mHandler by lazy {
        MyHandler(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOriginOrientation = resources.configuration.orientation
        mCurrentOrientation = mOriginOrientation
    }

    /**
     * Same capture for the onCreate variant that also receives persistent state.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        mOriginOrientation = resources.configuration.orientation
        mCurrentOrientation = mOriginOrientation
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            // Example: created in landscape and rotated to portrait, current becomes portrait, and
            // handleOrientation then requests landscape again.
            mCurrentOrientation = newConfig.orientation
            handleOrientation()
        }
    }

    private fun handleOrientation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Removing the pending message first keeps at most one delayed apply queued, so rapid
            // changes restart the one-second wait instead of stacking.
            mHandler.removeMessages(0x1000)
            mHandler.sendEmptyMessageDelayed(0x1000, 1000) // re-apply the orientation after 1s
        }
        // The immediate apply runs on every SDK level; the delayed one is only added on O_MR1 and
        // above.
        applyOrientation()
    }

    private fun applyOrientation() {
        JlglLog.logDebug(TAG, "landScapeOrientation current %d, origin %d", mCurrentOrientation, mOriginOrientation)
        // When the orientations already match, there is nothing to undo, so requestedOrientation
        // is left unchanged.
        if (mCurrentOrientation != mOriginOrientation) {
            // return to origin
            requestedOrientation = when (mOriginOrientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                else -> {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed apply so it cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    private class MyHandler(activity: BaseLandscapeActivity): Handler() {
        /**
         * The weak reference lets the activity be collected while a message is still queued; a
         * cleared reference turns the message into a no-op.
         */
        var mRef = WeakReference<BaseLandscapeActivity>(activity)

        override fun handleMessage(msg: Message) {
            // Only the delayed-apply message is handled; other what codes are ignored.
            when (msg.what) {
                0x1000 -> {
                    val activity  = mRef.get()
                    activity?.applyOrientation()
                }
            }
        }
    }

}
