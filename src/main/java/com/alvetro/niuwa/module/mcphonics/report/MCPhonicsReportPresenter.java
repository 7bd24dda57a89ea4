/*
 * Loads the lesson report summary for the currently selected baby and passes its data object to
 * the attached MCPhonicsReportUi. The network work runs on the io scheduler and the callback runs
 * on the Android main thread.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MCPhonicsReportPresenter extends BasePresenter<MCPhonicsReportUi> {

    public void requestServer(String lv, String typ) {
        // The baby id is read at call time, so switching babies before a later call changes whose
        // report is fetched.
        String babyId = UserManager.getInstance().getCurrentBabyId();
        getSubscription().add(ApiClient.getInstance().getApiService().getLessonReport(babyId, lv, typ)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonReportTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LessonReportTemplate lessonTypsTemplate) {
                        handleReportTemplate(lessonTypsTemplate);
                    }

                    public void handleReportTemplate(LessonReportTemplate template) {
                        // A null response, or a response without data, leaves the UI untouched.
                        if (template != null && template.data != null) {
                            getUi().showData(template.data);
                        }
                    }
                }));
    }
}
