/*
 * Carries one int, adult, that stays 0 until it is filled.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

public class NQFcmBean {

    private int adult;

    public int getAdult() {
        return adult;
    }
}
