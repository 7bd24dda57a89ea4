/*
 * Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generated for
 * layout activity_courseplan_layout (the plugin is gone from current Kotlin compilers): each
 * property looks its view up by id in the activity's content view.
 */
package kotlinx.android.synthetic.main.activity_courseplan_layout

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alvetro.niuwa.R

val Activity.recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
val Activity.course_progress: TextView get() = findViewById<TextView>(R.id.course_progress)!!
val Activity.switch_level: TextView get() = findViewById<TextView>(R.id.switch_level)!!
val Activity.switch_level_container: View get() = findViewById<View>(R.id.switch_level_container)!!
val Activity.parent_course: View get() = findViewById<View>(R.id.parent_course)!!
val Activity.professional_teacher: View get() = findViewById<View>(R.id.professional_teacher)!!
val Activity.back_btn: View get() = findViewById<View>(R.id.back_btn)!!
val Activity.btn_container: View get() = findViewById<View>(R.id.btn_container)!!
