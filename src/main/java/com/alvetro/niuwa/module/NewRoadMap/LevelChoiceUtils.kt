/*
 * Routes the user to the roadmap screen that matches a level string. Both functions finish the
 * calling activity, then test lv against LevelItem predicates in a fixed order and start only the
 * first matching activity. They start it from the application context, which is why
 * FLAG_ACTIVITY_NEW_TASK is set. If no predicate matches, the activity is still finished and
 * nothing is started. choiceLevel also posts a LoginEvent and passes the caller's type through,
 * whereas goToLesson derives the type itself.
 */
package com.alvetro.niuwa.module.NewRoadMap

import android.app.Activity
import android.content.Intent
import com.alvetro.niuwa.MyApplication
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity

fun choiceLevel(activity: Activity, lv: String, type: String) {
    // Finishing happens before the routing, so the caller closes even when no branch matches.
    activity.finish()
    // notify subscribers that a level was chosen
    EventBus.getInstance().post(LoginEvent(4165))
    // The order of the checks matters: a level satisfying several predicates goes to the first
    // matching screen.
    if (LevelItem.isNewRoadMap(lv)) {
        val intent = Intent(MyApplication.getContext(), NewRoadMapActivity::class.java)
        // Assigning flags replaces any existing flags rather than adding to them. NEW_TASK is
        // required because the application context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("type", type)
        intent.putExtra("server_lv", lv)
        MyApplication.getContext().startActivity(intent)
    } else if (LevelItem.isB1MC(lv)) {
        val intent = Intent(MyApplication.getContext(), BabyRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The baby and parenting screens always receive "MC", ignoring the type argument.
        intent.putExtra("type", "MC")
        intent.putExtra("server_lv", lv)
        // The NewRoadMap branch sets no need_show_anim extra; the other branches set it to false.
        intent.putExtra("need_show_anim", false)
        MyApplication.getContext().startActivity(intent)
    } else if (LevelItem.isB2MC(lv)) {
        val intent = Intent(MyApplication.getContext(), ParentingRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("type", "MC")
        intent.putExtra("server_lv", lv)
        intent.putExtra("need_show_anim", false)
        MyApplication.getContext().startActivity(intent)
    } else if (LevelItem.isGuaMei(lv)) {
        val intent = Intent(MyApplication.getContext(), SuperRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Here the caller's type is passed through, whereas goToLesson always sends "SUPER" to
        // this screen.
        intent.putExtra("type", type)
        intent.putExtra("server_lv", lv)
        intent.putExtra("need_show_anim", false)
        MyApplication.getContext().startActivity(intent)
    }
}

/**
 * Uses the same routing as choiceLevel but posts no event, and chooses each screen's type itself.
 */
fun goToLesson(activity: Activity, lv: String) {
    activity.finish()
    if (LevelItem.isNewRoadMap(lv)) {
        val intent = Intent(MyApplication.getContext(), NewRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // For example, a level for which isMc returns true gets "MC"; any other NewRoadMap level
        // gets "PH".
        val type =
                if (LevelItem.isMc(lv)) "MC" else "PH"
        intent.putExtra("type", type)
        intent.putExtra("server_lv", lv)
        MyApplication.getContext().startActivity(intent)
    } else if (LevelItem.isB1MC(lv)) {
        val intent = Intent(MyApplication.getContext(), BabyRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("type", "MC")
        intent.putExtra("server_lv", lv)
        intent.putExtra("need_show_anim", false)
        MyApplication.getContext().startActivity(intent)
    } else if (LevelItem.isB2MC(lv)) {
        val intent = Intent(MyApplication.getContext(), ParentingRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("type", "MC")
        intent.putExtra("server_lv", lv)
        intent.putExtra("need_show_anim", false)
        MyApplication.getContext().startActivity(intent)
    } else if (LevelItem.isGuaMei(lv)) {
        val intent = Intent(MyApplication.getContext(), SuperRoadMapActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("type", "SUPER")
        intent.putExtra("server_lv", lv)
        intent.putExtra("need_show_anim", false)
        MyApplication.getContext().startActivity(intent)
    }
}
