/*
 * Shows the forum's list of boards. Once its view exists, it sets up a SuperView state container
 * and a vertical RecyclerView, then fetches the board list through the shared API client with
 * RxJava: the work runs on the io scheduler and results arrive on the main thread. Results fill
 * the adapter and switch the SuperView to its content. A failure shows the error page only when
 * nothing is listed yet, and that page's refresh button repeats the fetch. Lifecycle callbacks
 * report page start and end to analytics and dismiss any open progress dialog or popup window.
 */
package com.alvetro.niuwa.module.forum.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.module.forum.page.adapter.ForumBoradListAdapter;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ForumPageFragment extends BaseFragment {
    private final static String TAG = "ForumPageFragment";
    /**
     * The canonical class name is used as the fragment manager tag, so lookups and later adds must
     * use this same string.
     */
    private final static String FRAGMENT_TAG = ForumPageFragment.class.getCanonicalName();

    private boolean mFirstTime = true;
    private ProgressDialog progressDialog;

    private SuperView mSuperView;
    private RecyclerView mBoardList;
    private ForumBoradListAdapter mForumBoradListAdapter;

    private static final int SEARCH_FORUM = 0x1000;

    private int currentListState = 0;

    private int tagId = -1;

    private PopupWindow forumSortPop, forumTagPop;

    private int curPos = 0;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one. A new instance is
     * not added to the manager here; the caller must add it with FRAGMENT_TAG for a later lookup
     * to find it.
     */
    public static ForumPageFragment findOrCreateFragment(FragmentManager fm) {
        ForumPageFragment homeFragment = (ForumPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (homeFragment == null) {
            homeFragment = new ForumPageFragment();
        }
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater container, @Nullable ViewGroup group, @Nullable Bundle savedInstanceState) {
        // Inflates with a null root, so the layout's own root layout params are not applied
        // against a parent.
        return container.inflate(R.layout.forumn_main_layout, null);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        initUIComponent(contentView);
        // The view fields must be set by initUIComponent before the fetch, because the request
        // callbacks use them; -1 is only logged as the request index.
        updateForumBoardList(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        JlglLog.logDebug(TAG, "[onResume]...");
        MobclickAgent.onPageStart("Community page");
    }

    @Override
    public void onPause() {
        super.onPause();
        JlglLog.logDebug(TAG, "[onPause]");
        // Pairs with onPageStart in onResume, so the time on the page is measured between resume
        // and pause.
        MobclickAgent.onPageEnd("Community page");

        if (progressDialog != null && progressDialog.isAdded()) {
            // State loss is allowed because onPause can run after the host has saved its state,
            // when a normal dismiss would throw.
            progressDialog.dismissAllowingStateLoss();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        JlglLog.logDebug(TAG, "onAttach...");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        JlglLog.logDebug(TAG, "onDetach...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logDebug(TAG, " [onCreate]");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        JlglLog.logDebug(TAG, " [onDestroy]");
        // Popups are dismissed here and again in onDestroyView; the isShowing checks keep a second
        // call from acting on an already closed window.
        if (forumSortPop != null && forumSortPop.isShowing()) {
            forumSortPop.dismiss();
        }
        if (forumTagPop != null && forumTagPop.isShowing()) {
            forumTagPop.dismiss();
        }
    }

    public void updateForumBoardList(final int requestCode) {
        // The callbacks below and the activity cast need an attached fragment, so nothing is
        // requested while detached.
        if (!isAdded()) {
            return;
        }

        // The cast assumes the host is MainActivity. The loading state is shown only when its
        // current position is 1; otherwise the fetch still runs without a loading indicator.
        if (isAdded() && ((MainActivity) getActivity()).getCurrentPos() == 1) {
            mSuperView.showLoading();
        }

        JlglLog.logDebug(TAG, "[updateForumBoardList]... index = %d", requestCode);
        // The subscription is handed to the collection from getSubscriptions() rather than kept in
        // a field here.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getBoardList()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error keeps an already filled list on screen, and the error page appears only
                // when the adapter has no items.
                if (mForumBoradListAdapter.getItemCount() == 0) {
                    mBoardList.setVisibility(View.GONE);
                    mSuperView.showError();
                }
                if (progressDialog != null && progressDialog.isAdded()) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onNext(Object o) {
                handleBoardList((BoardListTemplate) o);
            }

            public void handleBoardList(final BoardListTemplate boardValue) {

                // Content is applied only while currentListState is 0. The progress dialog is
                // still dismissed in every case.
                if (currentListState == 0) {
                    mBoardList.setVisibility(View.VISIBLE);
                    mSuperView.showContent();
                    if (boardValue != null) {
                        final ArrayList<BoardListTemplate.DataPart> list = boardValue.data;
                        // The true flag is passed with the new list, and notifyDataSetChanged then
                        // redraws every row rather than animating individual changes.
                        mForumBoradListAdapter.updateData(list, true);
                        JlglLog.logInfo(TAG, "list = %s", list.toString());
                        mForumBoradListAdapter.notifyDataSetChanged();
                        JlglLog.logDebug(TAG, "[updateForumBoardList] onResponse index = %d", requestCode);
                    }
                }

                if (progressDialog != null && progressDialog.isAdded()) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        }));
    }


    private void initUIComponent(View contentView) {
        mSuperView = (SuperView) contentView.findViewById(R.id.base_error_parent);
        mSuperView.setOnErrorClickListener(new ErrorPageListener() {

            @Override
            public void onRefreshButtonClick() {
                updateForumBoardList(-1);
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });


        mBoardList = (RecyclerView) contentView.findViewById(R.id.board_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBoardList.setLayoutManager(linearLayoutManager);

        // getParentFragment() must not be null, so this fragment has to be nested inside another
        // fragment; the adapter also shares this fragment's subscriptions.
        mForumBoradListAdapter = new ForumBoradListAdapter(getContext(), getParentFragment().getFragmentManager());
        mForumBoradListAdapter.setSubscription(getSubscriptions());
        mBoardList.setAdapter(mForumBoradListAdapter);
        // The dialog is bound to the child fragment manager, so the isAdded checks elsewhere refer
        // to that manager.
        progressDialog = ProgressDialog.getInstance(getChildFragmentManager());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (forumSortPop != null && forumSortPop.isShowing()) {
            forumSortPop.dismiss();
        }
        if (forumTagPop != null && forumTagPop.isShowing()) {
            forumTagPop.dismiss();
        }
    }

    public void resetTag() {

    }


    /**
     * Callback for tab selection that passes an int type to the listener.
     */
    public interface OnForumTabSelectedListener {
        void onTabSelected(int type);
    }


}
