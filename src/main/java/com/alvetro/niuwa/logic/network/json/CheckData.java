/*
 * A model of a check-in recommendation page: four plan slots i1 to i4, plus current, which names
 * the selected slot. The getters map current to that slot's CheckDetail and to fixed description,
 * title and type strings. They return null or an empty string when current is "unjoin", null or
 * any other value. CheckDetail reads its state string through equality checks and groups them into
 * two derived flags.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * @desc 打卡推荐页面
 */
public class CheckData {

    /**
     * i1 : {"quantity":5,"state":"unjoin|join|leant|success|fail","target":"5","rest":1,"calendar":["E2017-11-20","E2017-11-21","2017-11-22","2017-11-23","2017-11-24"],"lack":1}
     * i2 : {"quantity":1,"state":"unjoin|join|leant|success|fail","target":"1","rest":2,"calendar":[],"lack":1}
     * i3 : {"quantity":2,"state":"unjoin|join|leant|success|fail","target":"2","rest":3,"calendar":[],"lack":1}
     * i4 : {"quantity":3,"state":"unjoin|join|leant|success|fail","target":"3","rest":1,"calendar":[],"lack":2}
     * current : net
     * nick : 第一天的旅行
     */

    public CheckDetail i1;
    public CheckDetail i2;
    public CheckDetail i3;

    public CheckDetail i4;
    public String current;   //unjoin
    public String nick;
    public String ava;

    /**
     * Calls equals on the literal, so a null current gives false instead of throwing; the isI1 to
     * isI4 checks work the same way.
     */
    public boolean isUnJoin() {
        return "unjoin".equals(current);
    }

    public boolean isI1() {
        return "i1".equals(current);
    }

    public boolean isI2() {
        return "i2".equals(current);
    }

    public boolean isI3() {
        return "i3".equals(current);
    }

    public boolean isI4() {
        return "i4".equals(current);
    }

    /**
     * Example: current "i3" fails the i1 and i2 checks and returns i3. "unjoin" matches none and
     * returns null, so callers must null-check.
     */
    public CheckDetail getCheckDetail() {
        if (isI1()) {
            return i1;
        } else if (isI2()) {
            return i2;
        } else if (isI3()) {
            return i3;
        } else if (isI4()) {
            return i4;
        }

        return null;
    }

    /**
     * Uses the same dispatch as getCheckDetail but returns fixed display text; for example "i2"
     * gives "30天学习16次". Unmatched keys give an empty string, not null.
     */
    public String getDesc() {
        if (isI1()) {
            return "15天学习8次";
        } else if (isI2()) {
            return "30天学习16次";
        } else if (isI3()) {
            return "90天学习45次";
        } else if (isI4()) {
            return "180天学习85次";
        }

        return "";
    }

    /**
     * Example: "i4" yields "180日". Any current outside i1 to i4 yields an empty string.
     */
    public String getTitle() {
        if (isI1()) {
            return "15日";
        } else if (isI2()) {
            return "30日";
        } else if (isI3()) {
            return "90日";
        } else if (isI4()) {
            return "180日";
        }

        return "";
    }

    /**
     * Returns "15Days" through "180Days" for i1 to i4 in that order, and an empty string for
     * anything else.
     */
    public String getAmplitudeType() {
        if (isI1()) {
            return "15Days";
        } else if (isI2()) {
            return "30Days";
        } else if (isI3()) {
            return "90Days";
        } else if (isI4()) {
            return "180Days";
        }

        return "";
    }

    public static class CheckDetail {
        /**
         * quantity : 5
         * state : unjoin|join|leant|success|fail
         * target : 5
         * rest : 1
         * calendar : ["E2017-11-20","E2017-11-21","2017-11-22","2017-11-23","2017-11-24"]
         * lack : 1
         */

        public int quantity;
        public String state;    //打卡流程 offline|checked|success|fail
        public String target;   //目标次数
        public int rest;        //剩余次数
        public List<String> calendar;
        public int lack;        //已经补签的日子的数量

        /**
         * Each state check calls equals on a literal, so a null state makes every check, and both
         * derived flags, false.
         */
        public boolean isJoin() {
            return "join".equals(state);
        }

        /**
         * Matches the state string "leant" or "learnt".
         */
        public boolean isLeant() {
            return "leant".equals(state) || "learnt".equals(state);
        }

        public boolean isChecked() {
            return "checked".equals(state);
        }

        public boolean isSuccess() {
            return "success".equals(state);
        }

        public boolean isFail() {
            return "fail".equals(state);
        }

        /**
         * True for join, leant, learnt or checked. Example: state "success" gives false here but
         * true in hasCheckEntrance; the two flags never hold at once.
         */
        public boolean hasShareCheck() {
            return isLeant() || isChecked() || isJoin();
        }

        public boolean hasCheckEntrance() {
            return isSuccess() || isFail();
        }
    }
}
