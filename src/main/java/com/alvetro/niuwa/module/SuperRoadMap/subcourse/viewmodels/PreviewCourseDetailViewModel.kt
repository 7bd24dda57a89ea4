/*
 * Loads one preview course for the current baby and a chosen level, and publishes it through three
 * LiveData fields for observers. The baby id is taken at construction. The level is set by init.
 * getCourses sends the request on the IO scheduler and, on the main thread, splits the response
 * into a title, a purchase button and the whole course, while failures go to
 * PreviewCourseDetailErrorHandler.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse.viewmodels

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.PreviewCourse
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class PreviewCourseDetailViewModel : ViewModel() {

    companion object {
        const val TAG = "PreviewCourseDetailViewModel"
    }

    /**
     * Read once when the view model is created, so a later change of current baby is not picked up
     * here.
     */
    private var babyId: String = UserManager.getInstance().currentBabyId
    /**
     * Stays null until init is called, and getCourses sends whatever value it holds at that
     * moment.
     */
    private var level: String? = null

    val title = MutableLiveData<String>()
    val purchase = MutableLiveData<PreviewCourse.PurchaseButton>()
    val result = MutableLiveData<PreviewCourse>()

    fun init(level: String?) {
        this.level = level
    }

    fun getCourses() {
        val apiClient = ApiClient.getInstance()
        // Results are observed on the main thread, which lets handleSuccess assign LiveData values
        // directly through value.
        apiClient
                .apiService
                .getSuperPreviewRoadmap(babyId, level)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Action1<Any?> {
                    override fun call(result: Any?) {
                        handleSuccess(result as BaseTemplate<PreviewCourse>?)
                    }

                    private fun handleSuccess(template: BaseTemplate<PreviewCourse>?) {
                        // When data is null, title becomes "" while purchase and result are set to
                        // null. For example, a response with data but no title also yields "".
                        title.value = template!!.data?.title ?: ""
                        purchase.value = template.data?.purchaseButton
                        result.value = template.data
                    }
                }, PreviewCourseDetailErrorHandler)
    }
}
