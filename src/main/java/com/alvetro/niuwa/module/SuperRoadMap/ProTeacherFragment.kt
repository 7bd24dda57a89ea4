package com.alvetro.niuwa.module.SuperRoadMap

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvetro.niuwa.R

/**
 * The teaching assistant introduction that CoursePlanActivity lays over the course plan when the
 * road map ("data") has no planner link; closing it pops it from the back stack.
 */
class ProTeacherFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_pro_teacher, container, false)
        root.findViewById<View>(R.id.pro_teacher_close)!!.setOnClickListener { fragmentManager?.popBackStack() }
        return root
    }
}
