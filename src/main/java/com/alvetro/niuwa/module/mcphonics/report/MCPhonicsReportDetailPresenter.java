/*
 * Fetches the detail list of a lesson report for a level, type and subtype and passes it to the
 * attached MCPhonicsReportDetailUi. The request runs on the io scheduler and its result arrives on
 * the Android main thread, so showData can touch views.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MCPhonicsReportDetailPresenter extends BasePresenter<MCPhonicsReportDetailUi> {

    /**
     * Each call adds a new subscription to the presenter's subscription set; the response reaches
     * the UI only when both the template and its data list are non-null.
     */
    public void requestServer(String lv, String typ, String subType) {
        getSubscription().add(ApiClient.getInstance().getApiService().getLessonReportDetail(lv, typ, subType)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonReportDetailTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LessonReportDetailTemplate lessonReportDetailTemplate) {
                        handleDetailTemplate(lessonReportDetailTemplate);
                    }

                    public void handleDetailTemplate(LessonReportDetailTemplate template) {
                        if (template != null && template.data != null) {
                            getUi().showData(template.data);
                        }
                    }
                }));
    }
}
