/*
 * Keeps the current audio channel and its position, and tells a weakly held OnReadyListener when a
 * channel is ready or empty, or must be fetched. loadChannel is the entry point: local channels
 * are built at once from their stores, while server channels ask the listener to fetch and wait
 * for loadAudioData or loadAudioDataSets to hand the reply to whatever channel is current by then.
 * Navigation, removal and the getters all work on currentChannel, which survives clearChannels.
 * saveState and restoreState carry that channel through a Bundle.
 */
package com.alvetro.niuwa.logic.play;

import android.os.Bundle;
import android.text.TextUtils;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.cache.FavoriteAudioCache;
import com.alvetro.niuwa.logic.cache.ResourceRecordStore;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.play.channel.AudioChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio play list, the counterpart of PlayListManager for videos: one list per channel, the
 * local channels ("1000" favourites, "-2" recent plays, "-1" downloads) read from the stores, the
 * others fetched through the OnReadyListener and handed back by loadAudioData(Sets).
 */
public class PlaybackManager extends BasePlayList implements PlaybackController {

    private static final String KEY_CHANNEL_NAME = "KEY_AUDIO_CHANNEL_NAME";
    private static final String KEY_CHANNEL_RID = "KEY_AUDIO_CHANNEL_RID";
    private static final String KEY_CHANNEL_ID = "KEY_AUDIO_CHANNEL_ID";
    private static final String KEY_PLAY_INDEX = "KEY_AUDIO_PLAY_INDEX";
    private static final String KEY_PLAY_LIST = "KEY_AUDIO_PLAY_LIST";

    private static final PlaybackManager INSTANCE = new PlaybackManager();

    /**
     * Channels keyed by channel id, except the single-item channels of loadChannel's query branch,
     * which are keyed by rid.
     */
    private Map<String, AudioChannel> channelMap = new HashMap<>();
    private AudioChannel currentChannel;
    /**
     * Held weakly so this singleton does not keep the listener alive; once it is collected, every
     * notification and fetch request is dropped without notice.
     */
    private WeakReference<OnReadyListener> readyListenerRef;

    private PlaybackManager() {
    }

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    public void setReadyListener(OnReadyListener listener) {
        readyListenerRef = new WeakReference<>(listener);
    }

    private OnReadyListener listener() {
        return readyListenerRef == null ? null : readyListenerRef.get();
    }

    /**
     * Sends an empty name when no channel is current.
     */
    private void notifyReady() {
        if (listener() != null) {
            listener().onReady(currentChannel == null ? "" : currentChannel.channelName);
        }
    }

    /**
     * Makes the channel current. Local channels are read again from their store and start at the
     * song whose id is rid, else at the index; a server channel
     * is fetched when it has no items yet, or, with performQuery, the single item rid is.
     */
    public void loadChannel(String rid, String channelId, int index, boolean performQuery) {
        // An empty id leaves the remembered channel as it was, so release() still stores the
        // previous one.
        if (!TextUtils.isEmpty(channelId)) {
            lastChannelId = channelId;
        }
        ArrayList<SingleAudioData> local = null;
        int nameRes = 0;
        if ("1000".equals(channelId)) {
            local = FavoriteAudioCache.getInstance().getAllFavorites();
            nameRes = R.string.audio_fav_channel_name;
        } else if ("-2".equals(channelId)) {
            local = ResourceDbHelper.getAudioRecords();
            nameRes = R.string.audio_rnt_channel_name;
        } else if ("-1".equals(channelId)) {
            local = ResourceRecordStore.getInstance().loadAudioList();
            nameRes = R.string.audio_offline_channel_name;
        }
        // A non-zero name resource marks one of the three local channels; any other id falls
        // through to the server branches below.
        if (nameRes != 0) {
            AudioChannel ch = new AudioChannel(channelId, rid,
                    local == null ? new ArrayList<SingleAudioData>() : local);
            // An empty local channel reports onPlayListEmpty and returns before touching
            // currentChannel or the map, so the previous channel stays current.
            if (ch.audios.isEmpty()) {
                if (listener() != null) {
                    listener().onPlayListEmpty();
                }
                return;
            }
            ch.channelName = MyApplication.getContext().getString(nameRes);
            // the song handed by its id, else the one at the index
            for (int i = 0; i < ch.audios.size(); i++) {
                if (!TextUtils.isEmpty(rid) && TextUtils.equals(ch.audios.get(i)._id, rid)) {
                    index = i;
                    break;
                }
            }
            // A match on rid wins over the given index; otherwise an out-of-range index falls back
            // to 0. With three songs and rid matching the third, the index becomes 2; with no
            // match and index 5, it becomes 0.
            ch.setIndex(index >= 0 && index < ch.audios.size() ? index : 0);
            // The local channel is rebuilt from its store on each call and replaces any cached
            // copy.
            channelMap.put(channelId, ch);
            currentChannel = ch;
            notifyReady();
            return;
        }

        // Query branch: a new empty channel waits for loadAudioData, and any channel cached under
        // channelId is left untouched.
        if (performQuery && !TextUtils.isEmpty(rid)) {
            AudioChannel ch = new AudioChannel(channelId, rid);
            channelMap.put(rid, ch);
            currentChannel = ch;
            requestFromServer(rid, channelId);
            return;
        }
        AudioChannel ch = channelMap.get(channelId);
        if (ch == null) {
            ch = new AudioChannel(channelId, null);
            channelMap.put(channelId, ch);
        }
        currentChannel = ch;
        // A cached channel that already has items plays without a request; an empty one waits for
        // loadAudioDataSets.
        if (ch.audios.isEmpty()) {
            requestFromServer(null, channelId);
        } else {
            ch.setIndex(index >= 0 && index < ch.audios.size() ? index : 0);
            notifyReady();
        }
    }

