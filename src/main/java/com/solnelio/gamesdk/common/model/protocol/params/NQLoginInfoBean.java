/*
 * Holds one saved account as two plain strings with getters and setters; pass holds either a
 * password or a token, as the code storing it chooses.
 */
package com.solnelio.gamesdk.common.model.protocol.params;

/**
 * A saved account: name and password (or token).
 */
public class NQLoginInfoBean {

    /**
     * Both fields are null until set; nothing here checks them.
     */
    private String user;
    private String pass;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
