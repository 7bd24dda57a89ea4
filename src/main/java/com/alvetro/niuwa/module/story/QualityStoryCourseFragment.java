/*
 * Shows a list of story lessons under a description header and routes taps on a lesson to the
 * matching screen. Each onResume schedules a presenter refreshNew half a second later. On success
 * the lessons are stored, the title and header text are updated and the adapter is refilled. When
 * a failure leaves the adapter empty, the list is swapped for the error view, whose refresh button
 * schedules the same reload. Taps arrive through the adapter's grid listener, are filtered for
 * quick repeats, and open either a web page or an unlock screen depending on the lesson's state.
 */
package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete.QualityStoryLesson;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.story.adapter.QualityStoryCourseAdapter;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;

public class QualityStoryCourseFragment extends BaseMvpFragment<QualityStoryCourseFragmentPresenter, QualityStoryCourseFragmentUI> implements PullToRefreshBase.OnRefreshListener,GridViewWithHeaderBaseAdapter.GridItemClickListener,QualityStoryCourseFragmentUI {

    public static String TAG = "QualityStoryCourseFragment";

    public static final String FRAGMENT_TAG = QualityStoryCourseFragment.class.getCanonicalName();

    /**
     * Ignores taps that follow the previous one too closely, so a double tap cannot start two
     * screens.
     */
    ClickManager mClickManager = new ClickManager();
    private TextView mDescTv;

    public static QualityStoryCourseFragment findOrCreateFragment(FragmentManager fragmentManager) {
        QualityStoryCourseFragment fragment = (QualityStoryCourseFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            fragment = new QualityStoryCourseFragment();
        }
        return fragment;
    }

    private View mRootView;
    private PullToRefreshListView mListView;
    private QualityStoryCourseAdapter mQualityStoryCourseAdapter;
    private SuperView mSuperView;
    /**
     * Lessons from the last successful refresh, indexed by the category position that
     * onGridItemClicked receives; null until the first success.
     */
    private ArrayList<QualityStoryLesson> mStoryLessons;

    @Override
    protected QualityStoryCourseFragmentPresenter createPresenter() {
        return new QualityStoryCourseFragmentPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportAmplitude();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_interact_course_layout, null);
        initView();
        // The header is added before setAdapter, the order older ListView versions require.
        addHeaderView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    private void addHeaderView() {
        View headerView= LayoutInflater.from(getActivity()).inflate(R.layout.course_list_view_header,null);
        mDescTv= (TextView) headerView.findViewById(R.id.course_desc_tv);
        mListView.getRefreshableView().addHeaderView(headerView);
    }

    private void setAdapter() {
        mQualityStoryCourseAdapter = new QualityStoryCourseAdapter(getActivity());
        mQualityStoryCourseAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mQualityStoryCourseAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded every time the fragment resumes, including after returning from a
        // lesson screen.
        autoRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing if the view has not been built yet. The Handler is bound to the calling
     * thread's looper, so the reload runs there 500 ms later.
     */
    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[InteractCourseFragment] autoRefresh");
        if (mListView == null) {
            return;
        }
        // 再refresh
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPresenter().refreshNew();
            }
        },500L);
    }

    private void setViewListener() {
        // A retry from the error page goes through the same delayed reload as onResume.
        mSuperView.setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {
            }
        });

    }

    private void initView() {
        mListView  = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        // Pull gestures are disabled, so loading happens only through autoRefresh and not through
        // onRefresh.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.custom_super_view);
    }

    @Override
    protected QualityStoryCourseFragmentUI getUi() {
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own work after the fragment's teardown.
        getPresenter().onDestory();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onRefreshNewSuccess(QualityStoryLessonTemplete templete) {
        // A null result or one without lessons is ignored, leaving the list and error view as they
        // were.
        if (templete != null && templete.hasLessons()) {
            mStoryLessons=templete.data.lessons;
            // getUi() returns this fragment, so the title goes through refreshTopBarTitle below.
            if (null != getUi() && templete.hasCat()) {
                getUi().refreshTopBarTitle(templete.data.cat.ttl);
            }
            if(templete.hasCat()){
                mDescTv.setText(templete.data.cat.desc);
            }
            mListView.setVisibility(View.VISIBLE);

            mQualityStoryCourseAdapter.updateDataSet(templete, true);
            mQualityStoryCourseAdapter.notifyDataSetChanged();
            // Checks the adapter after it has been refilled; the error view appears only if the
            // adapter is still empty.
            showErrorView();
        }
    }

    @Override
    public void onRefreshNewFailed() {
        if (mListView != null) {
            // Clears the list's pending refresh state before deciding whether to show the error
            // view.
            mListView.onRefreshComplete();
        }
        showErrorView();
    }

    private void showErrorView() {
        // Only an empty adapter triggers the error view. Data already shown stays visible after a
        // failed refresh.
        if (mQualityStoryCourseAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void showBundle(ShowBundleTemplate showBundleTemplate) {

    }

    @Override
    public void onLoadMoreFailed() {
        SystemMsgService.showMessage(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void refreshTopBarTitle(String title) {
        // The title is forwarded only when it is not empty and the host is a
        // QualityStoryLessonActivity; otherwise it is dropped.
        if (!TextUtils.isEmpty(title)) {
            if (getActivity() instanceof QualityStoryLessonActivity) {
                ((QualityStoryLessonActivity) getActivity()).refreshTopBarTitle(title);
            }
        }
    }

    private void reportAmplitude() {
    }

    @Override
    public void onLoadMoreSuccess(QualityStoryLessonTemplete qualityStoryLesTemp) {
    }

    @Override
    public void onGridItemClicked(View v, int categoryPos, long positionInCategory) {
        // categoryPos indexes mStoryLessons. Any exception, such as a tap before lessons load or
        // an out-of-range index, is caught and logged, so the tap does nothing. States are tested
        // in order: unpaid, then locked, then done. A lesson matching none opens nothing.
        try {
            if(!mClickManager.isFastDoubleClick()){
                // Requires the fragment to be attached, since the Intent is built from its
                // activity.
                if (isAdded()) {
                    QualityStoryLesson lesson = mStoryLessons.get(categoryPos);
                    if (lesson.isUnPay()) {
                        JlglLog.logInfo(TAG,"isUnpay-->");
                        Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                        intent.putExtra("SHARE_TYPE", 11);
                        intent.putExtra("SHARE_THUMB", "http://static.example//wml/storylesson/icon/thumb.png");
                        // An unpaid lesson opens the page at burl.
                        intent.putExtra("key_url", lesson.burl);
                        startActivity(intent);
                    } else if (lesson.isLocked()) {
                        JlglLog.logInfo(TAG,"isLocked-->");
                        Intent intent = new Intent(getActivity(), QualityStoryUnLockedActivity.class);
                        // A locked lesson opens the unlock screen with the lesson's id, title,
                        // surl and tgt.
                        intent.putExtra("COURSE_ID", lesson._id);
                        intent.putExtra("title", lesson.ttl);
                        intent.putExtra("STORY_LESSON_URL", lesson.surl);
                        intent.putExtra("STORY_LESSON_TARGET", lesson.tgt);
                        startActivity(intent);
                    } else if (lesson.isDone()) {
                        JlglLog.logInfo(TAG,"isDone-->");
                        Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                        intent.putExtra("SHARE_TYPE", 11);
                        intent.putExtra("SHARE_THUMB", "http://static.example//wml/storylesson/icon/thumb.png");
                        // A finished lesson opens the page at surl, with the same extras as the
                        // unpaid case.
                        intent.putExtra("key_url", lesson.surl);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG,e.toString());
        }
    }
}
