/*
 * Shows one channel of videos read through a cursor loader, and plays the list from the tapped
 * row. Overridable hook methods hold everything channel-specific: id, name, loader, adapter, row
 * reading and the video list. A subclass changes the source by overriding them, while the view
 * setup, loader callbacks and click handling stay here. onCreateView starts a loader under an id
 * of its own, onLoadFinished feeds its cursors to the adapter, and onDestroyView destroys the
 * loader.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.cache.VideoFavStore;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.VideoFavTable;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.play.PlayListManager;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionAdapter;
import com.alvetro.niuwa.module.audio.fragment.BaseSelectionFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.adapter.VideoFavListAdapter;

import java.util.ArrayList;

/**
 * The baby's favourite videos (channel "1000" of PlayListManager), read from the favourites table
 * of the content provider; a tap plays the list from that video. VideoRntPListFragment shows the
 * recent plays (channel "-2") the same way.
 */
public class VideoFavListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is the key for findFragmentByTag; because it is private, a subclass declares its own.
     */
    private static final String FRAGMENT_TAG = VideoFavListFragment.class.getCanonicalName();

    private IChannelActionListener mListener;
    private int loaderId;

    /**
     * Returns the instance already in the manager under this tag, otherwise a new one;
     * findFragmentByTag only finds a fragment that was added with FRAGMENT_TAG.
     */
    public static VideoFavListFragment findOrCreateFragment(FragmentManager fm) {
        VideoFavListFragment fragment = (VideoFavListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return fragment == null ? new VideoFavListFragment() : fragment;
    }

    protected String getChannelId() {
        return "1000";
    }

    protected String getChannelName() {
        return getString(R.string.video_fav_channel_name);
    }

    protected Loader<Cursor> createLoader() {
        return ResourceDbHelper.createRecentVideoLoader(MyApplication.getContext());
    }

    protected BaseSelectionAdapter createAdapter(Cursor cursor) {
        return new VideoFavListAdapter(getActivity(), cursor);
    }

    /**
     * Copies the row the cursor is on into a table object and reads its resource id from it.
     */
    protected String readResId(Cursor cursor) {
        VideoFavTable table = new VideoFavTable();
        table.fromCursor(cursor);
        return table.getResId();
    }

    protected ArrayList<SingleVideoData> getVideos() {
        return VideoFavStore.getInstance().queryAll();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IChannelActionListener; with any other host this cast
        // throws a ClassCastException.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);
        ((TextView) v.findViewById(R.id.channel_title)).setText(getChannelName());
        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the back press when the fragment is no longer in an activity, where
                // getActivity would be null.
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            }
        });
        mListView = (ListView) v.findViewById(R.id.list_container);
        mListView.setEmptyView(v.findViewById(R.id.empty));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                // Taps do nothing while the fragment is detached or when the row's cursor is
                // unusable.
                if (!isAdded() || !ResourceDbHelper.isCursorUsable(cursor)) {
                    return;
                }
                if (mListener != null) {
                    // The listener hears the channel and position first. Then the host switches
                    // playback to this channel from the tapped video's resource id, so the host
                    // must also be a VideoActivity.
                    mListener.onChnItemClicked(new ChannelSelectInfo(getChannelId(), position, 2, false));
                }
                ((VideoActivity) getActivity()).onChangeChannel(getChannelId(), readResId(cursor),
                        getChannelName(), position, false, false);
                // Marking the row and redrawing the list moves the selection highlight to the
                // tapped video.
                mAdapter.setSelectionPos(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        // The fragment's own hash code serves as its loader id in the activity-wide loader
        // manager, so this fragment and a subclass instance normally get different ids. The same
        // id is destroyed in onDestroyView.
        loaderId = hashCode();
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader stops cursors from reaching a list view that is gone; a new view
        // starts a fresh loader.
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only this fragment's id makes a loader; any other id gets null.
        return id == loaderId ? createLoader() : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first cursor creates the adapter and attaches it to the list. Later cursors, after a
        // data change, replace the cursor inside the same adapter.
        if (mAdapter == null) {
            mAdapter = createAdapter(data);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter lets go of the cursor that the loader is dropping.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * The row of the playing video, or -1.
     */
    @Override
    protected int getCurrentRadioIndex() {
        // Looks up the playing video by _id in the getVideos list and returns its index there.
        // With nothing playing, no list or no match, the no-channel value is returned. Example: if
        // the playing _id equals the third entry's _id, the result is 2.
        SingleVideoData current = PlayListManager.getInstance().getCurrentVideo();
        ArrayList<SingleVideoData> videos = getVideos();
        if (current == null || videos == null) {
            return HAS_NO_CURRENT_PLAYING_CHANNEL;
        }
        for (int i = 0; i < videos.size(); i++) {
            if (current._id.equals(videos.get(i)._id)) {
                return i;
            }
        }
        return HAS_NO_CURRENT_PLAYING_CHANNEL;
    }
}
