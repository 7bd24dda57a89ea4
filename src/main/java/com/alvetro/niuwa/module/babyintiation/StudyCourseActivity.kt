/*
 * Shows the study course fragment inside the root container, tagged with source "Home", and makes
 * the back key step back through the fragment stack. The fragment is added, with slide animations,
 * only on first creation. Back pops one entry while more than one is stacked; otherwise it closes
 * the activity.
 */
package com.alvetro.niuwa.module.babyintiation

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseActivity
import com.alvetro.niuwa.common.util.CrashReporter

class StudyCourseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = LayoutInflater.from(this).inflate(R.layout.activity_main, null)
        v.setBackgroundColor(Color.parseColor("#ffffff"))
        setContentView(v)
        // After recreation the fragment manager restores the fragment on its own, so stopping here
        // keeps a second copy from being added.
        if (savedInstanceState != null) return

        try {
            val existLessonFragment = StudyCourseFragment.instantiate(this@StudyCourseActivity, StudyCourseFragment::class.java.canonicalName)
            // Any arguments already on the instance are cleared, so the fragment receives only
            // source = "Home".
            var arguments: Bundle? = existLessonFragment.arguments
            if (arguments != null) {
                arguments.clear()
            } else {
                arguments = Bundle()
            }
            arguments!!.putString("source", "Home")
            existLessonFragment.arguments = arguments

            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.right_slide_in,
                    R.anim.right_slide_out,
                    R.anim.right_slide_in,
                    R.anim.right_slide_out)
            // A freshly instantiated fragment is normally not yet added, so it takes the add
            // branch and gets its own back stack entry; show only applies to an instance already
            // attached.
            if (!existLessonFragment.isAdded) {
                ft.add(R.id.root_container, existLessonFragment, StudyCourseFragment.FRAGMENT_TAG)
                ft.addToBackStack(StudyCourseFragment.FRAGMENT_TAG)
            } else {
                ft.show(existLessonFragment)
            }
            ft.commit()

        } catch (e: Exception) {
            // On failure the exception is reported and the activity stays open with an empty
            // container.
            CrashReporter.logException(e)
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fm = supportFragmentManager
            // The course fragment's own entry counts as one, so with a count of 1 back finishes
            // the activity instead of popping to a blank container; with a count of 2 it pops back
            // to the course fragment.
            if (fm.backStackEntryCount > 1) {
                try {
                    fm.popBackStack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                finish()
            }
            // Returning true consumes the back key so the default handling does not also run.
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }


}
