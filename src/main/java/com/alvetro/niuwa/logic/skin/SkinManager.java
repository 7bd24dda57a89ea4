/*
 * saveSkins skips any skin whose folder exists and is not empty. Otherwise it downloads the
 * archive as <id>.zip in the skin directory, unpacks it into the folder and deletes the archive.
 * It then records the folder and rewrites skins.json with the skins kept in that call.
 * getActiveSkin reads that file back and also requires that each skin's folder still exists.
 * release only sets a flag that saveSkins checks between skins.
 */
package com.alvetro.niuwa.logic.skin;

import android.content.Context;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.misc.ZipUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's skins: each skin's archive (its url) is downloaded once and unpacked into its
 * own folder under the skin directory, which becomes the skin's path; the list is kept as JSON
 * beside them. The active skin is the latest-starting one whose time window holds now.
 */
public class SkinManager {

    private static final String TAG = SkinManager.class.getSimpleName();
    private static final String LIST_FILE = "skins.json";

    /**
     * release writes this flag and the saveSkins loop reads it, which its comment says runs off
     * the main thread. volatile makes the write visible to that loop.
     */
    private volatile boolean mReleased;

    /** Downloads what is missing and keeps the skins whose files are there. Runs off the main thread. */
    public void saveSkins(List<HomeTemplate.DataBean.Skin> skins) {
        File root = StorageDirs.getSkinDir(context());
        List<HomeTemplate.DataBean.Skin> saved = new ArrayList<>();
        for (HomeTemplate.DataBean.Skin skin : skins) {
            // The flag is checked only between skins, so a download that has begun still finishes.
            // Returning here skips writing the list, which leaves the earlier skins.json in place.
            if (mReleased) {
                return;
            }
            // A skin without an id or url is left out of the saved list, so it can never become
            // active.
            if (TextUtils.isEmpty(skin._id) || TextUtils.isEmpty(skin.url)) {
                continue;
            }
            File dir = new File(root, skin._id);
            try {
                // A folder that is not empty counts as done, and its contents are not checked
                // again.
                if (!dir.isDirectory() || dir.list().length == 0) {
                    File zip = new File(root, skin._id + ".zip");
                    download(skin.url, zip);
                    ZipUtils.unzipFile(zip, dir);
                    zip.delete();
                }
                skin.path = dir.getAbsolutePath();
                saved.add(skin);
            } catch (IOException e) {
                JlglLog.logWarnWithThrowable(TAG, "skin %s not saved", e, skin._id);
            }
        }
        // The file is replaced with this call's skins only. Skins saved before but missing from
        // the new list drop out of it, though their folders stay on disk.
        write(new Gson().toJson(saved));
    }

    public void clearSkins() {
        StorageDirs.deleteRecursively(StorageDirs.getSkinDir(context()));
    }

    /** The skin to show now, or null. */
    public HomeTemplate.DataBean.Skin getActiveSkin() {
        File list = new File(StorageDirs.getSkinDir(context()), LIST_FILE);
        if (!list.isFile()) {
            return null;
        }
        List<HomeTemplate.DataBean.Skin> skins;
        // Any read or parse error gives no skin rather than an exception.
        try (Reader reader = new InputStreamReader(new FileInputStream(list), "UTF-8")) {
            skins = new Gson().fromJson(reader, new TypeToken<List<HomeTemplate.DataBean.Skin>>() {
            }.getType());
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "skin list unreadable", e);
            return null;
        }
        HomeTemplate.DataBean.Skin active = null;
        long now = System.currentTimeMillis();
        if (skins != null) {
            for (HomeTemplate.DataBean.Skin skin : skins) {
                // Both ends of the window count. With A from 100 to 500, B from 200 to 400 and now
                // at 300, both qualify and B wins because it starts later. At 450 only A
                // qualifies. On equal start times the earlier entry in the list stays.
                if (now >= skin.startts && now <= skin.endts && skin.path != null && new File(skin.path).isDirectory()
                        && (active == null || skin.startts > active.startts)) {
                    active = skin;
                }
            }
        }
        return active;
    }

    /** Stops a download of the list that is under way. */
    public void release() {
        mReleased = true;
    }

    private static Context context() {
        return MyApplication.getContext();
    }

    private static void download(String url, File to) throws IOException {
        // The response is copied in 8 KB chunks until read returns -1, over any file already at
        // that path. Both streams are closed even when copying fails.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void write(String json) {
        File list = new File(StorageDirs.getSkinDir(context()), LIST_FILE);
        try (OutputStream out = new FileOutputStream(list)) {
            // UTF-8 matches the reader in getActiveSkin. A failed write is only logged.
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            JlglLog.logWarnWithThrowable(TAG, "skin list not written", e);
        }
    }
}
