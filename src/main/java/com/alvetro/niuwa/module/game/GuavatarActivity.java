/*
 * GameActivity variant for Guavatar. It logs a "Guavatar Entry" event with an optional State taken
 * from the intent and hides the back button. It fetches the game template on the io scheduler and
 * hands it to getPackageSuccess on the main thread. showGame opens AppActivity with the unpacked
 * resource folder as "url" and closes this activity 800 ms later. Download URLs carry the baby id
 * as bid, and exiting skips the exit dialog.
 */
package com.alvetro.niuwa.module.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.AppActivity;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.downloader.util.DownloadUrlHelper;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GameTemplete;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuavatarActivity extends GameActivity {
	/**
	 * Intent extra key whose value becomes the State property. An absent or empty value leaves the
	 * event without State.
	 */
	public static String GUAVATAR_AMPLITUDE_STATUS = "guavatar_status";

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String status = getIntent().getStringExtra(GUAVATAR_AMPLITUDE_STATUS);
		Map<String, Object> eventProperties = new HashMap<>();
		if (!TextUtils.isEmpty(status)) {
			eventProperties.put("State", status);
		}
		AmplitudeTracker.getInstance().logEventWithProperties("Guavatar Entry",
				eventProperties);

		showBackVisible(false);
	}

	@Override protected void doRequest() {
		// The request is kept in getSubscriptions(), and its callbacks run on the main thread.
		getSubscriptions().add(
				ApiClient.getInstance().getApiService().getGuavatarPackage().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GameTemplete>() {

					@Override
					public void onCompleted() {
					}

					// A failed template fetch is logged and reported to the user, and the activity
					// closes, since getPackageSuccess is never called and the game cannot start.
					@Override
					public void onError(Throwable e) {
						JlglLog.logInfo(TAG, e.toString());
						SystemMsgService.showMessageResId(R.string.network_error_tips);
						finish();
					}

					@Override
					public void onNext(GameTemplete interactMeta) {
						GuavatarActivity.this.getPackageSuccess(interactMeta);
					}
				}));
	}

	@Override
	public void setGameLoading() {
		mGameLoading.setImageResource(R.drawable.game_baozi_loading);
	}

	@Override protected void showGame() {
		Intent i = new Intent(this, AppActivity.class);
		// The absolute path of the unpacked folder, taken from the download dialog's resource
		// view, is passed as the "url" extra.
		i.putExtra("url", mDownloadPopDialog.downloadResView.getSaveFileDir().getAbsolutePath());
		startActivity(i);
		// Passing 0 for both animations starts AppActivity without a transition.
		this.overridePendingTransition(0, 0);

		final Handler handler = new Handler();
		// This activity finishes 800 ms after AppActivity is started, not at the same moment.
		handler.postDelayed(new Runnable() {

			@Override public void run() {
				GuavatarActivity.this.finish();
			}
		}, 800);
	}

	@Override
	protected String getUrl(String subUrl) {
		String uid = UserManager.getInstance().getCurrentBabyId();
		String url;
		// For subUrl s and baby id 42, the result is getDownloadUrl(s) + "?bid=42". The suffix
		// "&debug=true" is appended only when crashReportEnabled is true.
		if (!AppConfig.crashReportEnabled) {
			url = DownloadUrlHelper.getDownloadUrl(subUrl) + "?bid=" + uid;
		} else {
			url = DownloadUrlHelper.getDownloadUrl(subUrl) + "?bid=" + uid + "&debug=true";
		}
		return url;
	}

	@Override public void onLoadFinished(String url) {
		super.onLoadFinished(url);
	}

	@Override protected void showExitGameDialog() {
		// Instead of showing a dialog, the game is paused, the exit is logged and the activity
		// closes at once.
		pauseGame();
		AmplitudeTracker.getInstance().logEvent("Guavatar Exit");
		finish();
	}

	/**
	 * Static, so it acts on the shared mSoundWrapper, stopping it if present. The message argument
	 * is not used.
	 */
	public static void onLoadEnd(String message) {
		JlglLog.logInfo(TAG, "[onLoadEnd]");
		if (mSoundWrapper != null) {
			mSoundWrapper.stop();
		}
	}

	@Override
	public void brideGoBack() {
		JlglLog.logInfo(TAG, "GuavatarActivity [brideGoBack]");
		// Delegates the bridge's back request to GameActivity's back-button handling.
		super.onBackBtnPress();
	}

	@Override protected int getBackResId() {
		return R.drawable.guavatar_back;
	}

	@Override public int getDownloadPopDialogStyle() {
		// This style number is returned to configure the download dialog for this activity.
		return 1002;
	}
}
