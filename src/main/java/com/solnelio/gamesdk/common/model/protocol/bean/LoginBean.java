/*
 * Carries one login result as strings with two nested objects, token_info and user_info. The first
 * seven fields have getters and setters. clientstatus, token_info and user_info have only getters,
 * so code outside this class cannot set them through a method and they stay null unless filled by
 * field access.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

/**
 * What the game gets on a successful login.
 */
public class LoginBean {

    /**
     * uid, token, vsign and time are all plain strings; nothing here checks or parses them.
     */
    private String uid;
    private String token;
    private String vsign;
    private String time;
    private String userName;
    private String game_model;
    private String clientstatus;
    /**
     * token_info is a TokenInfo, which holds its own uid beside auto_token.
     */
    private TokenInfo token_info;
    private UserInfo user_info;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVsign() {
        return vsign;
    }

    public void setVsign(String vsign) {
        this.vsign = vsign;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGame_model() {
        return game_model;
    }

    public void setGame_model(String game_model) {
        this.game_model = game_model;
    }

    public String getClientstatus() {
        return clientstatus;
    }

    public TokenInfo getToken_info() {
        return token_info;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    /**
     * UserInfo is read-only: its four strings have getters and no setters.
     */
    public static class UserInfo {

        private String fcm;
        private String phone;
        /**
         * pwd is kept as a plain string field with a getter.
         */
        private String pwd;
        private String show_phone;

        public String getFcm() {
            return fcm;
        }

        public String getPhone() {
            return phone;
        }

        public String getPwd() {
            return pwd;
        }

        public String getShow_phone() {
            return show_phone;
        }
    }
}
