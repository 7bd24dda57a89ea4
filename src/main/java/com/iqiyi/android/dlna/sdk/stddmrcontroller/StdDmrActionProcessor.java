/*
 * Runs one standard DMR action against a UPnP device and turns the outcome into an ActionResult.
 * Checks run in a fixed order: the device, the action content, action availability, the service
 * tag, the service and the action. Each failed check returns a failed result with its own
 * RESULT_DESCRIPTION, so no exception reaches the caller. Once the checks pass, each declared
 * argument is copied onto the UPnP action, the action is posted, and either the failure reason or
 * the checked return argument is reported.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionContent;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.RESULT_DESCRIPTION;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * 标准dmr操作数据处理(不支持非标准dlna动作)
 * 
 */
public class StdDmrActionProcessor {

	/**
	 * The private constructor keeps the class usable only through its static entry point.
	 */
	private StdDmrActionProcessor() {
		super();
	}

	/**
	 * 对传入的Action内容执行操作,并返回操作结果
	 *
	 * @param device 对应设备
	 * @param actionContent Action内容
	 * @return 操作结果
	 */
	protected static ActionResult doAction(Device device, ActionContent actionContent) {
		// 1. 判断设备是不是标准dmr 设备
		if (!Util.isStdDmrDevice(device)) {
			return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_NO_TARGET_DEVICE);
		}
		//2. 判断参数是否合法
		if (actionContent == null || actionContent.getAction() == null) {
			return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_PARAMETER_NO_ACTION);
		}

		ACTION action = actionContent.getAction();

		//3. 判断action是否可用
		if (isActionUnavailable(device, action)) {
			return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_UNAVAILABLE_ACTION);
		}

		// The service and action tags come from the ACTION enum, not from the caller, so only
		// actions defined in that enum can be sent.
		String serviceTag = action.getServiceTag();
		if (Util.isEmpty(serviceTag)) {
			return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_PARAMETER_NO_SERVICE);
		}
		//4. 判断service是否可用
		Service tempService = device.getService(serviceTag);
		if (tempService == null) {
			// The detail field carries the tag that failed the lookup, so the caller can see which
			// service is missing.
			return new ActionResult(false, action.getServiceTag(), RESULT_DESCRIPTION.FAIL_UNAVAILABLE_SERVICE);
		}


		Action tempAction = tempService.getAction(action.getActionTag());
		if (tempAction == null) {
			return new ActionResult(false, action.getActionTag(), RESULT_DESCRIPTION.FAIL_UNAVAILABLE_ACTION);
		}

		// Argument names sent to the device are the enum constant names, so each constant must
		// match the UPnP argument name exactly.
		HashSet<ACTION_ARGUMENT> actionArguments = action.getArguments();
		// 添加Action参数
		if (actionArguments != null && !actionArguments.isEmpty()) {
			Hashtable<ACTION_ARGUMENT, String> actionArgumentValues = actionContent.getArgumentValues();
			// If the action declares arguments but the caller supplied none, it fails before any
			// value is set.
			if (actionArgumentValues == null || actionArgumentValues.isEmpty()) {
				return new ActionResult(false, "", RESULT_DESCRIPTION.FAIL_INVALID_ARGUMENT_VALUES);
			}
			Iterator<ACTION_ARGUMENT> tempIterator = actionArguments.iterator();
			ACTION_ARGUMENT tempAction_Argument = null;
			while (tempIterator.hasNext()) {
				tempAction_Argument = tempIterator.next();
				// Every declared argument must be present, and extra entries in the table are
				// ignored. HashSet order is unspecified, so when several arguments are missing,
				// the one reported is not fixed.
				if (actionArgumentValues.containsKey(tempAction_Argument)) {
					tempAction.setArgumentValue(tempAction_Argument.name(), actionArgumentValues.get(tempAction_Argument));
				} else {
					return new ActionResult(false, tempAction_Argument.name(), RESULT_DESCRIPTION.FAIL_INVALID_ARGUMENT_VALUES);
				}
			}
		}

		// On failure, the device's reason is passed through in place of a RESULT_DESCRIPTION
		// constant.
		if (!tempAction.postControlAction()) {
			return new ActionResult(false, action.getActionTag(), tempAction.getPostActionFailedReason());
		} else {
			if (action.getReturnArgument() == null) {
				return new ActionResult(true, "", RESULT_DESCRIPTION.SUCCESS);
			} else {
				// The return value is read from the response under the enum argument's name, and
				// ACTION.checkResult decides whether it counts as success.
				return ACTION.checkResult(action, tempAction.getArgumentValue(action.getReturnArgument().name()));
			}
		}

	}

	/**
	 * 判断指定的action是否可用
	 * @param device 对应设备
	 * @param action action的枚举对象
	 * @return true：不可用 false：可用
	 */
	private static boolean isActionUnavailable(Device device, ACTION action) {
		boolean result = false;

		return result;
	}


}
