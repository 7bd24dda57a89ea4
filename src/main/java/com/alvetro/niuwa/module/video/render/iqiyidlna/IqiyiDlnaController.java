/*
 * Drives DLNA casting through the SDK's MediaControlPoint. initModule creates and starts the
 * control point, whose device callbacks feed updateDeviceList; that method keeps a list of
 * renderers keyed by UUID and reports new and removed ones to the render listener. startRender
 * finds the chosen renderer by UUID, makes it the control point's current device and pushes a JSON
 * play message. Seek, pause/resume, stop and progress polling then send further messages, each off
 * the caller's thread, while a HandlerThread carries the mirror-icon update. Listeners are held
 * weakly and checked before every callback, and performExit shuts down the threads and stops the
 * control point.
 */
package com.alvetro.niuwa.module.video.render.iqiyidlna;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.network.json.IqiyiPlayMsg;
import com.alvetro.niuwa.logic.network.json.IqiyiSeekMsg;
import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.render.listener.IGetRenderListener;
import com.alvetro.niuwa.module.video.render.listener.IRenderAction;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Icon;
import org.cybergarage.upnp.IconList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.json.JSONException;
import org.json.JSONObject;

public class IqiyiDlnaController implements IRenderAction {
    private static final String TAG = IqiyiDlnaController.class.getSimpleName();

    /**
     * Operation codes passed to updateDeviceList; ADD and UPDATE share one branch and REMOVE takes
     * the other.
     */
    private static final int DEVICE_UPDATE_TYPE_ADD = 0;
    //删除渲染列表
    private static final int DEVICE_UPDATE_TYPE_REMOVE = 1;
    private static final int DEVICE_UPDATE_TYPE_UPDATE = 2;
    /**
     * Sentinel returned by getDevicePosition when no entry has the UUID; being negative, it cannot
     * clash with a real index.
     */
    private static final int DEVICE_ALREADY_NOT_LIST = -1;
    private static final String THREAD_NAME = "job_thread_iqiyidlna";

    /**
     * Built in initModule and set back to null in performExit; the discovery callbacks,
     * startRender and pauseOrStart check it for null before use.
     */
    private MediaControlPoint mMediaControlPoint;
    /**
     * Weak references keep the controller from holding listeners alive; each callback site checks
     * both the reference and its target before calling.
     */
    private WeakReference<IGetRenderListener> mIGetRenderListenerRef;
    private WeakReference<IRenderPlayBackListener> mIRenderPlayBackListenerRef;
    /**
     * Created lazily on the first updateDeviceList call; each entry is a map with the keys
     * "deviceIp", "friendName" and "deviceUuid", and a UUID appears at most once.
     */
    private ArrayList<HashMap<String, Object>> mDeviceList;
    /**
     * Set to true in startRender once a device is chosen and to false in stopRender; isPlaying
     * reports it.
     */
    private boolean mIsPlaying;
    /**
     * Flipped in pauseOrStart only when the send reports true, and reset to false after a
     * successful play or any seek that does not throw.
     */
    private boolean mIsPaused;

    /**
     * Read back from the control point after setCurrentDevice in startRender.
     */
    private Device mCurrentDevice;

    private HandlerThread mJobThread = new HandlerThread(THREAD_NAME);
    private Handler mHandler;
    private ExecutorService executor;

