/*
 * Shows a unit review screen and turns the commands of its UnitReviewViewModel into navigation and
 * sound. onCreate reads the lesson id and Review from the arguments, observes the model's LiveData
 * commands and registers a broadcast receiver on the activity. onCreateView builds the media
 * player, the jump helper and the data binding. onActivityCreated then feeds the id and Review to
 * the model, reports the view and loads data. Event bus messages for a finished course or a failed
 * progress send are passed on to the same model.
 */
package com.alvetro.niuwa.module.SuperRoadMap.unitreview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseFragment
import com.alvetro.niuwa.databinding.FragmentUnitReviewBinding
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.analytics.EventUtils
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.EventMessage
import com.alvetro.niuwa.logic.network.json.Lessons
import com.alvetro.niuwa.logic.network.json.UnitReviewData
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem.DataBean.Review
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity

import java.util.HashMap

class UnitReviewFragment: BaseFragment() {

    companion object {

        val TAG = UnitReviewFragment::class.java.canonicalName

        /**
         * Puts the id under "id" and the Review under "lesson", the keys onCreate reads back with
         * arguments!!, so creating the fragment any other way leaves no arguments and onCreate
         * throws.
         */
        fun newInstance(lid: String?, review: Review?): UnitReviewFragment {
            val fragment = UnitReviewFragment()
            val args = Bundle()
            args.putString("id", lid)
            args.putSerializable("lesson", review)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewDataBinding: FragmentUnitReviewBinding
    private var lid: String? = null
    private var mLessonBean: Review? = null
    /**
     * Created in registerBroadCast during onCreate, so onDestroy can always unregister the same
     * instance.
     */
    private lateinit var mCourseFinishReceiver: CourseFinishReceiver
    /**
     * Created anew in each onCreateView and stopped in onPause.
     */
    private lateinit var mediaPlayer: SimpleMediaPlayer
    private lateinit var jumpHelper : LessonJumpHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lid = arguments!!.getString("id")
        mLessonBean = arguments!!.getSerializable("lesson") as Review?
        val model = ViewModelProviders.of(this).get(UnitReviewViewModel::class.java)
        model.playMediaCommand.observe(this, Observer {
            mediaPlayer.startRawFile(com.alvetro.niuwa.R.raw.quizreport)
        })
        model.goReportCommand.observe(this, Observer {
            goReport(it)
        })
        // Position 0 of the review's subs is the exam and position 1 is the test; goLesson uses
        // the position both to pick the sub and in the ticket.
        model.jumpExamCommand.observe(this, Observer {
            goLesson(it, 0)
        })
        model.jumpTestCommand.observe(this, Observer {
            goLesson(it, 1)
        })
        model.subs.observe(this, Observer {
            showSub(it)
        })
        registerBroadCast()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(com.alvetro.niuwa.R.layout.fragment_unit_review, container, false)
        mediaPlayer = SimpleMediaPlayer()
        // Passing null for all three callbacks registers no playback listeners.
        mediaPlayer.setMediaPlayerListener(null, null, null)
        jumpHelper = LessonJumpHelper(context!!)
        val viewDataBinding = FragmentUnitReviewBinding.bind(view).apply {
            // The ViewModel is scoped to this fragment; its observers are attached once in onCreate
            // with the fragment as lifecycle owner.
            val model = ViewModelProviders.of(this@UnitReviewFragment).get(UnitReviewViewModel::class.java)
            this.viewModel = model
            this.actionsListener = object : UnitReviewActionsListener {

                override fun onBack() {
                    backFragment()
                }
            }

        }
        this.viewDataBinding = viewDataBinding
        return view
    }

    private fun showSub(it: List<Lessons.SubsBean>?) {
        val exam = it?.getOrNull(0)
        val test = it?.getOrNull(1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The bus subscription is attached here, after the binding exists, because its handlers
        // reach the model through viewDataBinding.
        addCourseFinishWatcher()
        // The id and Review are set before reportView and loadData, so both calls run with the
        // values from the arguments.
        viewDataBinding.viewModel?.setLid(lid)
        viewDataBinding.viewModel?.setBean(mLessonBean)
        viewDataBinding.viewModel?.reportView()
        viewDataBinding.viewModel?.loadData(false)
    }


    fun addCourseFinishWatcher() {
        // The subscription is kept in subscriptions; messages with codes other than the two
        // handled here are ignored.
        subscriptions.add(EventBus.getInstance().toObservable(EventMessage::class.java)
            .subscribe({
                // 4131: course finished, 4133: sending progress failed
                when(it.code) {
                    4131 -> {
                        JlglLog.logDebug(TAG,"onCourseFinished")
                        viewDataBinding.viewModel?.onCouseFinished(it.ticket)
                    }
                    4133 -> {
                        viewDataBinding.viewModel?.onSendProgressFail(it.ticket)
                    }
                }
            }, { throwable ->
                JlglLog.logErrorWithThrowable(TAG, "error", throwable)
            }))
    }

    /**
     * Registered on the activity in onCreate and unregistered in onDestroy, so the
     * receiver outlives the view.
     */
    private fun registerBroadCast() {
        mCourseFinishReceiver = CourseFinishReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_SEND_PROGRESS_FAIL")
        intentFilter.addAction("ACTION_COURSE_FINISH")
        activity!!.registerReceiver(mCourseFinishReceiver,intentFilter)
    }

    private fun unregisterReceiver() {
        activity!!.unregisterReceiver(mCourseFinishReceiver)
    }

    /**
     * Does nothing when the data is null or has no sub at the given position, for example position
     * 1 in a review with a single sub.
     */
    private fun goLesson(it: UnitReviewData?, position: Int) {
        if (it != null) {
            val bean = it.subs.getOrNull(position)
            if (bean != null) {
                // The view event is logged before jumping, for the same sub the ticket is built
                // for.
                reportSubLessonView(bean, it)
                val mcpcBookTask = McPcSubTaskTicket.Builder()
                        .setLessons(it as Lessons)
                        .setPosition(position)
                        .setResId(bean.resource._id)
                        .setType("SUPER")
                        .build()
                // A null lid is passed as an empty string, since jumpCourse is given a non-null
                // value.
                this.jumpHelper.jumpCourse(lid?:"", bean, mcpcBookTask, null)
            }
        }
    }

    private fun reportSubLessonView(bean: Lessons.SubsBean, it: UnitReviewData) {
        val map = HashMap<String, Any?>()
        // EventUtils.addSubSuffix changes the sub's id before it is logged, and the unit and sub
        // type go in as separate properties.
        map["ID"] = EventUtils.addSubSuffix(bean._id)
        map["Unit"] = it.unit
        map["Type"] = bean.typ
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", map)
    }

    /**
     * Opens the given URL in InterwebLandscapeActivity in landscape, with a custom back icon and
     * the share button hidden.
     */
    private fun goReport(it: String?) {
        val intent = Intent(activity, InterwebLandscapeActivity::class.java)
        intent.putExtra("key_url", it)
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back)
        intent.putExtra("KEY_SHOW_SUSPENSION_", true)
        intent.putExtra("HIDE SUSPENSION SHARE", true)
        intent.putExtra("KEY_LANDSCAPE", true)
        startActivity(intent)
    }

    private fun backFragment() {
        // Pops the back stack only while the activity exists and is not finishing.
        if (activity != null && !activity!!.isFinishing) {
            fragmentManager!!.popBackStack()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback, such as the quiz report sound, when the fragment leaves the foreground.
        mediaPlayer.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }
}
