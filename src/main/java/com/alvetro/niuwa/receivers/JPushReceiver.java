/*
 * Handles JPush SDK broadcasts by action. It logs registration ids. For a received notification it
 * records an analytics event and calls every statically registered NotifyListener. For a tapped
 * notification it reports the open, reads a "url" field from the JSON extra, stores it as the
 * pending route and launches MainActivity with it. Connection changes re-initialise push on
 * disconnect and resume registration on reconnect. The listener list is static and shared by every
 * receiver instance, so a listener added with addNotifyListener keeps getting callbacks until
 * removeNotifyListener is called.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
  public interface NotifyListener {
    void onNotifyReceived();
  }

  private static final String TAG = "JPush";

  /**
   * 接收的extras
   */
  public static final String EXTRAS = "extras";

  /**
   * Shared by every instance and holds its listeners until they are removed explicitly.
   */
  static List<NotifyListener> notifyListeners = new ArrayList<>();

  /**
   * Builds a log string of every extra, reading the notification id and connection flag with their
   * typed getters and every other key as a string, so a non-string value under another key is
   * logged as null.
   */
  private static String dumpExtras(Bundle bundle) {
    StringBuilder sb = new StringBuilder();
    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      // 所有的extra字段
      if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
      } else {
        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return sb.toString();
  }

  public static void addNotifyListener(NotifyListener listener) {
    // Duplicates are detected with equals, so registering the same listener twice still gives one
    // callback per notification.
    if (notifyListeners != null && !notifyListeners.contains(listener)) {
      notifyListeners.add(listener);
    }
  }

  public static void removeNotifyListener(NotifyListener listener) {
    if (notifyListeners != null) {
      notifyListeners.remove(listener);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    // Missing extras become an empty bundle, so dumpExtras and the getters below get defaults
    // instead of failing on null.
    Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    JlglLog.logDebug(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: "
        + dumpExtras(bundle));

    if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
      JlglLog.logDebug(TAG,
          "[JPushReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
    } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
      JlglLog.logDebug(TAG,
          "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
      onCustomMessage(context, bundle);
    } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
      JlglLog.logDebug(TAG, "[JPushReceiver] 接收到推送下来的通知");
      // Reads 0 when the id is absent.
      int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
      JlglLog.logDebug(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
      MobclickAgent.onEvent(context, "Notification View");
      notifyListeners();
    } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
      JlglLog.logDebug(TAG, "[JPushReceiver] 用户点击打开了通知");
      JPushInterface.reportNotificationOpened(context, bundle.getString("cn.jpush.android.MSG_ID"));

      logPushFields(bundle);
      String extra = bundle.getString("cn.jpush.android.EXTRA");

      // With no extra, the open is still reported but no activity is launched.
      if (TextUtils.isEmpty(extra)) {
        return;
      }

      String url = null;

      if (!TextUtils.isEmpty(extra)) {
        // parse json data
        try {
          JSONObject jsonObject = new JSONObject(extra);
          if (jsonObject != null && jsonObject.length() > 0) {
            // get throws when there is no "url" key, and the catch logs it and leaves url null; a
            // JSON null value becomes the text "null" through String.valueOf.
            Object urlObj = jsonObject.get("url");
            url = String.valueOf(urlObj);
          }
        } catch (Exception e) {
          JlglLog.logErrorWithThrowable(TAG, "", e);
        }
      }

      // Called even when url is still null after parsing.
      UrlRouter.setPendingUrl(url);

      // 打开自定义的Activity
      Intent i = new Intent(context, MainActivity.class);
      if (!TextUtils.isEmpty(url)) {
        i.putExtra("rid", url);
      }
      // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP brings an
      // existing MainActivity forward rather than stacking another copy.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.setAction(Intent.ACTION_VIEW);

      // When MainActivity is already on the stack, the launch goes through UrlRouter; otherwise
      // the intent starts MainActivity directly with the url in "rid".
      if (ActivityStack.getInstance().hasMainActivity()) {
        UrlRouter.startActivityWithRouting(i, context, null);
      } else {
        context.startActivity(i);
      }
    } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
      JlglLog.logDebug(TAG,
          "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

    } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
      boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
      JlglLog.logDebug(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
      // A missing connection extra counts as disconnected and so triggers a fresh push init.
      if (!connected) {
        UserManager.getInstance().initPush();
      } else {
        UserManager.getInstance().resumePushRegistration();
      }
    } else {
      JlglLog.logDebug(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
    }
  }

  private void logPushFields(Bundle bundle) {
    String pushID = bundle.getString("cn.jpush.android.PUSH_ID");
    String alert = bundle.getString("cn.jpush.android.ALERT");
    String extra = bundle.getString("cn.jpush.android.EXTRA");
    String notifID = String.valueOf(bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
    String notifTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
    String msgID = bundle.getString("cn.jpush.android.MSG_ID");

    JlglLog.logDebug(TAG, "JPushReceiver{" +
        "pushID='" + pushID + "'" + ", alert='" + alert + "', extra='" + extra + "'");
    JlglLog.logDebug(TAG, ", notifID='" + notifID + "', notifTitle='" + notifTitle
        + "', msgID='" + msgID + "'}");

  }

  // custom messages are not handled
  private void onCustomMessage(Context context, Bundle bundle) {

  }

  private void notifyListeners() {
    // Listeners are called in registration order, and the list must not be changed from inside a
    // callback while this loop runs.
    for (NotifyListener notifyListener : notifyListeners) {
      notifyListener.onNotifyReceived();
    }
  }
}
