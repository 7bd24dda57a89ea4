/*
 * Holds one album lesson's data for the lesson page and its report fragment. requestAlbumLessons
 * fetches the lesson on an IO thread. On the main thread it copies the title, album title,
 * appearance colours and share settings into fields before setting detail, so detail's observers
 * can read the getters at once. requestLessonReport fills the three ObservableInt counts for data
 * binding and then publishes the report, and resetReport clears both. Both requests use the baby
 * id fixed when the view model is built. The report section sends analytics events to
 * AmplitudeTracker as key/value pairs.
 */
package com.alvetro.niuwa.module.disney;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.databinding.ObservableInt;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.SingleLiveEvent;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * State of an album lesson (DisneyCourseDetailActivity) and of its report (DisneyReportFragment),
 * shared between them through the activity: the lesson detail, its colours and the report counts.
 */
public class ScLessonViewModel extends ViewModel {
    private static final String TAG = "ScLessonViewModel";

    /**
     * The baby id is read once, when the view model is created; a missing id becomes "". A later
     * change of baby does not reach this instance.
     */
    private final String curBabyId = UserManager.getInstance().getCurrentBabyId() == null ? "" : UserManager.getInstance().getCurrentBabyId();
    private final MutableLiveData<CLesson> detail = new MutableLiveData<>();
    private final MutableLiveData<Throwable> fail = new MutableLiveData<>();
    private final MutableLiveData<CReport> report = new MutableLiveData<>();
    private final SingleLiveEvent<Void> backToLesson = new SingleLiveEvent<>();
    /**
     * These bound counts start at 0 and go back to 0 in resetReport.
     */
    private final ObservableInt reportWord = new ObservableInt(0);
    private final ObservableInt reportSentences = new ObservableInt(0);
    private final ObservableInt reportOral = new ObservableInt(0);
    /**
     * These defaults apply until a lesson supplies its own colours. Each colour is replaced only
     * by a non-null server value, so a later lesson without them keeps the colours of the one
     * before.
     */
    private String colorTop = "#00C18B";
    private String colorBody = "#E8FEE8";
    private String colorShareBg = "#00C18B";
    private String colorReportBg = "#E8FEE8";
    private String shareBgImg;
    private Boolean shareShowLogo;
    private String lessonName;
    private String albumTtl;

