/*
 * Two read-only strings, auto_token and uid, that stay null unless filled by field access.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

/**
 * The session token the server hands out at login.
 */
public class TokenInfo {

    private String auto_token;
    private String uid;

    public String getAuto_token() {
        return auto_token;
    }

    public String getUid() {
        return uid;
    }
}
