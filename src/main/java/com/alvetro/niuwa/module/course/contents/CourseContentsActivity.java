package com.alvetro.niuwa.module.course.contents;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All major course contents of the current baby (the home tab's "all contents" entry): asks the
 * server's lesson details for the baby on start and lists its courses, the super course alone when
 * home shows its single card (ONLY_SHOW_XX); a tap on one opens it by its link.
 */
public class CourseContentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CourseContents mContents;
    /** The listed courses, in the order of the rows. */
    private final List<CourseContents.Course> mCourses = new ArrayList<>();
    private final List<Map<String, String>> mRows = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_contents);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.course_contents_list);
        mAdapter = new SimpleAdapter(this, mRows, R.layout.item_course_contents,
                new String[] {"name", "ttl"}, new int[] {R.id.course_name, R.id.course_ttl});
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getLessonDetails(UserManager.getInstance().getCurrentBabyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseTemplate<CourseContents>>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                        SystemMsgService.showMessageResId(R.string.network_error_tips);
                    }

                    @Override public void onNext(BaseTemplate<CourseContents> result) {
                        mContents = result == null ? null : result.getData();
                        showContents();
                    }
                }));
    }

    private void showContents() {
        if (mContents == null) {
            return;
        }
        add(R.string.gua_course, mContents.xx);
        if (!getIntent().getBooleanExtra(BabyInitiationMainFragment.ONLY_SHOW_XX, false)) {
            add(R.string.mc_course, mContents.mc);
            add(R.string.phonics, mContents.ph);
        }
        mAdapter.notifyDataSetChanged();
    }

    /** A row for the course (none when the baby has no such course), named as home's tab names it. */
    private void add(int name, CourseContents.Course course) {
        if (course != null) {
            Map<String, String> row = new HashMap<>();
            row.put("name", getString(name));
            row.put("ttl", course.ttl);
            mRows.add(row);
            mCourses.add(course);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UrlRouter.route(this, mCourses.get(position).tgt);
    }
}
