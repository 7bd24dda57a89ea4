/*
 * Classifies course level-type codes such as "L2MC" or "L3XX" into families, grades and
 * neighbouring codes, and also carries one roadmap entry for a list adapter. The static helpers
 * all work from the code strings declared below. getLevelInfo turns a code into a display grade
 * plus a family, and the isLevelN checks build on it. getNextLevelInfo, getPreviousLevelInfo and
 * getRelativeGuaLevel move between codes using fixed switch tables. An instance holds a code in
 * type and a position in currentPos, and picks its entrance image from type; hasPreLevel reads the
 * current baby age from UserManager when no age is passed.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserManager;

public class LevelItem implements MultiItemEntity {
    /**
     * Display grades, stored in LevelInfo.lv by getLevelInfo and in LevelInfo.grade by the
     * neighbour lookups; the isLevelN checks compare against them ignoring case.
     */
    public static final String Level1 = "Level 1";
    public static final String Level2 = "Level 2";
    public static final String Level3 = "Level 3";
    public static final String Level4 = "Level 4";
    public static final String Level5 = "Level 5";
    public static final String Level6 = "Level 6";
    public static final String LV1 = "Lv1";
    public static final String LV2 = "Lv2";
    public static final String LV3 = "Lv3";
    public static final String LV4 = "Lv4";
    public static final String LV5 = "Lv5";
    public static final String LV6 = "Lv6";
    /**
     * Family suffixes. isMc and isPH search for these as substrings, so "B1MC" counts as MC as
     * well.
     */
    public static final String MC = "MC";
    public static final String PH = "PH";
    /**
     * Full level-type codes, made of a grade prefix plus a family suffix; the switch statements
     * below match them exactly and case-sensitively.
     */
    public static final String B1_MC = "B1MC";
    public static final String B2_MC = "B2MC";
    public static final String L1_MC = "L1MC";
    public static final String L2_MC = "L2MC";
    public static final String L3_MC = "L3MC";
    public static final String L4_MC = "L4MC";
    public static final String L1_PH = "L1PH";
    public static final String L2_PH = "L2PH";
    public static final String L3_PH = "L3PH";
    public static final String L4_PH = "L4PH";
    /**
     * GuaMei family codes all end in "XX" (GuaMei), which is what isGuaMei searches for; only L1
     * to L4 have neighbours and images of their own below.
     */
    public static final String L1_GM = "L1XX";
    public static final String L2_GM = "L2XX";
    public static final String L3_GM = "L3XX";
    public static final String L4_GM = "L4XX";
    public static final String L5_GM = "L5XX";
    public static final String L6_GM = "L6XX";
    /**
     * Grades that getLevelInfo reports for B1MC and B2MC; they match none of the isLevelN checks.
     */
    public static final String B1 = "B1";
    public static final String B2 = "B2";
    public static final String GuaMask = "guaMask";
    public static final String GuaMei = "XX";
    public static final String AllCourses = "All";
    public static final String LevelSwitch = "LevelSwitch";

    /**
     * Level string set through setLV, kept separate from type, which is the field getDrawable
     * reads.
     */
    public String mLV;
    /**
     * Index of the entry the user is on, compared by isCurrent.
     */
    public int currentPos;
    /**
     * Level-type code of this entry; it must be non-null before getDrawable is called, because
     * switching on a null string throws.
     */
    public String type;

    public LevelItem() {

    }

    public LevelItem(String type, int pos) {
        this.type = type;
        this.currentPos = pos;
    }

    /**
     * Only the eight L1 to L4 MC and PH codes count. B1MC, B2MC, every GuaMei code and null all
     * give false, since equals is called on the constants.
     */
    public static boolean isNewRoadMap(String levelType) {
        if (L1_MC.equals(levelType)
                || L2_MC.equals(levelType)
                || L3_MC.equals(levelType)
                || L4_MC.equals(levelType)
                || L1_PH.equals(levelType)
                || L2_PH.equals(levelType)
                || L3_PH.equals(levelType)
                || L4_PH.equals(levelType)
                ) {
            return true;
        }
        return false;
    }

    public static boolean isB1MC(String levelType){
        if (B1_MC.equals(levelType)){
            return true;
        }
        return false;
    }

    /**
     * Relies on getLevelInfo, whose default branch maps any non-empty unknown code to Level 1. So
     * isLevel1("All") is true, null or empty give false, and "B1MC" gives false because its grade
     * is "B1".
     */
    public static boolean isLevel1(String levelType) {
        LevelInfo levelInfo = getLevelInfo(levelType);
        if (levelInfo == null) {
            return false;
        }
        if (Level1.equalsIgnoreCase(levelInfo.lv)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same lookup as isLevel1; for example "L2PH" and "L2XX" both yield Level 2 and
     * return true.
     */
    public static boolean isLevel2(String levelType) {
        LevelInfo levelInfo = getLevelInfo(levelType);
        if (levelInfo == null) {
            return false;
        }
        if (Level2.equalsIgnoreCase(levelInfo.lv)) {
            return true;
        }
        return false;
    }

    public static boolean isLevel3(String levelType) {
        LevelInfo levelInfo = getLevelInfo(levelType);
        if (levelInfo == null) {
            return false;
        }
        if (Level3.equalsIgnoreCase(levelInfo.lv)) {
            return true;
        }
        return false;
    }

    public static boolean isLevel4(String levelType) {
        LevelInfo levelInfo = getLevelInfo(levelType);
        if (levelInfo == null) {
            return false;
        }
        if (Level4.equalsIgnoreCase(levelInfo.lv)) {
            return true;
        }
        return false;
    }

    public static boolean isB2MC(String levelType){
        if (B2_MC.equals(levelType)){
            return true;
        }
        return false;
    }

    public static boolean isL1GM(String levelType) {
        if (L1_GM.equals(levelType)) {
            return true;
        }
        return false;
    }

    public static boolean isL2GM(String levelType) {
        if (L2_GM.equals(levelType)) {
            return true;
        }

        return false;
    }

    public static boolean isL3GM(String levelType) {
        if (L3_GM.equals(levelType)) {
            return true;
        }
        return false;
    }

    public static boolean isL4GM(String levelType) {
        if (L4_GM.equals(levelType)) {
            return true;
        }
        return false;
    }

    /**
     * level must be non-null because equals is called on it. Only L1MC to L3MC return true; L4MC
     * and every PH code return false.
     */
    public static boolean isAgeOverTwoMC(String level) {
        if (level.equals(L1_MC)
                || level.equals(L2_MC)
                || level.equals(L3_MC)) {
            return true;
        }
        return false;
    }

    /**
     * Substring test on a non-null code, so "B2MC" and "L4MC" match while "L1PH" does not.
     */
    public static boolean isMc(String levelType) {
        return levelType.contains(MC);
    }

    /**
     * For L1MC or L1XX, an age of 3 or less gives true and 4 gives false. For B2MC, only ages up
     * to 1 give true. L1PH and B1MC never have a previous level, and every other code, known or
     * not, does. levelType must be non-null, because switching on a null string throws.
     */
    public static boolean hasPreLevel(String levelType, int age) {
        switch (levelType) {
            case L1_MC: {
                return age > 3 ? false : true;
            }
            case L1_GM: {
                return age > 3 ? false : true;
            }
            case L1_PH:
                return false;
            case B1_MC:
                return false;
            case B2_MC:
                return age > 1 ? false : true;
            default:
                return true;
        }
    }

    /**
     * Applies the same rule using the age UserManager reports for the current baby.
     */
    public static boolean hasPreLevel(String levelType){
        int age = UserManager.getInstance().getCurrentBabyAge();
        return hasPreLevel(levelType,age);
    }

    /**
     * Only L1XX, L2XX and L3XX report a following level. L4XX and all MC and PH codes give false,
     * even though getNextLevelInfo still returns a value for them.
     */
    public static boolean hasNextLevel(String levelType) {
        switch (levelType) {
            case L1_GM:
            case L2_GM:
            case L3_GM:
                return true;
            default:
                return false;
        }
    }

    /**
     * Substring test like isMc; levelType must be non-null.
     */
    public static boolean isPH(String levelType) {
        return levelType.contains(PH);
    }

    /**
     * Unlike isMc and isPH, null or empty input gives false instead of throwing.
     */
    public static boolean isGuaMei(String levelType) {
        if (TextUtils.isEmpty(levelType)) {
            return false;
        }
        return levelType.contains(GuaMei);
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a fresh LevelInfo whose lv is a
     * display grade and whose type is a family suffix; number is set only for GuaMei codes and
     * stays 0 for the rest. Any unmatched code falls to the default and reads as Level 1 MC.
     */
    public static LevelInfo getLevelInfo(String levelType) {
        if (TextUtils.isEmpty(levelType)) {
            return null;
        }

        LevelInfo levelInfo = new LevelInfo();
        switch (levelType) {
            case L1_MC: {
                levelInfo.lv = Level1;
                levelInfo.type = MC;
                break;
            }
            case L2_MC: {
                levelInfo.lv = Level2;
                levelInfo.type = MC;
                break;
            }

            case L3_MC: {
                levelInfo.lv = Level3;
                levelInfo.type = MC;
                break;
            }
            case L4_MC: {
                levelInfo.lv = Level4;
                levelInfo.type = MC;
                break;
            }
            case B1_MC: {
                levelInfo.lv = B1;
                levelInfo.type = MC;
                break;
            }
            case B2_MC: {
                levelInfo.lv = B2;
                levelInfo.type = MC;
                break;
            }
            case L1_PH: {
                levelInfo.lv = Level1;
                levelInfo.type = PH;
                break;
            }

            case L2_PH: {
                levelInfo.lv = Level2;
                levelInfo.type = PH;
                break;
            }

            case L3_PH: {
                levelInfo.lv = Level3;
                levelInfo.type = PH;
                break;
            }

            case L4_PH: {
                levelInfo.lv = Level4;
                levelInfo.type = PH;
                break;
            }
            case L1_GM: {
                levelInfo.lv = Level1;
                levelInfo.number = 1;
                levelInfo.type = GuaMei;
                break;
            }

            case L2_GM: {
                levelInfo.lv = Level2;
                levelInfo.number = 2;
                levelInfo.type = GuaMei;
                break;
            }

            case L3_GM: {
                levelInfo.lv = Level3;
                levelInfo.number = 3;
                levelInfo.type = GuaMei;
                break;
            }

            case L4_GM: {
                levelInfo.lv = Level4;
                levelInfo.number = 4;
                levelInfo.type = GuaMei;
                break;
            }

            case L5_GM: {
                levelInfo.lv = Level5;
                levelInfo.number = 5;
                levelInfo.type = GuaMei;
                break;
            }
            case L6_GM: {
                levelInfo.lv = Level6;
                levelInfo.number = 6;
                levelInfo.type = GuaMei;
                break;
            }
            default: {
                levelInfo.lv = Level1;
                levelInfo.type = MC;
                break;
            }
        }
        return levelInfo;
    }

    /**
     * Maps Level 1 and Level 2 MC or PH codes to the GuaMei code of the same grade; for example,
     * "L2PH" gives lv "L2XX" and grade "Level 2". Any other non-empty code returns a LevelInfo
     * with every string field null and number 0, so callers must check lv.
     */
    public static LevelInfo getRelativeGuaLevel(String levelType) {
        if (TextUtils.isEmpty(levelType)) {
            return null;
        }

        LevelInfo levelInfo = new LevelInfo();
        switch (levelType) {
            case L1_MC: {
                levelInfo.lv = L1_GM;
                levelInfo.grade = Level1;
                levelInfo.type = GuaMei;
                break;
            }
            case L1_PH: {
                levelInfo.lv = L1_GM;
                levelInfo.grade = Level1;
                levelInfo.type = GuaMei;
                break;
            }
            case L2_MC: {
                levelInfo.lv = L2_GM;
                levelInfo.grade = Level2;
                levelInfo.type = GuaMei;
                break;
            }
            case L2_PH: {
                levelInfo.lv = L2_GM;
                levelInfo.grade = Level2;
                levelInfo.type = GuaMei;
                break;
            }
        }
        return levelInfo;
    }

    /**
     * Steps forward within a family and puts a code in lv rather than a display grade. The last
     * code of each family maps to itself (L4MC, L4PH, L4XX), B2MC leads into L1MC, and unknown
     * codes such as "L5XX" get L1MC. grade is filled in only for GuaMei results.
     */
    public static LevelInfo getNextLevelInfo(String levelType){
        if (TextUtils.isEmpty(levelType)) {
            return null;
        }

        LevelInfo levelInfo = new LevelInfo();
        switch (levelType){
            case L1_MC: {
                levelInfo.lv = L2_MC;
                levelInfo.type = MC;
                break;
            }
            case L2_MC: {
                levelInfo.lv = L3_MC;
                levelInfo.type = MC;
                break;
            }
            case L3_MC: {
                levelInfo.lv = L4_MC;
                levelInfo.type = MC;
                break;
            }
            case L4_MC: {
                levelInfo.lv = L4_MC;
                levelInfo.type = MC;
                break;
            }
            case B1_MC: {
                levelInfo.lv = B2_MC;
                levelInfo.type = MC;
                break;
            }
            case B2_MC: {
                levelInfo.lv = L1_MC;
                levelInfo.type = MC;
                break;
            }
            case L1_PH: {
                levelInfo.lv = L2_PH;
                levelInfo.type = PH;
                break;
            }
            case L2_PH: {
                levelInfo.lv = L3_PH;
                levelInfo.type = PH;
                break;
            }
            case L3_PH: {
                levelInfo.lv = L4_PH;
                levelInfo.type = PH;
                break;
            }
            case L4_PH: {
                levelInfo.lv = L4_PH;
                levelInfo.type = PH;
                break;
            }
            case L1_GM: {
                levelInfo.lv = L2_GM;
                levelInfo.grade = Level2;
                levelInfo.type = GuaMei;
                break;
            }
            case L2_GM: {
                levelInfo.lv = L3_GM;
                levelInfo.grade = Level3;
                levelInfo.type = GuaMei;
                break;
            }
            case L3_GM: {
                levelInfo.lv = L4_GM;
                levelInfo.grade = Level4;
                levelInfo.type = GuaMei;
                break;
            }
            case L4_GM: {
                levelInfo.lv = L4_GM;
                levelInfo.grade = Level4;
                levelInfo.type = GuaMei;
                break;
            }
            // This is the last branch, so the missing break changes nothing.
            default:{
                levelInfo.lv = L1_MC;
                levelInfo.type = MC;
            }
        }
        return levelInfo;
    }

    /**
     * Steps back within a family. B1MC and L1PH map to themselves as the first codes of their
     * chains, while L1XX crosses into the MC chain and returns B2MC with type MC. Unmatched codes
     * get L1MC, and grade is never set here.
     */
    public static LevelInfo getPreviousLevelInfo(String levelType){
        if (TextUtils.isEmpty(levelType)) {
            return null;
        }

        LevelInfo levelInfo = new LevelInfo();
        switch (levelType){
            case L1_MC: {
                levelInfo.lv = B2_MC;
                levelInfo.type = MC;
                break;
            }
            case L2_MC: {
                levelInfo.lv = L1_MC;
                levelInfo.type = MC;
                break;
            }
            case L3_MC: {
                levelInfo.lv = L2_MC;
                levelInfo.type = MC;
                break;
            }
            case L4_MC: {
                levelInfo.lv = L3_MC;
                levelInfo.type = MC;
                break;
            }
            case B1_MC: {
                levelInfo.lv = B1_MC;
                levelInfo.type = MC;
                break;
            }
            case B2_MC: {
                levelInfo.lv = B1_MC;
                levelInfo.type = MC;
                break;
            }
            case L1_PH: {
                levelInfo.lv = L1_PH;
                levelInfo.type = PH;
                break;
            }
            case L2_PH: {
                levelInfo.lv = L1_PH;
                levelInfo.type = PH;
                break;
            }
            case L3_PH: {
                levelInfo.lv = L2_PH;
                levelInfo.type = PH;
                break;
            }
            case L4_PH: {
                levelInfo.lv = L3_PH;
                levelInfo.type = PH;
                break;
            }
            case L1_GM: {
                levelInfo.lv = B2_MC;
                levelInfo.type = MC;
                break;
            }
            case L2_GM: {
                levelInfo.lv = L1_GM;
                levelInfo.type = GuaMei;
                break;
            }
            case L3_GM: {
                levelInfo.lv = L2_GM;
                levelInfo.type = GuaMei;
                break;
            }
            case L4_GM: {
                levelInfo.lv = L3_GM;
                levelInfo.type = GuaMei;
                break;
            }
            default:{
                levelInfo.lv = L1_MC;
                levelInfo.type = MC;
            }
        }
        return levelInfo;
    }

    /**
     * Returns this so the call can be chained onto a constructor.
     */
    public LevelItem setLV(String level) {
        mLV = level;
        return this;
    }

    /**
     * Resolves the entrance image from type; L5XX, L6XX and any unknown code fall back to the
     * Level 1 MC image.
     */
    public int getDrawable() {
        switch (type) {
            case B1_MC:
                return R.drawable.entrance_pre_1;
            case B2_MC:
                return R.drawable.entrance_pre_2;
            case L1_MC:
                return R.drawable.entrance_mc_1;
            case L2_MC:
                return R.drawable.entrance_mc_2;
            case L3_MC:
                return R.drawable.entrance_mc_3;
            case L4_MC:
                return R.drawable.entrance_mc_4;
            case L1_PH:
                return R.drawable.entrance_ph1;
            case L2_PH:
                return R.drawable.entrance_ph2;
            case L3_PH:
                return R.drawable.entrance_ph3;
            case L4_PH:
                return R.drawable.entrance_ph4;
            case L1_GM:
                return R.drawable.entrance_gm_1;
            case L2_GM:
                return R.drawable.entrance_gm_2;
            case L3_GM:
                return R.drawable.entrance_gm_3;
            case L4_GM:
                return R.drawable.entrance_gm_4;
            default:
                return R.drawable.entrance_mc_1;
        }

    }


    /**
     * Every entry reports the same view type 0 to the multi-type adapter, so all entries share one
     * layout.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    public boolean isCurrent(int index) {
        return currentPos == index;
    }

    /**
     * Result holder for the lookups above. Which fields are filled depends on the method, and
     * strings that are not set stay null.
     */
    public static class LevelInfo {
        public String lv;
        public String type;
        public int number;
        public String grade;

        /**
         * Serialises the fields to JSON with Gson, which leaves out null fields by default; a
         * result from getLevelInfo therefore prints lv, type and number.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

}
