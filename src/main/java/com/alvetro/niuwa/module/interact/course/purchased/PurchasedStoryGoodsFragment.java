/*
 * Shows the lessons as a paged list with a bundle purchase bar below it, and
 * PurchasedStoryGoodsPresenter drives the loading. Each onResume asks the presenter, after a
 * half-second delay, to reload page 0 and to fetch the bundle offer. Results come back through the
 * QualityStoryCourseFragmentUI callbacks, which fill the adapter or switch the SuperView to its
 * empty or error page. When the list comes to rest on its last row, the next page is requested
 * unless one is already loading. A tap on a lesson opens a web page, the unlock screen or the
 * finished lesson, depending on the lesson's state.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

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

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;
import com.alvetro.niuwa.module.interact.course.bundle.InteractBundlePurchaseView;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.story.QualityStoryCourseFragment;
import com.alvetro.niuwa.module.story.QualityStoryCourseFragmentUI;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.alvetro.niuwa.module.story.QualityStoryUnLockedActivity;
import com.alvetro.niuwa.module.story.adapter.QualityStoryCourseAdapter;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchasedStoryGoodsFragment extends BaseMvpFragment<PurchasedStoryGoodsPresenter, QualityStoryCourseFragmentUI>
        implements PullToRefreshBase.OnRefreshListener, GridViewWithHeaderBaseAdapter.GridItemClickListener ,QualityStoryCourseFragmentUI{


    /**
     * The pull gesture is disabled in initView, so this list pages only by scrolling and refreshes
     * only from code.
     */
    protected PullToRefreshListView mListView;
    private View mRootView;
    private QualityStoryCourseAdapter mQualityStoryCourseAdapter;
    private SuperView mSuperView;
    /**
     * Each successful non-empty refresh replaces these lessons, but load-more pages go only to the
     * adapter. The tap handler looks items up in this list by position.
     */
    private ArrayList<QualityStoryLessonTemplete.QualityStoryLesson> mStoryLessons;
    private InteractBundlePurchaseView mBundlePurchaseView;
    /**
     * Lets onGridItemClicked ignore taps that follow too quickly after the previous one.
     */
    ClickManager mClickManager = new ClickManager();

    public static String TAG = "PurchasedStoryGoodsFragment";
    public static final String FRAGMENT_TAG = PurchasedStoryGoodsFragment.class.getCanonicalName();

    /**
     * Returns the instance already registered under the tag in the given manager. If none is
     * registered, it returns a fresh fragment that has not yet been added.
     */
    public static PurchasedStoryGoodsFragment findOrCreateFragment(FragmentManager fragmentMgr) {
        PurchasedStoryGoodsFragment fragment = (PurchasedStoryGoodsFragment) fragmentMgr.findFragmentByTag(QualityStoryCourseFragment.FRAGMENT_TAG);

        return fragment == null ? new PurchasedStoryGoodsFragment() : fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportAmplitude();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the container's layout parameters are not applied to the
        // root view.
        mRootView = inflater.inflate(R.layout.fragment_purchased_goods_layout, null);
        // initView must run first, because setAdapter and setViewListener use the views it looks
        // up.
        initView();
        setAdapter();
        setViewListener();

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setAdapter() {
        mQualityStoryCourseAdapter = new QualityStoryCourseAdapter(getActivity());
        mQualityStoryCourseAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mQualityStoryCourseAdapter);
    }

    @Override
    protected PurchasedStoryGoodsPresenter createPresenter() {
        return new PurchasedStoryGoodsPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a screen the tap handler opened reloads page 0
        // and the bundle bar.
        autoRefresh();
        getPresenter().requestShowBundle();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Does nothing until onCreateView has built the list. After that it posts refreshNew 500 ms
     * later on a Handler tied to the calling thread's looper.
     */
    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[InteractCourseFragment] autoRefresh");

        if (mListView == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPresenter().refreshNew();
            }
        }, 500);
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    }



    /**
     * Wires three inputs: image-loader pausing and load-more on scroll state changes, and a retry
     * through the error page.
     */
    protected void setViewListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause image loading while flinging.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                // Load the next page once the list comes to rest at its last item.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The presenter sets isLoadingMore in loadMore and clears it when the page or
                    // its error arrives. Repeated idle events at the bottom therefore send only
                    // one request at a time.
                    if (mListView != null && !getPresenter().isLoadingMore) {
                        getPresenter().loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The error page's refresh button repeats the same delayed refresh that onResume uses.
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
        // With pulling off, a refresh comes only from onResume or from the error page's retry
        // button.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView=  (SuperView) mRootView.findViewById(R.id.super_view);
        mBundlePurchaseView = (InteractBundlePurchaseView) mRootView.findViewById(R.id.bundle_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Has the presenter unsubscribe its pending lesson and bundle requests.
        getPresenter().onDestory();
    }

    @Override
    protected QualityStoryCourseFragmentUI getUi() {
        return this;
    }

    // @ui
    @Override
    public void onRefreshNewSuccess(QualityStoryLessonTemplete templete) {
        // With no lessons, the list is hidden and the empty page is shown. mStoryLessons and the
        // adapter keep their earlier contents.
        if (!templete.hasLessons()) {
            mListView.setVisibility(View.GONE);
            mSuperView.showEmptyView();
            return;
        }

        mStoryLessons = templete.data.lessons;



        mListView.setVisibility(View.VISIBLE);
        // A refresh passes true here, while onLoadMoreSuccess passes false for an added page.
        mQualityStoryCourseAdapter.updateDataSet(templete, true);
        mQualityStoryCourseAdapter.notifyDataSetChanged();
        // Despite its name, this switches to the error page only when the adapter ends up holding
        // zero items.
        showErrorView();
    }

    // @ui
    @Override
    public void onRefreshNewFailed() {
        // Ends the list's refresh state. The error page then appears only if the adapter is empty,
        // so a failed refresh over existing rows leaves those rows on screen.
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(QualityStoryLessonTemplete templete) {
        // A null page is ignored. The presenter has already cleared isLoadingMore by the time this
        // runs.
        if (templete != null) {
            mQualityStoryCourseAdapter.updateDataSet(templete, false);
            mQualityStoryCourseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list and shows the SuperView error page, but only when the adapter has no rows.
     * Both refresh callbacks call it.
     */
    private void showErrorView() {
        if (mQualityStoryCourseAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showErrorView();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // A failed extra page shows a network error message and leaves the list and the page
        // counter unchanged.
        SystemMsgService.showMessageResId(R.string.network_error_tips);
    }

    @Override
    public void refreshTopBarTitle(String str) {
        // The title is forwarded only when it is non-empty and the host activity is a
        // QualityStoryLessonActivity. Any other host ignores it.
        if (!TextUtils.isEmpty(str) && getActivity() instanceof QualityStoryLessonActivity) {
            ((QualityStoryLessonActivity) getActivity()).refreshTopBarTitle(str);
        }
    }

    @Override
    public void showBundle(ShowBundleTemplate templete) {
        // A missing template or missing data is passed to the bar as null.
        mBundlePurchaseView.show(templete == null ? null : templete.data);

        // Leave room below the list for the bundle purchase bar.
        boolean show = (templete != null && templete.data != null);
        ((ListView)mListView.getRefreshableView()).setPadding(0, 0, 0, show ? mBundlePurchaseView.getMeasuredHeight() : 0);
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        // Any exception from the lookup or the launch is logged and the tap is dropped, for
        // example a position outside mStoryLessons.
        try {
            // isAdded makes sure getActivity can back the Intents built below.
            if (!mClickManager.isFastDoubleClick() && isAdded()) {

                QualityStoryLessonTemplete.QualityStoryLesson item = mStoryLessons.get(position);
                // Lesson states are checked in this order: unpaid, then locked, then done. A
                // lesson matching none of them does nothing. An unpaid lesson opens its burl in
                // the internal web view.
                if (item.isUnPay()) {
                    JlglLog.logInfo(TAG, "isUnpay-->");
                    Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("SHARE_TYPE", 11);
                    intent.putExtra("SHARE_THUMB", "http://images.example//wml/storylesson/icon/thumb.png");
                    intent.putExtra("key_url", item.burl);
                    startActivity(intent);
                }
                else if (item.isLocked()) {
                    JlglLog.logInfo(TAG, "isLocked-->");

                    // A locked lesson opens the unlock screen, which receives the lesson id,
                    // title, surl and target.
                    Intent intent = new Intent(getActivity(), QualityStoryUnLockedActivity.class);
                    intent.putExtra("COURSE_ID", item._id);
                    intent.putExtra("title", item.ttl);
                    intent.putExtra("STORY_LESSON_URL", item.surl);
                    intent.putExtra("STORY_LESSON_TARGET", item.tgt);

                    startActivity(intent);
                }
                else if (item.isDone()) {
                    JlglLog.logInfo(TAG, "isDone-->");

                    // A finished lesson opens its surl in the internal web view, with the same
                    // extras as the unpaid case.
                    Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("SHARE_TYPE", 11);
                    intent.putExtra("SHARE_THUMB", "http://images.example//wml/storylesson/icon/thumb.png");
                    intent.putExtra("key_url", item.surl);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }

    }


    private void reportAmplitude() {
    }
}
