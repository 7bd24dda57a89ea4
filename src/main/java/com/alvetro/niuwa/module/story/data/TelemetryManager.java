/*
 * Queues telemetry events in memory and persists the queue as one string under
 * SessionManager.KEY_EVENT_QUEUE in the shared session preferences. The constructor restores any
 * saved queue and immediately tries to send. sendEvent appends to the queue, only when the flavor
 * enables telemetry, and tries again. trySendEvents refuses to start while mSending is set, and
 * takes an event off the head only when the user is authenticated and a network is connected.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.telemetry.TelemetryEvent;
import com.alvetro.niuwa.module.story.helpers.FlavorHelper;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class TelemetryManager {

	private Deque<TelemetryEvent> mEvents = new LinkedList<>();

	private final MyApplication mApplication;

	private boolean mSending = false;

	public TelemetryManager(MyApplication application) {
		mApplication = application;

		restoreEvents();
		trySendEvents();
	}

	/**
	 * Events are dropped rather than queued when the flavor disables telemetry.
	 */
	public void sendEvent(TelemetryEvent event) {
		if (!FlavorHelper.isTelemetryEnabled()) {
			return;
		}
		mEvents.add(event);
		Log.d("TM", "Queued event " + event.getTime() + " for " + event.getPath());
		trySendEvents();
	}

	/**
	 * Both an authenticated user and a connected active network are required; failing either
	 * leaves the queue untouched.
	 */
	private boolean canSendEvents() {
		if (!mApplication.getAuthenticationManager().isAuthenticated()) {
			return false;
		}
		ConnectivityManager connMgr = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void trySendEvents() {
		if (isSending()) {
			Log.d("TM", "Cannot send events: there is already an event in flight.");
			return;
		}
		Log.d("TM", "Sending events... (" + mEvents.size() + " to send)");

		setSending(true);
		// The queue is persisted before the head is removed, so the saved copy still contains the
		// event about to be sent.
		saveEvents();

		int remaining = mEvents.size();
		if (remaining > 0) {
			// Can we send yet?
			if (canSendEvents()) {
				TelemetryEvent event = mEvents.remove();
				sendEventNow(event);
			} else {
				Log.d("TM", "Cannot send events: no authentication or connectivity.");
				setSending(false);
			}

		} else {
			Log.d("TM", "Cannot send events: no events to send.");
			setSending(false);
		}
	}

	private void sendEventNow(TelemetryEvent event) {
	}

	private void saveEvents() {
		SharedPreferences store = SessionManager.getStore(mApplication);
		Editor editor = store.edit();
		editor.putString(SessionManager.KEY_EVENT_QUEUE, TelemetryEvent.stringify(mEvents));
		editor.apply();
	}

	private void restoreEvents() {
		SharedPreferences store = SessionManager.getStore(mApplication);
		String value = store.getString(SessionManager.KEY_EVENT_QUEUE, "");
		List<TelemetryEvent> events = TelemetryEvent.unstringify(value);
		mEvents.addAll(events);
	}

	public boolean isSending() {
		return mSending;
	}

	public void setSending(boolean sending) {
		this.mSending = sending;
	}
}
