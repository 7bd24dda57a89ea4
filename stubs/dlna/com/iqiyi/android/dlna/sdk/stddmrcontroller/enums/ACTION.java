/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;

import java.util.Arrays;
import java.util.HashSet;

import static com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT.*;

/** A UPnP action: its service, its name, the arguments it needs and the argument it answers with. */
public enum ACTION {
    PLAY(ACTION.AV_TRANSPORT, "Play", null, InstanceID, Speed),
    PAUSE(ACTION.AV_TRANSPORT, "Pause", null, InstanceID),
    STOP(ACTION.AV_TRANSPORT, "Stop", null, InstanceID),
    SEEK(ACTION.AV_TRANSPORT, "Seek", null, InstanceID, Unit, Target),
    SET_AV_TRANSPORT_URI(ACTION.AV_TRANSPORT, "SetAVTransportURI", null, InstanceID, CurrentURI, CurrentURIMetaData),
    GET_POSITION_INFO(ACTION.AV_TRANSPORT, "GetPositionInfo", RelTime, InstanceID),
    GET_TRANSPORT_INFO(ACTION.AV_TRANSPORT, "GetTransportInfo", CurrentTransportState, InstanceID),
    GET_MEDIA_DURATION(ACTION.AV_TRANSPORT, "GetMediaInfo", MediaDuration, InstanceID),
    GET_MEDIA_URI(ACTION.AV_TRANSPORT, "GetMediaInfo", CurrentURI, InstanceID),
    GET_VOLUME(ACTION.RENDERING_CONTROL, "GetVolume", CurrentVolume, InstanceID, Channel),
    SET_VOLUME(ACTION.RENDERING_CONTROL, "SetVolume", null, InstanceID, Channel, DesiredVolume);

    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String serviceTag;
    private final String actionTag;
    private final ACTION_ARGUMENT returnArgument;
    private final HashSet<ACTION_ARGUMENT> arguments;

    ACTION(String serviceTag, String actionTag, ACTION_ARGUMENT returnArgument, ACTION_ARGUMENT... arguments) {
        this.serviceTag = serviceTag;
        this.actionTag = actionTag;
        this.returnArgument = returnArgument;
        this.arguments = new HashSet<>(Arrays.asList(arguments));
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public String getActionTag() {
        return actionTag;
    }

    public HashSet<ACTION_ARGUMENT> getArguments() {
        return arguments;
    }

    public ACTION_ARGUMENT getReturnArgument() {
        return returnArgument;
    }

    /** The device's answer for the action's return argument; none is a failure. */
    public static ActionResult checkResult(ACTION action, String value) {
        if (value == null) {
            return new ActionResult(false, action.getActionTag(), RESULT_DESCRIPTION.FAIL_NO_RETURN_VALUE);
        }
        return new ActionResult(true, value, RESULT_DESCRIPTION.SUCCESS);
    }
}
