/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

public enum RESULT_DESCRIPTION {
    SUCCESS,
    FAIL_NO_TARGET_DEVICE,
    FAIL_PARAMETER_NO_ACTION,
    FAIL_PARAMETER_NO_SERVICE,
    FAIL_UNAVAILABLE_SERVICE,
    FAIL_UNAVAILABLE_ACTION,
    FAIL_INVALID_ARGUMENT_VALUES,
    FAIL_INVALID_FUNCTION_CONTENT,
    FAIL_INVALID_FUNCTION_NAME,
    FAIL_UNKNOW_FUNCTION,
    FAIL_NO_RETURN_VALUE
}
