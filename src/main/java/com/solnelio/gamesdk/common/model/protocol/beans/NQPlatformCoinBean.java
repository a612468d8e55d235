/*
 * Three read-only strings: coin and cost are amounts kept as text, and couponlist is raw text the
 * caller parses.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * The account's platform coins, the cost in coins and its coupons as JSON text.
 */
public class NQPlatformCoinBean {

    private String coin;
    /**
     * Comparing cost with coin needs both parsed first, because they are strings.
     */
    private String cost;
    private String couponlist;

    public String getCoin() {
        return coin;
    }

    public String getCost() {
        return cost;
    }

    public String getCouponlist() {
        return couponlist;
    }
}
