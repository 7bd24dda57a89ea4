package com.alvetro.niuwa.module.course.contents;

import android.os.Bundle;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All major course contents of the current baby (the home tab's "all contents" entry): asks the
 * server's lesson details for the baby on start.
 */
public class CourseContentsActivity extends BaseActivity {

    private CourseContents mContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_contents);
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getLessonDetails(UserManager.getInstance().getCurrentBabyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseTemplate<CourseContents>>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                    }

                    @Override public void onNext(BaseTemplate<CourseContents> result) {
                        mContents = result == null ? null : result.getData();
                    }
                }));
    }
}
