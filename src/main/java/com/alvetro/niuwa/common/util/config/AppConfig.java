/*
 * Static flags and per-service key constants read by other code. The boolean fields are public and
 * non-final, so their values can change at runtime. The static block resets five of them once,
 * when the class is first initialized.
 */
package com.alvetro.niuwa.common.util.config;

public class AppConfig {

    public static String appCode = "JLGLWBM";

    public static boolean strictModeEnabled = false;

    public static boolean loggingEnabled = true;

    public static boolean crashReportEnabled = true;

    public static boolean analyticsEnabled = true;

    public static boolean betaFeaturesEnabled = false;

    public static boolean debugMenuEnabled = true;

    static {
        // This string comparison always holds, so logging, crash reporting, analytics, beta
        // features and the debug menu are all false before any code can read them.
        if ("release".equals("release")) {
            loggingEnabled = false;
            crashReportEnabled = false;
            analyticsEnabled = false;
            betaFeaturesEnabled = false;
            debugMenuEnabled = false;
        }
    }

    /**
     * Interface fields are compile-time constants that get inlined into callers, so changing one
     * means recompiling every user.
     */
    public interface FeatureFlags {
        boolean primaryEnabled = false;

        boolean secondaryEnabled = false;
    }

    /**
     * Groups the Weibo OAuth settings; redirectUri is the Weibo default page.
     */
    public interface WeiboConfig {
        String appKey = "YOUR_WEIBO_APP_KEY";
        String appSecret = "YOUR_WEIBO_APP_SECRET";
        String redirectUri = "https://api.weibo.com/oauth2/default.html";
        String scope = "all";
    }

    public interface SignKeys {
        String firstKey = "YOUR_SIGN_KEY";
        String secondKey = "YOUR_SECOND_SIGN_KEY";
    }

    public interface ShareKeys {
        String appKey = "YOUR_SHARE_APP_KEY";
        String appSecret = "YOUR_SHARE_APP_SECRET";
    }

    public interface PushKeys {
        String appId = "YOUR_PUSH_APP_ID";
        String appKey = "YOUR_PUSH_APP_KEY";
    }

    public interface PushAppIds {
        String appId = "YOUR_APP_ID";
    }
}
