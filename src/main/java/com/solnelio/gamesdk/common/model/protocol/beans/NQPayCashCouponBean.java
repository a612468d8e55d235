/*
 * Holds coupon data for a payment: the coupon list, time and sign as Strings, plus an inner Coupon
 * type describing one coupon with its raw amounts and display texts. couponlist is a single
 * String, not a collection of Coupon, so the outer type never builds Coupon objects itself, and
 * turning that text into Coupon values is left to the caller.
 */
package com.solnelio.gamesdk.common.model.protocol.beans;

/**
 * 支付时的现金券
 */

public class NQPayCashCouponBean {

    private String couponlist;
    private String time;
    private String sign;

    public String getCouponlist() {
        return couponlist;
    }

    public void setCouponlist(String couponlist) {
        this.couponlist = couponlist;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    /**
     * Coupon is a non-static inner class, so creating one with new needs an enclosing
     * NQPayCashCouponBean instance, written as outer.new Coupon().
     */
    public class Coupon {

        /**
         * These fields have no access modifier, so code in this package can read and write them
         * directly as well as through the getters.
         */
        String couponuserid;
        String name;
        /**
         * quota and concession sit beside showquota and showconcession as independent strings;
         * nothing here derives the display form from the raw one.
         */
        String quota;
        String concession;
        String status;
        String showquota;
        String showconcession;
        String showmsg;

        public String getCouponuserid() {
            return couponuserid;
        }

        public void setCouponuserid(String couponuserid) {
            this.couponuserid = couponuserid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getQuota() {
            return quota;
        }

        public void setQuota(String quota) {
            this.quota = quota;
        }

        public String getConcession() {
            return concession;
        }

        public void setConcession(String concession) {
            this.concession = concession;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getShowquota() {
            return showquota;
        }

        public void setShowquota(String showquota) {
            this.showquota = showquota;
        }

        public String getShowconcession() {
            return showconcession;
        }

        public void setShowconcession(String showconcession) {
            this.showconcession = showconcession;
        }

        public String getShowmsg() {
            return showmsg;
        }

        public void setShowmsg(String showmsg) {
            this.showmsg = showmsg;
        }
    }
}
