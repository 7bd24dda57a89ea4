/*
 * Shows a grid of video channels, with two built-in entries (recent play list and favourites)
 * ahead of channel data passed in through the arguments or refreshList. A tap on an entry goes
 * through doChannelSelection. For the built-in entries and expandable channels, it opens a child
 * fragment in the secondary container through switchContent. For other channels, it removes this
 * fragment from the activity and tells VideoActivity and the attached IChannelActionListener to
 * change channel. mData is shared by the adapter and getCurrentRadioIndex, and reGenerateData must
 * run before any data is appended so positions 0 and 1 stay the built-in entries. A login-event
 * subscription made in onCreate opens onboarding when a user logs in without a baby profile.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate.DataPart;
import com.alvetro.niuwa.logic.play.PlayListManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.audio.fragment.BaseSelectionNormalFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.adapter.VideoChannelAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements AnimationListener only so onCreateAnimation can attach itself to transition
 * animations; the three callbacks do nothing.
 */
public class VideoChannelListFragment extends BaseSelectionNormalFragment implements Animation.AnimationListener {
    private static final String TAG = "VideoChannelListFragment";
    public static final String FRAGMENT_TAG = VideoChannelListFragment.class.getCanonicalName();

    private TextView mSearchBtn;

    public static final int DELAY_MILLIS = 300;
    private View mBackBtn;
    private GridView mGridView;

    /**
     * Backing list handed to the adapter: index 0 is the recent play list, index 1 the favourites
     * entry, then the channel data from arguments or refreshList.
     */
    ArrayList<DataPart> mData = new ArrayList<VideoChannelTemplate.DataPart>();

    /**
     * Id of the selected channel, compared with DataPart.channel both by the adapter for
     * highlighting and by refreshUI(Bundle) to find the row to select.
     */
    private String mChannel;

    /**
     * Set only by refreshUI(Bundle): with level 1 the grid scrolls to mIndex, with level 2 the row
     * whose channel equals mChannel is selected as if tapped.
     */
    private int mIndex;
    private int mLevel;

    private IChannelActionListener mListener;

    private VideoChannelAdapter mVideoChannelAdapter;
    EnableGridViewRunnable mEnableGridViewRunnable = new EnableGridViewRunnable(this);

    /**
     * Re-enables the grid when run, but only if the fragment has not been collected and its grid
     * exists; the weak reference keeps a posted runnable from holding the fragment alive.
     */
    static class EnableGridViewRunnable implements Runnable {

        WeakReference<VideoChannelListFragment> fragmentRef;

        public EnableGridViewRunnable(VideoChannelListFragment fragment) {
            this.fragmentRef = new WeakReference<VideoChannelListFragment>(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef.get() != null && fragmentRef.get().mGridView != null) {
                JlglLog.logInfo(TAG, "animation-->sendEnabled true");
                fragmentRef.get().mGridView.setEnabled(true);
            }
        }
    }

    /**
     * Used by the item click listener to drop taps that come too quickly after the previous one.
     */
    ClickManager mClickManager = new ClickManager();

    /**
     * Grid positions of the built-in entries, matching the order reGenerateData inserts them;
     * doChannelSelection switches on these positions, so both must change together.
     */
    private static final int RNT_PLAY_LIST_INDEX = 0;
    private static final int FAV_LIST_INDEX = 1;

    //友盟分析
    private long m_start_time = -1;
    /**
     * Set to the current time in onResume and onPause; -1 means the matching callback has not run
     * yet.
     */
    private long m_end_time = -1;

    /**
     * Back button handler; it acts only while the fragment is added and assumes the host is a
     * VideoActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_cancel && isAdded()) {
                VideoActivity activity = (VideoActivity) getActivity();
                activity.onBackPressed(true);
            }
        }
    };

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new unattached one; the
     * caller must add a new one with FRAGMENT_TAG for later lookups to find it.
     */
    public static VideoChannelListFragment findOrCreateFragment(FragmentManager fm) {
        VideoChannelListFragment fragment = (VideoChannelListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new VideoChannelListFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing first means a login that completes while this fragment lives triggers
        // onLoginSucceed.
        addEventObserver();

        mChannel = "0";
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mChannel = intent.getStringExtra("channel");
        }
        mChannel = "0";    //所有的都默认是第一屏
        Bundle bundle = getArguments();
        // Seeds the two built-in entries before the argument list is appended, so they keep
        // positions 0 and 1.
        reGenerateData();

        if (bundle != null) {
            // The argument channel replaces the default "0"; if the key is absent getString gives
            // null.
            mChannel = bundle.getString("channel");
            ArrayList<DataPart> list = bundle.getParcelableArrayList("channel_data");
            if (list != null) {
                mData.addAll(list);
            }
        }
        // With false, only the base implementation runs; VideoActivity.onPlay is reached only when
        // hidden is true.
        onHiddenChanged(false);
    }

