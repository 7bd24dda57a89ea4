/*
 * Gathers app and device details for support email. The constructor fills the static VERSION_NAME
 * and BUILD_NUMBER from the package info, and getVersionString reads them, so a SupportHelper must
 * be built first. getSupportString joins user, version, OS and install date, and sendFeedback
 * places that text in the mail body.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.AuthenticationManager;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SupportHelper {
    private final MyApplication mApplication;
    public static String VERSION_NAME;
    public static int BUILD_NUMBER;

    public SupportHelper(MyApplication application) {
        mApplication = application;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            VERSION_NAME = info.versionName;
            BUILD_NUMBER = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, this becomes an unchecked exception, so
            // construction fails.
            throw new RuntimeException(e);
        }
    }

    public void sendFeedback(@NotNull Context context, @NotNull String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are URI-encoded so that spaces, newlines and ampersands don't break the
        // mailto query.
        String escapedSubject = Uri.encode(subject);
        String escapedBody = Uri.encode(getSupportSignature());
        String uriMask = "mailto:%s?subject=%s&body=%s";
        intent.setData(Uri.parse(String.format(Locale.getDefault(), uriMask, "feedback@mail.example", escapedSubject, escapedBody)));
        context.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    public String getSupportString() {
        AuthenticationManager authenticationManager = mApplication.getAuthenticationManager();
        // Shows the user ID when signed in, or a fixed marker otherwise.
        String authStatus = authenticationManager.isAuthenticated() ?  authenticationManager.getUserId() : "NOT AUTHENTICATED";
        String format = "%s | %s | %s | Installed: %s";
        return String.format(Locale.getDefault(), format, authStatus, getVersionString(), getOperatingSystemString(), getInstallDateString());
    }

    public String getSupportSignature() {
        return "\n\n\nThe following information is to help us support you better:\n" + getSupportString();
    }

    public String getVersionString() {
        // Locale.US keeps the build number in ASCII digits; the output is the version name, then
        // the build number in parentheses, then the flavor.
        return String.format(Locale.US, "%s (%d) %s", VERSION_NAME, BUILD_NUMBER, getFlavorString());
    }

    public String getVersionName() {
        try {
            // Unlike VERSION_NAME, this queries the package manager on each call.
            return getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @NotNull
    private PackageManager getPackageManager() {
        PackageManager packageManager = mApplication.getPackageManager();
        if (packageManager == null) {
            throw new RuntimeException("Cannot get package manager from application object - it returned null!");
        }
        return packageManager;
    }

    public String getOperatingSystemString() {
        return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
    }

    public String getInstallDateString() {
        return DateHelper.formatISO8601Date(mApplication.getInstallDate()) + "(*)";
    }

    public String getFlavorString() {
        return "BASE";
    }
}
