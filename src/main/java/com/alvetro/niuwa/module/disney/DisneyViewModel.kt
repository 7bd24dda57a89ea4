/*
 * Fetches one album for the current baby and spreads its fields into data-binding fields, plain
 * color properties and LiveData for the screen. albumId must be set before requestAlbum is called,
 * because it is sent as-is in the request. A successful response first updates the two colors,
 * then posts the album, then fills the header, lesson counts and button text. A failure is logged
 * and posted to `fail`. The report methods log analytics events that carry albumId.
 */
package com.alvetro.niuwa.module.disney

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.common.util.SingleLiveEvent
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DisneyViewModel : ViewModel() {

    // depends on
    var introduction: Album.Introduction? = null
    var albumId: String? = null
    /**
     * Read once when the ViewModel is created, with an empty string when there is no current baby,
     * so a later baby switch is not picked up.
     */
    val curBabyId = UserManager.getInstance().currentBabyId ?: ""

    // binding elements
    var title = ObservableField("")
    var cover = ObservableField("")
    val has = ObservableInt(0)
    val all = ObservableInt(0)
    val purchaseButton = ObservableField<String>()

    // liveData
    var colorTop = "#00C18B"
    var colorBody = "#E8FEE8"
    val album = MutableLiveData<Album>()
    val fail = MutableLiveData<Throwable>()
    val backToRoadMap = SingleLiveEvent<Void>()

    /**
     * If the response has no data, nothing is updated and `fail` is not posted either, so the
     * screen hears nothing.
     */
    fun requestAlbum() {
        ApiClient.getInstance().apiService.getAlbum(curBabyId, albumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res: BaseTemplate<Album> ->
                    res.data?.let { album ->
                        album.appearance?.let { appearance ->
                            appearance.upperBgColor?.let {
                                colorTop = it
                            }
                            appearance.bottomBgColor?.let {
                                colorBody = it
                            }
                        }

                        // The colors are already set above, so an observer of `album` that reads
                        // colorTop and colorBody gets the album's own values.
                        this.album.value = album
                        // 获取初始详情
                        introduction = album.introduction
                        // 更新header
                        title.set(album.title)
                        // With no appearance in the response, the cover is set to null rather than
                        // left unchanged.
                        cover.set(album.appearance?.icon)
                        // 更新课程
                        has.set(album.has)
                        all.set(album.all)
                        // 更新按钮
                        purchaseButton.set(album.purchaseButton?.button)
                    }
                }, { err ->
                    JlglLog.logErrorWithThrowable("EntranceViewModel", "fail to request album", err)
                    // Observers of `fail` get the raw throwable, posted on the main thread.
                    fail.value = err
                })
    }


    ////////////////////// report /////////////////////////////
    fun reportAlbumView() {
        AmplitudeTracker.getInstance().logEventWithProperties("Album View", HashMap<String, Any?>().apply {
            put("ID", albumId)
        })
    }

    /**
     * HashMap allows null, so a missing lessonId or state is still sent as a key with a null
     * value.
     */
    fun reportAlbumLessonClick(lessonId: String?, state: String?) {
        AmplitudeTracker.getInstance().logEventWithProperties("Album Lesson Click", HashMap<String, Any?>().apply {
            put("ID", albumId)
            put("LessonID", lessonId)
            put("State", state)
        })
    }

    fun reportAlbumIntroView() {
        AmplitudeTracker.getInstance().logEventWithProperties("Album Intro View", HashMap<String, Any?>().apply {
            put("ID", albumId)
        })
    }

    /**
     * The event name comes from the caller, and here the album id goes under "Source" rather than
     * "ID".
     */
    fun reportAlbumIntroVideoEvent(event: String, url: String?) {
        AmplitudeTracker.getInstance().logEventWithProperties(event, HashMap<String, Any?>().apply {
            put("URL", url)
            put("Source", albumId)
        })
    }
}
