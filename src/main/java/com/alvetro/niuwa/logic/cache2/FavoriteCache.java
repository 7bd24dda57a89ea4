/*
 * Caches offline resource rows in a list plus a map from resource id to position. Rows arrive
 * through setItems or add, are found by id, and are filtered into video or audio lists by type
 * code and download status. getAndTouch also resets the download status of a cached row. All
 * public methods synchronize on one static lock shared by every instance.
 */
package com.alvetro.niuwa.logic.cache2;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoriteCache {
    private final static String TAG = "b";

    /**
     * Static, so it is shared by all FavoriteCache instances.
     */
    private static final byte[] LOCK = new byte[0];

    private ArrayList<OfflineResTable> items = new ArrayList<>();

    private Map<String, Integer> indexById = new HashMap<>();

    public void setItems(ArrayList<OfflineResTable> items) {
        synchronized (LOCK) {
            if (items != null) {
                if (this.items != items) {
                    this.items.clear();
                }
                indexById.clear();

                this.items = items;
                buildIndex(this.items);
            }
        }
    }

    private void buildIndex(ArrayList<OfflineResTable> can) {
        for (int i = 0; i < can.size(); ++i) {
            OfflineResTable data = can.get(i);
            // Keys here come from getResource()._id, while add keys by getResId(); lookups only
            // agree across both paths when these two ids match for a row.
            indexById.put(data.getResource()._id, i);
        }
    }

    /**
     * Not locked itself; callers here hold LOCK. Returns -1 when the id is absent.
     */
    int indexOf(String id) {
        if (indexById.containsKey(id)) {
            return indexById.get(id);
        } else {
            return -1;
        }
    }

    public OfflineResTable getById(String id) {
        synchronized (LOCK) {
            int index = indexOf(id);
            if (index == -1) {
                return null;
            } else {
                return items.get(index);
            }
        }
    }

    public OfflineResTable getAndTouch(String id) {
        synchronized (LOCK) {
            // getById takes the same lock again; Java monitors are reentrant, so this nested entry
            // does not block.
            OfflineResTable item = getById(id);
            // This changes the cached row itself, so a touched row no longer passes the status-3
            // filters below.
            item.setDownloadStatus(0);
            return item;
        }
    }

    public void add(OfflineResTable item) {
        synchronized (LOCK) {
            String id = item.getResId();
            int index = indexOf(id);
            if (index == -1) {
                items.add(item);
                indexById.put(id, items.size() - 1);
            }
        }
    }

    public ArrayList<SingleVideoData> getFavoriteVideos() {
        synchronized (LOCK) {
            ArrayList<SingleVideoData> vlist = new ArrayList<>();
            for (OfflineResTable item : items) {
                // Only rows with type 20482 and download status 3 are included, and each row's
                // resource is cast to SingleVideoData.
                if (item.getType() == 20482 &&
                        item.getDownloadStatus() == 3) {
                    vlist.add((SingleVideoData) item.getResource());
                }
            }
            return vlist;
        }
    }

    public ArrayList<SingleAudioData> getFavoriteAudios() {
        JlglLog.logVerbose(TAG, "[getAllFavList]");
        synchronized (LOCK) {
            ArrayList<SingleAudioData> alist = new ArrayList<>();
            for (OfflineResTable item : items) {
                // Same filter with type 20481, and each resource is cast to SingleAudioData.
                if (item.getType() == 20481 &&
                        item.getDownloadStatus() == 3) {
                    alist.add((SingleAudioData) item.getResource());
                }
            }
            return alist;
        }
    }

}