    /**
     * The job thread must be running before its Looper can back the Handler. The executor has one
     * thread, so progress polls run one at a time in submission order.
     */
    public IqiyiDlnaController() {
        mJobThread.start();
        mHandler = new Handler(mJobThread.getLooper());

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Render calls use the control point built here; until this runs, startRender and pauseOrStart
     * find it null and return early.
     */
    @Override
    public void initModule() {

        mMediaControlPoint = new MediaControlPoint();
        mMediaControlPoint.setMaxDelayTolerateTime(5000);
        mMediaControlPoint.setOpenRealTimeFunction(true);
        // Notify messages from the renderer are only logged.
        mMediaControlPoint.setReceiveNotifyMessageListener(
                new NotifyMessageListener() {

                    @Override
                    public void onReceiveMessage(String message) {
                        JlglLog.logDebug(TAG, "Receive DMR NOTIFY:" + message);
                    }
                });
        mMediaControlPoint.addDeviceChangeListener(new DeviceChangeListener() {

            // Each of the three callbacks ignores null devices and events that arrive after
            // performExit has cleared the control point, then logs and passes the device to
            // updateDeviceList with its operation code.
            public void deviceRemoved(Device device) {
                if (device == null) {
                    JlglLog.logDebug(TAG, "remove device is null");
                    return;
                }
                if (mMediaControlPoint == null) {
                    JlglLog.logDebug(TAG, "remove device, but the mediaControlPoint is null");
                    return;
                }

                // The count comes from the control point's own list, not mDeviceList, and is used
                // only in the log line.
                int size = getDeviceSize();
                JlglLog.logDebug(TAG, "The number of devices is" + size + ", the removed device is " + device.getFriendlyName() + ", and the IP of device is " +
                        getDeviceRemoteAddress(device));

                updateDeviceList(device, DEVICE_UPDATE_TYPE_REMOVE);
            }

            public void deviceAdded(Device device) {
                if (device == null) {
                    JlglLog.logDebug(TAG, "add device is null");
                    return;
                }
                if (mMediaControlPoint == null) {
                    JlglLog.logDebug(TAG, "add device, but the mediaControlPoint is null");
                    return;
                }

                int size = getDeviceSize();
                JlglLog.logDebug(TAG, "The number of devices is" + size + ", the add device is " + device.getFriendlyName() + ", and the IP of device is " +
                        getDeviceRemoteAddress(device));

                // Only the first icon's URL is logged; icons are not kept in the device entries.
                IconList iconList = device.getIconList();
                if (iconList != null && iconList.size() > 0) {
                    Icon icon = iconList.getIcon(0);
                    JlglLog.logDebug(TAG, "add device, icon url:" + icon.getURL());
                }
                updateDeviceList(device, DEVICE_UPDATE_TYPE_ADD);
            }

            public void deviceUpdated(Device device) {
                if (device == null) {
                    JlglLog.logDebug(TAG, "update device is null");
                    return;
                }
                if (mMediaControlPoint == null) {
                    JlglLog.logDebug(TAG, "update device, but the mediaControlPoint is null");
                    return;
                }

                int size = getDeviceSize();
                JlglLog.logDebug(TAG, "The number of devices is" + size + ", the update device is " + device.getFriendlyName() + ", and the IP of device is " +
                        getDeviceRemoteAddress(device));

                updateDeviceList(device, DEVICE_UPDATE_TYPE_UPDATE);
            }
        });

        mMediaControlPoint.start();

    }

    /**
     * Linear scan by UUID. Null entries are skipped, and a null deviceUuid never matches, so it
     * yields DEVICE_ALREADY_NOT_LIST. For example, with entries [A, B], asking for B's UUID
     * returns 1. Its callers run under the updateDeviceList lock.
     */
    private int getDevicePosition(String deviceUuid) {
        for (int i = 0; i < mDeviceList.size(); i++) {
            HashMap<String, Object> item = mDeviceList.get(i);
            if (item == null) {
                continue;
            }
            String itemUuid = item.get("deviceUuid").toString();
            if (deviceUuid != null && deviceUuid.equals(itemUuid)) {
                return i;
            }
        }
        return DEVICE_ALREADY_NOT_LIST;
    }

    /**
     * Returns 0 instead of failing when there is no control point or no device list, so the
     * callbacks can log a count in every case.
     */
    private int getDeviceSize() {

        if (mMediaControlPoint == null) {
            return 0;
        }

        DeviceList deviceList = mMediaControlPoint.getDeviceList();
        if (deviceList == null) {
            return 0;
        }

        return deviceList.size();
    }

    /**
     * Returns null when the device or its SSDP packet is missing; the result is only logged.
     */
    private String getDeviceRemoteAddress(Device device) {
        if (device == null) {
            return null;
        }

        SSDPPacket ssdpPacket = device.getSSDPPacket();
        if (ssdpPacket == null) {
            return null;
        }

        return ssdpPacket.getRemoteAddress();
    }

    /**
     * Synchronized on the controller, so concurrent discovery callbacks cannot interleave their
     * edits of mDeviceList or the lookups made between them.
     */
    private synchronized void updateDeviceList(Device device, int type) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<HashMap<String, Object>>();
        }
        if (device == null) {
            return;
        }
        String deviceUuid = device.getUUID();
        switch (type) {
            case DEVICE_UPDATE_TYPE_ADD:
            case DEVICE_UPDATE_TYPE_UPDATE:
                String friendlyName = device.getFriendlyName();
                String deviceIp = device.getSSDPPacket().getRemoteAddress();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("deviceIp", deviceIp);
                map.put("friendName", friendlyName);
                map.put("deviceUuid", deviceUuid);
                // An unknown UUID is appended and announced. A known UUID has its old entry
                // replaced by the fresh map, which moves it to the end without any listener call:
                // with [A, B], an update for A gives [B, A].
                int position = getDevicePosition(deviceUuid);
                if (position == DEVICE_ALREADY_NOT_LIST) {
                    mDeviceList.add(map);
                    RenderInfo renderInfo = new RenderInfo();
                    renderInfo.setKey(deviceUuid)
                            .setFriendlyName(device.getFriendlyName())
                            .setRender(device)
                            .setType(VideoRenderManager.RENDER_IQIYIDLNA);

                    // onGetRender runs synchronously on the discovery callback's thread while the
                    // lock is held.
                    if (null != mIGetRenderListenerRef && null != mIGetRenderListenerRef.get()) {
                        mIGetRenderListenerRef.get().onGetRender(renderInfo);
                    }
                    // The mirror-icon callback runs on the job thread instead of the discovery
                    // thread; removeCallbacks(this) drops any further queued copies of this same
                    // runnable.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get())
                                mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();

                            mHandler.removeCallbacks(this);
                        }
                    });

                } else {
                    mDeviceList.remove(mDeviceList.get(position));
                    mDeviceList.add(map);
                }
                break;
            case DEVICE_UPDATE_TYPE_REMOVE:
                // Removing an unknown UUID changes nothing and sends no callback. The position is
                // looked up twice, and the lock keeps it the same between the two lookups.
                if (getDevicePosition(deviceUuid) != DEVICE_ALREADY_NOT_LIST) {
                    mDeviceList.remove(getDevicePosition(deviceUuid));
                    if (null != mIGetRenderListenerRef && null != mIGetRenderListenerRef.get()) {
                        mIGetRenderListenerRef.get().onRemoveRender(deviceUuid);
                    }
                }
                break;
        }
    }

    /**
     * Pending handler work is cleared before the looper quits. shutdown lets submitted progress
     * polls finish but refuses new ones. The threads are started only in the constructor, so a
     * later initModule does not restart them.
     */
    @Override
    public void performExit() {
        if (mJobThread != null) {
            mHandler.removeCallbacksAndMessages(null);
            mJobThread.quit();
        }
        executor.shutdown();
        if (mMediaControlPoint != null) {
            mMediaControlPoint.stop();
            mMediaControlPoint = null;
        }
    }

    /**
     * Each call replaces the previous reference, so only the latest listener gets callbacks.
     */
    @Override
    public void setIGetRenderListener(IGetRenderListener iGetRenderListener) {
        mIGetRenderListenerRef = new WeakReference<>(iGetRenderListener);
    }

    @Override
    public void setRenderPlayBackListener(IRenderPlayBackListener listener) {
        mIRenderPlayBackListenerRef = new WeakReference<>(listener);
    }

    /**
     * The work runs on a new thread, so the call returns at once. An empty URL, a missing control
     * point or list, or no device with the key's UUID ends it with a log and no callback.
     */
    @Override
    public void startRender(final RenderInfo renderInfo, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (mMediaControlPoint == null) {
                    JlglLog.logDebug(TAG, "Click device list item, but mediaControlPoint is null");
                    return;
                }

                DeviceList deviceList = mMediaControlPoint.getDeviceList();
                if (deviceList == null) {
                    JlglLog.logDebug(TAG, "Click device list item, but deviceList is null");
                    return;
                }

                // The chosen renderer is looked up by UUID in the control point's own list.
                Device device = null;
                // A null key matches no device, which leads to the "device is null" exit below.
                for (int i = 0; i < deviceList.size(); i++) {
                    Device item = deviceList.getDevice(i);
                    if (item != null && renderInfo.getKey() != null && renderInfo.getKey().equals(item.getUUID())) {
                        device = item;
                        break;
                    }
                }
                if (device == null) {
                    JlglLog.logDebug(TAG, "Click device list item, but device is null");
                    return;
                }

                mMediaControlPoint.setCurrentDevice(device, false);

                // mIsPlaying is set before play is sent, so it stays true even when play later
                // reports failure.
                mCurrentDevice = mMediaControlPoint.getCurrentDevice();

                mIsPlaying = true;

                // The connected and start callbacks fire before the play message goes out; play
                // then reports success or failure.
                if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get()) {
                    mIRenderPlayBackListenerRef.get().onRenderPlayConnected();
                    mIRenderPlayBackListenerRef.get().onRenderPlayStart();
                }

                play(url);
            }
        }).start();
    }

    /**
     * Builds a "control"/"pushnetvideo" message, version "1.0", carrying the URL and fixed title,
     * session, source and history fields. Gson serialises it and the control point sends it. The
     * reply is parsed back as IqiyiPlayMsg, and the result flag in its value decides success.
     */
    private void play(String url) {
        try {
            IqiyiPlayMsg playMsg = new IqiyiPlayMsg();
            playMsg.setType("control");
            playMsg.setControl("pushnetvideo");
            playMsg.setVersion("1.0");
            IqiyiPlayMsg.ValueBean playBean = new IqiyiPlayMsg.ValueBean();
            playBean.setUrl(url);
            playBean.setTitle("test");
            playBean.setSession("46842154848641");
            playBean.setSource("sampleapp");
            playBean.setHistory("0");
            playMsg.setValue(playBean);
            Gson gson = new Gson();
            String jsonMsg = gson.toJson(playMsg);
            String ret = mMediaControlPoint.sendMessage(jsonMsg, true);

            String response = "play:" + ret;
            JlglLog.logDebug(TAG, response);
            boolean isSuccess = false;
            IqiyiPlayMsg retMsg;
            // An empty reply counts as failure, and so does any exception, including a reply that
            // does not parse.
            if (!TextUtils.isEmpty(ret) && (retMsg = gson.fromJson(ret, IqiyiPlayMsg.class)) != null) {
                isSuccess = retMsg.getValue().isResult();
            }

            if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get()) {
                // The paused flag is cleared only on success and only when a listener is present,
                // because the reset sits inside the listener check.
                if (isSuccess) {
                    mIsPaused = false;
                    mIRenderPlayBackListenerRef.get().onRenderPlaySucceed();
                } else {
                    mIRenderPlayBackListenerRef.get().onRenderPlayFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get())
                mIRenderPlayBackListenerRef.get().onRenderPlayFailed();
        }
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Each poll goes through the single-thread executor, so polls run in order. It sends a fixed
     * sync request and reads play_position, play_duration and play_state from the reply's "value"
     * object. Only position and duration reach the listener; the state is just logged.
     */
    @Override
    public void getPlayBackInfo() {
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String syncResult = mMediaControlPoint.sendMessage("{\"type\":\"sync\",\"control\":\"phone_sync\",\"version\":\"1.0\"}", true);
                        // A reply missing "value" or one of the keys throws JSONException, which
                        // is printed, and no progress is reported for that poll.
                        JSONObject resultValue = new JSONObject(syncResult).getJSONObject("value");
                        int playPosition = resultValue.getInt("play_position");
                        int playDuration = resultValue.getInt("play_duration");
                        int playState = resultValue.getInt("play_state");

                        if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get()) {
                            mIRenderPlayBackListenerRef.get().onUpdatePlayProgress(playPosition, playDuration);
                        }

                        JlglLog.logDebug(TAG, "pos: %d ,dur: %d ,state: %d", playPosition, playDuration, playState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            JlglLog.logDebug(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * The seek runs on a new thread. seekValue is sent as a decimal string in time_stamp, so 90000
     * becomes "90000".
     */
    @Override
    public void performSeek(final long seekValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IqiyiSeekMsg seekMsg = new IqiyiSeekMsg();
                    seekMsg.setType("seek");
                    seekMsg.setVersion("reserved");
                    seekMsg.setControl("unknown");
                    IqiyiSeekMsg.ValueBean value = new IqiyiSeekMsg.ValueBean();
                    value.setTime_stamp(String.valueOf(seekValue));
                    seekMsg.setValue(value);
                    Gson gson = new Gson();
                    String seekStr = gson.toJson(seekMsg);

                    // The reply is logged but not inspected: seek-succeeded and a not-paused state
                    // are reported whenever the send returns without an exception.
                    String seekResult = mMediaControlPoint.sendMessage(seekStr, true);
                    String result = "seek: " + seekResult;
                    JlglLog.logDebug(TAG, result);

                    mIsPaused = false;
                    if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get()) {
                        mIRenderPlayBackListenerRef.get().onRenderPlaySeekSucceed();
                        mIRenderPlayBackListenerRef.get().onRenderPauseOrStart(mIsPaused);
                    }
                } catch (Exception e) {
                    JlglLog.logDebug(TAG, "Error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The disconnect callback runs on the caller's thread right away. The finally block clears
     * mIsPlaying and sends the stop message even if the listener throws.
     */
    @Override
    public void stopRender() {
        try {
            if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get()) {
                mIRenderPlayBackListenerRef.get().onRenderPlayDisConnected();
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error: ", e);
        } finally {
            mIsPlaying = false;
            // The one-byte message goes out on a new thread, and its boolean result is only
            // logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean stopResult = mMediaControlPoint.sendMessage((byte) 0x33);
                        String result = "stop: " + stopResult;
                        JlglLog.logDebug(TAG, result);
                    } catch (Exception e) {
                        JlglLog.logWarnWithThrowable(TAG, "Error: ", e);
                    }
                }
            }).start();
        }
    }

    @Override
    public void pauseOrStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is copied into a local so that a performExit running at the same time
                // cannot null it between the check and the send.
                MediaControlPoint controlPoint = mMediaControlPoint;
                if (controlPoint == null) {
                    JlglLog.logDebug(TAG, "play/pause, but mediaControlPoint is null");
                    return;
                }
                boolean pause = controlPoint.sendMessage((byte) 0x32);
                JlglLog.logDebug(TAG, "play/pause: " + pause);

                // A send that returns false leaves mIsPaused and the listener untouched; on true,
                // the listener receives the new paused value.
                if (pause) {
                    mIsPaused = !mIsPaused;
                    if (null != mIRenderPlayBackListenerRef && null != mIRenderPlayBackListenerRef.get())
                        mIRenderPlayBackListenerRef.get().onRenderPauseOrStart(mIsPaused);
                }
            }
        }).start();
    }
}
