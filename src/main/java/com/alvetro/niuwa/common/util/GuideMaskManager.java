/*
 * Reads and writes the preference flags that decide whether onboarding masks are shown. Apart from
 * the public maskEnabled flag, the lazily created instance holds no state; every query goes to
 * PreferenceHelper. The road-map and home level pager keys are suffixed with the current user id,
 * so each user keeps separate progress.
 */
package com.alvetro.niuwa.common.util;

import com.alvetro.niuwa.logic.login.UserManager;

/**
 * 首页，任务，贪吃猫等的遮罩引导类
 */

public class GuideMaskManager {
    public static final String MASK_CODE_0 = "MSK000";
    public static final String MASK_CODE_1 = "MSK001";
    public static final String MASK_CODE_2 = "MSK002";
    public static final String MASK_CODE_3 = "MSK003";
    public static final String MASK_CODE_4 = "MSK004";
    public static final String MASK_CODE_5 = "MSK005";

    private static GuideMaskManager instance;

    public boolean maskEnabled;

    private GuideMaskManager() {

    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized GuideMaskManager getInstance() {
        if (instance == null) {
            instance = new GuideMaskManager();
        }
        return instance;
    }

    /**
     * All three must hold: the UserManager age check passes, the stored mask equals "mask01", and
     * the completion flag is not yet set. With nothing stored the mask reads "", so this returns
     * false.
     */
    public boolean shouldShowGuide() {
        return UserManager.getInstance().isAgeOverTwo()
                && "mask01".equals(PreferenceHelper.getString("PREFS_GUIDE_MASK", ""))
                && !PreferenceHelper.getBoolean("PREFS_HAS_COMPLETE_SHOW_GUIDE", false);
    }

    //贪食猫的新手引导
    public boolean isMcRoadMapGuideShown() {
        return PreferenceHelper.getBoolean("PREFS_MC_ROAD_MAP_GUIDE_MASK_" + UserManager.getInstance().getUserId(), false);
    }

    public void setMcRoadMapGuideShown() {
        PreferenceHelper.putBooleanSync("PREFS_MC_ROAD_MAP_GUIDE_MASK_" + UserManager.getInstance().getUserId(), true);
    }

    public void clearGuideMask() {
        // Removing the key makes shouldShowGuide false from then on, and the home tab is marked as
        // changed.
        PreferenceHelper.remove("PREFS_GUIDE_MASK");

        setHomeTabChanged(true);
    }

    public String getHomeLevelPagerMask() {
        return PreferenceHelper.getString("PREFS_HOME_LEVEL_PAGER_MASK_" + UserManager.getInstance().getUserId(), "");
    }

    public void setHomeLevelPagerMask(String mask) {
        PreferenceHelper.putStringSync("PREFS_HOME_LEVEL_PAGER_MASK_" + UserManager.getInstance().getUserId(), mask);
    }

    public boolean isHomeLevelPagerMaskDone() {
        // Uses the same per-user key as getHomeLevelPagerMask and counts as done only when it
        // holds the value of MASK_CODE_5.
        return "MSK005".equals(PreferenceHelper.getString("PREFS_HOME_LEVEL_PAGER_MASK_" + UserManager.getInstance().getUserId(), ""));
    }

    public boolean shouldShowHomeLevelPager() {
        String mask = getHomeLevelPagerMask();
        //mark if home tab guide mask complete, default is true
        return !(mask.equals(MASK_CODE_1) || mask.equals(MASK_CODE_2) || mask.equals(MASK_CODE_3) || mask.equals(MASK_CODE_4));
    }

    public boolean isHomeTabChanged() {
        // Defaults to true when never written.
        return PreferenceHelper.getBoolean("PREFS_HOME_TAB_CHANGED", true);
    }

    public void setHomeTabChanged(boolean changed) {
        PreferenceHelper.putBooleanSync("PREFS_HOME_TAB_CHANGED", changed);
    }

    public boolean shouldShowXxRoadMapGuide() {
        // This key has no user id suffix, unlike the road-map key above, so one flag covers all
        // users.
        return !PreferenceHelper.getBoolean("PREFS_XX_ROAD_MAP_GUIDE", false);
    }

    public void setXxRoadMapGuideShown() {
        PreferenceHelper.putBooleanSync("PREFS_XX_ROAD_MAP_GUIDE", true);
    }
}
