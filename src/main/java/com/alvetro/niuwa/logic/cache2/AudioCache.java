/*
 * Keeps favourite audio rows in a list plus a map from resource id to list position, so that
 * lookups by id need no scan. setItems replaces both together, add appends only ids not yet
 * present, and getById and getAudioList read them, all under one lock.
 */
package com.alvetro.niuwa.logic.cache2;

import com.alvetro.niuwa.logic.db.table.AudioFavTable;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AudioCache {
    private final static String TAG = "a";

    /**
     * Static, so every AudioCache instance shares this one lock.
     */
    private static final byte[] LOCK = new byte[0];

    private ArrayList<AudioFavTable> items = new ArrayList<>();

    /**
     * Maps getResId() to that row's index in items; positions are only valid for the current list,
     * so the map is rebuilt whenever the list is replaced.
     */
    private Map<String, Integer> indexById = new HashMap<>();

    public void setItems(ArrayList<AudioFavTable> items) {
        synchronized (LOCK) {
            // A null list is ignored and the current contents stay as they were.
            if (items != null) {
                // The old list is cleared only when a different object is passed in, since
                // clearing the same object would empty the incoming data.
                if (this.items != items) {
                    this.items.clear();
                }
                indexById.clear();

                this.items = items;
                buildIndex(this.items);
            }
        }
    }

    /**
     * For duplicate ids the later position wins; for example, ids a, b, a map a to 2.
     */
    private void buildIndex(ArrayList<AudioFavTable> can) {
        for (int i = 0; i < can.size(); ++i) {
            AudioFavTable data = can.get(i);
            indexById.put(data.getResId(), i);
        }
    }

    /**
     * Not locked here; each caller in this class holds LOCK first. Returns -1 for an unknown id.
     */
    int indexOf(String id) {
        if (indexById.containsKey(id)) {
            return indexById.get(id);
        } else {
            return -1;
        }
    }

    public AudioFavTable getById(String id) {
        synchronized (LOCK) {
            int index = indexOf(id);
            if (index == -1) {
                return null;
            } else {
                return items.get(index);
            }
        }
    }

    public void add(AudioFavTable item) {
        synchronized (LOCK) {
            int index = indexOf(item.getResId());
            if (index == -1) {
                items.add(item);
                // The new row was appended, so its index is size minus one.
                indexById.put(item.getResId(), items.size() - 1);
            }
        }
    }

    public ArrayList<SingleAudioData> getAudioList() {
        synchronized (LOCK) {
            ArrayList<SingleAudioData> list = new ArrayList<>();
            for (AudioFavTable item : items) {
                list.add(item.getAudioData());
            }
            return list;
        }
    }

}