    private void requestFromServer(String rid, String channelId) {
        if (listener() != null) {
            listener().fetchFromServer(rid, channelId);
        }
    }

    /**
     * The single item asked for by rid: it becomes the only item of the current channel.
     */
    public void loadAudioData(SingleAudioData data) {
        // Without a current channel, one is created from the item's own channel, but it is not put
        // into channelMap.
        if (currentChannel == null) {
            currentChannel = new AudioChannel(data.channel, data._id);
        }
        currentChannel.audios.clear();
        currentChannel.audios.add(data);
        currentChannel.setIndex(0);
        // A name already set on the channel is kept; the item's channel name only fills an empty
        // one.
        if (TextUtils.isEmpty(currentChannel.channelName)) {
            currentChannel.channelName = data.channel_name;
        }
        notifyReady();
    }

    /**
     * The items of the current server channel.
     */
    public void loadAudioDataSets(ArrayList<SingleAudioData> list) {
        // A reply that arrives while no channel is current is dropped.
        if (currentChannel == null) {
            return;
        }
        // The given list itself becomes the channel's list, so later removals here change the
        // caller's list too. A null list would throw at the isEmpty checks below.
        currentChannel.audios = list;
        if (!list.isEmpty() && !TextUtils.isEmpty(list.get(0).channel_name)) {
            currentChannel.channelName = list.get(0).channel_name;
        }
        // A remembered index beyond the new list restarts at 0; for example, index 7 with 5 items
        // becomes 0.
        if (currentChannel.getIndex() >= list.size()) {
            currentChannel.setIndex(0);
        }
        if (list.isEmpty()) {
            if (listener() != null) {
                listener().onPlayListEmpty();
            }
            return;
        }
        notifyReady();
    }

    /**
     * Moves to the next item of the current channel, back to the first after the last.
     */
    public void loadNextByChannel(String channelId) {
        playNext(channelId);
    }

    @Override
    public void playNext(String channelId) {
        // The channel argument is ignored; the step always uses the current channel.
        if (getCount() == 0) {
            return;
        }
        // Wraps around: with 3 items, index 2 moves to 0.
        currentChannel.setIndex((currentChannel.getIndex() + 1) % currentChannel.audios.size());
        notifyReady();
    }

    public void moveToPrevious() {
        playPrevious();
    }

    @Override
    public void playPrevious() {
        // Unlike playNext this does not wrap: at the first item it stays put and sends no
        // notification.
        if (getCount() == 0 || currentChannel.getIndex() == 0) {
            return;
        }
        currentChannel.setIndex(currentChannel.getIndex() - 1);
        notifyReady();
    }

    @Override
    public int getCount() {
        return currentChannel == null || currentChannel.audios == null ? 0 : currentChannel.audios.size();
    }

    public int getPlayListSize() {
        return getCount();
    }

