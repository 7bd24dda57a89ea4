/*
 * Shows the curated course list screen: a banner header, a category list driven by
 * RecommendCategoryAdapter, and a footer of other categories. Loading is triggered at the end of
 * the fragment's transition animation, on a LoginEvent with the matching type, and from the error
 * page's refresh button. Each trigger calls QualityCoursePresenter.requestServer, which answers
 * with updateRecommendListData followed by requestSuccess, or with requestFailed. A failure hides
 * the list and shows the SuperView error state. The banner loop follows the lifecycle: onResume
 * starts it, onPause stops it and onDestroy destroys it. A course click logs an analytics event
 * and pushes a UnitFragment onto the back stack.
 */
package com.alvetro.niuwa.module.qualitycourse;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.qualitycourse.adapter.RecommendCategoryAdapter;
import com.alvetro.niuwa.module.qualitycourse.adapter.RecommendCourseAdapter;
import com.alvetro.niuwa.module.qualitycourse.view.OtherCatLooperView;
import com.alvetro.niuwa.module.qualitycourse.view.QualityCourseLooperView;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class QualityCourseFragment extends OnBoardBaseMvpFragment<QualityCoursePresenter,
        QualityCourseView> implements ErrorPageListener,
        PullToRefreshBase.OnRefreshListener, QualityCourseView, RecommendCategoryAdapter.OnCatCourseItemListener{

    public static final String TAG = QualityCourseFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = QualityCourseFragment.class.getCanonicalName();

    /**
     * Banner header; it stays null until a load returns a non-empty banner list, so every
     * lifecycle call checks it for null first.
     */
    private QualityCourseLooperView mHeadView;

    @Override
    protected QualityCoursePresenter createPresenter() {
        return new QualityCoursePresenter();
    }

    @Override
    protected QualityCourseView getUi() {
        return this;
    }

    /**
     * Read by position in the two private course helpers; if it is null or the index is out of
     * range, the resulting exception is caught there.
     */
    private ArrayList<RecommendCourseTemplete.Course> mCourses;

    private PullToRefreshListView mPullRefreshListView;

    private RecommendCourseAdapter mRecommentCourseAdapter;

    private RecommendCategoryAdapter mRecommendCategoryAdapter;

    private SuperView mSuperView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_qualitycourse, null);
        view.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        ((TextView)view.findViewById(R.id.default_title_tv)).setText("精品课程");

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Pull gestures are turned off, so reloads come only from the animation end, login events
        // and the retry button.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mSuperView = (SuperView) view.findViewById(R.id.message_super_view);
        // The content state is the starting state; the error state appears only through
        // showErrorView.
        mSuperView.showContent();
        mSuperView.setOnErrorClickListener(this);

        mRecommendCategoryAdapter = new RecommendCategoryAdapter(getActivity());
        mRecommendCategoryAdapter.setOnCatCourseItemListener(this);
        mPullRefreshListView.setAdapter(mRecommendCategoryAdapter);
        return view;
    }


    /**
     * Pops only when the back stack has entries. An exception thrown by the immediate pop is
     * reported instead of crashing.
     */
    private void exit() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addEventObserver();
        //上报精品课程列表的界面
        reportLessonListViewAmplitude();
    }

    /**
     * 上报精品课程列表的界面
     */
    private void reportLessonListViewAmplitude() {
        AmplitudeTracker.getInstance().logEvent("Lesson List View");
    }


    /**
     * When super returns no animation, it is loaded from the nextAnim resource, and a missing
     * resource leaves it null. The listener is attached whether enter is true or false, so the end
     * of either the enter or the exit animation calls requestServer. When no animation resolves,
     * this path sends no request.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (isAdded()) {
            if (anim == null && nextAnim != 0) {
                try {
                    anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                } catch (Resources.NotFoundException e) {
                    // eat it
                }
            }
            if (anim != null) {

                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getPresenter().requestServer();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                };
                anim.setAnimationListener(listener);
            }
        }
        return anim;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner loop restarts only while the fragment is marked visible to the user.
        if(getUserVisibleHint()){
            if(mHeadView!=null)
                mHeadView.startLoop();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHeadView != null) {
            mHeadView.stopLoop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHeadView != null) {
            mHeadView.onDestroy();
        }
    }

    /**
     * The subscription is added to the base class's subscription set. Only a LoginEvent whose type
     * is 4097 reloads the list; every other type is ignored, and stream errors are only logged.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance()
                .toObservable(LoginEvent.class)
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        onLoginEvent(loginEvent);
                    }

                    public void onLoginEvent(final LoginEvent loginEvent) {
                        JlglLog.info(TAG, "login received, LoginEvent = %s", loginEvent);
                        switch (loginEvent.type) {
                            case 4097:
                                onLoginingSuccess();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoginError(throwable);
                    }

                    public void onLoginError(final Throwable throwable) {
                        JlglLog.logThrowable(TAG, "error", throwable, new Object[0]);
                    }
                }));
    }

    /**
     * 登录成功后，强制刷新课程列表
     */
    private void onLoginingSuccess() {
        getPresenter().requestServer();
    }

    /**
     * A null or empty banner list leaves the header alone. Otherwise a QualityCourseLooperView is
     * created and added only while the ListView reports at most one header view; whichever
     * mHeadView exists is then refilled and its loop restarted.
     */
    public void addHeaderView(List<CourseRecommendTemplate.BannerBean> bannerBeanList){
        if(!CollectionUtils.isEmpty(bannerBeanList)) {
            if (((ListView) mPullRefreshListView.getRefreshableView()).getHeaderViewsCount() <= 1) {
                mPullRefreshListView.setVisibility(View.VISIBLE);
                mHeadView = new QualityCourseLooperView(getContext());
                ((ListView) mPullRefreshListView.getRefreshableView()).addHeaderView(mHeadView);
            }
            if (mHeadView != null) {
                mHeadView.fillView(bannerBeanList);
                mHeadView.startLoop();
            }
        }
    }

    private OtherCatLooperView mFooterLooperView;

    /**
     * Adds an OtherCatLooperView footer only when the list is non-empty and the ListView reports
     * at most one footer view.
     */
    public void addFooterView(ArrayList<CourseEntranceTemplete.CourseCat> othersBeenList){
        if(!CollectionUtils.isEmpty(othersBeenList)){
            if (((ListView) mPullRefreshListView.getRefreshableView()).getFooterViewsCount() <= 1) {
                mFooterLooperView = new OtherCatLooperView(getActivity(), getFragmentManager());
                ((ListView) mPullRefreshListView.getRefreshableView()).addFooterView(mFooterLooperView);
            }

        }
    }


    /**
     * A null template or null data changes nothing. Otherwise the list is shown, the header and
     * footer are built first, and the middle categories are then handed to the adapter.
     */
    @Override
    public void updateRecommendListData(CourseRecommendTemplate template) {
        if(template != null && template.getData() != null){
        mPullRefreshListView.setVisibility(View.VISIBLE);
        CourseRecommendTemplate.DataBean dataBean = template.getData();
        addHeaderView(dataBean.getBanner());
        addFooterView(dataBean.getOthers());
        mRecommendCategoryAdapter.updateData(dataBean.getMiddle());
        }
    }

    /**
     * 埋点：推荐课程的点击事件
     */
    private void reportCommendCourseAmplitude(int position) {
        try {
            RecommendCourseTemplete.Course course = mCourses.get(position);
            Map<String, Object> map = new HashMap<>();
            if(!TextUtils.isEmpty(course._id)){
                map.put("ID",course._id);
                map.put("Category",course.cat);
            }
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Click",map);
        }catch (Exception e){
            JlglLog.error(TAG, e.toString());
        }
    }

    private void goToInteractActivity() {
        Intent intent = new Intent(getActivity(), InteractActivity.class);
        startActivity(intent);
    }


    /**
     * Opens a UnitFragment for the course at this position. It builds a Units object with relay
     * set and curcourse carrying the course id, and passes it under the key "UNIT_OBJ". Any
     * exception, including a bad index, is reported to CrashReporter.
     */
    private void goToCoursePeekerActivity(int position) {
        try {
            RecommendCourseTemplete.Course course = mCourses.get(position);
            final String courseId = course._id;
            BabyIntiationTemplete.Units units = new BabyIntiationTemplete.Units();
            units.relay = true;
            units.curcourse = new BabyIntiationTemplete.Curcourse();
            units.curcourse._id = courseId;
            Bundle bundle = new Bundle();
            bundle.putSerializable("UNIT_OBJ", units);
            Fragment unitFragment = UnitFragment.instantiate
                    (getContext(), UnitFragment.class.getCanonicalName(), bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

            if (!unitFragment.isAdded()) {
                ft.add(R.id.root_container, unitFragment, UnitFragment.FRAGMENT_TAG);
                ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
            } else {
                ft.show(unitFragment);
            }
            // Commits even if the activity has already saved its state, so the transaction can be
            // lost on restore instead of throwing.
            ft.commitAllowingStateLoss();
        }catch (Exception e){
            CrashReporter.logException(e);
        }

    }


    /**
     * Ends any refresh indicator, then swaps the list for the error page.
     */
    @Override
    public void requestFailed() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
        showErrorView();

    }

    /**
     * Restores the content state and makes the list visible again in case an earlier failure hid
     * it.
     */
    @Override
    public void requestSuccess() {
        if (mSuperView != null) {
            mSuperView.showContent();
        }
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
        if (mPullRefreshListView != null && mPullRefreshListView.getVisibility() != View.VISIBLE) {
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SuperView getSuperView() {
        return mSuperView;
    }

    /**
     * The list is hidden so that only the SuperView error page is visible.
     */
    private void showErrorView() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setVisibility(View.GONE);
        }
        mSuperView.showError();

    }


    @Override
    public void onErrorPageBackBtnClick() {
    }

    /**
     * The retry button on the error page sends the same request as the initial load.
     */
    @Override
    public void onRefreshButtonClick() {
        JlglLog.info(TAG, "onRefreshButtonClick--->'");
        //重新发送请求
        getPresenter().requestServer();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Analytics and navigation are in separate try blocks, so a failure while logging does not
     * stop the UnitFragment from opening. The fragment is built the same way as in
     * goToCoursePeekerActivity, using the clicked course's id.
     */
    @Override
    public void onCourseItemClick(HomeTemplate.DataBean.CourseList.CourseData category, HomeTemplate.DataBean.CourseList.CourseData.CoursesBean course) {
        try {
            Map<String, Object> map = new HashMap<>();
            if(!TextUtils.isEmpty(course.get_id())){
                map.put("ID",course.get_id());
                map.put("Category",course.getCat());
            }
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Click",map);
        }catch (Exception e){
            JlglLog.error(TAG, e.toString());
        }
        try {
            BabyIntiationTemplete.Units units = new BabyIntiationTemplete.Units();
            units.relay = true;
            units.curcourse = new BabyIntiationTemplete.Curcourse();
            units.curcourse._id = course.get_id();
            Bundle bundle = new Bundle();
            bundle.putSerializable("UNIT_OBJ", units);
            Fragment unitFragment = UnitFragment.instantiate
                    (getContext(), UnitFragment.class.getCanonicalName(), bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

            if (!unitFragment.isAdded()) {
                ft.add(R.id.root_container, unitFragment, UnitFragment.FRAGMENT_TAG);
                ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
            } else {
                ft.show(unitFragment);
            }
            ft.commitAllowingStateLoss();
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }
}
