/*
 * Shows a paged list of courses for the category passed in the "course_cat" argument. onCreate
 * reads the category and logs a view event, onCreateView builds the list with a header
 * (description and age spinner), and each onResume asks the presenter for page 0 after a short
 * delay. The presenter answers through onRefreshNewSuccess, which replaces the rows and resets
 * page, or onLoadMoreSuccess, which appends rows and advances page. mChannel, chosen with the
 * spinner, goes with every request. mCourses stays in step with the adapter so that clicks can be
 * mapped back to courses.
 */
package com.alvetro.niuwa.module.qualitycourse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.common.widget.spinner.NiceSpinner;
import com.alvetro.niuwa.common.widget.spinner.SpinnerListener;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.Age;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.interact.course.bundle.InteractBundlePurchaseView;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.qualitycourse.adapter.InteracCourseAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractCourseFragment extends BaseMvpFragment<InteractCoursePresenter, InteractCourseUI> implements PullToRefreshBase.OnRefreshListener, InteractCourseUI, GridViewWithHeaderBaseAdapter.GridItemClickListener {

    public static String TAG = "InteractCourseFragment";
    public static final String FRAGMENT_TAG = InteractCourseFragment.class.getCanonicalName();


    /**
     * Used to drop grid clicks that come too soon after the previous one.
     */
    ClickManager mClickManager = new ClickManager();
    //上一次请求是第几页
    private int page = 0;
    /**
     * Null until a spinner item is picked, so early requests carry a null channel.
     */
    private String mChannel;
    /**
     * Age options from the last refresh; spinner positions index straight into this list.
     */
    private List<Age> mAges;

    private View mRootView;
    private PullToRefreshListView mListView;
    private InteracCourseAdapter mInteractCourseAdapter;
    private SuperView mSuperView;
    private CourseEntranceTemplete.CourseCat mCourseCat;
    private TextView mTitleText;
    /**
     * Refresh replaces it and load more appends to it, matching the adapter, because
     * onGridItemClicked looks courses up here by position.
     */
    private ArrayList<CourseDetailTemplete.Course> mCourses = new ArrayList<>();

    /**
     * Reuses the fragment the manager holds under FRAGMENT_TAG, or else returns a new unattached
     * one whose arguments the caller must set before onCreate.
     */
    public static InteractCourseFragment findOrCreateFragment(FragmentManager fm) {
        InteractCourseFragment newFragment = (InteractCourseFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (newFragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            newFragment = new InteractCourseFragment();
        }
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
        reportAmplitude();
    }

    /**
     * Category (the cat value) is added only when a category exists and its ttl is non-empty;
     * otherwise the event is logged with an empty property map.
     */
    private void reportAmplitude(){
        Map<String, Object> map=new HashMap<>();
        if(mCourseCat != null) {
            if (!TextUtils.isEmpty(mCourseCat.ttl)) {
                map.put("Category", mCourseCat.cat);
            }
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Category View", map);
    }

    /**
     * Without arguments, mCourseCat stays null and the presenter then skips every request.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCourseCat = (CourseEntranceTemplete.CourseCat) bundle.getSerializable("course_cat");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initView must run first because addHeaderView and setAdapter both use mListView. The
        // header is added before the adapter, which ListView required on older platform versions.
        mRootView = inflater.inflate(R.layout.fragment_interact_course_layout, null);
        initView();
        addHeaderView();
        setAdapter();
        setViewListener();

        return mRootView;
    }

    private TextView mDescTv;
    private NiceSpinner mNiceSpinner;
    private InteractBundlePurchaseView mBundleView;

    private void addHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_view_header, null);
        mDescTv = (TextView) headerView.findViewById(R.id.course_desc_tv);
        mNiceSpinner = (NiceSpinner) headerView.findViewById(R.id.course_select_spinner);
        ((ListView) mListView.getRefreshableView()).addHeaderView(headerView);
    }

    private void setAdapter() {
        mInteractCourseAdapter = new InteracCourseAdapter(getActivity());
        mInteractCourseAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mInteractCourseAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 0, so returning to this screen refreshes the list.
        autoRefresh();
    }

    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[InteractCourseFragment] autoRefresh");
        // The Handler is bound to the main looper here, so the request starts on the UI thread 200
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPresenter().refreshNew(mChannel);
            }
        }, 200);
    }

    private void setViewListener() {

        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes in any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                // Fires when scrolling stops with the last item visible. It asks for page + 1, and
                // since page moves only on success, a failed page is asked for again on the next
                // scroll to the end.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && mListView != null) {
                    // The presenter's flag keeps repeated scroll stops from starting overlapping
                    // page loads.
                    if (!getPresenter().isLoadingMore) {
                        getPresenter().loadMore(page + 1, mChannel);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mNiceSpinner.setListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {
                // The selected channel becomes mChannel and page 0 is reloaded; the refresh path
                // then resets page to 0.
                if (!CollectionUtils.isEmpty(mAges)) {
                    mChannel = mAges.get(position).channel;
                    getPresenter().requestInteractCourse(0, false, mChannel);
                }
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });

        // The error page's refresh button repeats the same delayed page 0 request that onResume
        // makes.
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
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        ((ListView)mListView.getRefreshableView()).setClipToPadding(false);
        // Pull gestures are disabled; loading is started by onResume, the spinner, the error page
        // and the scroll listener.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.super_view);
        mTitleText = (TextView) mRootView.findViewById(R.id.title);
        mBundleView = (InteractBundlePurchaseView) mRootView.findViewById(R.id.ia_bundle_view);
    }

    @Override
    protected InteractCourseUI getUi() {
        return this;
    }

    @Override
    protected InteractCoursePresenter createPresenter() {
        return new InteractCoursePresenter();
    }

    /**
     * Also requests page 0 with the current channel.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getPresenter().refreshNew(mChannel);
    }

    //刷新完成，更新UI
    @Override
    public void onRefreshNewSuccess(CourseDetailTemplete detailTemplete) {
        // An empty or missing response leaves the list, page and spinner as they are.
        if (detailTemplete == null || !detailTemplete.hasData()) {
            return;
        }
        mListView.setVisibility(View.VISIBLE);
        CourseDetailTemplete.Cat cat = detailTemplete.data.cat;
        // The title goes to the host only when the host is InteractActivity.
        if (cat != null && !TextUtils.isEmpty(cat.ttl) && getActivity() instanceof InteractActivity) {
            ((InteractActivity) getActivity()).RefreshTopBarTitle(cat.ttl);
        }

        if (cat != null && !TextUtils.isEmpty(cat.desc)) {
            mDescTv.setText(cat.desc);
        }

        // The spinner opens on the first age marked sel, or on index 0. For example, with ages [A
        // (sel false), B (sel true)], the position is 1 and the text is B.ttl. Without age data
        // the spinner keeps whatever visibility it had.
        if (detailTemplete.hasAgeData()) {
            mNiceSpinner.setVisibility(View.VISIBLE);
            mAges = detailTemplete.data.cat.age;
            mNiceSpinner.setItems(getSpinnerStr(mAges), getSpinnerPos(mAges));
            mNiceSpinner.setText(mAges.get(getSpinnerPos(mAges)).ttl);
        }
        // A copy, so later appends in onLoadMoreSuccess do not change the response's list.
        mCourses = new ArrayList<>(detailTemplete.data.courses);
        mInteractCourseAdapter.updateDataSet(mCourses, true);
        mInteractCourseAdapter.notifyDataSetChanged();
        // Hides the list and shows the error page only if the adapter ended up empty.
        showErrorView();
        // The first page was just loaded, so the next load more asks for page 1.
        page = 0;

        mBundleView.show(detailTemplete.data.ixbundle);
        ListView listView = ((ListView) mListView.getRefreshableView());
        // Bottom padding equals the bundle view's measured height when a bundle is present, and is
        // 0 otherwise, so the last rows can scroll clear of it.
        listView.setPadding(0,0,0,detailTemplete.data.ixbundle != null ? mBundleView.getMeasuredHeight() : 0 );
    }

    /**
     * Returns the index of the first age with sel set, or 0 when none is set.
     */
    private int getSpinnerPos(List<Age> ages) {
        int pos = 0;
        for (int i = 0; i < ages.size(); i++) {
            if (ages.get(i).sel) {
                return i;
            }
        }

        return pos;
    }

    /**
     * Keeps the order of ages, so a spinner position is also an index into mAges.
     */
    private List<String> getSpinnerStr(List<Age> ages) {
        List<String> strings = new ArrayList<>();
        for (Age age : ages) {
            strings.add(age.ttl);
        }
        return strings;
    }

    /**
     * Existing rows stay visible; the error page appears only when there are none.
     */
    @Override
    public void onRefreshNewFailed() {
        showErrorView();
    }

    //加载更多完成，更新UI
    @Override
    public void onLoadMoreSuccess(CourseDetailTemplete detailTemplete) {

        if (detailTemplete == null || !detailTemplete.hasData()) {
            return;
        }

        // Appends to both mCourses and the adapter to keep click positions aligned. page then
        // advances; for example, after page 1 arrives, page is 1 and the next scroll asks for 2.
        mCourses.addAll(detailTemplete.data.courses);
        mInteractCourseAdapter.updateDataSet(detailTemplete.data.courses, false);
        mInteractCourseAdapter.notifyDataSetChanged();
        page++;
    }

    private void showErrorView() {
        if (mInteractCourseAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // page is left unchanged, so the same page is retried later.
        SystemMsgService.showMessage(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests so that no callbacks arrive after destruction.
        getPresenter().onDestory();
    }

    @Override
    public CourseEntranceTemplete.CourseCat getCourseCat() {
        return mCourseCat;
    }

    @Override
    public void onGridItemClicked(View view, int position, long mItemId) {
        if (mClickManager.isFastClick()) {
            return;
        }
        // A course with an empty tgt opens CoursePeekerActivity with its _id; otherwise tgt is
        // handed to UrlRouter.
        CourseDetailTemplete.Course coures = mCourses.get(position);
        if (coures == null || TextUtils.isEmpty(coures.tgt)) {
            goToCoursePeekerActivity(coures);
        } else {
            UrlRouter.route(getContext(), coures.tgt);
        }
    }

    private void goToCoursePeekerActivity(CourseDetailTemplete.Course coures) {
        try {
            String courseId;

            courseId = coures._id;
            Intent intent = new Intent(getActivity(), CoursePeekerActivity.class);
            intent.putExtra("KEY_COURSE_ID", courseId);

            // Exceptions from building or starting the intent are passed to CrashReporter instead
            // of propagating.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


}
