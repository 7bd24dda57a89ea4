/*
 * Reads device identity, display size, memory and CPU figures, and build properties from the
 * platform, and sets or clears window full-screen flags; no state is kept between calls. Identity
 * goes through getDeviceId, which tries the telephony id, then a network interface address, then
 * the secure settings id, then a fresh random UUID, and getDeviceJson wraps that id with the model
 * as JSON. Manufacturer and ROM checks read Build fields or system properties through
 * getSystemProperty, a reflective lookup that falls back to the caller's default on any failure.
 * Memory figures come back in megabytes except the heap helpers, which work in bytes.
 */
package com.alvetro.niuwa.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.module.devicemangement.DeviceBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers for device identity, screen and memory figures, CPU and vendor checks, and window
 * UI flags. Methods without a Context or Activity parameter use MyApplication.getContext().
 */
public class DeviceUtil {

    /**
     * Log tag passed to the JlglLog calls in this class; getSystemProperty logs under its own
     * literal tag instead.
     */
    private static final String TAG = "h";

    /**
     * getUserAgent inserts this before the app version code; the next constant goes before the app
     * version name from PackageInfo.
     */
    private static final String NIUWA_UA_TAG = "; NiuWa : ";
    private static final String ANDROID_VERSION_TAG = "; AndroidVersion : ";

    /**
     * System property key whose presence alone, with any value the lookup returns, makes the ROM
     * check below report true.
     */
    public static final String OPPO_ROM_PROP = "ro.build.version.opporom";

