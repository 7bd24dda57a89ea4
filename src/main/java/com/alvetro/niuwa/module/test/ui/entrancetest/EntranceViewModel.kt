/*
 * Loads an entrance test's home data and its report list over the network and exposes them to the
 * UI as observable fields and LiveData. Each request runs on the IO scheduler, delivers on the
 * main thread, and sends errors from either request to the shared fail LiveData. The home response
 * also sets isValidPeriod, which the analytics methods read alongside source, so they report the
 * latest loaded state. Pending requests are cancelled when the ViewModel is cleared.
 */
package com.alvetro.niuwa.module.test.ui.entrancetest

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableBoolean
import android.databinding.ObservableInt
import android.text.TextUtils
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.common.util.SingleLiveEvent
import com.alvetro.niuwa.common.util.xutils.CollectionUtils
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.HashMap

class EntranceViewModel : ViewModel() {
    val testAmount: ObservableInt = ObservableInt(0)
    val hasReport: ObservableBoolean = ObservableBoolean(false)
    val entranceTest: MutableLiveData<TestTemplate> = MutableLiveData()
    val entranceReport: MutableLiveData<ReportTemplate> = MutableLiveData()
    val fail: MutableLiveData<Throwable> = MutableLiveData()
    /**
     * Read once when the ViewModel is created, so later baby switches do not affect requests made
     * by this instance; empty string when no baby is set.
     */
    val curBabyId: String = UserManager.getInstance().currentBabyId ?: ""
    val backToTest: SingleLiveEvent<Void> = SingleLiveEvent<Void>()

    /**
     * Null or empty assignments are ignored, so the value stays NA until a non-empty source is
     * given.
     */
    var source: String? = NA
        set(_source) {
            if (!TextUtils.isEmpty(_source)) {
                field = _source
            }
        }

    // 当前入学考试有效期内
    var isValidPeriod: Boolean = false

    private var homeSubscription: Subscription? = null
    private var reportsSubscription: Subscription? = null

    fun requestEntranceHome() {
        // Cancels any earlier home request still in flight, so only the newest response reaches
        // the handlers.
        homeSubscription?.unsubscribe()
        homeSubscription = ApiClient.getInstance().apiService.getAdmissionHome(curBabyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ template -> handleHomeTemplate(template) }) { e -> handleHomeError(e) }
    }

    fun requestEntranceReports() {
        reportsSubscription?.unsubscribe()
        reportsSubscription = ApiClient.getInstance().apiService.getAdmissionReports(curBabyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ template -> handleReportsTemplate(template) }) { e -> handleReportsError(e) }
    }

    /**
     * A response with null data changes nothing and posts no value; isValidPeriod and the
     * observables are set before entranceTest so observers of entranceTest see them already
     * updated.
     */
    private fun handleHomeTemplate(template: BaseTemplate<TestTemplate>) {
        val temp = template.data
        if (temp != null) {
            isValidPeriod = temp.isValidPeriod
            testAmount.set(temp.amount)
            hasReport.set(temp.hasReport)
            entranceTest.value = temp
        }
    }


    private fun handleReportsTemplate(template: BaseTemplate<ReportTemplate>) {
        // A null data object or a null or empty reports list posts a fresh ReportTemplate, so
        // observers still receive a non-null value when there are no reports.
        if (CollectionUtils.isEmpty(template.data?.reports)) {
            entranceReport.value = ReportTemplate()
        } else {
            entranceReport.value = template.data
        }
    }

    private fun handleHomeError(e: Throwable) {
        JlglLog.logErrorWithThrowable(TAG, "fail to request entrance home", e)
        // Home and report failures share this LiveData, so observers cannot tell which request
        // failed from it alone.
        fail.value = e
    }

    private fun handleReportsError(e: Throwable) {
        JlglLog.logErrorWithThrowable(TAG, "fail to request entrance reports", e)
        fail.value = e
    }

    //埋点，入学考试首页
    fun reportEntranceTestView() {
        val props: MutableMap<String, Any?> = HashMap()
        props["Source"] = source
        // The flag is sent as the strings True or False, not as a boolean.
        props["TestWithinValidityPeriod"] = if (isValidPeriod) "True" else "False"
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Home View", props)
    }

    //埋点，入学考试首页，点击开始评估
    fun reportEntranceTestClick() {
        val props: MutableMap<String, Any?> = HashMap()
        props["Source"] = source
        props["TestWithinValidityPeriod"] = if (isValidPeriod) "True" else "False"
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Begin", props)
    }

    fun reportEntranceReportView() {
        val props: MutableMap<String, Any?> = HashMap()
        props["Source"] = source
        // Null if no report response has arrived yet.
        props["HistoricalTestNum"] = entranceReport.value?.total
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Report List View", props)
    }


    override fun onCleared() {
        // Stops both pending requests so their callbacks no longer touch this ViewModel's LiveData
        // after it is cleared.
        homeSubscription?.unsubscribe()
        reportsSubscription?.unsubscribe()
        super.onCleared()
    }

    companion object {
        const val TAG = "EntranceViewModel"
        const val NA: String = "NA"
    }
}
