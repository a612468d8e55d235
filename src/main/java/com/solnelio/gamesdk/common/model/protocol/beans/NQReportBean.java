/*
 * One paid-order entry as three read-only strings, order_id, money and uid, shared as the base of
 * NQCheckOrderBean.orderList.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

public class NQReportBean {

    private String order_id;
    private String money;
    private String uid;

    public String getOrder_id() {
        return order_id;
    }

    public String getMoney() {
        return money;
    }

    public String getUid() {
        return uid;
    }
}