    /** Loads the lesson; colours and names are taken from it before detail is published. */
    public void requestAlbumLessons(String lessonId, String albumId) {
        // The request runs on Schedulers.io, and both callbacks run on the main thread, which
        // MutableLiveData.setValue requires.
        ApiClient.getInstance().getApiService().getScLesson(curBabyId, lessonId, albumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    CLesson lesson = res.getData();
                    // A null lesson skips the copying, but it still reaches detail below, so
                    // observers get null rather than nothing.
                    if (lesson != null) {
                        lessonName = lesson.title;
                        if (lesson.album != null) {
                            albumTtl = lesson.album.title;
                            Album.Appearance appearance = lesson.album.appearance;
                            if (appearance != null) {
                                // Each colour is overwritten only when the server sends one.
                                if (appearance.upperBgColor != null) colorTop = appearance.upperBgColor;
                                if (appearance.bottomBgColor != null) colorBody = appearance.bottomBgColor;
                            }
                        }
                        if (lesson.share != null) {
                            if (lesson.share.bgColor != null) colorShareBg = lesson.share.bgColor;
                            if (lesson.share.reportBgColor != null) colorReportBg = lesson.share.reportBgColor;
                            // The background image and the logo flag are copied as they are, so
                            // they may become null.
                            shareBgImg = lesson.share.bgImg;
                            shareShowLogo = lesson.share.showLogo;
                        }
                    }
                    detail.setValue(lesson);
                }, err -> {
                    JlglLog.logErrorWithThrowable(TAG, "fail to request lesson", err);
                    // The throwable goes to fail, and detail keeps whatever value it had.
                    fail.setValue(err);
                });
    }

    /** Loads the report of a finished sub lesson; a failed request publishes null (three stars). */
    public void requestLessonReport(String lessonId, String subLessonId) {
        ApiClient.getInstance().getApiService().getScReport(curBabyId, lessonId, subLessonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    CReport data = res.getData();
                    // When data is null the counts keep their old values while report becomes
                    // null.
                    if (data != null) {
                        reportWord.set(data.word);
                        reportSentences.set(data.sentence);
                        reportOral.set(data.oral);
                    }
                    report.setValue(data);
                }, err -> {
                    JlglLog.logErrorWithThrowable(TAG, "fail to request lesson report", err);
                    report.setValue(null);
                });
    }

    /**
     * Clears report and zeroes all three counts, so a following report starts from 0 with no stale
     * value showing.
     */
    public void resetReport() {
        report.setValue(null);
        reportWord.set(0);
        reportSentences.set(0);
        reportOral.set(0);
    }

    public String getCurBabyId() { return curBabyId; }
    public MutableLiveData<CLesson> getDetail() { return detail; }
    public MutableLiveData<Throwable> getFail() { return fail; }
    public MutableLiveData<CReport> getReport() { return report; }
    public SingleLiveEvent<Void> getBackToLesson() { return backToLesson; }
    public ObservableInt getReportWord() { return reportWord; }
    public ObservableInt getReportSentences() { return reportSentences; }
    public ObservableInt getReportOral() { return reportOral; }
    public String getColorTop() { return colorTop; }
    public String getColorBody() { return colorBody; }
    public String getColorShareBg() { return colorShareBg; }
    public String getColorReportBg() { return colorReportBg; }
    public String getShareBgImg() { return shareBgImg; }
    public Boolean getShareShowLogo() { return shareShowLogo; }
    public String getLessonName() { return lessonName; }
    public String getAlbumTtl() { return albumTtl; }

    ////////////////////// report /////////////////////////////
    private void log(String event, Object... keyValues) {
        // Pairs the varargs as key, value, key, value. For example, log("X", "ID", "a", "State",
        // "b") sends {ID=a, State=b}.
        Map<String, Object> props = new HashMap<>();
        // A trailing key without a value is dropped, because i + 1 < length fails. Every key must
        // be a String or the cast throws.
        for (int i = 0; i + 1 < keyValues.length; i += 2) props.put((String) keyValues[i], keyValues[i + 1]);
        AmplitudeTracker.getInstance().logEventWithProperties(event, props);
    }

    public void reportLessonView(String lessonId, String status) { log("CLesson View", "ID", lessonId, "State", status); }
    public void reportAlbumViewClick(String albumId) { log("CLesson Album Click", "ID", albumId); }
    public void reportPageVideoClick(String url, String albumId) { log("CLesson Video Click", "URL", url, "Source", albumId); }
    public void reportWorkClick(String lessonId) { log("CLesson Work Click", "ID", lessonId); }
    public void reportMoreLessonClick(String lessonId) { log("CLesson More Click", "ID", lessonId); }
    /**
     * A null group, lesson or sub lesson sends null as the property value instead of failing.
     */
    public void reportGroupComplete(CLesson.Group group) { log("CLesson Group Complete", "ID", group == null ? null : group.id); }
    public void reportLessonComplete(CLesson lesson) { log("CLesson Complete", "Name", lesson == null ? null : lesson.title); }
    public void reportSubLessonView(CSubLesson sub) { log("CLesson Sub View", "ID", sub == null ? null : sub.id, "Type", sub == null ? null : sub.type); }

    /**
     * One event combines the sub lesson's id, the group's id and the ticket's album name, each
     * null when its source is null.
     */
    public void reportSubLessonComplete(McPcSubTaskTicket ticket, CSubLesson sub, CLesson.Group group) {
        log("CLesson Sub Complete", "ID", sub == null ? null : sub.id, "Group", group == null ? null : group.id,
                "Album", ticket == null ? null : ticket.albumName);
    }

    public void reportLessonCompleteShareView(CLesson lesson) { log("CLesson Report View", "Name", lesson == null ? null : lesson.title); }
    public void reportLessonCompleteShareClick(String lessonId) { log("CLesson Report Share Click", "ID", lessonId); }
}
