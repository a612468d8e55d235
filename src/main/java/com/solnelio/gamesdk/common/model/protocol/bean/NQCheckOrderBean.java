package com.solnelio.gamesdk.common.model.protocol.bean;

import java.util.List;

/**
 * An order's state: status 2 is paid; report is the paid entries as JSON text.
 */
public class NQCheckOrderBean {

    private int status;
    private String payType;
    private String report;
    private List<orderList> order_list;

    public int getStatus() {
        return status;
    }

    public String getPayType() {
        return payType;
    }

    public String getReport() {
        return report;
    }

    public List<orderList> getOrder_list() {
        return order_list;
    }

    public static class orderList {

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
}
