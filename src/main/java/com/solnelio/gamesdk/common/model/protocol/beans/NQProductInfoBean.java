/*
 * Four read-only strings for a product; price and discount_money are amounts kept as text and must
 * be parsed before any arithmetic.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * A product as the server prices it; paytype is a JSON array of the pay types offered.
 */
public class NQProductInfoBean {

    private String productname;
    private String price;
    private String discount_money;
    private String paytype;

    public String getProductname() {
        return productname;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_money() {
        return discount_money;
    }

    public String getPaytype() {
        return paytype;
    }
}
