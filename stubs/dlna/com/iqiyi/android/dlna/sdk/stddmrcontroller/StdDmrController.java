/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionContent;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;

import org.cybergarage.upnp.Device;

/** Controls one renderer with the standard AVTransport and RenderingControl actions. */
public class StdDmrController {
    private final Device device;

    public StdDmrController(Device device) {
        this.device = device;
    }

    private static ActionContent content(ACTION action) {
        ActionContent content = new ActionContent(action).put(ACTION_ARGUMENT.InstanceID, "0");
        if (action.getArguments().contains(ACTION_ARGUMENT.Channel)) {
            content.put(ACTION_ARGUMENT.Channel, "Master");
        }
        return content;
    }

    public ActionResult play() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.PLAY).put(ACTION_ARGUMENT.Speed, "1"));
    }

    public ActionResult pause() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.PAUSE));
    }

    public ActionResult stop() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.STOP));
    }

    public ActionResult getPosition() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.GET_POSITION_INFO));
    }

    public ActionResult getTransportState() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.GET_TRANSPORT_INFO));
    }

    public ActionResult getMediaDuration() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.GET_MEDIA_DURATION));
    }

    public ActionResult getMediaUri() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.GET_MEDIA_URI));
    }

    public ActionResult getVolume() {
        return StdDmrActionProcessor.doAction(device, content(ACTION.GET_VOLUME));
    }

    public ActionResult setVolume(int volume) {
        return StdDmrActionProcessor.doAction(device,
                content(ACTION.SET_VOLUME).put(ACTION_ARGUMENT.DesiredVolume, String.valueOf(volume)));
    }

    /** position is "H:MM:SS". */
    public ActionResult seek(String position) {
        return StdDmrActionProcessor.doAction(device, content(ACTION.SEEK)
                .put(ACTION_ARGUMENT.Unit, "REL_TIME").put(ACTION_ARGUMENT.Target, position));
    }

    /** Hands the media URL to the renderer. */
    public ActionResult pushUrl(String url, String title, MediaType type) {
        return StdDmrActionProcessor.doAction(device, content(ACTION.SET_AV_TRANSPORT_URI)
                .put(ACTION_ARGUMENT.CurrentURI, url).put(ACTION_ARGUMENT.CurrentURIMetaData, ""));
    }

    /** Hands the media URL to the renderer and starts it. */
    public ActionResult playMedia(String url, String title, MediaType type) {
        ActionResult pushed = pushUrl(url, title, type);
        return pushed.isSuccess() ? play() : pushed;
    }
}
