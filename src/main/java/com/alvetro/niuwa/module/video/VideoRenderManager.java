/*
 * Routes video playback to the local player or to one of two casting controllers, AirPlay or iQiyi
 * DLNA, based on the type of the last chosen RenderInfo. init builds both controllers on a
 * background thread, and they report found and lost renders back through IGetRenderListener into a
 * map keyed by friendly name. Playback calls switch on the current mode and do nothing while the
 * matching controller is null. setIRenderPlayBackListener must come before init.
 */
package com.alvetro.niuwa.module.video;

import com.alvetro.niuwa.module.video.presenter.VideoPresenter;
import com.alvetro.niuwa.module.video.render.airplay.AirPlayController;
import com.alvetro.niuwa.module.video.render.airplay.AirPlayControllerImpl;
import com.alvetro.niuwa.module.video.render.iqiyidlna.IqiyiDlnaController;
import com.alvetro.niuwa.module.video.render.listener.IGetRenderListener;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoRenderManager implements IGetRenderListener {

    private AirPlayController mAirplayController;
    private IqiyiDlnaController mIqiyiDlnaController;
    private VideoPresenter mVideoController;

    /**
     * Weak so the playback listener is not kept alive; its target is read once, when init builds
     * the controllers.
     */
    private WeakReference<IRenderPlayBackListener> mListenerRef;

    private RenderInfo mCurrentRenderInfo;

    public VideoRenderManager() {}

    public void setVideoController(VideoPresenter mVideoController) {
        this.mVideoController = mVideoController;
    }

    /**
     * The render's type becomes the playing mode, so it is expected to be one of the RENDER_
     * constants; the RenderInfo is kept for startPlay.
     */
    public void onSwitchRender(RenderInfo mRenderInfo) {
        this.mCurrentRenderInfo = mRenderInfo;
        switchRenderMode(mRenderInfo.getType());
    }

    /**
     * Returns the live map itself, which onGetRender, onRemoveRender and performExit keep
     * changing.
     */
    public Map<String, RenderInfo> getRenders() {
        return mRenders;
    }

    public void setIRenderPlayBackListener(IRenderPlayBackListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Mode values; there is no constant for 2.
     */
    public static final int RENDER_LOCAL = 0;
    private int mCurrentRenderMode = RENDER_LOCAL;
    public static final int RENDER_AIRPLAY = 1;
    public static final int RENDER_IQIYIDLNA = 3;

    private void switchRenderMode(int mode) {
        mCurrentRenderMode = mode;
    }

    public int getPlayingMode() {
        // For example, a RenderInfo of type 2 sets mode 2, which this reports as RENDER_LOCAL
        // while the other switches ignore it.
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                return RENDER_AIRPLAY;
            case RENDER_IQIYIDLNA:
                return RENDER_IQIYIDLNA;
            case RENDER_LOCAL:
                return RENDER_LOCAL;
        }
        return RENDER_LOCAL;
    }

    public void getPlayBackInfo() {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    mAirplayController.getPlayBackInfo();
                }
                break;
            case RENDER_LOCAL:
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.getPlayBackInfo();
                }
                break;
        }
    }

    /**
     * Sends the url to the current mode's controller together with the RenderInfo saved by
     * onSwitchRender; local mode does nothing here.
     */
    public void startPlay(String url) {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    mAirplayController.startRender(mCurrentRenderInfo, url);
                }
                break;
            case RENDER_LOCAL:
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.startRender(mCurrentRenderInfo, url);
                }
                break;
        }
    }

    /**
     * Construction and initModule run off the calling thread, so the controller fields stay null
     * for a while after init returns, and playback calls in that window are skipped. mListenerRef
     * is dereferenced inside, so it must already be set.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAirplayController = new AirPlayControllerImpl();
                mAirplayController.setRenderPlayBackListener(mListenerRef.get());
                mAirplayController.setIGetRenderListener(VideoRenderManager.this);
                mAirplayController.initModule();
                mIqiyiDlnaController = new IqiyiDlnaController();
                mIqiyiDlnaController.setRenderPlayBackListener(mListenerRef.get());
                mIqiyiDlnaController.setIGetRenderListener(VideoRenderManager.this);
                mIqiyiDlnaController.initModule();
            }
        }).start();
    }

    private Map<String, RenderInfo> mRenders = new HashMap<>();

    @Override
    public void onGetRender(RenderInfo mRenderInfo) {
        synchronized (this) {
            // The first render seen under a friendly name is kept, except that an iQiyi DLNA
            // render always replaces the entry. An AirPlay render named TV followed by a DLNA one
            // ends with the DLNA entry, and the reverse order also keeps the DLNA one.
            if (!mRenders.containsKey(mRenderInfo.getFriendlyName()) || mRenderInfo.getType() == RENDER_IQIYIDLNA) {
                mRenders.put(mRenderInfo.getFriendlyName(), mRenderInfo);
            }
        }
    }

    @Override
    public void onRemoveRender(String mRenderName) {
        synchronized (this) {
            mRenders.remove(mRenderName);
        }
    }

    /**
     * Switches to local mode first, then stops whichever controller reports that it is playing,
     * whatever the previous mode was.
     */
    public void stopPlay() {
        switchRenderMode(RENDER_LOCAL);
        if (mAirplayController != null) {
            if (mAirplayController.isPlaying()) {
                mAirplayController.stopRender();
            }
        }
        if (mIqiyiDlnaController != null) {
            if (mIqiyiDlnaController.isPlaying()) {
                mIqiyiDlnaController.stopRender();
            }
        }
    }

    /**
     * Local mode always reports false; a cast mode reports true only while its controller exists
     * and is playing.
     */
    public boolean isPlaying() {
        switch (mCurrentRenderMode) {
            case RENDER_LOCAL:
                return false;
            case RENDER_AIRPLAY:
                return mAirplayController != null && mAirplayController.isPlaying();
            case RENDER_IQIYIDLNA:
                return mIqiyiDlnaController != null && mIqiyiDlnaController.isPlaying();
        }
        return false;
    }

    /**
     * Only the DLNA controller toggles playback here; AirPlay and local mode ignore the call.
     */
    public void pauseOrStart() {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.pauseOrStart();
                }
                break;
        }
    }

    /**
     * pos goes unchanged to the active controller's performSeek; local mode ignores it.
     */
    public void seekToPos(long pos) {
        switch (mCurrentRenderMode) {
            case RENDER_AIRPLAY:
                if (mAirplayController != null) {
                    mAirplayController.performSeek(pos);
                }
                break;
            case RENDER_IQIYIDLNA:
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.performSeek(pos);
                }
                break;
        }
    }

    /**
     * The map is cleared at once, while exit and listener removal run on a new thread. Afterwards
     * both fields are null, so later playback calls do nothing until init runs again.
     */
    public void performExit() {
        if (mRenders != null) {
            mRenders.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAirplayController != null) {
                    mAirplayController.performExit();
                    mAirplayController.setIGetRenderListener(null);
                    mAirplayController.setRenderPlayBackListener(null);
                    mAirplayController = null;
                }
                if (mIqiyiDlnaController != null) {
                    mIqiyiDlnaController.performExit();
                    mIqiyiDlnaController.setIGetRenderListener(null);
                    mIqiyiDlnaController.setRenderPlayBackListener(null);
                    mIqiyiDlnaController = null;
                }
            }
        }).start();
    }
}
