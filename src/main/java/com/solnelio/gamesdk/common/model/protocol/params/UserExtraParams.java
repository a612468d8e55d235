/*
 * Holds one role report that the game fills through setters before handing it to the SDK. type is
 * the only int and stays 0 unless set, which is none of the 1, 2 or 3 event codes. Every other
 * value is a string, including numbers such as level, vip_level, power and balance, so the caller
 * formats them and nothing here checks or parses them. Each getter returns exactly what its setter
 * stored, and null when nothing was set.
 */
package com.solnelio.gamesdk.common.model.protocol.params;

/**
 * A game role as the game reports it; type 1 create, 2 enter server, 3 level up.
 */
public class UserExtraParams {

    private int type;
    private String userId;
    private String player_id;
    private String player_name;
    private String level;
    private String vip_level;
    private String server_id;
    private String server_name;
    private String power;
    /**
     * create_time is stored as given; no format is set or checked here.
     */
    private String create_time;
    /**
     * currency and balance are free text, passed on as the game supplies them.
     */
    private String currency;
    private String balance;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
