/*
 * Holds an order's state as an int, along with a pay type, the report text and the same entries
 * again as a typed list. order_list entries reuse NQReportBean, so each one carries order_id,
 * money and uid.
 */
package com.solnelio.gamesdk.common.model.protocol.bean;

import com.solnelio.gamesdk.common.model.protocol.beans.NQReportBean;

import java.util.List;

/**
 * An order's state: status 2 is paid; report is the paid entries as JSON text.
 */
public class NQCheckOrderBean {

    /**
     * status is 0 until filled.
     */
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

    /**
     * A paid order in order_list: the same entry as a report.
     */
    public static class orderList extends NQReportBean {
    }
}
