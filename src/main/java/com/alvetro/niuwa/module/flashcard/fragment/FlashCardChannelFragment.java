/*
 * Shows a grid of flash card channels under a title, with a back button that defers to
 * FlashCardActivity. onCreate reads the channel, title and channel list from the arguments, and
 * onCreateView builds the views and loads that list into a FlashCardChannelAdapter. A tap runs
 * doChannelSelection, which logs an analytics event, hands title and channel to the fragment
 * registered under FRAGMENT_TAG, and notifies both the attached listener and the activity; the
 * adapter's selection is then updated. The host must be a FlashCardActivity that also implements
 * IChannelActionListener, since both are cast without checks.
 */
package com.alvetro.niuwa.module.flashcard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.flashcard.adapter.FlashCardChannelAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlashCardChannelFragment extends Fragment {

    private static final String TAG = "FlashCardChannelFragment";

    /**
     * Tag under which findOrCreateFragment looks this fragment up.
     */
    public static final String FRAGMENT_TAG = FlashCardChannelFragment.class.getCanonicalName();

    private TextView mChannelTitleTv;

    private String mChannelTitle;

    private GridView mGridView;

    private ArrayList<FlashCardChannelData.DataPart> mFlashCardChnData = new ArrayList<>();

    private FlashCardChannelAdapter mAdapter;
    private String mChannel;

    private int mLevel;
    private int mIndex;

    private IChannelActionListener mListener;

    private View mBackBtn;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The isAdded check keeps getActivity from being used while detached.
            if (v.getId() == R.id.action_cancel && isAdded()) {
                ((FlashCardActivity) getActivity()).onBackPressed(true);
            }
        }
    };

    /**
     * Returns the instance registered under FRAGMENT_TAG, or a new unattached one the caller still
     * has to add.
     */
    public static FlashCardChannelFragment findOrCreateFragment(FragmentManager manager) {
        FlashCardChannelFragment fragment = (FlashCardChannelFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new FlashCardChannelFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only when there are no arguments; with arguments but no "channel" key, getString
        // returns null and replaces it.
        mChannel = "0";
        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            mChannel = argumentBundle.getString("channel");
            mChannelTitle = argumentBundle.getString("title");
            ArrayList<FlashCardChannelData.DataPart> elem = argumentBundle.getParcelableArrayList("data");
            if (elem != null) {
                // Appended, so entries already in the list are kept.
                mFlashCardChnData.addAll(elem);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flashcard_channel, null);
        // initUI must run first because refreshUI uses the adapter and title view it creates.
        initUI(root);
        refreshUI();
        return root;
    }

    /**
     * Level 1 scrolls the grid to the saved index, and level 2 reselects the cell whose channel
     * matches. Missing int keys read as 0, so the bundle from doChannelSelection, holding only
     * title and channel, updates just the title, the channel and the list.
     */
    public void refreshUI(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mChannel = savedInstanceState.getString("channel");
            mChannelTitle = savedInstanceState.getString("title");
            mIndex = savedInstanceState.getInt("index");
            mLevel = savedInstanceState.getInt("LEVEL");
            // refreshUI touches views, so it runs only while this fragment is added.
            if (isAdded()) {
                refreshUI();
                if (mLevel == 1) {
                    mGridView.setSelection(mIndex);
                } else if (mLevel == 2) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        FlashCardChannelData.DataPart data = (FlashCardChannelData.DataPart) mAdapter.getItem(i);
                        if (data != null && data.channel != null && data.channel.equals(mChannel)) {
                            // Reselecting runs doChannelSelection again, so the analytics event
                            // and both callbacks fire again.
                            doChannelSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void refreshUI() {
        // An empty or null title falls back to the default category string.
        mChannelTitleTv.setText(TextUtils.isEmpty(mChannelTitle) ? getActivity().getString(R.string.flash_card_category) : mChannelTitle);
        mAdapter.updateData(mFlashCardChnData);
        // Needed because updateData only replaces the list.
        mAdapter.notifyDataSetChanged();

    }

    private void initUI(View root) {
        mBackBtn = root.findViewById(R.id.action_cancel);
        mBackBtn.setOnClickListener(mOnClickListener);
        mChannelTitleTv = (TextView) root.findViewById(R.id.channel_title);
        mGridView = (GridView) root.findViewById(R.id.channel_grid);
        // Passing mChannel lets the adapter highlight the current channel before any tap.
        mAdapter = new FlashCardChannelAdapter(getActivity(), mChannel);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JlglLog.logDebug(TAG, "[onItemClick] position=%d, id=%d", position, id);
                doChannelSelection(position);
                // setSelectPos also moves the adapter's channel to the tapped item, so only that
                // cell stays highlighted after the notify.
                mAdapter.setSelectPos(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading pauses during a fling and resumes once scrolling is idle or
                // touch-driven.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mGridView.setAdapter(mAdapter);
    }

    private void doChannelSelection(int position) {
        // The item is read before the isAdded check, so position must be valid even when detached.
        FlashCardChannelData.DataPart data = (FlashCardChannelData.DataPart) mAdapter.getItem(position);
        if (!isAdded()) return;
        String title = data.ttl;
        Map<String, Object> infoDict = new HashMap<>();
        infoDict.put("Name", title);
        AmplitudeTracker.getInstance().logEventWithProperties("Vocab List Select", infoDict);
        String channel = data.channel;
        FlashCardChannelFragment fragment = findOrCreateFragment(getFragmentManager());
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("title", title);
        fragmentArgs.putString("channel", channel);
        // A fragment that is neither added nor hidden gets the values as arguments for its
        // onCreate; otherwise they are applied at once through refreshUI(Bundle).
        if (!fragment.isAdded() && !fragment.isHidden()) {
            fragment.setArguments(fragmentArgs);
        } else {
            fragment.refreshUI(fragmentArgs);
        }

        if (mListener != null) {
            mListener.onChnItemClicked(new ChannelSelectInfo(channel, 0, 1, false));
        }

        ((FlashCardActivity) getActivity()).onChangeChannel(channel, "", title, position, false);
    }

    /**
     * Only appends; the grid shows the new entries after the next refreshUI.
     */
    public void refreshList(ArrayList<FlashCardChannelData.DataPart> data) {
        if (data != null) {
            mFlashCardChnData.addAll(data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement IChannelActionListener throws ClassCastException here.
        mListener = (IChannelActionListener) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Blocks taps on the grid while the fragment is hidden; mGridView must already exist.
        mGridView.setEnabled(!hidden);
    }
}
