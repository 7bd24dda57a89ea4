/*
 * Parses JSON command strings that carry "Flavor":"DLNA" and a "Content" object, then runs the
 * requested function on the device. It gets a controller from StdDmrControllerFactory and maps
 * Content.Action onto a FUNCTION constant. It then calls the matching controller method, and
 * functions that take input read their values through FUNCTION.getArgumentValues. Malformed input,
 * an unsupported device, an unknown name or missing arguments each produce a failed ActionResult
 * rather than an exception.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.FUNCTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.RESULT_DESCRIPTION;

import java.util.Vector;

import org.cybergarage.upnp.Device;
import org.json.JSONObject;

/**
 * 标准化数据流处理
 * 
 */
public class StdDmrFunctionContentProcessor {

    /**
     * 判断是否是标准/DMR 指令
     *
     * @param functionContent 数据流
     * @return true:是 false:否
     */
    public static boolean isStdDmrCommand(String functionContent) {
        // Starts false, and any parse exception is swallowed, so malformed JSON yields false
        // instead of throwing.
        boolean result = false;
        if (Util.isEmpty(functionContent)) {
            return result;
        }
        try {
            JSONObject jsonObj = new JSONObject(functionContent);
            if (jsonObj == null) {
                return result;
            }
            String Flavor = jsonObj.optString("Flavor");
            // The match ignores case, so "dlna" passes too. optString returns an empty string when
            // Flavor is absent, which gives false.
            result = "DLNA".equalsIgnoreCase(Flavor);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 处理数据流,返回数据流处理结果<br>
     * "Content":{"Action":"PLAY"}时,DLNA协议会以"PLAY"的方式处理<br>
     * (注意:标准DMR只处理"Flavor":"DLNA"的数据流)
     *
     * @param device 对应设备
     * @param functionContent 数据流
     * @return 处理结果
     */
    public static ActionResult processFunctionContent(Device device, String functionContent) {
        // One shared result covers every malformed-input case below.
        ActionResult wrongResult = new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_FUNCTION_CONTENT);
        if (Util.isEmpty(functionContent)) {
            return wrongResult;
        }
        JSONObject content;
        try {
            JSONObject jsonObj = new JSONObject(functionContent);
            // getJSONObject throws when "Content" is missing or is not an object, and the catch
            // turns that into wrongResult. Content is checked before Flavor, but both failures
            // give the same result.
            content = jsonObj.getJSONObject("Content");
            if (content == null) {
                return wrongResult;
            }
            String Flavor = jsonObj.optString("Flavor");
            if (!"DLNA".equalsIgnoreCase(Flavor)) {
                return wrongResult;
            }
        } catch (Exception e) {
            return wrongResult;
        }
        // The device is checked only after the JSON is valid, so malformed content on an
        // unsupported device reports invalid content, not a missing device.
        StdDmrController stdDmrController = StdDmrControllerFactory.getStdDmrControllerByDevice(device);
        if(stdDmrController == null) {
            return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_NO_TARGET_DEVICE);
        }
        String actionStr = content.optString("Action");
        FUNCTION function;
        try {
            // valueOf needs an exact, case-sensitive constant name. {"Action":"PLAY"} maps to
            // PLAY, while "play" or a missing Action (an empty string) throws and gives
            // FAIL_INVALID_FUNCTION_NAME.
            function = FUNCTION.valueOf(actionStr);
        } catch (Exception e) {
            return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_FUNCTION_NAME);
        }
        if (function == null) {
            return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_FUNCTION_NAME);
        } else {
            switch (function) {
                case PLAY:
                    return stdDmrController.play();
                case PAUSE:
                    return stdDmrController.pause();
                case STOP:
                    return stdDmrController.stop();
                case GETPOSITION:
                    return stdDmrController.getPosition();
                case GETTRANSPORTSTATE:
                    return stdDmrController.getTransportState();
                case GETMEDIADURATION:
                    return stdDmrController.getMediaDuration();
                case GETVOLUME:
                    return stdDmrController.getVolume();
                case SEEK:
                    // A null vector means the arguments for this function could not be read from
                    // Content.
                    Vector<String> seekArguments = FUNCTION.getArgumentValues(FUNCTION.SEEK, content);
                    if (seekArguments == null) {
                        return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_ARGUMENT_VALUES);
                    } else {
                        // Index 0 holds seconds as a string, which
                        // Util.getPositionStringBySecondStr converts into the position string
                        // passed to seek.
                        return stdDmrController.seek(Util.getPositionStringBySecondStr(seekArguments.get(0)));
                    }
                case PUSHURL:
                    Vector<String> pushUrlArguments = FUNCTION.getArgumentValues(FUNCTION.PUSHURL, content);
                    if (pushUrlArguments == null) {
                        return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_ARGUMENT_VALUES);
                    } else {
                        // Indexes 0 and 1 become the first two pushUrl parameters in order, and
                        // index 2 is a media type name resolved through Util.getMediaTypeByName.
                        MediaType mediaTYpeTemp = Util.getMediaTypeByName(pushUrlArguments.get(2));
                        return stdDmrController.pushUrl(pushUrlArguments.get(0), pushUrlArguments.get(1), mediaTYpeTemp);
                    }
                case PLAYMEDIA:
                    Vector<String> playmedias = FUNCTION.getArgumentValues(FUNCTION.PLAYMEDIA, content);
                    if (playmedias == null) {
                        return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_ARGUMENT_VALUES);
                    } else {
                        // This uses the same three-slot layout as PUSHURL, with index 2 naming the
                        // media type.
                        MediaType mediaTYpeTemp = Util.getMediaTypeByName(playmedias.get(2));
                        return stdDmrController.playMedia(playmedias.get(0), playmedias.get(1), mediaTYpeTemp);
                    }
                case SETVOLUME:
                    Vector<String> setVolumes = FUNCTION.getArgumentValues(FUNCTION.SETVOLUME, content);
                    if (setVolumes == null) {
                        return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_ARGUMENT_VALUES);
                    } else {
                        // The single volume argument arrives as text and is converted by
                        // Util.getVolumeByStr before it is sent.
                        return stdDmrController.setVolume(Util.getVolumeByStr(setVolumes.get(0)));
                    }
                case GETMEDIAURI:
                    return stdDmrController.getMediaUri();
                default:
                    // This is reached for FUNCTION constants that have no case here, and the
                    // constant's name is returned in the detail field.
                    return new ActionResult(false, function.name(), RESULT_DESCRIPTION.FAIL_UNKNOW_FUNCTION);
            }
        }
    }


}
