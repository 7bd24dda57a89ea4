/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 * Each name is the UPnP argument name.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

public enum ACTION_ARGUMENT {
    InstanceID,
    Speed,
    Unit,
    Target,
    CurrentURI,
    CurrentURIMetaData,
    Channel,
    DesiredVolume,
    RelTime,
    CurrentTransportState,
    MediaDuration,
    CurrentVolume
}
