/*
 * Persists session, book-open and midpoint-reading counters and assorted flags in a private
 * SharedPreferences file, which other classes also open through the static getStore and the public
 * key constants. startSession and stopSession bracket app use. A start within 15 minutes of the
 * last recorded stop counts as a resume; any other start raises the total and per-day session
 * counts and notifies analytics. Per-day counts are never reset on a timer: each is paired with a
 * last-event timestamp and reads as 0 once that timestamp falls before local midnight. Most writes
 * use apply, while the first-use setter and the resets use commit.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alvetro.niuwa.MyApplication;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Session Manager
 *
 * Allows persistent storage of session information
 *
 *  Session information is stored across launches (application closes)
 *  but NOT across installs (uninstall removes the current values)
 *
 */
public class SessionManager {

	private static final String TAG = "SessionManager";

	/**
	 * Name of the preferences file; TelemetryManager opens the same file through getStore, so
	 * renaming it orphans every stored value.
	 */
	private final static String PREFERENCES_STORE_NAME = "session";

	private final MyApplication mApplication;
	private final SharedPreferences mStore;


	/**
	 * Keys are written verbatim as preference names, so changing any constant loses the value
	 * stored under the old one; the public ones let other classes share this file through
	 * getStore.
	 */
	private static final String KEY_FIRST_USE_DATE = "gZ";
	private static final String KEY_LAST_SESSION_START = "Tm";
	private static final String KEY_LAST_SESSION_STOP = "Ne";
	private static final String KEY_SESSION_COUNT = "Ud";
	private static final String KEY_SESSION_COUNT_TODAY = "vR";
	private static final String KEY_BOOK_OPEN_COUNT = "Jp";
	private static final String KEY_BOOK_OPEN_COUNT_TODAY = "nQ";
	private static final String KEY_LAST_BOOK_OPEN = "xE";
	private static final String KEY_READ_MIDPOINT_COUNT = "rA";
	private static final String KEY_READ_MIDPOINT_COUNT_TODAY = "Bp";
	private static final String KEY_LAST_READ_MIDPOINT = "Ty";

	private static final String KEY_OFFLINE_DISABLED = "cF";

	public static final String KEY_COLLECT_EMAIL = "fE";
	public static final String KEY_REMIND_ENJOYING = "gi";

	public static final String KEY_USER_EMAIL = "MM";
	public static final String KEY_USER_PASSWORD = "rR";

	public static final String KEY_NOTIFICATIONS_ENABLED = "bM";
	public static final String KEY_GCM_REGISTRATION_ID = "mr";
	public static final String KEY_GCM_APP_VERSION = "LZ";

	public static final String KEY_NOTIFICATIONS_OVERRIDE = "Oq";

	static final String KEY_SUBSCRIPTION_PROMO_CODE = "mI";
	static final String KEY_SUBSCRIPTION_PROMO_EXPIRY = "Cg";
	static final String KEY_SUBSCRIPTION_TYPE = "Tc";
	static final String KEY_SUBSCRIPTION_TEMP_EXPIRY = "bt";
	static final String KEY_INSTALLATION_REPORTED = "uK";

	public static final String KEY_SUBSCRIPTION_WEB_EXPIRY = "Sx";

	public static final String KEY_SHOW_MAP_INSTRUCTION = "EE";

	public static final String KEY_BOOKSHELF_SORT = "jQ";

	public static final String KEY_ABTEST_PRICE_LATE_APRIL = "Qm";

	public static final String KEY_BADGE_TOUCHED = "yr";

	public static final String KEY_EVENT_QUEUE = "iG";

	// Angry mode
	public static final String KEY_ANGRY_MODE_PROXIMITY = "PP";
	public static final String KEY_ANGRY_MODE_SHAKE = "lO";
	public static final String KEY_ANGRY_MODE_ORIENTATION = "Xn";
	public static final String KEY_ANGRY_MODE_MENU = "aD";

	// Offline (manager)
	public static final String KEY_OFFLINE_MANAGER_STORIES_FIXED = "MQ";

	// Recent stories
	public static final String KEY_RECENT_STORIES = "Ll";

	// Collected e-mails
	public static final String KEY_COLLECTED_EMAIL = "xP";

