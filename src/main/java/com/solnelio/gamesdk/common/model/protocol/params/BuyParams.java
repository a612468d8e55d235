/*
 * Carries one purchase request as nine String fields, read and written only through plain getters
 * and setters that check nothing. Amounts and flags are all text, so their format is whatever the
 * caller sets.
 */
package com.solnelio.gamesdk.common.model.protocol.params;

/**
 * 支付参数
 */

public class BuyParams {

    /**
     * top_game_id and game_id are stored separately; nothing here derives one from the other.
     */
    private String top_game_id; //父游戏id
    private String game_id; //游戏id
    private String goods_name; //产品名称
    private String player_name;  //	游戏角色名
    private String order_id;      //渠道订单号
    /**
     * Kept exactly as set with no rounding or validation, so for example "6.00" and "6" stay
     * distinct values.
     */
    private String money;         //订单金额
    private String pay_type;      //支付类型
    /**
     * Null until set; no default address is filled in here.
     */
    private String callback;      //回调地址
    /**
     * A flag kept as a string, so callers compare text rather than a boolean.
     */
    private String is_install;    //当前是否app

    public String getTop_game_id() {
        return top_game_id;
    }

    public void setTop_game_id(String top_game_id) {
        this.top_game_id = top_game_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getIs_install() {
        return is_install;
    }

    public void setIs_install(String is_install) {
        this.is_install = is_install;
    }
}
