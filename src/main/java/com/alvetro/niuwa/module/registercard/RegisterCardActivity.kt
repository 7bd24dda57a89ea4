/*
 * Hosts RegisterFragment in a white container and handles the back key itself. onCreate first
 * looks for a fragment already registered under its tag. If none exists, it creates one. It then
 * adds the fragment to root_container on the back stack. onKeyDown pops that stack only while more
 * than one entry remains.
 */
package com.alvetro.niuwa.module.registercard

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseActivity
import com.alvetro.niuwa.common.util.CrashReporter

class RegisterCardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating with a null parent drops the root view's own layout attributes from the XML.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_main, null)
        view.setBackgroundColor(Color.parseColor("#ffffff"))
        setContentView(view)
        try {
            // After a restore, the fragment manager may still hold the fragment under this tag,
            // and reusing it avoids adding a second copy.
            val fragment = supportFragmentManager.findFragmentByTag(RegisterFragment.FRAGMENT_TAG)
                    ?: Fragment.instantiate(this, RegisterFragment::class.java.canonicalName)
            val transaction = supportFragmentManager.beginTransaction()
            if (!fragment.isAdded) {
                transaction.add(R.id.root_container, fragment, RegisterFragment.FRAGMENT_TAG)
                // Adding the first fragment to the back stack gives a count of 1, which onKeyDown
                // treats as the last screen, so it finishes the activity instead of popping.
                transaction.addToBackStack(RegisterFragment.FRAGMENT_TAG)
            } else {
                transaction.show(fragment)
            }
            // commitAllowingStateLoss commits even after the activity's state has been saved, but
            // such a transaction can then be lost on restore.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            CrashReporter.logException(e)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed here and never reaches super. With more than one
        // back-stack entry it calls fm.popBackStackImmediate(); otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fm = supportFragmentManager
            if (fm.backStackEntryCount > 1) {
                try {
                    fm.popBackStackImmediate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
