/*
 * Backs a unit-review screen. loadData fetches the review detail for the current lesson and child
 * on the IO thread, then on the main thread updates the bound fields unitReview and finished and
 * emits the sub-lesson list. User clicks and completion callbacks are turned into one-shot
 * commands for the screen: open the report URL, jump to the exam or test, or play media. Most
 * paths also send Amplitude events built from bean, and these are skipped while bean is null.
 * setLid and setBean should be called first, because lid feeds the request and the report URL.
 */
package com.alvetro.niuwa.module.SuperRoadMap.unitreview

import android.arch.lifecycle.ViewModel
import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import com.alvetro.niuwa.common.util.SingleLiveEvent
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.analytics.EventUtils
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.R
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.Lessons
import com.alvetro.niuwa.logic.network.json.UnitReviewData
import com.alvetro.niuwa.logic.share.ShareUrls
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket
import com.alvetro.niuwa.services.SystemMsgService
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UnitReviewViewModel : ViewModel() {

    /**
     * Lesson id sent with the detail request and placed in the report URL; a null value is
     * formatted as "null".
     */
    private var lid: String? = null
    private var bean: SuperRoadMapItem.DataBean.Review? = null
    /**
     * Set only by the two completion callbacks and read only for the "Sub Lesson Complete" event.
     */
    private var ticket: McPcSubTaskTicket? = null
    val unitReview = ObservableField<UnitReviewData>()
    /**
     * True once the last loaded data has a testReport; clickReport uses it to choose between the
     * report and a prompt.
     */
    val finished = ObservableBoolean()
    val subs = SingleLiveEvent<List<Lessons.SubsBean>>()
    val playMediaCommand = SingleLiveEvent<Void>()
    val goReportCommand = SingleLiveEvent<String>()
    //点击练习板块回调
    val jumpExamCommand = SingleLiveEvent<UnitReviewData>()
    val jumpTestCommand = SingleLiveEvent<UnitReviewData>()

    fun setLid(lid: String?) {
        this.lid = lid
    }

    fun setBean(mLessonBean: SuperRoadMapItem.DataBean.Review?) {
        this.bean = mLessonBean
    }

    private fun reportSubLessonComplete(ticket: McPcSubTaskTicket?, data: UnitReviewData?) {
        val attributes = HashMap<String, Any?>()
        // When the ticket or its sub is missing, an empty id is passed to addSubSuffix.
        attributes.put("ID", EventUtils.addSubSuffix(ticket?.sub?._id ?: ""))
        attributes["Unit"] = ticket?.lesson?.unit
        attributes["Type"] = ticket?.sub?.typ
        // Falls back to "NA" when there is no report or score.
        attributes["Score"] = data?.testReport?.score ?: "NA"
        attributes["SectionCount"] = ticket?.subSectionCount
        attributes["Section"] = ticket?.subSection
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Complete", attributes)
    }

    private fun reportLessonComplete(data: UnitReviewData) {
        bean?.let {
            val attributes = HashMap<String, Any?>()
            attributes["ID"] = it.id
            attributes["Unit"] = it.unit
            // The string template turns a missing report or score into "null", unlike the "NA"
            // used for the sub-lesson event.
            attributes["Score"] = "${data.testReport?.score}"
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Complete", attributes)
        }
    }

    fun clickReport() {
        reportClickReport()
        //点报告：如果已完成测试 直接跳报告页 如果未完成 提示“完成本单元测试才会有报告哦”，并播放媒体
        if (finished.get()) {
            goReport(true)
        } else {
            SystemMsgService.showMessage("完成本单元测试才会有报告哦")
            playMediaCommand.call()
        }
    }

    private fun reportClickReport() {
        bean?.let {
            val attributes = HashMap<String, Any?>()
            attributes["ID"] = it.id
            attributes["Unit"] = it.unit
            attributes["State"] = it.getAmplitudeState()
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report Click", attributes)
        }
    }

    private fun reportLessonReportView(fromLessonPage: Boolean) {
        bean?.let {
            val attributes = HashMap<String, Any?>()
            attributes["ID"] = it.id
            attributes["Unit"] = it.unit
            // The click path passes true; the automatic jump after completion in loadData passes
            // false.
            attributes["Location"] = if (fromLessonPage) "LessonView" else "AfterLessonComplete"
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", attributes)
        }
    }

    fun goReport(click: Boolean) {
        reportLessonReportView(click)
        val babyId = UserManager.getInstance().currentBabyId
        // BASE_URL is joined to the pattern before formatting, so bid=12, lid "L1" and unit 3 give
        // BASE_URL + "course-report.html?bid=12&lessonid=L1&unit=3".
        goReportCommand.value = String.format(ShareUrls.BASE_URL + "course-report.html?bid=%s&lessonid=%s&unit=%s", babyId, lid, bean?.unit)
    }

    fun clickExam() {
        // Does nothing until loadData has stored data; clickTest behaves the same way.
        var review = unitReview.get()
        if (review != null) {
            jumpExamCommand.value = review
        }
    }

    fun clickTest() {
        var review = unitReview.get()
        if (review != null) {
            jumpTestCommand.value = review
        }
    }

    fun loadData(needRecordAmplitude: Boolean) {
        val babyId = UserManager.getInstance().currentBabyId
        val client = ApiClient.getInstance().getApiService()
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // observable fields and LiveData are set on the UI thread.
        client.getSuperReviewLessonDetail(babyId, lid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val data = it.data
                    if (data != null) {
                        if (needRecordAmplitude) {
                            reportSubLessonComplete(ticket, data)
                        }
                        // The server data takes its unit from bean, so it becomes null if setBean
                        // was not called.
                        data.unit = bean?.unit
                        if (data.testReport != null) {
                            // Detects the moment a test is finished. If the previous data had no
                            // report and the new data has one, the lesson is logged and the report
                            // opens. On the first load current is null, so opening an already
                            // finished unit does not jump. This check must run before
                            // unitReview.set below.
                            val current = unitReview.get()
                            if (current != null && current.testReport == null) {
                                reportLessonComplete(data)
                                //跳转报告页
                                goReport(false)
                            }
                        }
                        unitReview.set(data)
                        finished.set(data.testReport != null)
                        // Emitted on every successful load, even when the list is unchanged.
                        subs.value = data.subs
                    }
                }, {
                    // 加载失败时提示用户
                    SystemMsgService.showMessageResId(R.string.network_error_tips)
                })
    }

    fun onCouseFinished(mcPcSubTaskTicket: McPcSubTaskTicket?) {
        // Stores the ticket before reloading so the sub-lesson event can read it.
        this.ticket = mcPcSubTaskTicket
        loadData(true)
    }

    fun onSendProgressFail(mcPcSubTaskTicket: McPcSubTaskTicket?) {
        this.ticket = mcPcSubTaskTicket
        // Does the same as onCouseFinished: stores the ticket, reloads and logs the sub-lesson
        // event.
        loadData(true)
    }

    /**
     * Logs a screen view with the lesson's Amplitude state and sends nothing while bean is null.
     */
    fun reportView() {
        bean?.let {
            val attributes = HashMap<String, Any?>()
            attributes["ID"] = it.id
            attributes["Unit"] = it.unit
            attributes["State"] = it.getAmplitudeState()
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson View", attributes)
        }
    }
}
