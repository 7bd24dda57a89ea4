/*
 * Wraps AndPermission runtime permission requests with Amplitude analytics and a fallback dialog
 * that points to the system settings. Each checkPermission overload first calls
 * checkPermissionDeny, which checks the current state with StandardChecker and logs a request
 * event only when the permission is missing. That flag then decides whether the granted and denied
 * callbacks also log a result event, so a permission that is already held produces no analytics.
 * On denial the caller's action runs first, then showPermissionNotice opens a dialog that can send
 * the user to this app's settings page. Two when tables map permission strings to analytics labels
 * and display names.
 */
package com.alvetro.niuwa.logic.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.checker.StandardChecker
import java.util.HashMap

/**
 * The Fragment overload. source only picks AndPermission's host, while context is used for the
 * check and for the dialog. All three overloads share the same body.
 */
fun checkPermission(source: Fragment, context: Context, permission: String, granted: Action<List<String>>?, denied: Action<List<String>>?) {
    val notGranted = checkPermissionDeny(context, permission)
    AndPermission.with(source).runtime().permission(permission).onGranted(object : Action<List<String>> {
        override fun onAction(data: List<String>?) {
            // notGranted was captured before the request started. When the permission was already
            // held, no result event is logged, so request and result events stay paired.
            if (notGranted) reportResult(permission, true)
            granted?.onAction(data)
        }
    }).onDenied(object : Action<List<String>> {
        override fun onAction(data: List<String>?) {
            if (notGranted) reportResult(permission, false)
            denied?.onAction(data)
            // This runs after the caller's denied action. context must be able to host an
            // AlertDialog; a failure there is caught inside showPermissionNotice.
            showPermissionNotice(context, permission)
        }
    }).start()
}

fun checkPermission(source: Context, context: Context, permission: String, granted: Action<List<String>>?, denied: Action<List<String>>?) {
    val notGranted = checkPermissionDeny(context, permission)
    AndPermission.with(source).runtime().permission(permission).onGranted(object : Action<List<String>> {
        override fun onAction(data: List<String>?) {
            if (notGranted) reportResult(permission, true)
            granted?.onAction(data)
        }
    }).onDenied(object : Action<List<String>> {
        override fun onAction(data: List<String>?) {
            if (notGranted) reportResult(permission, false)
            denied?.onAction(data)
            showPermissionNotice(context, permission)
        }
    }).start()
}

fun checkPermission(source: Activity, context: Context, permission: String, granted: Action<List<String>>?, denied: Action<List<String>>?) {
    val notGranted = checkPermissionDeny(context, permission)
    // The cast makes Kotlin resolve AndPermission.with to its Context overload.
    AndPermission.with(source as Context).runtime().permission(permission).onGranted(object : Action<List<String>> {
        override fun onAction(data: List<String>?) {
            if (notGranted) reportResult(permission, true)
            granted?.onAction(data)
        }
    }).onDenied(object : Action<List<String>> {
        override fun onAction(data: List<String>?) {
            if (notGranted) reportResult(permission, false)
            denied?.onAction(data)
            showPermissionNotice(context, permission)
        }
    }).start()
}

/**
 * Returns true (and reports the request) when the permission is not granted yet.
 */
fun checkPermissionDeny(context: Context, permission: String): Boolean {
    // This has a side effect: any caller of this function logs a request event whenever the
    // permission is missing, not just the checkPermission overloads.
    if (StandardChecker().hasPermission(context, permission).not()) {
        reportRequest(permission)
        return true
    } else {
        return false
    }
}

fun showPermissionNotice(context: Context, permission: String) {
    // An exception anywhere in building or showing the dialog is printed and swallowed, so a
    // denial never propagates an error to the caller. reportShow runs before the dialog is built,
    // so the show event is logged even if showing then fails.
    try {
        val permissionType = getAmplitudePermissionType(permission)
        reportShow(permissionType)
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when(which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    reportConfirm(permissionType, true)
                    // Opens this app's detail page in the system settings, identified by its
                    // package URI. NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + context.packageName)
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    reportConfirm(permissionType, false)
                }
            }
        }
        // An unlisted permission yields an empty name, which leaves a blank slot in the title and
        // the message.
        val permissionName = getPermissionName(permission)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(String.format("开启%s权限", permissionName))
        // Both positional arguments receive the same name. The dollar signs are escaped so Kotlin
        // does not treat them as string templates.
        builder.setMessage(String.format("此操作需要开启%1\$s权限！\n请到设置->应用->示例应用->权限,打开%2\$s权限", permissionName, permissionName))
        builder.setNegativeButton("取消", listener)
        builder.setPositiveButton("去开启", listener)
        builder.create().show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun reportRequest(permission: String) {
    val c = getAmplitudePermissionType(permission)
    val p = HashMap<String, Any>()
    p["Type"] = c
    AmplitudeTracker.getInstance().logEventWithProperties("App Authorization Request", p)
}

fun reportResult(permission: String, result: Boolean) {
    val c = getAmplitudePermissionType(permission)
    val p = HashMap<String, Any>()
    p["Type"] = c
    // For example, a granted CAMERA request logs Type "Camera" and Result "Permit".
    p["Result"] = if (result) "Permit" else "Refuse"
    AmplitudeTracker.getInstance().logEventWithProperties("App Authorization Result", p)
}

/**
 * Any permission not listed, such as a location permission, falls through to "NA".
 */
private fun getAmplitudePermissionType(permission: String) : String {
    return when(permission) {
        "android.permission.CAMERA" -> "Camera"
        "android.permission.WRITE_EXTERNAL_STORAGE" -> "Storage"
        "android.permission.RECORD_AUDIO" -> "Recording"
        "android.permission.READ_PHONE_STATE" -> "DevInf"
        else -> "NA"
    }
}

private fun getPermissionName(permission: String): String {
    return when(permission) {
        "android.permission.CAMERA" -> "相机"
        "android.permission.WRITE_EXTERNAL_STORAGE" -> "存储"
        "android.permission.RECORD_AUDIO" -> "录音"
        "android.permission.READ_PHONE_STATE" -> "设备信息"
        else -> ""
    }
}

private fun reportShow(type: String) {
    val p = HashMap<String, Any>()
    p["Type"] = type
    AmplitudeTracker.getInstance().logEventWithProperties("To Enable Permission Dialog", p)
}

private fun reportConfirm(type: String, confirm: Boolean) {
    val p = HashMap<String, Any>()
    p["Type"] = type
    // The positive button reports "ToEnable" and the negative button reports "Cancel". Dismissing
    // the dialog any other way logs no click.
    val buttonType = if (confirm) "ToEnable" else "Cancel"
    p["ButtonType"] = buttonType
    AmplitudeTracker.getInstance().logEventWithProperties("To Enable Permission Dialog Click", p)
}