    /**
     * Stores the selection from data and, if the view exists, reapplies it; when not added the
     * stored fields are applied later by onCreateView's refreshUI. Example: level 2 with channel
     * "37" scans the adapter rows until one has channel "37" and runs doChannelSelection on that
     * index. A null bundle is ignored.
     */
    public void refreshUI(Bundle data) {
        if (data != null) {
            mChannel = data.getString("channel");
            mIndex = data.getInt("index");
            mLevel = data.getInt("LEVEL");

            if (isAdded()) {
                refreshUI();
                if (mLevel == 1) {
                    //只刷新第一层
                    mGridView.setSelection(mIndex);
                } else if (mLevel == 2) {
                    //刷新第二层
                    for (int i = 0; i < mVideoChannelAdapter.getCount(); i++) {
                        DataPart data1 = mVideoChannelAdapter.getItem(i);
                        if (data1 != null && data1.channel != null && data1.channel.equals(mChannel)) {
                            doChannelSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * When hidden inside a VideoActivity, tells the activity to resume playback through onPlay;
     * other hosts are not notified.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //通知activity改变
        if (hidden && getActivity() instanceof VideoActivity) {
            VideoActivity activity = (VideoActivity) getActivity();
            activity.onPlay();
        }

    }

    /**
     * Rebuilds mData as the two built-in entries plus data (only the two if data is null). It
     * needs mVideoChannelAdapter, which exists only after initUI has run in onCreateView.
     */
    public void refreshList(ArrayList<DataPart> data) {
        reGenerateData();
        if (data != null) {
            mData.addAll(data);
        }
        mVideoChannelAdapter.updateDateSet(mData);
        mVideoChannelAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_channel_select, null);
        view.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));
        initUI(view);

        // Pushes the mData and mChannel prepared in onCreate or refreshUI(Bundle) into the newly
        // created adapter.
        refreshUI();
        return view;
    }

    /**
     * Copies the list and the current channel into the adapter and redraws the grid.
     */
    private void refreshUI() {
        mVideoChannelAdapter.updateDateSet(mData);
        mVideoChannelAdapter.setmCurrentChannel(mChannel);
        mVideoChannelAdapter.notifyDataSetChanged();
    }

    private void initUI(View view) {
        mSearchBtn = (TextView) view.findViewById(R.id.search_btn);
        mSearchBtn.setText(R.string.video_search_hint);
        // The search page is seeded with the activity's last keyword, first position and result
        // list so it reopens in the same state. It is started through the activity with request
        // code SEARCH_VIDEO, so the result is delivered to VideoActivity rather than to this
        // fragment.
        ClickManager.bindClick(mSearchBtn, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openSearchPage(aVoid);
            }

            public void openSearchPage(Void aVoid) {
                if (!isAdded()) {
                    return;
                }
                String keyWord = ((VideoActivity) getActivity()).getSearchKeyWord();
                int lastPos = ((VideoActivity) getActivity()).getSearchFirstPos();
                boolean landScape = ((VideoActivity) getActivity()).isScreenLandScape();
                ArrayList playItems = ((VideoActivity) getActivity()).getLstSearchResult();

                Intent searchActivityIntent =
                        SearchActivity.makeVideoSearchIntent(getActivity(), new SearchModel(keyWord, lastPos, playItems), landScape);
                getActivity().startActivityForResult(searchActivityIntent, VideoActivity.SEARCH_VIDEO);
                getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.no_anim);
            }
        });

        mBackBtn = view.findViewById(R.id.action_cancel);
        mBackBtn.setOnClickListener(mOnClickListener);

        mGridView = (GridView) view.findViewById(R.id.channel_grid);