	// Run once
	public static final String KEY_RUN_ONCE = "RO";

	/**
	 * The store is fetched once here; the application is kept for the install date and run-once
	 * manager that startSession uses.
	 */
	public SessionManager(MyApplication application) {
		mStore = getStore(application);
		mApplication = application;
	}

	/**
	 * Local midnight in the default time zone; the per-day counters treat anything stamped at or
	 * after it as today.
	 */
	private static DateTime startOfToday() {
		return new DateTime().withTimeAtStartOfDay();
	}

	public static SharedPreferences getStore(Context context) {
		return context.getSharedPreferences(PREFERENCES_STORE_NAME, Context.MODE_PRIVATE);
	}

	public int getBookOpenCount() {
		return mStore.getInt(KEY_BOOK_OPEN_COUNT, 0);
	}

	public int getReadMidpointCount() {
		return mStore.getInt(KEY_READ_MIDPOINT_COUNT, 0);
	}

	public int getSessionCount() {
		return mStore.getInt(KEY_SESSION_COUNT, 0);
	}

	public int getBookOpenCountToday() {
		return getCountIfDateToday(KEY_BOOK_OPEN_COUNT_TODAY, KEY_LAST_BOOK_OPEN);
	}

	public int getReadMidpointCountToday() {
		return getCountIfDateToday(KEY_READ_MIDPOINT_COUNT_TODAY, KEY_LAST_READ_MIDPOINT);
	}

	public int getSessionCountToday() {
		return getCountIfDateToday(KEY_SESSION_COUNT_TODAY, KEY_LAST_SESSION_START);
	}

	/**
	 * A stored 0, which is also the default for a missing key, or any negative value is treated as
	 * no date.
	 */
	@Nullable
	private DateTime getDateForKey(String key) {
		long millis = mStore.getLong(key, 0);
		if (millis > 0) {
			return new DateTime(millis);
		}
		return null;
	}

	/**
	 * Per-day counts are reset lazily, because a count is trusted only while its paired timestamp
	 * is today. Example: a book was opened 5 times yesterday, so KEY_LAST_BOOK_OPEN is before
	 * midnight and this returns 0 even though 5 is still stored.
	 */
	private int getCountIfDateToday(String countKey, String dateKey) {
		DateTime date = getDateForKey(dateKey);
		if (date != null && !date.isBefore(startOfToday())) {
			return mStore.getInt(countKey, 0);
		}
		return 0;
	}

	/**
	 * Only the last stop time decides whether this is a new session. Example: with a stop at
	 * 10:00, a start at 10:10 is a resume and changes nothing, while a start at 10:16 counts as
	 * new.
	 */
	public void startSession() {
		DateTime lastSession = getDateForKey(KEY_LAST_SESSION_STOP);
		if (lastSession != null && lastSession.isAfter(new DateTime().minusMinutes(15))) {
			// Resumed session
			Log.d(TAG, "[session] Session resumed (<15 minutes).");
			return;
		}

		// New session
		Log.d(TAG, "[session] Session starting.");

		// Record the date of first use if this is the first launch
		int sessionCount = getSessionCount();
		final long now = new DateTime().getMillis();
		Editor editor = mStore.edit();
		// On the very first session the first-use date is now; on later ones a missing first-use
		// date is backfilled from the install date.
		if (sessionCount == 0) {
			editor.putLong(KEY_FIRST_USE_DATE, now);
		} else {
			if (getDateForKey(KEY_FIRST_USE_DATE) == null) {
				editor.putLong(KEY_FIRST_USE_DATE, mApplication.getInstallDate().getMillis());
			}
		}

		editor.putInt(KEY_SESSION_COUNT, ++sessionCount);
		// getSessionCountToday still sees the old start time here because the editor has not been
		// applied. If the last session started today, the old count is increased; otherwise this
		// writes 1.
		editor.putInt(KEY_SESSION_COUNT_TODAY, getSessionCountToday() + 1);
		editor.putLong(KEY_LAST_SESSION_START, now);
		// apply updates the in-memory values at once, so the counts passed to analytics below
		// already include this session while the disk write happens in the background.
		editor.apply();

		// Update analytics times
		Analytics.INSTANCE.updateSessionCounts(getSessionCount(), getSessionCountToday());
		Analytics.INSTANCE.trackAppOpened();

		// First date track install
		mApplication.getOnceManager().runOnceOnFirstLaunchOnly("831809E9-D843-4251-8093-288B0CC82F9F", new Runnable() {
			@Override public void run() {
				Analytics.INSTANCE.trackAppInstalled();
			}
		});
	}

