/*
 * Reports task start, success and failure. Each method puts the task id and, where given, a type
 * or reason into a JSONObject and queues a TaskAction with the matching verb through
 * SdkCore.dispatch. Calls are dropped with a logged warning when the SDK has no live Context or
 * the task id is null or empty; only taskStart checks a second argument.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.TaskAction;
import com.talmetec.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskApi {
    /**
     * Allowed task types for taskStart; the values are not contiguous, since TASK_OTHER is 100
     * rather than 6.
     */
    public static final int GUIDE_LINE = 1;
    public static final int MAIN_LINE = 2;
    public static final int BRANCH_LINE = 3;
    public static final int DAILY = 4;
    public static final int ACTIVITY = 5;
    public static final int TASK_OTHER = 100;

    public static void taskSuccess(String taskID) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(taskID)) {
            Logger.warn("taskID would not be an empty string!");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("taskID", taskID);
        } catch (JSONException e) {
            Logger.error(e);
        }
        TaskAction action = new TaskAction(SdkCore.getInstance().getContext(), "success", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void taskStart(String taskID, int taskType) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(taskID)) {
            Logger.warn("taskID would not be an empty string!");
            return;
        }
        // Only 1 to 5 and 100 pass, so taskStart("t1", 6) or taskStart("t1", 0) logs the warning
        // and sends nothing.
        if (taskType != GUIDE_LINE
                && taskType != MAIN_LINE
                && taskType != BRANCH_LINE
                && taskType != DAILY
                && taskType != ACTIVITY
                && taskType != TASK_OTHER) {
            Logger.warn("taskType would be CATask.GuideLine, CATask.MainLine, CATask.BranchLine, CATask.Daily, CATask.Activity, CATask.Other!");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("taskID", taskID);
            param.put("taskType", taskType);
        } catch (JSONException e) {
            // A failed put is only logged; the action still goes out with whatever was added.
            Logger.error(e);
        }
        TaskAction action = new TaskAction(SdkCore.getInstance().getContext(), "start", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void taskFailure(String taskID, String reason) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(taskID)) {
            Logger.warn("taskID would not be an empty string!");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("taskID", taskID);
            // reason is not checked; with Android's JSONObject a null reason leaves the key out.
            param.put("reason", reason);
        } catch (JSONException e) {
            Logger.error(e);
        }
        TaskAction action = new TaskAction(SdkCore.getInstance().getContext(), "failure", param);
        SdkCore.getInstance().dispatch(action);
    }
}
