/*
 * Answers whether particular packages are installed on the device, through a single shared
 * instance. Each public check passes one or two fixed package names to isPackageInstalled. That
 * method asks the application context's PackageManager for the package and treats
 * NameNotFoundException as "not installed".
 */
package com.alvetro.niuwa.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;

public class AppInstallChecker {

    private static final String TAG = "r";

    //package name of wechat
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    //package name of qq
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    //package name of weibo
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    //package name of weibo in g3
    private static final String PACKAGE_WEIBO_G3 = "com.sina.weibog3";
    //package name of alipay
    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * taking its null branch.
     */
    private static AppInstallChecker instance = new AppInstallChecker();

    private AppInstallChecker() {
    }

    public static AppInstallChecker getInstance() {
        if (instance == null) {
            instance = new AppInstallChecker();
        }
        return instance;
    }

    public boolean isQQInstalled() {
        return isPackageInstalled(PACKAGE_QQ);
    }

    public boolean isWeChatInstalled() {
        return isPackageInstalled(PACKAGE_WECHAT);
    }

    public boolean isAlipayInstalled() {
        return isPackageInstalled(PACKAGE_ALIPAY);
    }

    /**
     * Either of two package names counts as installed; the second lookup runs only when the first
     * package is absent.
     */
    public boolean isWeiboInstalled() {
        return isPackageInstalled(PACKAGE_WEIBO) || isPackageInstalled(PACKAGE_WEIBO_G3);
    }

    /**
     * Flags 0 asks only for basic package info, which is enough to prove the package exists. A
     * missing package raises NameNotFoundException, which is logged and mapped to false; any other
     * exception propagates to the caller.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = MyApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            JlglLog.logErrorWithThrowable(TAG, "", e);
            packageInfo = null;
        }

        return packageInfo != null;
    }
}
