/*
 * Holds one role report from the page as eleven string fields with getters only. Values arrive
 * only when a reflection-based JSON reader sets the private fields, and keys the page leaves out
 * stay null. Level, power, balance, currency and creation time stay text, and no format is checked
 * here, so any conversion is left to the reader.
 */
package com.solnelio.mobile.h5;

/**
 * What the page sends with naiquclient:role (JSON); type is create, login, or anything else for a
 * level up.
 */
public class NQH5Role {

    private String type;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String serverid;
    private String servername;
    private String power;
    private String rolecreatetime;
    private String currency;
    private String balance;
    private String viplevel;

    public String getType() {
        return type;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getPower() {
        return power;
    }

    public String getRolecreatetime() {
        return rolecreatetime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getBalance() {
        return balance;
    }

    public String getViplevel() {
        return viplevel;
    }
}