        // mAdapter is the base-class field used for setSelectionPos; the typed copy gives access
        // to VideoChannelAdapter's own methods.
        mAdapter = new VideoChannelAdapter(getActivity());
        mVideoChannelAdapter = (VideoChannelAdapter) mAdapter;

        mVideoChannelAdapter.setmCurrentChannel(mChannel);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (mClickManager.isFastClick()) {
                    return;
                }

                JlglLog.logInfo(TAG, "onItemClick-->position" + position);

                doChannelSelection(position);

                // Marks the tapped cell as selected and redraws so the highlight moves to it.
                mAdapter.setSelectionPos(position);
                mAdapter.notifyDataSetChanged();
            }

        });

        mGridView.setAdapter(mVideoChannelAdapter);

        // Pauses image loading while the grid flings and resumes it in any other scroll state, so
        // thumbnails are not decoded for cells flying past.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Listens for LoginEvent on the app event bus; the subscription is added to the base class's
     * getSubscriptions() collection, and errors are only logged.
     */
    private void addEventObserver() {
        Subscription subscription = EventBus.getInstance().toObservable(LoginEvent.class).subscribe(
                new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        onLoginEvent((LoginEvent) event);
                    }

                    public void onLoginEvent(LoginEvent loginEvent) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);
                        // Only events of type 4097 go on to onLoginSucceed; all others are just
                        // logged.
                        if (loginEvent.type == 4097) {
                            onLoginSucceed();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable event) {
                        onError(event);
                    }

                    public void onError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "error", e);
                    }
                }
        );
        getSubscriptions().add(subscription);
    }

    /**
     * After login, sends the user to onboarding when the account has no baby profile and the
     * fragment is still added.
     */
    public void onLoginSucceed() {
        if (isAdded() && !UserManager.getInstance().hasBaby()) {
            showAddBabyPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        m_start_time = System.currentTimeMillis();

        // Resumes image loading in case a fling was still in progress when the fragment was
        // paused, then redraws the grid; the adapter must already exist here.
        ImageLoader.getInstance().resume();
        mVideoChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on the entry at position. Favourites requires login and then a baby profile before the
     * favourites child is shown, and the recent list always opens its child. Other channels either
     * open the secondary list (when extend is set) or close this grid and switch channel. Example
     * tag: ttl "Kids\nSongs" gives "Songs", ttl "Songs" gives "Songs", and channel "1000" gives an
     * empty tag.
     */
    private void doChannelSelection(final int position) {
        if (!isAdded()) {
            return;
        }
        final DataPart channelData = mVideoChannelAdapter.getItem(position);
        switch (position) {
            case FAV_LIST_INDEX: {
                if (!UserManager.getInstance().isLoggedIn()) {
                    showLoginPage();
                } else {
                    if (!UserManager.getInstance().hasBaby()) {
                        showAddBabyPage();
                    } else {
                        VideoFavListFragment fragment = VideoFavListFragment.findOrCreateFragment(getChildFragmentManager());
                        switchContent(fragment, VideoFavListFragment.class.getCanonicalName());
                        fragment.onHiddenChanged(false);

                    }
                }
            }
            break;
            case RNT_PLAY_LIST_INDEX: {
                VideoRntPListFragment fragment = VideoRntPListFragment.findOrCreateFragment(getChildFragmentManager());
                switchContent(fragment, VideoRntPListFragment.class.getCanonicalName());
                fragment.onHiddenChanged(false);
            }
            break;
            default: {
                Map<String,String> amplitudeParams = new HashMap<>();
                amplitudeParams.put("Playlist_name", channelData.ttl);
                MobclickAgent.onEvent(MyApplication.getInstance(), "Playlist Click", amplitudeParams);
      
                String chnId = channelData.channel;
                String tag = "";
                if (!"1000".equals(chnId)) {
                    int firstIndexOfN = channelData.ttl.indexOf("\n");
                    if (firstIndexOfN != -1) {
                        tag = channelData.ttl.substring(firstIndexOfN + 1);
                    } else {
                        tag = channelData.ttl;
                    }
                }
        
                // Expandable channels stay inside this fragment as a secondary list keyed by chnId
                // and the derived tag.
                if (channelData.extend) {
                    VideoSecondaryListFragment fragment = VideoSecondaryListFragment.findOrCreateFragment(getChildFragmentManager());
                    fragment.setChnId(chnId);
                    fragment.setTtl(tag);
                    switchContent(fragment, VideoSecondaryListFragment.class.getCanonicalName());
                    fragment.onHiddenChanged(false);
                }
                else {
                    if (isAdded()) {
                        Map<String,Object> amplitudeParams01 = new HashMap<>();
                        amplitudeParams01.put("Name", tag);
                        AmplitudeTracker.getInstance().logEventWithProperties("Channel Select", amplitudeParams01);
    
                        // Removes this grid from the activity with a slide-out to the top. commit
                        // only schedules the removal, so getActivity() is still usable on the
                        // following lines.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
                        ft.remove(VideoChannelListFragment.this);
                        ft.commit();
                        
                        ((VideoActivity) getActivity()).onChangeChannel(channelData.channel, "", channelData.ttl, 0, channelData.extend, false);
                        // Reports the choice to the host listener with the fixed values 0 and 1
                        // along with the extend flag.
                        mListener.onChnItemClicked(new ChannelSelectInfo(channelData.channel, 0
                                , 1, channelData.extend));
                    }
                }
            }
            break;
        }
    }

    /**
     * Adds the child to R.id.secondary_container with a back-stack entry under tag, so back pops
     * it with the reverse animations. A fragment that is already added, or hidden, is only shown
     * again.
     */
    private void switchContent(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out,
                R.anim.left_slide_in, R.anim.right_slide_out);
        if (!fragment.isAdded() && !fragment.isHidden()) {
            transaction.add(R.id.secondary_container, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        } else {
            transaction.show(fragment).commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChannelActionListener; any other host throws
        // ClassCastException here.
        mListener = (IChannelActionListener) activity;
    }

    /**
     * When the base class supplies no animation but a transition resource id is given, loads it so
     * this fragment can be set as its listener. Nothing is loaded or attached once the fragment is
     * detached.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (isAdded()) {
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                anim.setAnimationListener(VideoChannelListFragment.this);
            }
        }
        return anim;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        // Records the pause time used together with m_start_time for analytics.
        m_end_time = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null when the view was never created, so it is released only if it
        // exists.
        if (mVideoChannelAdapter != null) {
            mVideoChannelAdapter.onDestroy();
        }
    }

    /**
     * Opens baby onboarding with a slide-in from the right. It does not check isAdded itself; its
     * callers do.
     */
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Shows the favourites-login message, then opens sign-in; nothing happens if the fragment is
     * detached.
     */
    public void showLoginPage() {
        if (isAdded()) {
            SystemMsgService.showMessageResId(R.string.fav_login_info);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    /**
     * Clears mData and reinserts the recent and favourites entries at positions 0 and 1, the
     * indices doChannelSelection expects.
     */
    private void reGenerateData() {
        mData.clear();
        mData.add(0, generateRntPlayList());
        mData.add(1, generateVideoFavList());
    }

    /**
     * Favourites entry with channel "1000", the id doChannelSelection leaves without a tag; thmb
     * holds the drawable resource id as a string.
     */
    private DataPart generateVideoFavList() {
        DataPart dataPart = new DataPart();
        dataPart.channel = "1000";
        dataPart.thmb = R.drawable.thumb_card_video_fav + "";
        dataPart.ttl = MyApplication.getInstance().getString(R.string.video_fav_channel_name);
        return dataPart;
    }

    /**
     * Recent play list entry with channel id "-2"; its thumbnail is also a drawable resource id
     * stored as text.
     */
    private DataPart generateRntPlayList() {
        DataPart dataPart = new DataPart();
        dataPart.channel = "-2";
        dataPart.thmb = R.drawable.thumb_card_video_rnt + "";
        dataPart.ttl = MyApplication.getInstance().getString(R.string.video_rnt_channel_name);
        return dataPart;
    }
    
    /**
     * Returns the index in mData whose channel equals the current video's channel, or -1 when none
     * matches. Example: a current channel of "-2" returns 0. Any exception during the lookup, such
     * as a null current video, is logged and also yields -1.
     */
    @Override
    protected int getCurrentRadioIndex() {
        try {
            String channelId = PlayListManager.getInstance().getCurrentVideo().channel;
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).channel.equals(channelId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
        }
        
        return -1;
    }
}
