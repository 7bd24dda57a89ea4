/*
 * Loads one page at a time of a baby's picture-book achievement works and hands each result or
 * error to the attached WorksViewUI. It also logs analytics events for viewing, playing and
 * sharing those works. Requests run on the io scheduler and deliver on the Android main thread, so
 * the view callbacks run there.
 */
package com.alvetro.niuwa.module.picturebook.works

import com.alvetro.niuwa.common.base.BasePresenter
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.analytics.EventUtils
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RecordWorksPresenter : BasePresenter<WorksViewUI>() {

  companion object {
    const val NA = "NA"
    const val SOURCE = "LearningAchievementWork"
  }

  private var mWorks: MineStoryBookTemplate? = null
  /**
   * Read once when the presenter is built, so every later request uses this id.
   */
  private var curBabyId: String = UserManager.getInstance().currentBabyId
  /**
   * isLoadMore does not change the request; it is only passed back so the view can tell a first
   * page from an appended one.
   */
  fun requestWorksRecord(page: Int, isLoadMore: Boolean) {
    subscription.add(ApiClient.getInstance()
        .apiService
        .getStoryBookAchievement(curBabyId, page)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          mWorks = it
          ui.onRequestDataSuccess(mWorks, isLoadMore)
        }, {
          ui.onRequestDataFail(it, isLoadMore)
        }))
  }

  fun reportWorksView() {
    AmplitudeTracker.getInstance().logEvent("Learning Achievement Work View")
  }

  fun reportPlayClick(pos: Int, data: MineStoryBookTemplate.Data?) {
    AmplitudeTracker.getInstance().logEventWithProperties("My Work Play", mapOf("Position" to pos,
        "Type" to "Reader",
        "ID" to EventUtils.addSubSuffix(data?.sublessonid),
        "Unit" to data?.unit
    ))
  }

  fun reportShareClick(data: MineStoryBookTemplate.Data?) {
    // ID and Unit are always sent as the fixed NA value here whatever data is passed, while the
    // success event below sends the real sublesson id and unit.
    AmplitudeTracker.getInstance().logEventWithProperties("Share Click", mapOf("Source" to SOURCE,
        "ID" to NA,
        "Unit" to NA,
        "Type" to "Circle"
    ))
  }

  fun reportShareSuccess(data: MineStoryBookTemplate.Data?) {
    AmplitudeTracker.getInstance().logEventWithProperties("Share Success", mapOf("Source" to SOURCE,
        "ID" to EventUtils.addSubSuffix(data?.sublessonid),
        "Unit" to data?.unit,
        "Type" to "Circle"
    ))
  }
}
