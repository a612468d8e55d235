/*
 * Holds one payment request as eleven string fields with getters only. There are no setters and no
 * constructor that takes values, so a reflection-based JSON reader must fill the private fields,
 * and any key the page leaves out stays null. Every value, price and levels included, stays text,
 * so turning it into a number is left to whoever reads it.
 */
package com.solnelio.mobile.h5;

/**
 * What the page sends with naiquclient:pay (JSON); read by H5MainActivity.pay.
 */
public class NQH5Pay {

    private String roleid;
    private String rolename;
    private String serverid;
    private String servername;
    private String gamecno;
    private String rolelevel;
    private String productid;
    private String viplevel;
    private String productname;
    private String price;
    private String extradata;

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getGamecno() {
        return gamecno;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getProductid() {
        return productid;
    }

    public String getViplevel() {
        return viplevel;
    }

    public String getProductname() {
        return productname;
    }

    public String getPrice() {
        return price;
    }

    public String getExtradata() {
        return extradata;
    }
}