	/**
	 * Records only the stop time, which the next startSession compares against its 15 minute
	 * window; counters are untouched.
	 */
	public void stopSession() {
		Log.d(TAG, "[session] Session stopped.");

		Editor editor = mStore.edit();
		final long now = new DateTime().getMillis();
		editor.putLong(KEY_LAST_SESSION_STOP, now);
		editor.apply();
	}

	public void incrementBookOpenCount() {
		Editor editor = mStore.edit();
		editor.putInt(KEY_BOOK_OPEN_COUNT, getBookOpenCount() + 1);
		// As in startSession, the today count is read before the new open time is stored, so the
		// first open of a new day writes 1.
		editor.putInt(KEY_BOOK_OPEN_COUNT_TODAY, getBookOpenCountToday() + 1);
		editor.putLong(KEY_LAST_BOOK_OPEN, new DateTime().getMillis());
		editor.apply();
	}

	public void incrementMidpointCount() {
		Editor editor = mStore.edit();
		editor.putInt(KEY_READ_MIDPOINT_COUNT, getReadMidpointCount() + 1);
		editor.putInt(KEY_READ_MIDPOINT_COUNT_TODAY, getReadMidpointCountToday() + 1);
		editor.putLong(KEY_LAST_READ_MIDPOINT, new DateTime().getMillis());
		editor.apply();
	}

	@Nullable
	public DateTime getSessionStarted() {
		return getDateForKey(KEY_LAST_SESSION_START);
	}

	@NotNull
	public DateTime getFirstUseDate() {
		DateTime firstUseDate = getDateForKey(KEY_FIRST_USE_DATE);
		if (firstUseDate == null) {
			// No first use recorded; fall back to the epoch.
			return new DateTime(0);
		}
		return firstUseDate;
	}

	public void setFirstUseDate(@NotNull DateTime firstUse) {
		Editor editor = mStore.edit();
		editor.putLong(KEY_FIRST_USE_DATE, firstUse.getMillis());
		// commit writes synchronously, unlike the apply used by most other writers here.
		editor.commit();
	}

	public boolean isOfflineDisabled() {
		return mStore.getBoolean(KEY_OFFLINE_DISABLED, false);
	}

	public void setOfflineDisabled(boolean isOfflineDisabled) {
		Editor editor = mStore.edit();
		editor.putBoolean(KEY_OFFLINE_DISABLED, isOfflineDisabled);
		editor.apply();
	}

	/**
	 * Each counter is removed together with its timestamp, so the per-day getters return 0 until
	 * the next increment.
	 */
	public void resetBookCounters() {
		Editor editor = mStore.edit();
		editor.remove(KEY_BOOK_OPEN_COUNT);
		editor.remove(KEY_BOOK_OPEN_COUNT_TODAY);
		editor.remove(KEY_LAST_BOOK_OPEN);

		editor.remove(KEY_READ_MIDPOINT_COUNT);
		editor.remove(KEY_READ_MIDPOINT_COUNT_TODAY);
		editor.remove(KEY_LAST_READ_MIDPOINT);
		editor.commit();
	}

	/**
	 * Removing the stop time forces the next startSession to count a new session. With the total
	 * back at 0, that session also overwrites the first-use date with the current time.
	 */
	public void resetSessionCounters() {
		Editor editor = mStore.edit();
		editor.remove(KEY_SESSION_COUNT);
		editor.remove(KEY_SESSION_COUNT_TODAY);
		editor.remove(KEY_LAST_SESSION_START);
		editor.remove(KEY_LAST_SESSION_STOP);
		editor.commit();
	}

	public void resetStore() {
		// Clears the whole file, including keys other classes keep here such as the telemetry
		// event queue.
		mStore.edit().clear().commit();
	}
}
