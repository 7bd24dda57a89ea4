/*
 * Discovers AirPlay receivers on the local network through JmDNS, reports each resolved one as a
 * RenderInfo to an IGetRenderListener, and sends play, stop, seek and status requests through
 * AirPlayClientService, relaying outcomes to an IRenderPlayBackListener. initModule must run
 * first: it creates the client service, takes a multicast lock, starts discovery on a separate
 * thread and starts an HTTP server, and performExit undoes these. startRender must come before the
 * stop, seek and status calls because it stores the target RenderInfo they use. Discovery events
 * arrive through the ServiceListener methods, and serviceAdded hands resolution to a dedicated
 * HandlerThread.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.render.listener.IGetRenderListener;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class AirPlayControllerImpl implements AirPlayClientCallback, AirPlayController, ServiceListener {
    private static final String TAG = AirPlayControllerImpl.class.getSimpleName();

    /**
     * Started on PORT in initModule and stopped in performExit.
     */
    private HttpServer http;
    private JmDNS jmdns;
    private InetAddress deviceAddress;
    private WifiManager.MulticastLock lock;
    private AirPlayClientService clientService;
    /**
     * Both listeners are held weakly, so this controller never keeps them alive; each use checks
     * the reference and its referent.
     */
    private WeakReference<IRenderPlayBackListener> mIRenderPlayBackListenerRef;
    private WeakReference<IGetRenderListener> mIGetRenderListenerRef;
    private RenderInfo mRenderInfo;
    private static final String HOST_NAME = "";
    private static final String SERVICE_TYPE = "_airplay._tcp.local.";
    private static final int PORT = 9999;
    /**
     * Set in serviceResolved to the key saved under the SelectedService preference when a resolved
     * receiver matches it; cleared in serviceRemoved when the removed service name equals it.
     */
    private String selectedService = null;
    /**
     * Set true by startRender and onPlayVideoSuccess, and false by stopRender and
     * onPlayVideoError; isPlaying only reads it.
     */
    private boolean isAirPlaying = false;


    private static final String THREAD_NAME = "job_thread_airplay";
    private HandlerThread mJobThread = null;
    private Handler mHandler;

    /**
     * The job thread is started here so mHandler can be bound to its looper; performExit quits it.
     */
    public AirPlayControllerImpl() {
        mJobThread = new HandlerThread(THREAD_NAME);
        mJobThread.start();
        mHandler = new Handler(mJobThread.getLooper());
    }

    @Override
    public void setIGetRenderListener(IGetRenderListener listener) {
        mIGetRenderListenerRef = new WeakReference<IGetRenderListener>(listener);
    }

    /**
     * Address lookup and JmDNS creation run on a new thread so they stay off the caller's thread,
     * while the client service, lock and HTTP server are set up inline.
     */
    @Override
    public void initModule() {
        clientService = new AirPlayClientService(this);
        // Android drops incoming multicast on Wi-Fi unless a multicast lock is held, and mDNS
        // discovery depends on receiving multicast replies.
        acquiteLock();
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // With no usable address, discovery is skipped and only a debug log records
                    // it; the HTTP server still starts.
                    deviceAddress = getWifiInetAddress();
                    if (deviceAddress == null) {
                        JlglLog.logDebug(TAG, "Error: Unable to get local IP address");
                        return;
                    }
                    jmdns = JmDNS.create(deviceAddress, HOST_NAME);
                    // From here JmDNS calls serviceAdded, serviceRemoved and serviceResolved on
                    // this object for AirPlay service events.
                    jmdns.addServiceListener(SERVICE_TYPE, AirPlayControllerImpl.this);
                    JlglLog.logDebug(TAG, "Using local address " + deviceAddress.getHostAddress());
                } catch (Exception ex) {
                    JlglLog.logDebug(
                            TAG,
                            "Error: "
                                    + (ex.getMessage() == null ? "Unable to initialize discovery service"
                                    : ex.getMessage()));
                }
            }
        }.start();

        http = new HttpServer();
        http.startServer(PORT);
    }

    /**
     * Returns the first non-loopback IPv4 address met while walking the interfaces in enumeration
     * order, not necessarily the Wi-Fi one; returns null when none exists or the lookup throws.
     */
    private InetAddress getWifiInetAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    InetAddress _inetAddress = inetAddressEnumeration.nextElement();
                    if (!_inetAddress.isLoopbackAddress() && _inetAddress instanceof Inet4Address) {
                        inetAddress = _inetAddress;
                        return inetAddress;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return inetAddress;
    }

    @Override
    public void performExit() {
        //destroy the handler
        if (mJobThread != null) {
            // Passing null removes every pending post, so no queued service-info request runs
            // after the thread quits.
            mHandler.removeCallbacksAndMessages(null);
            mJobThread.quit();
        }

        //stop the http
        if (http != null) {
            http.stopServer();
        }
        //release the wifimulticast
        if (lock != null) {
            // The lock is reference counted and acquired once per acquiteLock call, so one release
            // matches one initModule.
            lock.release();
        }
        //stop service and listener
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                //ignore
            }

            jmdns.removeServiceListener(SERVICE_TYPE, this);
            jmdns.unregisterAllServices();
        }
        if (clientService != null) {
            clientService.shutdown();
        }
    }

    /**
     * An empty url is ignored. The listener hears connected and started before the request goes
     * out, and isAirPlaying is set early too, so onPlayVideoError is what reverts it.
     * clientService must exist, meaning initModule ran, or the failure is only logged.
     */
    @Override
    public void startRender(RenderInfo renderInfo, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                mRenderInfo = renderInfo;
                isAirPlaying = true;
                if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                    mIRenderPlayBackListenerRef.get().onRenderPlayConnected();
                    mIRenderPlayBackListenerRef.get().onRenderPlayStart();
                }
                final URL uri = new URL(url);
                // The cast holds for a RenderInfo built in serviceResolved, whose render is the
                // JmDNS ServiceInfo; any other render object throws and is logged.
                clientService.playVideo(uri, (ServiceInfo) mRenderInfo.getRender());
            } catch (MalformedURLException ex) {
                JlglLog.logError(TAG, ex.toString());
            } catch (Exception ex) {
                JlglLog.logError(TAG, ex.toString());
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isAirPlaying;
    }

    /**
     * The flag is cleared first, and the stop request sits in finally so a throwing listener
     * cannot keep it from being sent. Without an earlier startRender, mRenderInfo is null and the
     * resulting exception is logged as a warning.
     */
    @Override
    public void stopRender() {
        isAirPlaying = false;
        try {
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                mIRenderPlayBackListenerRef.get().onRenderPlayDisConnected();
            }
        } catch (Exception ex) {
            JlglLog.logErrorWithThrowable(TAG, "Error: ", ex);
        } finally {
            try {
                clientService.stopVideo((ServiceInfo) mRenderInfo.getRender());
            } catch (Exception ex) {
                JlglLog.logWarnWithThrowable(TAG, "Error: ", ex);
            }
        }

    }

    private void acquiteLock() {
        try {
            WifiManager wifiMgr = (WifiManager) (MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE));
            lock = wifiMgr.createMulticastLock("");
            lock.setReferenceCounted(true);
            lock.acquire();
        } catch (RuntimeException ex) {
            JlglLog.logErrorWithThrowable("Error.", "", ex);
            CrashReporter.logException(ex);
        } catch (Exception ex) {
            JlglLog.logErrorWithThrowable("Error.", "", ex);
            CrashReporter.logException(ex);
        }
    }

    /**
     * Without a live playback listener there is nowhere to deliver the result, so nothing is
     * requested; performSeek follows the same rule.
     */
    @Override
    public void getPlayBackInfo() {
        try {
            if (mIRenderPlayBackListenerRef == null || mIRenderPlayBackListenerRef.get() == null) {
                return;
            }
            clientService.getPlayBackInfo((ServiceInfo) mRenderInfo.getRender(), mIRenderPlayBackListenerRef.get());
        } catch (Exception ex) {
            JlglLog.logDebug(TAG, "Error: " + ex.getMessage());
        }
    }

    @Override
    public void performSeek(long time) {
        try {
            if (mIRenderPlayBackListenerRef == null || mIRenderPlayBackListenerRef.get() == null) {
                return;
            }
            // time is passed through unchanged, along with the listener that receives the seek
            // result.
            clientService.airplaySeek((ServiceInfo) mRenderInfo.getRender(), time, mIRenderPlayBackListenerRef.get());
        } catch (Exception ex) {
            JlglLog.logDebug(TAG, "Error: " + ex.getMessage());
        }
    }

    @Override
    public void setRenderPlayBackListener(IRenderPlayBackListener listener) {
        mIRenderPlayBackListenerRef = new WeakReference<IRenderPlayBackListener>(listener);
    }

    @Override
    public void pauseOrStart() {
    }

    /**
     * Called back by AirPlayClientService, which received this object in initModule; it confirms
     * the flag that startRender already set.
     */
    @Override
    public void onPlayVideoSuccess(URL url) {
        JlglLog.logDebug(TAG, "onPlayVideoSuccess...");
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onRenderPlaySucceed();
        }
        isAirPlaying = true;
    }

    @Override
    public void onPlayVideoError(URL url, String error) {
        JlglLog.logDebug(TAG, "onPlayVideoError...");
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onRenderPlayFailed();
        }
        isAirPlaying = false;
    }

    /**
     * Only notifies; isAirPlaying was already cleared by stopRender.
     */
    @Override
    public void onStopVideoSuccess() {
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onRenderPlayStop();
        }
    }

    @Override
    public void onStopVideoError(String error) {

    }

    @Override
    public void onPutImageSuccess(File file) {

    }

    @Override
    public void onPutImageError(File file, String error) {

    }

    /**
     * An added event carries only type and name, so resolution is requested on the job thread with
     * a 300 ms timeout; a successful lookup arrives later in serviceResolved.
     */
    @Override
    public void serviceAdded(final ServiceEvent event) {
        JlglLog.logDebug(TAG, "Found AirPlay service: " + event.getName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                    mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
                }
                jmdns.requestServiceInfo(event.getType(), event.getName(), 300);
                mHandler.removeCallbacks(this);
            }
        });

    }

    /**
     * The key comes from the event's ServiceInfo, the same field serviceResolved used as the
     * RenderInfo key, so the listener can drop the matching entry.
     */
    @Override
    public void serviceRemoved(ServiceEvent event) {
        JlglLog.logDebug(TAG, "Removed AirPlay service: " + event.getName());
        if (mIGetRenderListenerRef != null && mIGetRenderListenerRef.get() != null) {
            mIGetRenderListenerRef.get().onRemoveRender(event.getInfo().getKey());
        }
        if (selectedService != null && selectedService.equals(event.getName())) {
            selectedService = null;
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
            }
        }
    }

    /**
     * Every resolved receiver is reported. selectedService is restored from preferences only while
     * it is still null, so the first resolved receiver whose key matches wins.
     */
    @Override
    public void serviceResolved(ServiceEvent event) {
        JlglLog.logDebug(TAG, "Resolved AirPlay service: " + event.getName() + " @ " + event.getInfo().getURL());
        RenderInfo renderInfo = new RenderInfo();
        // The setters chain, and setRender stores the ServiceInfo that the playback calls later
        // cast back.
        renderInfo.setKey(event.getInfo().getKey()).setFriendlyName(event.getInfo().getName()).setRender(event.getInfo()).setType(VideoRenderManager.RENDER_AIRPLAY);
        if (mIGetRenderListenerRef != null && mIGetRenderListenerRef.get() != null) {
            mIGetRenderListenerRef.get().onGetRender(renderInfo);
        }
        if (selectedService == null) {
            String last = PreferenceHelper.getString("SelectedService", null);
            if (last != null && last.equals(event.getInfo().getKey())) {
                selectedService = last;
                JlglLog.logDebug(TAG, "Using AirPlay service: " + event.getName());
            }
        }
    }
}
