/*
 * Holds pay_data, which has two strings: url and safe_url. Both have getters only, and pay_data
 * itself stays null until filled, so callers should check it before reading either url.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

/**
 * A game server's answer to an order: where to pay.
 */
public class buyBean {

    private PayData pay_data;

    public PayData getPay_data() {
        return pay_data;
    }

    public static class PayData {

        private String url;
        private String safe_url;

        public String getUrl() {
            return url;
        }

        public String getSafe_url() {
            return safe_url;
        }
    }
}
