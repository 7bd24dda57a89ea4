/*
 * Loads the current baby's achievement report and spreads it over observable fields for data
 * binding. requestAchievement sets the name and avatar at once. It then fetches the report on the
 * io scheduler and handles the answer on the main thread. handleAchievement fills every field
 * before posting the Achievement to [achievement], while an error or a missing data payload goes
 * to [fail]. reportAchievementReportView stores the level type that the later share and
 * entrance-test events send, so events logged before it is called send "NA".
 */
package com.alvetro.niuwa.module.report.ui.achievement

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.alvetro.niuwa.R
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import com.alvetro.niuwa.module.NewRoadMap.LevelItem
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * State of the learning achievement report: AchievementFragmentBinding shows the observable
 * fields, and AchievementFragment observes [achievement] and [fail].
 */
class AchievementViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Sent to analytics when no level type is known, and also treated as an empty level title.
         */
        private const val NA = "NA"
    }

    /**
     * Posted once per successful load, after all the observable fields below have been set.
     */
    val achievement: MutableLiveData<Achievement> = MutableLiveData()
    val fail: MutableLiveData<Throwable> = MutableLiveData()

    val level = ObservableField<Achievement.CurrentLevel>()
    val listenAbility = ObservableField<Achievement.SubAbility>()
    val speakAbility = ObservableField<Achievement.SubAbility>()
    val readAbility = ObservableField<Achievement.SubAbility>()
    val writeAbility = ObservableField<Achievement.SubAbility>()
    val metric = ObservableField<Achievement.BasicMetric>()
    val total = ObservableField<Achievement.Progress>()
    val delta = ObservableField<Achievement.Progress>()
    val totalWorks = ObservableInt()
    val curBabyName = ObservableField<String>()
    val avatar = ObservableField<String>()
    val levelTitle = ObservableField<String>()
    val levelBottomTitle = ObservableField<String>()
    /** String resource of the remark on the level progress. */
    val processComment = ObservableInt(R.string.achievement_comment_start)
    /** An MC level: the picture-book works and the average score are not shown. */
    val isMc = ObservableBoolean()
    /** The entrance test asks to be taken (entrance test type 1). */
    val showTips = ObservableBoolean()
    /** No entrance test action for this level (entrance test type 0). */
    val hideEntranceTest = ObservableBoolean()

    /**
     * Set by reportAchievementReportView and read by every analytics event that carries LevelType.
     */
    private var levelType: String? = null

    fun requestAchievement() {
        curBabyName.set(UserManager.getInstance().babyNickname)
        avatar.set(UserManager.getInstance().currentBabyAvatar)
        // A missing baby id is sent as an empty string rather than skipping the request.
        ApiClient.getInstance().apiService.getAchievement(UserManager.getInstance().currentBabyId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ template -> handleAchievement(template) }) { e -> fail.value = e }
    }

    private fun handleAchievement(template: BaseTemplate<Achievement>) {
        val data = template.data
        // A response without data counts as a failure, and the exception message carries the
        // server's code.
        if (data == null) {
            fail.value = IllegalStateException("no achievement data, code ${template.code}")
            return
        }
        val current = data.currentLevel
        level.set(current)
        // A missing ability block leaves all four ability fields null instead of failing.
        listenAbility.set(data.ability?.listen)
        speakAbility.set(data.ability?.speak)
        readAbility.set(data.ability?.read)
        writeAbility.set(data.ability?.write)
        metric.set(data.metric)
        total.set(data.total)
        delta.set(data.delta)
        totalWorks.set(data.booksWorks?.total ?: 0)
        // Treated as a fraction with a missing level counting as 0. For example, 0.45 gives the
        // "good" remark and, multiplied by 100 and rounded, 45 in the bottom title.
        val percent = current?.percent ?: 0f
        // Below 0.3 gives the start remark, below 0.8 the good one, and 0.8 or more the great one.
        // For example, exactly 0.8 gives great.
        processComment.set(when {
            percent < 0.3f -> R.string.achievement_comment_start
            percent < 0.8f -> R.string.achievement_comment_good
            else -> R.string.achievement_comment_great
        })
        levelBottomTitle.set(getApplication<Application>().getString(R.string.achievement_level_bottom,
                Math.round(percent * 100)))
        // Only type 1 shows tips, and type 0 or a missing level hides the entrance test. Any other
        // type, such as 2, shows the entrance test without tips.
        showTips.set(current?.entranceTestType == 1)
        hideEntranceTest.set(current == null || current.entranceTestType == 0)
        // Fields first, so the fragment's observer sees them updated.
        achievement.value = data
    }

    /** Remembers the level type the home screen passed (an MC level code, "GuaClass" or "NA"). */
    fun reportAchievementReportView(levelType: String?, showMcReport: Boolean) {
        this.levelType = levelType
        // A null level type leaves isMc false without calling LevelItem.isMc.
        isMc.set(levelType != null && LevelItem.isMc(levelType))
        // Null or "NA" gives an empty title, and any other value, such as "GuaClass", is shown as
        // it is.
        levelTitle.set(if (levelType == null || levelType == NA) "" else levelType)
        val props = HashMap<String, Any?>()
        props["LevelType"] = levelType ?: NA
        // Analytics receives the flag as the strings "True" or "False", not as a boolean.
        props["ShowMcReport"] = if (showMcReport) "True" else "False"
        AmplitudeTracker.getInstance().logEventWithProperties("Learning Achievement Report View", props)
    }

    fun reportShareClick() {
        logWithLevel("Learning Achievement Report Share Click")
    }

    fun reportShareSuccess() {
        logWithLevel("Learning Achievement Report Share Success")
    }

    fun reportEntranceTestBtnClick() {
        val props = HashMap<String, Any?>()
        // The source is fixed to ReportView for this event.
        props["Source"] = "ReportView"
        props["LevelType"] = levelType ?: NA
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Test Button Click", props)
    }

    /**
     * Shared by the share events, which carry only LevelType.
     */
    private fun logWithLevel(event: String) {
        val props = HashMap<String, Any?>()
        props["LevelType"] = levelType ?: NA
        AmplitudeTracker.getInstance().logEventWithProperties(event, props)
    }
}
