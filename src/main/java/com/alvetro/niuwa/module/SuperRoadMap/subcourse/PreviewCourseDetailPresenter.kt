/*
 * Loads the preview-course roadmap for the current baby and level, hands it to a
 * PreviewLessonView, and sends analytics events. Bus events of type 4131, 4133 or 4166 store their
 * task ticket and trigger a reload. The response handler then picks a path by event type: it may
 * show the lesson report, auto-start the next sub-lesson, or just refresh the view. mCourse keeps
 * the previous snapshot so that handleJumpLesson can compare it with the fresh one and spot a
 * sub-lesson that has just been completed. init(level, state) supplies the level used by the
 * request and the state used by the completion and report events.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse

import android.text.TextUtils
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.common.base.BasePresenter
import com.alvetro.niuwa.logic.abtest.AbTestManager
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import com.alvetro.niuwa.logic.network.json.Lessons
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.EventMessage
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.HashMap

class PreviewCourseDetailPresenter : BasePresenter<PreviewLessonView>() {

    companion object {
        /**
         * Used as the "Unit" value in every sub-lesson and lesson event, and as the "Score" when a
         * sub-lesson score is -1.
         */
        const val NA = "NA"
        const val TAG = "PreviewCourseDetailPresenter"
    }

    /**
     * Read once when the presenter is built, so a later baby switch is not seen by this instance.
     */
    private var mBabyId: String
    private var mLevel: String? = null
    /**
     * Index into the course's lessons. It comes from the server's currentPosition and is then
     * replaced by the ticket's parentPosition in handleJumpLesson.
     */
    private var mCurrentParentPosition: Int = 0
    /**
     * Snapshot from the previous response. It must still hold the old data when handleJumpLesson
     * runs, because that method compares it with the new data.
     */
    private var mCourse: PreviewCourse? = null
    private var mState: String? = null
    /**
     * Set by bus events and cleared only by autoStartCourse, so a ticket that never leads to an
     * auto-start stays for later responses.
     */
    private var mTaskTicket: McPcSubTaskTicket? = null

    init {
        mBabyId = UserManager.getInstance().currentBabyId
        // The bus listener goes into the same subscription container as the network requests.
        subscription.add(
                EventBus.getInstance().toObservable(EventMessage::class.java)
                        .subscribe({ eventMessage ->
                            when (eventMessage.type) {
                                4131,
                                4133,
                                4166 -> {
                                    // The ticket is stored before the reload so onNext can read
                                    // it, and the event type is passed as the action that selects
                                    // the response branch.
                                    mTaskTicket = eventMessage.ticket
                                    requestPreviewLessonData(eventMessage.type)
                                }
                                else -> JlglLog.logDebug(TAG, "other event[%s]", eventMessage)
                            }
                        }, { err -> JlglLog.logWarnWithThrowable(TAG, "error", err) }))
    }


    fun init(level: String?, state: String?) {
        this.mLevel = level
        this.mState = state
    }

    /**
     * The default action 0 falls into the else branch, which calls onRequestDataSuccess instead of
     * onRefreshDataSuccess.
     */
    fun requestPreviewLessonData(action: Int = 0) {
        // Returns only when both the baby id and the level are empty; if either is set, the
        // request goes ahead.
        if (TextUtils.isEmpty(mBabyId) && TextUtils.isEmpty(mLevel)) {
            return
        }
        // Only the 4131/4133 and 4166 paths, and autoStartCourse, call onRefreshing(false).
        this.ui.onRefreshing(true)
        subscription.add(ApiClient.getInstance().apiService.getSuperPreviewRoadmap(mBabyId, mLevel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseTemplate<PreviewCourse>>() {
                    override fun onError(e: Throwable) {
                        ui?.apply { onRequestDataFail("fail to request single lesson data") }
                    }

                    override fun onCompleted() {
                    }

                    override fun onNext(template: BaseTemplate<PreviewCourse>?) {
                        ui?.apply {
                            // A null template or null data ends the callback without any view
                            // call.
                            template ?: return@apply
                            val data = template.data ?: return@apply
                            mCurrentParentPosition = data.currentPosition
                            when (action) {
                                4131,
                                4133 -> {
                                    // handleJumpLesson runs before mCourse is replaced, so it
                                    // compares the old snapshot with data; if it returns true, it
                                    // has already updated the view.
                                    if (!handleJumpLesson(data)) {
                                        onRefreshDataSuccess(data)
                                        onRefreshing(false)
                                    }
                                    mCourse = data
                                }
                                4166 -> {
                                    mCourse = data
                                    // Only the first sub-lesson of the current parent lesson is
                                    // checked for auto-start.
                                    val curSubCourse = data.lessons?.get(mCurrentParentPosition) ?: return@apply
                                    val subCourseBean = curSubCourse.subs?.get(0) ?: return@apply
                                    if (subCourseBean.isCurrent) autoStartCourse(data, subCourseBean)
                                    else onRefreshing(false)
                                }
                                else -> {
                                    mCourse = data
                                    onRequestDataSuccess(data)
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * Returns true only if every sub-lesson is completed. A null lesson or null subs gives false,
     * while an empty subs list gives true.
     */
    private fun isLessonComplete (lessons: Lessons?) : Boolean {
        lessons ?: return false
        val children = lessons.subs ?: return false
        for (childLesson in children) {
            if (!childLesson.isCompleted) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true when it has updated the view itself, by showing the report, finishing the
     * screen or auto-starting, so the caller skips its plain refresh.
     */
    private fun handleJumpLesson(it: PreviewCourse): Boolean {
        var res = false
        val jumpTaskTicket = mTaskTicket ?: return res
        this.mCurrentParentPosition = jumpTaskTicket.parentPosition
        val subCoursePosition = jumpTaskTicket.position
        JlglLog.logInfo(TAG, "handleJumpSubCourse,pos:%s", subCoursePosition)

        // Example: a ticket at position 2 in a lesson with 3 subs gives 3, which equals the size,
        // so the lesson-complete branch can run. At position 0 it gives 1, so sub 1 is checked for
        // auto-start.
        val afterCoursePosition = subCoursePosition + 1
        // 变化前
        val beforeParentCourse = mCourse?.lessons?.get(mCurrentParentPosition)
        // 变化后
        val afterParentCourse = it.lessons?.get(mCurrentParentPosition)
        // Detects a false-to-true change for the ticket's sub-lesson. If mCourse is null, both
        // comparisons fail, so no completion events fire.
        if (beforeParentCourse?.subs?.get(subCoursePosition)?.isCompleted == false
                && afterParentCourse?.subs?.get(subCoursePosition)?.isCompleted == true) {
            //上一个子任务的状态为未完成，本次状态完成

            mCourse = it
            reportSubLessonComplete(jumpTaskTicket, afterParentCourse?.subs?.get(subCoursePosition))
            // When this condition holds, nothing happens here and control falls through to the
            // auto-start check below.
            if(afterCoursePosition != afterParentCourse?.subs?.size || !isLessonComplete(afterParentCourse)){
                //如果该大课程下面还有子任务需要上课
                //如果刚刚上完的子任务不是最后一个

            } else {
                reportLessonComplete(afterParentCourse)
                openLessonReport(afterParentCourse?.subs?.get(subCoursePosition)?.isTest == true, it.paidCurLv)
                // Example: with 5 lessons, parent position 4 is the final lesson.
                val isFinalLesson = mCurrentParentPosition == (it.lessons?.size ?: 0) - 1
                // "A" is the fallback group. Only group "B" on the final lesson finishes the
                // screen instead of refreshing.
                val isTrialClassCompleteAB : String = AbTestManager.getAbValueAndSave("TrialClassComplete", "A")
                if("B" == isTrialClassCompleteAB && isFinalLesson){
                    //ab test中以B组为测试组并且是最后一个大课程
                    ui.finishMyself()
                } else {
                    ui.onRefreshDataSuccess(it)
                }
                res = true
            }
        }
        // Reached when there was no completion change, or when the completed sub-lesson did not
        // finish the whole lesson.
        if (!res) {
            val curSubCourseSize = afterParentCourse?.subs?.size ?: 0
            if (afterCoursePosition < curSubCourseSize) {
                val curSubCourseBean = afterParentCourse?.subs?.get(afterCoursePosition)
                        ?: return res
                if (curSubCourseBean.isCurrent) {
                    autoStartCourse(it, curSubCourseBean)
                    res = true
                }
            }
        }
        return res
    }

    /**
     * Clears the ticket so later responses do not reuse it. The isAutoPlay flag is set on a bean
     * inside the course passed to the view.
     */
    private fun autoStartCourse(it: PreviewCourse, curSubCourseBean: Lessons.SubsBean) {
        mTaskTicket = null
        curSubCourseBean.isAutoPlay = true
        ui.onRefreshDataSuccess(it)
        ui.onRefreshing(false)
    }

    /**
     * The second argument is true when the current parent position is at or past the last lesson
     * index.
     */
    private fun openLessonReport(isTest: Boolean, isPaid: Boolean) {
        mCourse?.apply {
            val courseLessons = lessons ?: return@apply
            val curSubCourse = courseLessons[mCurrentParentPosition]
            ui.openLessonReport(curSubCourse, mCurrentParentPosition >= courseLessons.size - 1, isTest, isPaid)
        }
    }


    /**
     * This method and the report methods below each build a fresh property map and log one named
     * event through AmplitudeTracker.
     */
    fun reportPreviewLessonView(state: String, source: String) {
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("Type", mLevel)
        eventProperties.put("State", state)
        eventProperties.put("Source", source)
        AmplitudeTracker.getInstance().logEventWithProperties("Trial Class View", eventProperties)
    }

    fun reportIntroductionClick() {
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("Type", mLevel)
        AmplitudeTracker.getInstance().logEventWithProperties("Introduction Video Click", eventProperties)
    }

    fun reportSubLessonClick(subCourse: Lessons.SubsBean) {
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("ID", subCourse._id)
        eventProperties.put("Type", subCourse.typ)
        eventProperties.put("Unit", NA)
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Click", eventProperties)
    }

    fun reportSubLessonView(subCourse: Lessons.SubsBean) {
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("ID", subCourse._id)
        eventProperties.put("Type", subCourse.typ)
        eventProperties.put("Unit", NA)
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", eventProperties)
    }

    /**
     * ID and Type come from the ticket's sub, while Score comes from the freshly loaded
     * sub-lesson.
     */
    private fun reportSubLessonComplete(taskTicket: McPcSubTaskTicket, subCourse: Lessons.SubsBean?){
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("ID", taskTicket.sub!!._id)
        eventProperties.put("Unit", NA)
        eventProperties.put("Type", taskTicket.sub!!.typ)
        var score: Any? = null
        score = when {
            // Example: a score of -1f is sent as "NA", 80f is sent as 80f, and a null sub-lesson
            // sends a null score.
            subCourse != null -> if(subCourse.score == -1f) NA else subCourse.score
            else -> null
        }
        eventProperties.put("Score", score)
        eventProperties.put("SectionCount", taskTicket.subSectionCount)
        eventProperties.put("Section", taskTicket.subSection)
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Complete", eventProperties)
    }

    /**
     * Called only from handleJumpLesson, when the last sub-lesson of a lesson becomes complete.
     */
    private fun reportLessonComplete(lesson: Lessons?) {
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("ID", lesson?._id)
        eventProperties.put("Unit", NA)
        eventProperties.put("State", mState)
        eventProperties.put("Score", lesson?.score)
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Complete", eventProperties)
    }

    fun reportLessonReportView(lesson: Lessons?) {
        val eventProperties = HashMap<String, Any?>()
        eventProperties.put("ID", lesson?._id)
        eventProperties.put("Unit", NA)
        eventProperties.put("State", mState)
        eventProperties.put("Location", "AfterLessonComplete")

        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", eventProperties)
    }

    fun reportPurchaseClick(restTime: String?, source: String){
        val eventProperties = HashMap<String, Any?>()
        // The level, not a lesson id, is sent as the "ID".
        eventProperties.put("ID", mLevel)
        eventProperties.put("Source", source)
        eventProperties.put("RestTime", restTime)
        AmplitudeTracker.getInstance().logEventWithProperties("Timed Discount Click", eventProperties)
    }
}
