package com.alvetro.niuwa.logic.network.http.entity;

/**
 * Request body for changing the user's profile; callers fill one slot and leave the rest null,
 * which Gson leaves out.
 */
public class UserEntity {
    public String nick;
    public String ava;
    public String pwd;
    public String city;
    public String bg;
    public String desc;

    public UserEntity(String nick, String ava, String pwd, String city, String bg, String desc) {
        this.nick = nick;
        this.ava = ava;
        this.pwd = pwd;
        this.city = city;
        this.bg = bg;
        this.desc = desc;
    }
}
