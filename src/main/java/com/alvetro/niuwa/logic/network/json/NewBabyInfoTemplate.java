/*
 * Holds two request bodies for baby profile data: PatchBabyInfoTemplate carries an _id along with
 * the profile fields, PutBabyInfoTemplate the same fields without one. Both are filled only
 * through their constructors.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class NewBabyInfoTemplate implements Serializable {

    public static class PatchBabyInfoTemplate implements Serializable{
        public String nick;
        public long bd;
        public String _id;
        public String ava;
        public String gender;

        /**
         * Parameters put _id first, then nick, bd, ava, gender; swapping two String arguments
         * still compiles but fills the wrong fields.
         */
        public PatchBabyInfoTemplate(String _id, String nick, long bd, String ava, String gender) {
            this.nick = nick;
            this.bd = bd;
            this._id = _id;
            this.ava = ava;
            this.gender = gender;
        }
    }

    public static class PutBabyInfoTemplate implements Serializable{
        public String nick;
        public long bd;
        public String ava;
        public String gender;

        public PutBabyInfoTemplate(String nick, long bd, String ava, String gender) {
            this.nick = nick;
            this.bd = bd;
            this.ava = ava;
            this.gender = gender;
        }
    }

}
