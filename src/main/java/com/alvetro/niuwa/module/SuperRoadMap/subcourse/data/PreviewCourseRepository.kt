/*
 * Fetches the preview roadmap for a baby and level through the shared ApiClient, with one lazily
 * created instance held in the companion object. getCourses runs the request on the IO scheduler
 * and delivers the outcome on the Android main thread to two handler objects,
 * PreviewCourseSuccessHandler for a response and PreviewCourseErrorHandler for a failure.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse.data

import com.alvetro.niuwa.logic.network.ApiClient
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PreviewCourseRepository {

    companion object {

        const val TAG = "PreviewCourseRepository"

        private var sInstances: PreviewCourseRepository? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun instance(): PreviewCourseRepository {
            if (sInstances == null) {
                sInstances = PreviewCourseRepository()
            }

            return sInstances!!
        }
    }

    /**
     * The level is passed through as given, so a null level is sent to getSuperPreviewRoadmap as
     * null.
     */
    fun getCourses(babyId: String, level: String?) {
        val apiClient = ApiClient.getInstance()
        apiClient
                .apiService
                .getSuperPreviewRoadmap(babyId, level)
 			    .observeOn(AndroidSchedulers.mainThread())
		        .subscribeOn(Schedulers.io())
                .subscribe(PreviewCourseSuccessHandler, PreviewCourseErrorHandler)
    }
}
