/*
 * Carries one string, sms_token, with a getter and no setter.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

public class NQCodeBean {

    private String sms_token;

    public String getSms_token() {
        return sms_token;
    }
}
