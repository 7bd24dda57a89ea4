/*
 * Keeps the video channels that are loaded, the one now playing and its play index, and tells a
 * weakly held OnReadyListener when to play, fetch, report failure or report an empty list.
 * selectChannel picks or builds a channel and either signals onReady or asks the listener to fetch
 * from the server; the listener feeds results back through onVideoFetched, which appends them and
 * signals onReady. playNext at the end of a remote channel sets awaitingNextChannelData so that
 * the next fetched item becomes current. Channels are keyed in channelMap by id, by rid, or both,
 * and saveState and restoreState carry the current channel across a Bundle.
 */
package com.alvetro.niuwa.logic.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.cache.VideoFavStore;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.play.channel.VideoChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayListManager extends BasePlayList implements PlaybackController {

    /**
     * Log tag passed to JlglLog and Log in this class.
     */
    private static final String TAG = "e";

    private static final String KEY_CHANNEL_NAME = "KEY_CHANNEL_NAME";
    private static final String KEY_CHANNEL_RID = "KEY_CHANNEL_RID";
    private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    private static final String KEY_PLAY_INDEX = "KEY_PLAY_INDEX";
    private static final String KEY_PLAY_LIST = "KEY_PLAY_LIST";
    /**
     * Used both as a channel rid and as the _id that isFavoritesPlaying checks against.
     */
    public static final String FAVORITES_CHANNEL_ID = "b67e0d0aadb2400cbe1bba910f06b730";

    private static PlayListManager INSTANCE = new PlayListManager();

    /**
     * Keys are channel ids or rids, depending on how the channel was first selected.
     */
    private Map<String, VideoChannel> channelMap = new HashMap<>();
    private VideoChannel currentChannel;
    private WeakReference<OnReadyListener> readyListenerRef;
    /**
     * Set only by playNext at the last item; cleared by the next matching onVideoFetched.
     */
    private boolean awaitingNextChannelData = false;

    private PlayListManager() {
    }

    public static PlayListManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PlayListManager.class) {
                INSTANCE = new PlayListManager();
            }
        }
        return INSTANCE;
    }

    private boolean hasReadyListener() {
        return readyListenerRef != null && readyListenerRef.get() != null;
    }

    /**
     * Assumes currentChannel and videoData.channel are non-null; an item whose channel id and _id
     * match neither the current id nor the current rid is dropped without a callback.
     */
    public void onVideoFetched(SingleVideoData videoData) {
        if (videoData == null) {
            if (hasReadyListener()) {
                readyListenerRef.get().onFail();
            }
            return;
        }

        String receiveChannelId = videoData.channel;
        if (receiveChannelId.equals(currentChannel.channelId)) {
            currentChannel.videos.add(videoData);
            int size = currentChannel.videos.size();
            if (size == 0) {
                currentChannel.setIndex(0);
            } else {
                currentChannel.channelName = videoData.channel_name;

                // a playNext() was waiting for more data: move on to the appended item
                if (awaitingNextChannelData) {
                    int index = currentChannel.getIndex();
                    int currentIndex = currentChannel.getIndex();
                    size--;

                    if (currentIndex == size - 1) {
                        currentChannel.setIndex(size);
                    } else {
                        currentChannel.setIndex(index);
                    }
                    awaitingNextChannelData = false;
                }
            }
            if (hasReadyListener()) {
                readyListenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
            }
            return;
        }

        // Rid path: the fetched item is the channel's own resource, added only if no item with
        // that _id is present, and play restarts from index 0.
        String rid = videoData._id;
        if (rid.equals(currentChannel.channelRid)) {
            boolean present = false;
            for (SingleVideoData v : currentChannel.videos) {
                if (rid.equals(v._id)) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                currentChannel.videos.add(videoData);
            }
            // reset index
            currentChannel.setIndex(0);
            if (hasReadyListener()) {
                readyListenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
            }
        }
    }

    /**
     * Nothing is written when no channel is current, so restoreState then finds no id and rebuilds
     * nothing.
     */
    public void saveState(Bundle savedInstanceState) {
        if (currentChannel != null) {
            savedInstanceState.putString(KEY_CHANNEL_NAME, currentChannel.channelName);
            savedInstanceState.putString(KEY_CHANNEL_RID, currentChannel.channelRid);
            savedInstanceState.putString(KEY_CHANNEL_ID, currentChannel.channelId);
            savedInstanceState.putInt(KEY_PLAY_INDEX, currentChannel.getIndex());
            savedInstanceState.putParcelableArrayList(KEY_PLAY_LIST, currentChannel.videos);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        String name = savedInstanceState.getString(KEY_CHANNEL_NAME);
        String id = savedInstanceState.getString(KEY_CHANNEL_ID);
        String rid = savedInstanceState.getString(KEY_CHANNEL_RID);
        int index = savedInstanceState.getInt(KEY_PLAY_INDEX, 0);
        ArrayList<SingleVideoData> videoList = savedInstanceState.getParcelableArrayList(KEY_PLAY_LIST);

        // A channel is rebuilt only if an id was saved. It is stored under the id, as selectChannel
        // looks it up, and also under the rid when there is one.
        if (!TextUtils.isEmpty(id)) {
            currentChannel = new VideoChannel(id, rid, videoList);
            currentChannel.setIndex(index);
            currentChannel.channelName = name;
            if (TextUtils.isEmpty(rid)) {
                channelMap.put(id, currentChannel);
            } else {
                channelMap.put(id, currentChannel);
                channelMap.put(rid, currentChannel);
            }
        }
    }

    @Override
    public void playNext(String channelRid) {
        VideoChannel ch = channelMap.get(channelRid);
        if (ch != null) {
            currentChannel = ch;
        }

        int index = getCurrentIndex();
        // At the last item of a channel other than "1000", "-1" or "-2", the manager waits for a
        // server fetch instead of wrapping; channelRid is passed as the channelId argument.
        if (index == currentChannel.videos.size() - 1
                && !"1000".equals(channelRid)
                && !"-1".equals(channelRid)
                && !"-2".equals(channelRid)) {
            // wait
            awaitingNextChannelData = true;
            requestFromServer(null, channelRid);
        } else {
            if (currentChannel.videos.size() > 0) {
                // Wraps round: with 3 videos at index 2, (2 + 1) % 3 gives 0. An empty list
                // changes nothing and sends no callback.
                index = (index + 1) % currentChannel.videos.size();
                currentChannel.setIndex(index);
                if (hasReadyListener()) {
                    readyListenerRef.get().onReady(currentChannel.channelName);
                }
            }
        }
    }

    /**
     * Does nothing without a listener, so a waiting playNext or selectChannel would get no data.
     */
    private void requestFromServer(String rId, String channelId) {
        if (hasReadyListener()) {
            readyListenerRef.get().fetchFromServer(rId, channelId);
        }
    }

    @Override
    public void playPrevious() {
        // Moves back one step and notifies the listener.
        int index = getCurrentIndex();
        --index;
        currentChannel.setIndex(index);
        if (hasReadyListener()) {
            readyListenerRef.get().onReady(currentChannel.channelName);
        }
    }

    @Override
    public int getCount() {
        if (currentChannel == null) {
            return 0;
        }
        return currentChannel.videos.size();
    }

    public SingleVideoData getCurrentVideo() {
        SingleVideoData result = null;
        // A null channel or an index outside the list is caught here and gives null.
        try {
            int index = currentChannel.getIndex();
            JlglLog.logDebug(TAG, " index = %d", index);
            JlglLog.logDebug(TAG, " size = %d", currentChannel.videos.size());
            SingleVideoData data = currentChannel.videos.get(index);
            JlglLog.logDebug(TAG, " data = %s", data.toString());
            result = data;
        } catch (RuntimeException e) {
            JlglLog.logErrorWithThrowable(TAG, "Error occurred.", e);
        }

        return result;
    }

    @Override
    public int getCurrentIndex() {
        return currentChannel.getIndex();
    }

    @Override
    public void clearChannels() {
        if (channelMap != null) {
            channelMap.clear();
        }
    }

    public void setOnReadyListener(OnReadyListener onReadyListener) {
        Log.i(TAG, "videoactivity--> mOnReadyToPlayListener=" + onReadyListener);
        readyListenerRef = new WeakReference<>(onReadyListener);
    }

    /**
     * Unless keepLast is set, lastChannelId from BasePlayList records channelId. "1000" loads
     * VideoFavStore.queryAll and "-2" loads ResourceDbHelper.getVideoRecords, each rebuilt on
     * every call; local reuses or creates a channel by id; otherwise a rid or an id picks a
     * server-backed channel.
     */
    public void selectChannel(String channelRid, String channelId, boolean local, int index, boolean keepLast) {
        if (!keepLast) {
            lastChannelId = channelId;
        }
        if ("1000".equals(channelId)) {
            VideoChannel ch = new VideoChannel(channelId, channelRid, VideoFavStore.getInstance().queryAll());
            // An empty list with a listener present returns before currentChannel changes; with no
            // listener the code goes on and ends in requestFromServer, which then also does
            // nothing.
            if (ch.videos.size() == 0 && readyListenerRef != null && readyListenerRef.get() != null) {
                readyListenerRef.get().onPlayListEmpty();
                return;
            }
            ch.setIndex(index);
            channelMap.put(channelId, ch);
            currentChannel = ch;
            currentChannel.channelName = MyApplication.getContext().getString(R.string.video_fav_channel_name);
        } else if ("-2".equals(channelId)) {
            VideoChannel ch = new VideoChannel(channelId, channelRid, ResourceDbHelper.getVideoRecords());
            if (ch.videos.size() == 0 && readyListenerRef != null && readyListenerRef.get() != null) {
                readyListenerRef.get().onPlayListEmpty();
                return;
            }
            ch.setIndex(index);
            channelMap.put(channelId, ch);
            currentChannel = ch;
            currentChannel.channelName = MyApplication.getContext().getString(R.string.video_rnt_channel_name);
        } else if (local) {
            VideoChannel ch = channelMap.get(channelId);
            if (ch == null) {
                ch = new VideoChannel(channelId, channelRid);
                channelMap.put(channelId, ch);
            }
            currentChannel = ch;
            currentChannel.setIndex(index);
        } else {
            // A rid channel is keyed by rid, always fetched, and its index is left unchanged.
            if (!TextUtils.isEmpty(channelRid)) {
                VideoChannel ch = channelMap.get(channelRid);
                if (ch == null) {
                    ch = new VideoChannel(null, channelRid);
                    channelMap.put(channelRid, ch);
                }
                requestFromServer(channelRid, channelId);
                currentChannel = ch;
                return;
            } else {
                VideoChannel ch = channelMap.get(channelId);
                // A new id channel is fetched at once; an existing one takes the index and reaches
                // the check below.
                if (ch == null) {
                    VideoChannel newCh = new VideoChannel(channelId, null);
                    channelMap.put(channelId, newCh);
                    currentChannel = newCh;
                    requestFromServer(null, channelId);
                    return;
                } else {
                    ch.setIndex(index);
                    currentChannel = ch;
                }
            }
        }

        // Reached by the favourites, records, local and existing-id branches: an empty list is
        // fetched, otherwise the listener can start playing.
        if (currentChannel.videos.size() <= 0) {
            requestFromServer(channelRid, channelId);
        } else {
            if (readyListenerRef != null && readyListenerRef.get() != null) {
                readyListenerRef.get().onReady(currentChannel.channelName);
            }
        }
    }

    /**
     * Stores the caller's list itself, not a copy. When channelId is not yet mapped, videos must
     * hold at least one item, since the channel name comes from the first one.
     */
    public void setChannelVideos(String channelId, ArrayList<SingleVideoData> videos) {
        VideoChannel ch = channelMap.get(channelId);
        if (ch == null) {
            ch = new VideoChannel(channelId, null);
            ch.channelName = extractChannelName(videos.get(0).channel_name);
            channelMap.put(channelId, ch);
        }
        ch.videos = videos;
    }

    /**
     * 提取频道名称的适配方法
     */
    private String extractChannelName(String originName) {
        // The last line is kept, so "A\nB" gives "B"; null, empty and single-line names are
        // returned as they are.
        if (TextUtils.isEmpty(originName)) {
            return originName;
        }
        if (!originName.contains("\n")) {
            return  originName;
        }
        String[] splits = originName.split("\n");
        return splits[splits.length - 1];
    }

    public void removeFromCurrent(String rid) {
        // Removes only the first match, whereas removeFromChannel removes every match. An item with a
        // null _id throws.
        Iterator<SingleVideoData> iterator = currentChannel.videos.iterator();
        while (iterator.hasNext()) {
            AbstractResData resData = iterator.next();
            if (resData._id.equals(rid)) {
                iterator.remove();
                break;
            }
        }
    }


    public void resetToFavorites() {
        // The new channel has a null id, so onVideoFetched can match fetched items only by rid,
        // that is, when their _id equals FAVORITES_CHANNEL_ID.
        currentChannel = new VideoChannel(null, FAVORITES_CHANNEL_ID);
        channelMap.put(FAVORITES_CHANNEL_ID, currentChannel);
        requestFromServer(FAVORITES_CHANNEL_ID, null);
    }

    public String getCurrentChannelId() {
        return currentChannel != null ? currentChannel.channelId : null;
    }

    public String getCurrentChannelName() {
        // Only the last line of a multi-line name is returned.
        return currentChannel != null ? extractChannelName(currentChannel.channelName) : null;
    }

    @Override
    protected void removeFromChannel(String channelId, String rid) {
        VideoChannel ch = channelMap.get(channelId);
        if (ch != null) {
            Iterator<SingleVideoData> iterator = ch.videos.iterator();
            while (iterator.hasNext()) {
                SingleVideoData data = iterator.next();
                if (data._id.equals(rid)) {
                    iterator.remove();
                }
            }
        }
    }

    public void removeDefaultChannel() {
        if (channelMap != null) {
            // Drops the channel mapped under "0", if any.
            channelMap.remove("0");
        }
    }

    public boolean isFavoritesPlaying() {
        // True only when the current item's _id equals FAVORITES_CHANNEL_ID, the rid used by
        // resetToFavorites.
        if (getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo()._id)) {
            return getCurrentVideo()._id.equals(FAVORITES_CHANNEL_ID);
        }
        return false;
    }

    @Override
    protected String getStorageKey() {
        // The fixed key string given to BasePlayList through this override.
        return "LAST_VIDEO_CHANNEL";
    }
}
