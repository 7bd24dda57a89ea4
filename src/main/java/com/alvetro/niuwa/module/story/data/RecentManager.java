/*
 * Keeps the recently read stories as one JSON string in the session SharedPreferences. Each change
 * reads the string, parses it into RecentStories, applies the change there and writes the result
 * back with apply, so every call works on a fresh read of the stored value.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvetro.niuwa.module.story.data.internal.RecentStories;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

import java.util.List;

public class RecentManager {
  private final SharedPreferences mStore;

  public RecentManager(Context context) {
    mStore = SessionManager.getStore(context);
  }

  public List<StoryInfo> getStories() {
    return retrieveRecentStories().getStories();
  }

  public void pushStory(StoryInfo story) {
    RecentStories rStories = retrieveRecentStories();
    rStories.pushStory(story);
    persistRecentStories(rStories);
  }

  private RecentStories retrieveRecentStories() {
    // An empty JSON array is the default when nothing has been stored yet.
    String jsonString = mStore.getString("Ll", "[]");
    return new RecentStories(jsonString);
  }

  private void persistRecentStories(RecentStories recentStories) {
    mStore.edit().putString("Ll", recentStories.toString()).apply();
  }

  public void updateStory(StoryInfo story) {
    RecentStories rStories = retrieveRecentStories();
    rStories.updateStory(story);
    persistRecentStories(rStories);
  }
}
