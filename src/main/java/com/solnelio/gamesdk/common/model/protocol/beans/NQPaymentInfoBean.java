/*
 * Three read-only strings: the order number cno, the pay page url and payType. They stay null
 * until filled.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * A created order: its number and the page that takes the payment.
 */
public class NQPaymentInfoBean {

    private String cno;
    private String url;
    private String payType;

    public String getCno() {
        return cno;
    }

    public String getUrl() {
        return url;
    }

    public String getPayType() {
        return payType;
    }
}