    /**
     * Builds a new map on each call, so callers can add entries without affecting each other; the
     * User-Agent value is recomputed every time, including a package manager lookup.
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("accept", "*/*");
        headers.put("User-Agent", getUserAgent());
        return headers;
    }

    /**
     * format: [system_ua]; NiuWa : [app_version_code]; AndroidVersion : [app_version_name]
     */
    public static String getUserAgent() {
        // When the package lookup fails, the code appears as -1 and the name as the text null,
        // since string concatenation turns a null reference into that text.
        String tag = NIUWA_UA_TAG + getAppVersionCode() + ANDROID_VERSION_TAG + getAppVersionName();
        String tmpUserAgent = System.getProperty("http.agent") + tag;
        if (tmpUserAgent == null) {
            tmpUserAgent = "Java" + System.getProperty("java.version") + tag;
        }
        // The header value is whatever StringUtils.removeNonLatin1 returns for the combined
        // string; that output is both logged and returned.
        String result = StringUtils.removeNonLatin1(tmpUserAgent);
        JlglLog.logVerbose(TAG, "user_agent = %s", result);
        return result;
    }

    /**
     * Returns the first non-empty id in this order: telephony device id, eth1 or wlan0 hardware
     * address, secure ANDROID_ID, then a random UUID. Each lookup runs once for the test and again
     * for the return, and the last step gives a different value on every call because nothing here
     * stores it.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(getImei())) {
            return getImei();
        } else if (!TextUtils.isEmpty(getNetworkMacAddress())) {
            return getNetworkMacAddress();
        } else if (!TextUtils.isEmpty(getAndroidId())) {
            return getAndroidId();
        } else {
            return generateUuid();
        }
    }
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceJson() {
        DeviceBean device = new DeviceBean();
        device._id = getDeviceId();
        device.deviceType = getDeviceModel();
        String json = JsonUtil.toJson(device);
        JlglLog.logInfo(TAG, "deviceJson:%s", json);
        return json;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Never returns null. It gives "" when READ_PHONE_STATE is not granted, or when the telephony
     * manager or its id is null, so that getDeviceId falls back to the next id.
     */
    public static String getImei() {
        // Without READ_PHONE_STATE the method returns before getDeviceId, which the platform
        // guards with that permission, so the caller gets an empty string instead of an exception.
        TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(MyApplication.getContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // getDeviceId is called twice, once for the null test and once for the value.
        if (tm != null && tm.getDeviceId() != null) return tm.getDeviceId();
        return "";
    }

    /**
     * Prefers interface eth1 and falls back to wlan0 only when eth1 does not exist; a missing
     * interface, a null hardware address or a SocketException all yield an empty string.
     */
    private static String getNetworkMacAddress() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "";
            }
            // Each byte becomes two upper-case hex digits and a colon; Formatter prints a negative
            // Byte as unsigned, so bytes 0x0A and 0xFF give 0A:FF: and, once the trailing colon is
            // dropped, 0A:FF.
            for (byte b : addr) {
                stringBuffer.append(String.format("%02X:", b));
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            return stringBuffer.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a new random UUID string on every call and logs it; nothing here keeps it, so a
     * caller that needs the same id later must store it.
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        String uuidString = uuid.toString();

        JlglLog.logInfo(TAG, "UUID:%s", uuidString);
        return uuidString;
    }

    /**
     * May return null, which TextUtils.isEmpty in getDeviceId treats the same as empty.
     */
    private static String getAndroidId() {
        return Settings.Secure.getString(MyApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Uses the passed Context rather than the application one and returns whatever the current
     * WifiInfo reports.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        return macAddress;
    }

    /**
     * Derives a repeatable UUID from hashes instead of random bits: the ANDROID_ID hash is the
     * most significant long, and the telephony id hash shifted left 32 and combined by OR with the
     * SIM serial hash is the least significant long. The resulting string is also stored in
     * CrashReporter under the key UUID.
     */
    public static String getDeviceUuid() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Without READ_PHONE_STATE both telephony parts are empty strings whose hash is 0, so the
        // low long is 0 and the UUID varies only with ANDROID_ID.
        if (ActivityCompat.checkSelfPermission(MyApplication.getContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            tmDevice = "";
            tmSerial = "";
        } else {
            // Prefixing with an empty string turns a null id or serial into the text null, so
            // hashCode is never called on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        JlglLog.logInfo(TAG, " tmDevice = %s", tmDevice);
        JlglLog.logInfo(TAG, " tmSerial = %s", tmSerial);
        // Same prefix as above: a null ANDROID_ID becomes the text null and still hashes.
        androidId = "" + android.provider.Settings.Secure.getString(MyApplication.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        JlglLog.logInfo(TAG, " androidId = %s", androidId);

        //need more details with UUID get ,there is sth nagative here
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uuid = deviceUuid.toString();

        CrashReporter.setString("UUID", uuid);

        return uuid;
    }

    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        JlglLog.logDebug(TAG, " uuid = %s", uuid.toString());
        return uuid.toString();
    }

    /**
     * Returns null for a null or empty name and when the package is not found; flags of 0 ask for
     * no optional fields such as activities or permissions.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = MyApplication.getContext().getPackageManager();
            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException nnfe) {
                JlglLog.logErrorWithThrowable(TAG, "Error caught in getVersionName.", nnfe);
                return null;
            }
        }
        return packageInfo;
    }

    /**
     * Looks up this app's own package; null when that lookup fails.
     */
    public static String getAppVersionName() {
        String packageName = MyApplication.getContext().getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = getPackageInfo(packageName);
            if (packageInfo != null) return packageInfo.versionName;
        }
        return null;
    }

    /**
     * Returns -1 when the package name is empty or the lookup fails.
     */
    public static int getAppVersionCode() {
        String packageName = MyApplication.getContext().getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = getPackageInfo(packageName);
            if (packageInfo != null) return packageInfo.versionCode;
        }
        return -1;
    }

    /**
     * Shared by the width, height and density getters below; unlike getRealDisplayMetrics it reads
     * the application resources instead of querying the WindowManager display.
     */
    private static DisplayMetrics getDisplayMetrics() {
        Resources resources = MyApplication.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * On API 17 and up getRealMetrics reports the full physical display including areas used by
     * system decorations; older versions fall back to getMetrics, so the real width and height can
     * be smaller there.
     */
    public static DisplayMetrics getRealDisplayMetrics() {
        WindowManager manager = (WindowManager) MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.getDefaultDisplay().getRealMetrics(metrics);
        } else
            manager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getRealHeight() {
        DisplayMetrics metrics = getRealDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getRealWidth() {
        DisplayMetrics metrics = getRealDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Looks up the framework dimension by name at run time and returns 0 when the platform defines
     * none; the size is returned whether or not a navigation bar is actually shown.
     */
    public static int getNavigationBarHeight() {
        Resources resources = MyApplication.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Plain subtraction: a metrics height of 1920 px and a navigation bar dimension of 144 px give
     * 1776.
     */
    public static int getContentHeight() {
        return getScreenHeight() - getNavigationBarHeight();
    }

    public static int getDensityDpi() {
        DisplayMetrics dm = getDisplayMetrics();
        return dm.densityDpi;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Used heap is the runtime's total minus its free memory; subtracting it from getMaxHeapSize
     * gives remaining headroom in bytes, so a 256 MB cap with 100 MB used leaves 156 MB.
     */
    public static long getFreeHeapSize() {
        long allocated = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return getMaxHeapSize() - allocated;
    }

    /**
     * Takes the smaller of the VM's maxMemory and the per-app memory class; the class is in
     * megabytes and shifting left by 20 multiplies it by 1048576, so a class of 256 becomes
     * 268435456 bytes. Any exception leaves maxMemory as the result.
     */
    public static long getMaxHeapSize() {
        long max = Runtime.getRuntime().maxMemory();
        try {
            ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            JlglLog.logVerbose(TAG, "getMaxHeapSizeInBytes(), memoryClass = %d", am.getMemoryClass());
            long memoryClass = am.getMemoryClass() << 20;
            JlglLog.logVerbose(TAG, "getMaxHeapSizeInBytes(), memoryClass = %d", memoryClass);
            max = (max > memoryClass) ? memoryClass : max;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return max;
    }

    /**
     * Before Gingerbread this reports true without asking the platform.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        if (AppUtil.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getDiskCacheDir(Context context) {
        final File externalCacheDir = AppUtil.hasFroyo() ?
                context.getExternalCacheDir() : null;
        if (externalCacheDir != null) {
            return externalCacheDir;
        }
        String cache = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cache);
    }

    /**
     * Gathers Build fields as one NAME value line each and hands the text to CrashReporter under
     * the key Device_Info; nothing is written to the local log, and PRODUCT appears twice.
     */
    public static void logDeviceInfo() {
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("PRODUCT ");
        deviceInfo.append(android.os.Build.PRODUCT);
        deviceInfo.append("\n");
        deviceInfo.append("BOARD ");
        deviceInfo.append(android.os.Build.BOARD);
        deviceInfo.append("\n");
        deviceInfo.append("BOOTLOADER ");
        deviceInfo.append(android.os.Build.BOOTLOADER);
        deviceInfo.append("\n");
        deviceInfo.append("BRAND ");
        deviceInfo.append(android.os.Build.BRAND);
        deviceInfo.append("\n");
        deviceInfo.append("CPU_ABI ");
        deviceInfo.append(android.os.Build.CPU_ABI);
        deviceInfo.append("\n");
        deviceInfo.append("CPU_ABI2 ");
        deviceInfo.append(android.os.Build.CPU_ABI2);
        deviceInfo.append("\n");
        deviceInfo.append("DEVICE ");
        deviceInfo.append(android.os.Build.DEVICE);
        deviceInfo.append("\n");
        deviceInfo.append("DISPLAY ");
        deviceInfo.append(android.os.Build.DISPLAY);
        deviceInfo.append("\n");
        deviceInfo.append("FINGERPRINT ");
        deviceInfo.append(android.os.Build.FINGERPRINT);
        deviceInfo.append("\n");
        deviceInfo.append("HARDWARE ");
        deviceInfo.append(android.os.Build.HARDWARE);
        deviceInfo.append("\n");
        deviceInfo.append("HOST ");
        deviceInfo.append(android.os.Build.HOST);
        deviceInfo.append("\n");
        deviceInfo.append("ID ");
        deviceInfo.append(android.os.Build.ID);
        deviceInfo.append("\n");
        deviceInfo.append("MANUFACTURER ");
        deviceInfo.append(android.os.Build.MANUFACTURER);
        deviceInfo.append("\n");
        deviceInfo.append("MODEL ");
        deviceInfo.append(android.os.Build.MODEL);
        deviceInfo.append("\n");
        deviceInfo.append("PRODUCT ");
        deviceInfo.append(android.os.Build.PRODUCT);
        deviceInfo.append("\n");
        deviceInfo.append("RADIO ");
        deviceInfo.append(android.os.Build.RADIO);
        deviceInfo.append("\n");
        deviceInfo.append("SERIAL ");
        deviceInfo.append(android.os.Build.SERIAL);
        deviceInfo.append("\n");
        deviceInfo.append("TAGS ");
        deviceInfo.append(android.os.Build.TAGS);
        deviceInfo.append("\n");
        deviceInfo.append("TIME ");
        deviceInfo.append(android.os.Build.TIME);
        deviceInfo.append("\n");
        deviceInfo.append("TYPE ");
        deviceInfo.append(android.os.Build.TYPE);
        deviceInfo.append("\n");
        deviceInfo.append("USER ");
        deviceInfo.append(android.os.Build.USER);
        deviceInfo.append("\n");

        CrashReporter.setString("Device_Info", deviceInfo.toString());
    }

    /**
     * Case-insensitive substring match on the manufacturer first, then on the model only if the
     * manufacturer did not match; null or empty fields never match.
     */
    public static boolean isYulongOrZte() {
        boolean result = false;
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        if (!TextUtils.isEmpty(manufacturer) && (manufacturer.toLowerCase().contains("yulong") || manufacturer.toLowerCase().contains("zte"))) {
            result = true;
        } else {
            if (!TextUtils.isEmpty(model) && (model.toLowerCase().contains("yulong") || model.toLowerCase().contains("zte"))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否锁屏
     */
    public static boolean isKeyguardLocked() {
        // True while the keyguard screen is showing or input is restricted by it, as
        // inKeyguardRestrictedInputMode reports.
        KeyguardManager mKeyguardManager = (KeyguardManager) MyApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Reads the JVM os.arch property, such as armv7l, aarch64, i686 or x86_64, which the three
     * checks below match by substring; a null property makes all three return false.
     */
    public static String getCpuArch() {
        String arch = System.getProperty("os.arch");
        JlglLog.logDebug(TAG, "getCPUArch, arch = %s", arch);
        return arch;
    }

    public static boolean isArmV7() {
        String arch = getCpuArch();
        // armv7l passes; aarch64 contains no arm, and an arm64 string contains 64, so both fail.
        if (arch != null && (arch.contains("arm") && !arch.contains("64"))) {
            return true;
        }
        return false;
    }

    public static boolean is64Bit() {
        String arch = getCpuArch();
        // aarch64 passes; x86_64 contains x86 and is excluded, so 64-bit x86 reports false.
        if (arch != null && (!arch.contains("x86") && arch.contains("64"))) {
            return true;
        }
        return false;
    }

    public static boolean isNotX86() {
        String arch = getCpuArch();
        // Any non-null architecture without x86 passes, including both 32-bit and 64-bit arm
        // strings.
        if (arch != null && !arch.contains("x86")) {
            return true;
        }
        return false;
    }



    /**
     * @see {@link android.app.ActivityManager.MemoryInfo#totalMem}
     */
    private static int getTotalMemoryFromProc(){
        // Result is in megabytes; it stays 0 when the file cannot be read or its first line yields
        // no number.
        int result = 0;
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read; on Linux that line is the MemTotal entry in kB.
            load = reader.readLine();
        } catch (IOException ie) {
            JlglLog.logWarnWithThrowable(TAG, "Error.", ie);
        } finally {
            if (reader != null) {
                IoUtils.closeQuietly(reader);
            }
        }

        if (load != null) {
            String totalMemoryStr = StringUtils.extractFirstNumber(load);
            if (totalMemoryStr != null) {
                // Takes the number from StringUtils.extractFirstNumber and divides by 1024 as a
                // float before truncating: 2048000 kB becomes 2000 MB.
                result = (int) (Long.valueOf(totalMemoryStr) / 1024.0f); // KB to M
            }
        }
        JlglLog.logVerbose(TAG, "Total memory is : %f", result);
        return result;
    }

    /**
     * Both branches report megabytes as an int widened to long; API 16 and up use
     * MemoryInfo.totalMem, older versions parse /proc/meminfo.
     */
    public static long getTotalMemory() {
        if (AppUtil.hasJellyBean()) {
            return getTotalMemoryApi16();
        }
        return getTotalMemoryFromProc();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int getTotalMemoryApi16(){
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) MyApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        // totalMem is in bytes; two divisions by 1024 give megabytes, so 3221225472 becomes 3072.
        return (int) (memoryInfo.totalMem / 1024L / 1024L);
    }

    // max cpu freq, "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
    public static int getMaxCpuFreq() {
        String result = "";
        InputStream is = null;
        try {
            // Runs cat as a child process instead of opening the sysfs file directly, and reads
            // its standard output in 24-byte chunks, appending each buffer as text.
            java.lang.Process process = new ProcessBuilder(new String[] {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            }).start();
            is = process.getInputStream();
            byte[] buff = new byte[24];
            while (is.read(buff) != -1) {
                result += new String(buff);
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            result = "";
        } finally {
            if (is != null) {
                IoUtils.closeQuietly(is);
            }
        }

        // The sysfs value is in kHz; a missing number or a parse failure, including a null from
        // the extractor, leaves 0.
        int cpuAvailableFreq = 0;
        String cpuMaxFreq = StringUtils.extractFirstNumber(result.trim());
        try {
            cpuAvailableFreq = Integer.valueOf(cpuMaxFreq);
        } catch (NumberFormatException nfEx) {
        }

        return cpuAvailableFreq;
    }

    /**
     * Same unit as getTotalMemory: availMem in bytes divided by 1048576, so 1610612736 bytes gives
     * 1536.
     */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo ams = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(ams);
        return (int) (ams.availMem / 1024L / 1024L);
    }

    /**
     * Whole-string, case-insensitive manufacturer comparison; a null or empty manufacturer gives
     * false, as in the next check.
     */
    public static boolean isXiaomi() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") : false;
    }

    public static boolean isHuawei() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"): false;
    }

    /**
     * True when any of three ROM properties has a non-empty value; the null default makes an
     * absent property or a failed reflective call count as unset.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(MIUI_VERSION_CODE_PROP, null)) ||
            !TextUtils.isEmpty(getSystemProperty(MIUI_VERSION_NAME_PROP, null)) ||
            !TextUtils.isEmpty(getSystemProperty(MIUI_STORAGE_PROP, null));
    }

    /**
     * Only the exact value 1 counts; a missing property reads as the default 0.
     */
    public static boolean hasMiuiNotch() {
        String s = getSystemProperty("ro.miui.notch", "0");
        return "1".equals(s);
    }

    /**
     * This is a corresponding MIUI version.
     */
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";

    /**
     * This is a corresponding MIUI version.
     */
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";

    /**
     * System property present on MIUI builds.
     */
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

    /**
     * Looks up the framework notch_height dimension only when the notch property is 1; otherwise,
     * or when the resource is missing, returns 0.
     */
    public static int getNotchHeight() {
        int result = 0;
        if (hasMiuiNotch()) {
            int resourceId = MyApplication.getContext().getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                result = MyApplication.getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        JlglLog.logDebug(TAG, "notch height is %d", result);
        return result;
    }

    public static boolean isOppo(){
        // A null default means absence, so any value the lookup returns makes this true.
        String prop = DeviceUtil.getSystemProperty(OPPO_ROM_PROP, null);
        return prop != null;
    }

    public static boolean isSamsung(){
        // getManufacturer never returns null, so toLowerCase is never called on null here.
        String manufacturer = DeviceUtil.getManufacturer();
        return manufacturer.toLowerCase().contains("samsung");
    }

    public static String getManufacturer(){
        // A null field becomes an empty string; otherwise leading and trailing spaces are trimmed.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
    }

    public static boolean isFlyme() {
        // Case-insensitive substring match on the build display id.
        String displayId = getDisplayId();
        return displayId.toLowerCase().contains("flyme");
    }

    public static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Calls the hidden platform class android.os.SystemProperties through reflection; because get
     * is static, the first argument to invoke is ignored. Any failure, such as a missing class or
     * method, returns defaultValue unchanged.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            JlglLog.logDebug("deviceUtil","start");
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            JlglLog.logDebug("deviceUtil","end");
            value = (String) (get.invoke(clz, key, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * View sizes are 0 until the decor view has been laid out, so this and the width getter need a
     * completed layout pass.
     */
    public static int getDecorHeight(Activity activity) {
        return activity.getWindow().getDecorView().getHeight();
    }

    public static int getDecorWidth(Activity activity) {
        return activity.getWindow().getDecorView().getWidth();
    }

    /**
     * Uses the top edge of the decor view's visible display frame as the status bar height, so the
     * figure depends on the window's current layout and flags.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect r = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    /**
     * Matches this process's pid against the running app processes; when the service or its list
     * is null, or no entry matches, it falls back to getProcessNameByLib, so the result can be
     * null.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null) {
            return getProcessNameByLib();
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return getProcessNameByLib();
    }

    /**
     * Reads process info through the AndroidProcesses library; any Throwable is passed to
     * CrashReporter.logException and turned into null, as is a pid with no matching entry.
     */
    public static String getProcessNameByLib() {
        try {
            int pid = android.os.Process.myPid();
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                if (process.pid == pid) {
                    return process.name;
                }
            }
            return null;
        } catch (Throwable throwable) {
            com.alvetro.niuwa.common.util.CrashReporter.logException(throwable);
            return null;
        }
    }

    /**
     * Sets the window-level fullscreen flag, then the decor view's immersive flags; exitFullScreen
     * clears the window flag and resets the decor flags.
     */
    public static void enableFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setImmersiveFlags(activity);
    }

    public static void setImmersiveFlags(Activity activity) {
        setImmersiveFlags(activity.getWindow());
    }

    /**
     * Does nothing below KitKat. The listener reapplies the same six flags each time the system
     * changes the visibility, such as when a swipe reveals the bars, so the bars keep returning to
     * hidden.
     */
    public static void setImmersiveFlags(final Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            });
        }
    }

    /**
     * Requires an exact match with the six flags set by setImmersiveFlags; any extra or missing
     * flag returns false, as does any version below KitKat.
     */
    public static boolean isImmersive(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (activity.getWindow().getDecorView().getSystemUiVisibility() ==
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) {
                return true;
            }
        }
        return false;
    }

    public static void showSystemUi(Activity activity) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag at once but leaves the
        // window fullscreen flag set.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Uses the real display size, so the result ignores orientation: a 1080 by 2340 display gives
     * 2340 here and 1080 from getMinScreenSide.
     */
    public static int getMaxScreenSide() {
        return Math.max(getRealWidth(), getRealHeight());
    }

    public static int getMinScreenSide() {
        return Math.min(getRealWidth(), getRealHeight());
    }

}
