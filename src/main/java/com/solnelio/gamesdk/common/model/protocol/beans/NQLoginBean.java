/*
 * Holds a login or sign-up answer in read-only fields. Every value is a string except age, an int
 * that stays 0 when it is not filled.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * The server's answer to a login or sign-up.
 */
public class NQLoginBean {

    private String rid;
    private String username;
    private String token;
    private String vsign;
    private String time;
    private String game_model;
    /**
     * isnew is text, not a boolean, so callers compare it as a string.
     */
    private String isnew;
    private String phone;
    /**
     * age is 0 both when it is missing and when it is really zero.
     */
    private int age;

    public String getRid() {
        return rid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getVsign() {
        return vsign;
    }

    public String getTime() {
        return time;
    }

    public String getGame_model() {
        return game_model;
    }

    public String getIsnew() {
        return isnew;
    }

    public String getPhone() {
        return phone;
    }

    public int getAge() {
        return age;
    }
}
