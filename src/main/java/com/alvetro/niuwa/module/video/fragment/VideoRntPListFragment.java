/*
 * A second channel built on VideoFavListFragment that overrides only the hooks. The inherited list
 * view, loader lifecycle and click handling therefore work on recent-play rows, channel "-2" and
 * its own adapter.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.VideoRecentPlayTable;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionAdapter;
import com.alvetro.niuwa.module.video.adapter.VideoRntListAdapter;

import java.util.ArrayList;

/**
 * The recently watched videos (channel "-2" of PlayListManager), from the recent-play table.
 */
public class VideoRntPListFragment extends VideoFavListFragment {

    /**
     * Its own tag, so findOrCreateFragment looks this fragment up separately from the favourites
     * one.
     */
    private static final String FRAGMENT_TAG = VideoRntPListFragment.class.getCanonicalName();

    public static VideoRntPListFragment findOrCreateFragment(FragmentManager fm) {
        VideoRntPListFragment fragment = (VideoRntPListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return fragment == null ? new VideoRntPListFragment() : fragment;
    }

    @Override
    protected String getChannelId() {
        return "-2";
    }

    @Override
    protected String getChannelName() {
        return getString(R.string.video_rnt_channel_name);
    }

    @Override
    protected Loader<Cursor> createLoader() {
        return ResourceDbHelper.createVideoLoader(MyApplication.getContext());
    }

    @Override
    protected BaseSelectionAdapter createAdapter(Cursor cursor) {
        return new VideoRntListAdapter(getActivity(), cursor);
    }

    /**
     * Reads the resource id through the recent-play table's columns instead of the favourites
     * table's.
     */
    @Override
    protected String readResId(Cursor cursor) {
        VideoRecentPlayTable table = new VideoRecentPlayTable();
        table.fromCursor(cursor);
        return table.getResId();
    }

    /**
     * This is the list that getCurrentRadioIndex searches for the playing video's _id.
     */
    @Override
    protected ArrayList<SingleVideoData> getVideos() {
        return ResourceDbHelper.getVideoRecords();
    }
}
