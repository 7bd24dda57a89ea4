/*
 * Stand-in for the views that the Kotlin Android Extensions compiler plugin makes for layout
 * achievement_fragment (the plugin does not run with the Kotlin compiler this build uses): each
 * property finds the fragment's view with that id, as the plugin's own accessors do.
 */
package kotlinx.android.synthetic.main.achievement_fragment

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.widget.circleprogressbar.GradientProgressBar
import com.alvetro.niuwa.common.widget.customview.SuperView

private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById<T>(id)!!

val Fragment.loading: SuperView get() = find(R.id.loading)
val Fragment.back_icon: View get() = find(R.id.back_icon)
val Fragment.icon_share: View get() = find(R.id.icon_share)
val Fragment.current_level: View get() = find(R.id.current_level)
val Fragment.entrance_test: View get() = find(R.id.entrance_test)
val Fragment.mc_report: View get() = find(R.id.mc_report)
val Fragment.all_works: View get() = find(R.id.all_works)
val Fragment.empty_works: View get() = find(R.id.empty_works)
val Fragment.works_list: RecyclerView get() = find(R.id.works_list)
val Fragment.container_analyze: View get() = find(R.id.container_analyze)
val Fragment.progress_listen: GradientProgressBar get() = find(R.id.progress_listen)
val Fragment.progress_speak: GradientProgressBar get() = find(R.id.progress_speak)
val Fragment.progress_read: GradientProgressBar get() = find(R.id.progress_read)
val Fragment.progress_write: GradientProgressBar get() = find(R.id.progress_write)
