/*
 * Shows the audio channel picker as a grid. The grid has three fixed entries first (recent plays,
 * favourites, offline), then any channels passed in the arguments or through refreshList. Tapping
 * a fixed entry opens its child list fragment in the secondary container. Tapping any other
 * channel removes this fragment from the activity, tells AudioActivity to change channel and
 * notifies the IChannelActionListener host. Showing the fragment pauses AudioActivity playback and
 * hiding it resumes playback. mData is shared by onCreate, refreshList and the adapter, so
 * onCreate must fill it before onCreateView hands it to the adapter.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate.DataPart;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.AudioChannelAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class AudioChannelListFragment extends BaseSelectionNormalFragment {

    private static final String TAG = AudioChannelListFragment.class.getSimpleName();
    /**
     * findOrCreateFragment uses this tag to look up an already registered instance.
     */
    public static final String FRAGMENT_TAG = AudioChannelListFragment.class.getCanonicalName();
    /**
     * These three indices are the grid positions of the fixed entries. reGenerateData inserts them
     * at these positions and doChannelSelection switches on them, so the two must stay in step.
     */
    private static final int RECENT_PLAY_LIST_INDEX = 0;
    private static final int FAV_LIST_INDEX = RECENT_PLAY_LIST_INDEX + 1;
    private static final int OFFLINE_LIST_INDEX = FAV_LIST_INDEX + 1;
    /**
     * Channel id used to highlight an entry in the adapter. It starts as "0" and is overwritten
     * from bundles, where a missing "channel" key yields null.
     */
    private String mChannel;
    /**
     * Grid position that refreshUI(Bundle) scrolls to when the level is 1.
     */
    private int mIndex;
    /**
     * Decides how refreshUI(Bundle) applies the bundle: 1 scrolls to mIndex, 2 selects the entry
     * whose channel equals mChannel, and any other value only re-highlights.
     */
    private int mLevel;
    private GridView mGridView;
    /**
     * Holds the fixed entries followed by channel data. The adapter receives this same list
     * through updateData.
     */
    private ArrayList<DataPart> mData = new ArrayList<>();
    private TextView mSearchBtn;
    private View mBackBtn;

    /**
     * One dialog is reused across calls. It is dismissed by mHandler one second after being shown.
     */
    private Dialog mDialog;
    private static final int DISMISS_DIALOG = 0x1000;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG:
                    // By the time the delayed message arrives, the dialog may already be gone or
                    // never created, so it is checked before dismissing.
                    if(null != mDialog && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private IChannelActionListener mListener;

    /**
     * Returns the instance registered under FRAGMENT_TAG, or else a new one that is not yet added,
     * so the caller still has to add it.
     */
    public static AudioChannelListFragment findOrCreateFragment(FragmentManager fm) {
        AudioChannelListFragment obj = (AudioChannelListFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);
        if(null == obj) {
            obj = new AudioChannelListFragment();
        }
        return obj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventObserver();
        mChannel = "0";
        Bundle bundle = getArguments();
        // The fixed entries are rebuilt before the argument channels are appended, so they take
        // positions 0 to 2. Doing this after addAll would wipe the argument data.
        reGenerateData();
        if(null != bundle) {
            mChannel = bundle.getString("channel");
            mIndex = bundle.getInt("index");
            ArrayList<DataPart> lst = bundle.getParcelableArrayList("channel_data");
            if(null != lst) {
                mData.addAll(lst);
            }
        }

        // The branch below reads isHidden() rather than the argument, so playback is paused here
        // if the fragment is currently visible.
        onHiddenChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only an AudioActivity host is told to pause or resume; any other host is left alone.
        if (getActivity() instanceof AudioActivity) {
            AudioActivity activity = (AudioActivity) getActivity();
            if (isHidden()) {
                activity.resumePlay();
            } else {
                activity.pausePlay();
            }
        }
    }

    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().
                toObservable(LoginEvent.class).
                subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);
                        // Only events of type 4097 lead to onLoginSucceed; other types are just
                        // logged.
                        if (loginEvent.type == 4097) {
                            onLoginSucceed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                }));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // IChannelActionListener.
        mListener = (IChannelActionListener)activity;
    }

    /**
     * Replaces the grid content with the three fixed entries plus lst, or just the fixed entries
     * when lst is null. mAdapter must already exist, which means onCreateView has run.
     */
    public void refreshList(ArrayList<DataPart> lst) {
        reGenerateData();
        if(null != lst) {
            mData.addAll(lst);
        }
        ((AudioChannelAdapter)mAdapter).updateData(mData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When the fragment is not added, the values are only stored and take effect through
     * refreshUI() in the next onCreateView. With level 2 and channel "-1", the loop finds the
     * offline entry at position 2 and opens the offline list as if it had been tapped.
     */
    public void refreshUI(Bundle bundle) {
        Log.i(TAG, "refreshUI--->");
        if(null != bundle) {
            mChannel = bundle.getString("channel");
            mIndex = bundle.getInt("index");
            mLevel = bundle.getInt("LEVEL");
            if (isAdded()) {
                refreshUI();
                if(mLevel == 1) {
                    mGridView.setSelection(mIndex);
                } else if(mLevel == 2) {
                    AudioChannelTemplate.DataPart part;
                    for (int k = 0; k < mAdapter.getCount(); ++k) {
                        part = (AudioChannelTemplate.DataPart) ((
                                AudioChannelAdapter) mAdapter).getItem(k);
                        if (null != part && null != part.channel && part.channel.equals(mChannel)) {
                            doChannelSelection(k);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getCurrentRadioIndex() {
        try {
            JlglLog.logInfo(TAG, "audio---> " +" mData-->"+mData.size());
            if (null == mData) {
                return 0;
            }
            // The match is by title (ttl), not channel id, and the first matching position wins.
            // The result is -1 when nothing matches or an exception is thrown, and 0 when mData is
            // null.
            String name = PlaybackManager.getInstance().getCurrentChannelName();
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).ttl.equals(name)) {
                    return i;
                }
            }

        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
        }
        return -1;
    }

    private void showOfflineAlertDialog() {
        FragmentActivity activity = getActivity();
        // When the dialog is reused, a copy that is still showing is dismissed first, before its
        // content is replaced.
        if(null == mDialog) {
            mDialog = new Dialog(activity, R.style.FullScreenDialog);
        } else {
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        mDialog.getWindow().getAttributes();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Because the layout is inflated into a fresh LinearLayout with attachToRoot true, that
        // LinearLayout is returned as the root. The inflated layout's params are therefore
        // resolved against it.
        View root = inflater.inflate(R.layout.no_offline_res_layout,
                new LinearLayout(activity), true);
        mDialog.setContentView(root);
        // Makes the dialog three fifths of the screen width, for example 3 * 1080 / 5 = 648 pixels
        // on a 1080-pixel-wide screen.
        int width = 3 * DeviceUtil.getScreenWidth() / 5;
        mDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog cannot be dismissed by the user; only the delayed DISMISS_DIALOG message
        // closes it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        try {
            // show can throw, for example when the activity window is no longer valid. The failure
            // is logged and the dismiss message is still posted.
            mDialog.show();
        } catch (Exception ex) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", ex);
        }
        Message msg = mHandler.obtainMessage(DISMISS_DIALOG);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView--->");
        View view = inflater.inflate(R.layout.fragment_audio_channel, null);
        view.setBackgroundColor(getResources().getColor(R.color.listen_color_darker));
        // The order matters: initUI creates mGridView and mAdapter, which setListener and
        // refreshUI both need.
        initUI(view);
        setListener();
        refreshUI();
        return view;
    }

    private void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JlglLog.logDebug(TAG, "[onItemClick] position=%d, id=%d", position, id);
                // The tap is handled before the highlight moves to the tapped position. For an
                // ordinary channel this fragment has already queued its own removal by then.
                doChannelSelection(position);
                mAdapter.setSelectionPos(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Scroll state 2 is SCROLL_STATE_FLING. Image loading pauses while the grid
                    // flings and resumes when the grid is idle or scrolled by touch.
                    case 2:
                    ImageLoader.getInstance().pause();
                        break;
                    default:
                        ImageLoader.getInstance().resume();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated--->");
    }

    private void refreshUI() {
        ((AudioChannelAdapter) mAdapter).updateElement(mChannel);
        mAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the cancel button is routed here. It asks AudioActivity to go back, and only
            // while the fragment is still attached.
            if (v.getId() == R.id.action_cancel) {
                if(isAdded()) {
                    ((AudioActivity)getActivity()).onBackPressed(true);
                }
            }
        }
    };

    private void initUI(View root) {
        mSearchBtn = (TextView) root.findViewById(R.id.search_btn);
        mSearchBtn.setText(R.string.audio_search_hint);
        ClickManager.bindClick(mSearchBtn, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if(isAdded()) {
                    // The activity's last keyword, first position and results are packed into the
                    // SearchModel so the search screen reopens in its previous state.
                    String mCurSearchKeyWord = ((AudioActivity) getActivity()).getSearchKeyWord();
                    int mFirtSearchPos = ((AudioActivity) getActivity()).getSearchFirstPos();
                    ArrayList lstSearchResult =
                            ((AudioActivity) getActivity())
                                    .getLstSearchResult();
                    SearchModel model = new SearchModel(mCurSearchKeyWord, mFirtSearchPos,
                            lstSearchResult);
                    Intent intent = SearchActivity.makeAudioSearchIntent(getActivity(), model);
                    // The search is started from the activity, so its result with request code
                    // 4097 goes to the activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 4097);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim
                            .no_anim);
                }
            }
        });
        mBackBtn = root.findViewById(R.id.action_cancel);
        mBackBtn.setOnClickListener(mOnClickListener);

        mGridView = (GridView) root.findViewById(R.id.channel_grid);
        // The adapter is built with the current channel for highlighting, and the shared mData is
        // then pushed into it.
        mAdapter = new AudioChannelAdapter(getActivity(), mChannel);
        mGridView.setAdapter(mAdapter);
        ((AudioChannelAdapter) mAdapter).updateData(mData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Positions 0 to 2 open a child list fragment inside this one. Any higher position is treated
     * as a real channel and leaves this screen.
     */
    private void doChannelSelection(int position) {
        Bundle bundle;
        AudioChannelTemplate.DataPart part = (AudioChannelTemplate.DataPart) mAdapter
                .getItem(position);
        if (isAdded()) {
            switch (position) {
                case RECENT_PLAY_LIST_INDEX:
                    AudioRntPListFragment fragment = AudioRntPListFragment.findOrCreateFragment(
                            getChildFragmentManager());
                    bundle = new Bundle();
                    // Arguments are set only on a fragment that has not been added yet. An
                    // existing fragment gets refreshUI with the empty bundle instead, and
                    // onHiddenChanged(false) is then called directly so it reacts to being shown.
                    if (!fragment.isAdded() && !fragment.isHidden()) {
                        fragment.setArguments(bundle);
                    } else {
                        fragment.refreshUI(bundle);
                    }
                    switchContent(fragment, AudioRntPListFragment.class.getCanonicalName());
                    fragment.onHiddenChanged(false);
                    break;
                case OFFLINE_LIST_INDEX:
                    OffLineListFragment offLineFm = OffLineListFragment
                            .findOrCreateFragment(getChildFragmentManager());
                    bundle = new Bundle();
                    if (!offLineFm.isAdded() && !offLineFm.isHidden()) {
                        offLineFm.setArguments(bundle);
                    } else {
                        offLineFm.refreshUI(bundle);
                    }
                    switchContent(offLineFm, OffLineListFragment.class.getCanonicalName());
                    offLineFm.onHiddenChanged(false);
                    break;
                case FAV_LIST_INDEX:
                    // Favourites need a logged-in user with a baby. Otherwise the matching page is
                    // opened and nothing is switched.
                    if(!UserManager.getInstance().isLoggedIn()) {
                        showLoginPage();
                        return;
                    } else if(!UserManager.getInstance().hasBaby()) {
                        showAddBabyPage();
                        return;
                    }
                    AudioFavListFragment  favFm = AudioFavListFragment
                            .findOrCreateFragment(getChildFragmentManager());
                    bundle = new Bundle();
                    if (!favFm.isAdded() && !favFm.isHidden()) {
                        favFm.setArguments(bundle);
                    } else {
                        favFm.refreshUI(bundle);
                    }
                    switchContent(favFm, AudioFavListFragment.class.getCanonicalName());
                    favFm.onHiddenChanged(false);
                    break;
                default:
                    if (isAdded()) {
                        // The selection is logged as a "Station Select" analytics event carrying
                        // the entry's title under "Name".
                        Map<String, Object> dicParams = new HashMap<>();
                        String name = part.ttl;
                        dicParams.put("Name", name);
                        AmplitudeTracker.getInstance().
                                logEventWithProperties("Station Select", dicParams);

                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = manager.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_top,
                                R.anim.slide_out_to_top);
                        // This fragment is removed from the activity with a slide-out-to-top
                        // animation. commit is asynchronous, so getActivity() is still valid for
                        // the calls that follow, and part was read before the removal.
                        ft.remove(this);
                        ft.commit();
                        ((AudioActivity) getActivity())
                                .onChangeChannel(part.channel, "", part.ttl, 0, false);

                        mListener.onChnItemClicked(new ChannelSelectInfo(part.channel,
                                0, 1, false));
                        break;
                    }
            }
        }
    }

    /**
     * Adds the fragment to the secondary container, with a back stack entry named by tag, the
     * first time. A fragment that is already added or hidden is only shown, with no new back stack
     * entry.
     */
    private void switchContent(Fragment fragment, String tag) {

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(
                R.anim.right_slide_in,
                R.anim.left_slide_out,
                R.anim.left_slide_in,
                R.anim.right_slide_out);

        if (!fragment.isAdded() && !fragment.isHidden()) {
            transaction.add(R.id.secondary_container, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        } else {
            transaction.show(fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // The first three grid entries are fixed: recent plays, favourites, offline.
    private void reGenerateData() {
        // The list is cleared first so that repeated calls from onCreate and refreshList never
        // duplicate the fixed entries. Each entry is inserted at its index constant.
        mData.clear();
        mData.add(RECENT_PLAY_LIST_INDEX, generateRntPlayList());
        mData.add(FAV_LIST_INDEX, generateAudioFavList());
        mData.add(OFFLINE_LIST_INDEX, generateOfflineList());
    }

    private DataPart generateRntPlayList() {
        DataPart part = new DataPart();
        // refreshUI(Bundle) at level 2 matches channel "-2" to position 0, the recent plays entry.
        part.channel = "-2";
        // The thumbnail field holds the mipmap resource id written as a decimal string.
        part.thmb = String.valueOf(R.mipmap.rnt_play_list_icon);
        part.ttl = MyApplication.getInstance().getString(R.string.audio_rnt_channel_name);
        return part;
    }

    private DataPart generateAudioFavList() {
        DataPart part = new DataPart();
        // refreshUI(Bundle) at level 2 matches channel "1000" to position 1, the favourites entry.
        part.channel = "1000";
        part.thmb = String.valueOf(R.mipmap.fav_icon);
        part.ttl = MyApplication.getInstance().getString(R.string.audio_fav_channel_name);
        return part;
    }

    private DataPart generateOfflineList() {
        DataPart part = new DataPart();
        // refreshUI(Bundle) at level 2 matches channel "-1" to position 2, the offline entry.
        part.channel = "-1";
        part.thmb = String.valueOf(R.mipmap.offline_icon);
        part.ttl = MyApplication.getInstance().getString(R.string.audio_offline_channel_name);
        return part;
    }

    public void onLoginSucceed(){
        // After login, only a user without a baby is redirected to add one. The favourites list
        // itself is not opened here, so it needs another tap.
        if(!UserManager.getInstance().hasBaby()) {
            showAddBabyPage();
        }
    }

    public void showLoginPage() {
        // The login prompt message is shown even when the fragment is detached. The sign-in screen
        // is started only while the fragment is attached.
        SystemMsgService.showMessageResId(R.string.fav_login_info);
        if (isAdded()) {
            startActivity(
                    SignInActivity.makeIntent(getActivity()));
        }
    }

    public void showAddBabyPage() {
        // There is no isAdded check here, so this must only be called while getActivity() is
        // non-null.
        startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity()));
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