    @Override
    public int getCurrentIndex() {
        return currentChannel == null ? 0 : currentChannel.getIndex();
    }

    public SingleAudioData getCurrentItem() {
        int index = getCurrentIndex();
        // An out-of-range index, such as one restored beyond the saved list, yields null rather
        // than an exception.
        if (index < 0 || index >= getCount()) {
            return null;
        }
        return currentChannel.audios.get(index);
    }

    public SingleAudioData getNextItem() {
        if (getCount() == 0) {
            return null;
        }
        // Wraps like playNext; with one item this returns the current item.
        return currentChannel.audios.get((getCurrentIndex() + 1) % getCount());
    }

    public SingleAudioData getCurrentAudio() {
        return getCurrentItem();
    }

    public SingleAudioData getCurrentResource() {
        return getCurrentItem();
    }

    public String getChannelId() {
        return currentChannel == null ? null : currentChannel.channelId;
    }

    public String getChannelName() {
        return currentChannel == null ? null : currentChannel.channelName;
    }

    public String getCurrentChannelName() {
        return getChannelName();
    }

    /**
     * Removes the item from the current channel, keeping the index on the item that followed it.
     */
    public void removeById(String id) {
        if (getCount() == 0) {
            return;
        }
        int index = currentChannel.getIndex();
        // Walking backwards keeps the indices not yet visited valid after each remove.
        for (int i = currentChannel.audios.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(currentChannel.audios.get(i)._id, id)) {
                currentChannel.audios.remove(i);
                // Each removal before the current item shifts it down by one. With A B C D at
                // index 2 (C), removing A gives index 1, still C; removing C itself keeps index 2,
                // now D.
                if (i < index) {
                    index--;
                }
            }
        }
        // When the removed item was the last one, the index equals the new size and wraps to 0.
        // The listener is not told of the change.
        currentChannel.setIndex(index >= currentChannel.audios.size() ? 0 : index);
    }

    /**
     * Removes a deleted download from the downloads channel.
     */
    public void removeOfflineRecord(String id) {
        removeFromChannel("-1", id);
    }

    @Override
    protected void removeFromChannel(String channelId, String rid) {
        // Only a channel already in the map is changed, and unlike removeById its index is not
        // adjusted.
        AudioChannel ch = channelMap.get(channelId);
        if (ch == null) {
            return;
        }
        Iterator<SingleAudioData> iterator = ch.audios.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next()._id, rid)) {
                iterator.remove();
            }
        }
    }

    public void saveState(Bundle outState) {
        // Nothing is saved when no channel is current, and restoreState then leaves the manager as
        // it is.
        if (currentChannel != null) {
            outState.putString(KEY_CHANNEL_NAME, currentChannel.channelName);
            outState.putString(KEY_CHANNEL_RID, currentChannel.channelRid);
            outState.putString(KEY_CHANNEL_ID, currentChannel.channelId);
            outState.putInt(KEY_PLAY_INDEX, currentChannel.getIndex());
            // putParcelableArrayList requires the items to be Parcelable, so SingleAudioData must
            // stay Parcelable for this to compile.
            outState.putParcelableArrayList(KEY_PLAY_LIST, currentChannel.audios);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        String id = savedInstanceState.getString(KEY_CHANNEL_ID);
        ArrayList<SingleAudioData> list = savedInstanceState.getParcelableArrayList(KEY_PLAY_LIST);
        // Without an id or a list, the current state is kept as it is.
        if (TextUtils.isEmpty(id) || list == null) {
            return;
        }
        currentChannel = new AudioChannel(id, savedInstanceState.getString(KEY_CHANNEL_RID), list);
        currentChannel.channelName = savedInstanceState.getString(KEY_CHANNEL_NAME);
        currentChannel.setIndex(savedInstanceState.getInt(KEY_PLAY_INDEX, 0));
        // The restored channel is stored under its channel id, even if it was first cached under a
        // rid.
        channelMap.put(id, currentChannel);
    }

    @Override
    public void clearChannels() {
        // currentChannel is kept, so the playing channel still answers the getters and navigation
        // after release().
        channelMap.clear();
    }

    @Override
    protected String getStorageKey() {
        // The preference key under which BasePlayList keeps the last audio channel id.
        return "LAST_AUDIO_CHANNEL";
    }
}
