/*
 * Hosts the discovery screen as a three-tab FragmentTabHost whose child fragments are the daily
 * feed, an embedded store web page and the forum list. Each tab's tag is its index written as
 * text, which both goGuaStoreTab and the tab-change handler rely on. Half a second after a tab
 * switch, the handler records the new position and refreshes the daily feed or the store page if
 * one of them was selected. It then logs an analytics event for that tab. The store page URL is
 * fetched from the API and handed to the YzH5Fragment child. While the child list or the response
 * data is missing, the fetch is retried every 500 ms; when offline or when the request fails, the
 * error page is shown.
 */
package com.alvetro.niuwa.module.discovery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.NetworkUtil;
import android.support.v4.app.FragmentTabHost;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.module.forum.page.ForumPageFragment;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiscoveryFragment extends BaseFragment {
    private static final String TAG = "DiscoveryFragment";

    private static final String FRAGMENT_TAG = DiscoveryFragment.class.getCanonicalName();

    /**
     * Title resources in tab order; their indices must match DISCOVERY_INDEX, since the loop below
     * uses the same index to pick the fragment class and as the tab tag.
     */
    private static final int[] TAB_RES = {R.string.discovery_daily, R.string.discovery_estore, R.string.discovery_forum};

    private FragmentTabHost mTabHost;

    public interface DISCOVERY_INDEX {
        int DAILY = 0, GUA_STORE = 1, FORUM = 2;
    }

    /**
     * Index of the tab last handled; it stays 0 (daily) until the first delayed tab-change run, so
     * reportToAmplitde before then logs the daily view.
     */
    private int mCurrentPos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discovery_layout, null, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // Tab fragments are added to this fragment's child manager, which is the one
        // loadErrorPage, refreshYouzan and the tab-change handler search.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        int count = TAB_RES.length;
        for (int i = 0; i < count; i++) {
            // The tag is the index as text, for example "1" for the store tab, which goGuaStoreTab
            // and the Integer.valueOf in the change handler depend on.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator(getTabView(i, TAB_RES[i]));
            switch (i) {
                case DISCOVERY_INDEX.DAILY:
                    mTabHost.addTab(tabSpec, DiscoveryDailyFragment.class, null);
                    break;
                case DISCOVERY_INDEX.GUA_STORE:
                    Bundle args = new Bundle();
                    // Flags passed to YzH5Fragment as its arguments for use inside this tab.
                    args.putBoolean("FROM_HOME_PAGE", true);
                    args.putBoolean("NEED_BACK", false);
                    mTabHost.addTab(tabSpec, YzH5Fragment.class, args);
                    // Starts fetching the store URL at once; if the child fragment list is still
                    // null, refreshYouzan keeps retrying every 500 ms.
                    refreshYouzan();
                    break;
                case DISCOVERY_INDEX.FORUM:
                    mTabHost.addTab(tabSpec, ForumPageFragment.class, null);
                    break;
            }
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                 // The work runs 500 ms after the switch; tabId is final so the runnable can read
                 // it.
                 mTabHost.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         try {
                             int pos = Integer.valueOf(tabId);
                             mCurrentPos = pos;
                             if (pos == DISCOVERY_INDEX.DAILY) {
                                 // Every DiscoveryDailyFragment among the child fragments is
                                 // refreshed, not only the first one found.
                                 final List<Fragment> list = getChildFragmentManager().getFragments();
                                 for (int i = 0; i < list.size(); i++) {
                                     Fragment fragment = list.get(i);
                                     if (fragment instanceof DiscoveryDailyFragment) {
                                         ((DiscoveryDailyFragment) fragment).autoRefresh();
                                     }
                                 }
                             }

                             if (pos == DISCOVERY_INDEX.GUA_STORE) {
                                 refreshYouzan();
                             }
                             // Clears any other queued run of this same runnable before the tab
                             // view is reported.
                             mTabHost.removeCallbacks(this);
                             reportToAmplitude(mCurrentPos);
                         } catch (NumberFormatException e) {

                         }
                     }
                 }, 500);

            }
        });
    }

    public void goGuaStoreTab() {
        // "1" is the tag given to the GUA_STORE tab in onViewCreated.
        mTabHost.setCurrentTabByTag("1");
    }

    /**
     * tabId is a string resource id, not a tab tag; the position is stored as the view's tag.
     */
    private View getTabView(int position, int tabId) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.discovery_tab_item,
                null);
        TextView textView = (TextView) root.findViewById(R.id.tab_text);
        textView.setText(tabId);
        root.setTag(position);
        return root;
    }

    /**
     * Tells each YzH5Fragment child to show its error page; does nothing when the child list is
     * null.
     */
    private void loadErrorPage() {
        final List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Fragment fragment = list.get(i);
                if (fragment instanceof YzH5Fragment) {
                    ((YzH5Fragment) fragment).loadErrorPage();
                }
            }
        }
    }

    private void reqeustServer(final YzH5Fragment fragment) {
        // The request runs and unsubscribes on the io scheduler and delivers on the main thread,
        // so the callbacks can touch fragment views; the subscription is kept in the base
        // fragment's set.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getEsUrl("-home-")
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the error page instead of retrying.
                        loadErrorPage();
                    }

                    public void handleYzData(YzData yzData) {
                        if (fragment == null || yzData == null) {
                            return ;
                        }

                        boolean isGuaStore = false;
                        // For a non-null fragment the instanceof check always passes, so the
                        // outcome depends on yzData.data: when present, its URL is stored as the
                        // sign URL and loaded.
                        if (fragment instanceof YzH5Fragment && yzData.data != null) {
                            fragment.setSignUrl(yzData.data.url);
                            fragment.loadPage(yzData.data.url);
                            isGuaStore = true;
                        }

                        // No store page data yet, try again shortly
                        if (!isGuaStore) {
                            // A response without data schedules another full refreshYouzan after
                            // 500 ms, repeating until data arrives, a request fails, the network
                            // is unavailable or the fragment is no longer added.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.removeCallbacks(this);
                                    refreshYouzan();
                                }
                            },500);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleYzData((YzData) o);
                    }
                }));
    }

    /**
     * Created along with the fragment, so it posts to the Looper of the thread that constructed
     * this fragment.
     */
    private Handler handler=new Handler();
    private final void refreshYouzan() {
        // This check ends the retry loops started here and in reqeustServer once the fragment is
        // no longer added.
        if (!isAdded()) {
            return;
        }
        final List<Fragment> list = getChildFragmentManager().getFragments();

        if (list != null) {
            final int size = list.size();
            if (NetworkUtil.isNetworkAvailable()) {
                // Only the first YzH5Fragment found gets a request; the break skips any later
                // match.
                for (int i = 0; i < size; i++) {
                    Fragment fragment = list.get(i);
                    if (fragment instanceof YzH5Fragment) {
                        reqeustServer((YzH5Fragment) fragment);
                        break;
                    }
                }
            } else {
                loadErrorPage();
            }

        } else {
            // The child fragment list is still null, so check again in 500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    refreshYouzan();
                }
            },500);
        }

    }

    /**
     * Public entry that logs the tab currently held in mCurrentPos.
     */
    public void reportToAmplitde() {
        reportToAmplitude(mCurrentPos);
    }

    private void reportToAmplitude(int pos) {
        // Positions other than the three tab indices log nothing.
        switch (pos) {
            case DISCOVERY_INDEX.DAILY:
                AmplitudeTracker.getInstance().logEvent("Explore View");
                break;
            case DISCOVERY_INDEX.GUA_STORE:
                AmplitudeTracker.getInstance().logEvent("Store View");
                break;
            case DISCOVERY_INDEX.FORUM:
                AmplitudeTracker.getInstance().logEvent("Forum List View");
                break;
        }
    }
}
