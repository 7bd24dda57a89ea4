/*
 * Singleton that names app events (open, install, story selection, reading progress, feedback
 * prompt and sharing) and collects their properties into a JSON object through the chained
 * Properties builder. Every public track method funnels into the private track(event, properties),
 * which only increments mEventsTracked. trackAppOpened reads that counter to warn when other
 * events came first. Enums implement Propertyable to supply their own property strings.
 */
package com.alvetro.niuwa.module.story.data;

import android.util.Log;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.json.StorySummary;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics {
  public static boolean SHOW_TOAST = false;

  private static final String TAG = "Analytics";

  /**
   * Counts track calls on this instance; only trackAppOpened reads it.
   */
  private int mEventsTracked;
  private MyApplication mApplication;

  // Singleton instance
  @NotNull public static Analytics INSTANCE = new Analytics();
  private Analytics() {}

  public void init(MyApplication application) {
    mApplication = application;
  }

  private void track(String event) {
    track(event, new Properties());
  }

  private void track(String event, Properties properties) {
    // The event name and properties are accepted, but only the counter changes.
    mEventsTracked++;
  }

  public void trackAppOpened() {
    // For example, if trackAppInstalled runs first, the counter is 1 and this warning is logged,
    // so trackAppOpened is expected to be the first tracked event.
    if (mEventsTracked > 0)
      Log.w(TAG,"Analytics events were tracked before App Opened");
    track("App Opened");
  }

  public void trackAppInstalled() {
    track("App Installed");
  }

  public void trackStorySelected(String storyId, @Nullable String title, StorySelectLocation location,
                                 @Nullable String land) {
    // A null title or land is stored as "-", and location goes through its toPropertyValue.
    track("Story selected", new Properties()
        .put("story_id", storyId)
        .put("title", title)
        .put("select_location", location)
        .put("land", land)
    );

    // A selection from favorites records a second event as well, so one call raises the counter by
    // 2.
    if (location == StorySelectLocation.FAVORITES) {
      track("Clicked on Favorited book", new Properties()
          .put("story_id", storyId)
          .put("title", title)
      );
    }
  }

  public void trackReadStart(StorySummary summary) {
    track("Read - Start", new Properties()
        .put("story_id", summary.get_id())
        .put("title", summary.getTitle())
        .put("az_level", summary.getFAZLevel())
    );
  }

  public void trackChooseReadToMeType(StorySummary summary, ReadingExperienceManager.ReadingMode mode) {
    track("Read - Choose Read To Me type", new Properties()
        .put("story_id", summary.get_id())
        .put("title", summary.getTitle())
        .put("az_level", summary.getFAZLevel())
        .put("read_to_me_type", mode)
    );
  }

  public void trackReadMidpoint(StorySummary summary) {
    track("Read - Midpoint", new Properties()
        .put("story_id", summary.get_id())
        .put("title", summary.getTitle())
        .put("az_level", summary.getFAZLevel())
    );
  }

  public void trackReadFinish(StorySummary summary) {
    track("Read - Finish", new Properties()
        .put("story_id", summary.get_id())
        .put("title", summary.getTitle())
        .put("az_level", summary.getFAZLevel())
    );
  }

  /**
   * percentComplete is stored as an int under "percentage".
   */
  public void trackReadStoryExit(StorySummary summary, int percentComplete) {
    track("Read - Story exit", new Properties()
        .put("story_id", summary.get_id())
        .put("title", summary.getTitle())
        .put("az_level", summary.getFAZLevel())
        .put("percentage", percentComplete)
    );
  }

  public void trackViewedFreemiumReminder() {
    track("Viewed freemium reminder");
  }

  public void trackClosedFreemiumReminder() {
    track("Closed freemium reminder");
  }

  public void trackViewedBookshelf(String land) {
    track("Viewed bookshelf", new Properties()
        .put("land", land)
    );
  }

  public void trackEnjoyingClosed() {
    track("EF - Closed");
  }

  public void trackEnjoyingLoveItTapped() {
    track("EF - Love It Tapped");
  }

  public void trackEnjoyingOkayTapped() {
    track("EF - Okay Tapped");
  }

  public void trackEnjoyingNoTapped() {
    track("EF - No Tapped");
  }

  public void trackEnjoyingContactUsTapped() {
    track("EF - Contact Us Tapped");
  }

  public void trackEnjoyingRateTapped() {
    track("EF - Rate Tapped");
  }

  public void trackShareStarted(ShareType shareType, @Nullable StorySummary summary, int percentComplete) {
    Properties properties = new Properties()
        .put("share_type", shareType);
    // share_type is always set, while the story fields and percentage are added only when a
    // summary is given.
    if (summary != null) {
      properties.put("story_id", summary.get_id())
          .put("title", summary.getTitle())
          .put("az_level", summary.getFAZLevel())
          .put("percentage", percentComplete);
    }
    track("Share - Started", properties);
  }

  public void trackSharePassedParentalGate(ShareType shareType, @Nullable StorySummary summary, int percentComplete) {
    Properties properties = new Properties()
        .put("share_type", shareType);
    if (summary != null) {
      properties.put("story_id", summary.get_id())
          .put("title", summary.getTitle())
          .put("az_level", summary.getFAZLevel())
          .put("percentage", percentComplete);
    }
    track("Share - Passed Parental Gate", properties);
  }

  public void updateSessionCounts(int sessionCount, int eventCount) {
  }

  public void flush() {
  }

  /**
   * Wraps one JSONObject. Each put returns this for chaining, and a JSONException is printed and
   * swallowed, so a failed put leaves that key out while the chain carries on.
   */
  private class Properties {
    private JSONObject json;
    Properties() {
      json = new JSONObject();
    }
    public Properties put(String name, @Nullable String value) {
      try{
        // JSONObject.put with a null value would remove the key, so null is stored as "-" and the
        // key stays present.
        json.put(name, value == null ? "-" : value);
      }catch(JSONException e){
        e.printStackTrace();
      }
      return this;
    }
    public Properties put(String name, int value) {
      try{
        json.put(name, value);
      }catch(JSONException e){
        e.printStackTrace();
      }
      return this;
    }
    public Properties put(String name, char value) {
      try{
        // A char is stored as a one-character string.
        json.put(name, Character.toString(value));
      }catch(JSONException e){
        e.printStackTrace();
      }
      return this;
    }
    public Properties put(String name, long value) {
      try{
        json.put(name, value);
      }catch(JSONException e){
        e.printStackTrace();
      }
      return this;
    }
    public Properties put(String name, boolean value) {
      try{
        json.put(name, value);
      }catch(JSONException e){
        e.printStackTrace();
      }
      return this;
    }
    public Properties put(String name, Propertyable value) {
      // Routes through the String overload, so both a null value and a null toPropertyValue result
      // end up as "-".
      return put(name, value == null ? "-" : value.toPropertyValue());
    }
  }

  public interface Propertyable {
    public String toPropertyValue();
  }

  public enum ShareType implements Propertyable {
    APP, BOOK;
    @Override
    public String toPropertyValue() {
      // Locale.US keeps lower-casing independent of the device locale; for example, APP becomes
      // "app".
      return this.toString().toLowerCase(Locale.US).replace("_", " ");
    }
  }

  public enum StorySelectLocation implements Propertyable {
    FARFOODLE, LAND, EOB_RECOMMENDED, FAVORITES, FEATURED, SPOTLIGHT, URL, SEARCH, RECENT, NOTIFICATION, ONEBOOK_HOME;
    @Override
    public String toPropertyValue() {
      // RECENT has a fixed label, and every other constant is lower-cased with underscores turned
      // into spaces, for example EOB_RECOMMENDED becomes "eob recommended".
      if (this == RECENT) {
        return "homepage section - Recently Read";
      } else {
        return this.toString().toLowerCase(Locale.US).replace("_", " ");
      }
    }
  }
}
