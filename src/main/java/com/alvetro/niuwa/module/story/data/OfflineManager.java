/*
 * Keeps a library of stories available offline and answers questions about it. Downloaded stories
 * are JSON files in a "stories" folder under the app's files directory, and preloaded stories are
 * JSON files in the bundled assets. Both are parsed into one in-memory set, loaded lazily on first
 * use and then kept in step as stories are stored, removed or read. Storing and removing assets is
 * handed to store and unstore agents. Offline status depends on the asset store and the story's
 * file.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.json.Story;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.helpers.FileHelper;
import com.alvetro.niuwa.module.story.helpers.StoryStoreAgent;
import com.alvetro.niuwa.module.story.helpers.StoryUnstoreAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public class OfflineManager {
    private static final String PRELOAD_LIBRARY_PATH = "preload_library";
    private static final String PRELOAD_LIBRARY_SCRIPTS_PATH = "preload_library/scripts";

    private final MyApplication mApplication;
    private final AssetStore mStore;
    private final AssetStore mCache;
    private final LiveDataManager mLiveDataManager;
    /**
     * Stays null until getStories first loads it; getStoryCount checks it to choose between
     * counting files and counting the set.
     */
    @Nullable
    private Set<StoryResponse> mStories;

    public OfflineManager(MyApplication application) {
        mApplication = application;
        mStore = application.getAssetStore();
        mCache = application.getAssetCache();
        mLiveDataManager = application.getLiveDataManager();
        // Created up front so later listings and writes find the folder in place.
        getStoriesDirectory().mkdirs();
    }

    /**
     * Downloaded stories go in first, so when addAll meets an equal preloaded story the HashSet
     * keeps the downloaded one.
     */
    private Set<StoryResponse> loadStories() {
        Set<StoryResponse> stories = loadStoriesFromStoriesDirectory();
        stories.addAll(loadStoriesFromAssetsDirectory());
        return stories;
    }

    private Set<StoryResponse> loadStoriesFromStoriesDirectory() {
        Set<StoryResponse> stories = new HashSet<>();
        File[] files = getStoriesDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                String source = FileHelper.readString(file);
                StoryResponse data = loadStoryFromString(source);
                // The file's modification time serves as the last-read time, which is why
                // touchStory updates that time on the file.
                data.data.setLastReadTime(file.lastModified());
                stories.add(data);
            }
        }
        return stories;
    }

    private Set<StoryResponse> loadStoriesFromAssetsDirectory() {
        Set<StoryResponse> stories = new HashSet<>();
        try {
            AssetManager assets = mApplication.getAssets();
            // Only names ending in .json are parsed. An IOException ends the loop, but stories
            // parsed before it are still returned.
            for (String file : assets.list(PRELOAD_LIBRARY_SCRIPTS_PATH)) {
                if (file.endsWith(".json")) {
                    String source = FileHelper.readString(assets.open(PRELOAD_LIBRARY_SCRIPTS_PATH + "/" + file));
                    stories.add(loadStoryFromString(source));
                }
            }
        } catch (IOException e) {
        }
        return stories;
    }


    private StoryResponse loadStoryFromString(String source) {
        StoryResponse data = new Gson().fromJson(source, StoryResponse.class);
        // The raw JSON text is kept alongside the parsed data.
        data.data.setSource(source);
        return data;
    }

    /**
     * All of the story's assets must be in the store and its file must exist; a story with no
     * assets needs only the file.
     */
    public boolean isAvailableOffline(Story story) {
        for (Asset asset : story.getAllAssets()) {
            if (!mStore.contains(asset)) {
                return false;
            }
        }
        return getFile(story).exists();
    }

    public void makeAvailableOffline(StoryResponse story, Context context, @Nullable Runnable mCallback) {
        try {
            getAuthToken();
        } catch (AuthenticationManager.NotAuthenticatedException e) {

        }

        // The story is stamped and added to the in-memory set right away, without waiting for the
        // agent's callback.
        new StoryStoreAgent(story, mStore, mLiveDataManager, this, mCallback).store();

        story.data.setLastReadTime(new DateTime().getMillis());
        getStories().add(story);
    }

    private String getAuthToken() {
        return mApplication.getAuthenticationManager().getAuthToken();
    }

    public void makeUnavailableOffline(Story story, Context context) {
        mApplication.getAuthenticationManager().isAuthenticated();

        new StoryUnstoreAgent(story, mStore, mCache, this).unstore();

        getStories().remove(story);
    }

    @NonNull
    public File getStoriesDirectory() {
        // Only the constructor creates this folder; this method just builds the path.
        return new File(mApplication.getFilesDir(), "stories");
    }

    public File getFile(Story story) {
        // Each downloaded story's file is named after its id.
        return new File(getStoriesDirectory(), story.get_id());
    }

    @NonNull
    public Set<StoryResponse> getStories() {
        if (mStories == null) {
            mStories = loadStories();
        }
        return mStories;
    }

    /**
     * Before the set is loaded, this counts file names instead of parsing JSON. For example, 3
     * stored files and 2 asset entries give 5. If listing the assets fails, only the folder count
     * is returned.
     */
    public int getStoryCount() {
        if (mStories == null) {
            String[] keys = getStoriesDirectory().list();
            int count = keys == null ? 0 : keys.length;
            try {
                count += mApplication.getAssets().list("preload_library/scripts").length;
            } catch (IOException e) {
            }
            return count;
        } else {
            return mStories.size();
        }
    }

    /**
     * A linear scan that may trigger the lazy load; returns null when no story has the id.
     */
    public StoryResponse getStory(String id) {
        for (StoryResponse story : getStories()) {
            if (story.data.get_id().equals(id)) {
                return story;
            }
        }
        return null;
    }

    public boolean isEnoughFreeSpace(Context context) {
        File file = context.getFilesDir();
        // 100 * 1024 * 1024 is 104,857,600 bytes and must be strictly exceeded. A null files
        // directory gives false.
        if (file != null && file.getUsableSpace() > 100 * 1024 * 1024) // just 100M
            return true;
        return false;
    }

    public void touchStory(Story story) {
        long timestamp = new DateTime().getMillis();
        File file = getFile(story);
        // The new time is written to the file so it survives a reload; see
        // loadStoriesFromStoriesDirectory.
        if (file.exists()) {
            file.setLastModified(timestamp);
        }
        Set<StoryResponse> stories = getStories();
        // Every equal entry in the set gets the timestamp, and the caller's object is updated as
        // well.
        if (stories.contains(story)) {
            for (StoryResponse response : stories) {
                if (response.equals(story)) {
                    response.data.setLastReadTime(timestamp);
                }
            }
        }

        story.setLastReadTime(timestamp);
    }

    public void fixStories() {
        int[] testInt = new int[1];
        if ((testInt[0] + 0) == 0) {
            // Writes the boolean MQ as true to the session preferences, using an asynchronous
            // apply.
            SharedPreferences preferences = SessionManager.getStore(mApplication);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("MQ", true).apply();
        }
    }
}
