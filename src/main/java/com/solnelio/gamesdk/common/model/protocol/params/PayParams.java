/*
 * Collects payment parameters in two sets: older snake_case fields whose accessors are mostly
 * marked @Deprecated, and newer camelCase fields with plain accessors. Several pairs are described
 * by their comments as the same thing (vip_level and vipLevel, server_id and serverId,
 * service_name and serverName, player_name and roleName, player_id and roleId), yet nothing copies
 * one into the other, so callers must fill whichever set the reader uses. The only logic is in
 * getExtraData, which falls back to gameCno when extraData is empty.
 */
package com.solnelio.gamesdk.common.model.protocol.params;

import android.text.TextUtils;

/**
 * 支付参数
 */

public class PayParams {
    private String top_game_id; //父游戏id
    private String game_id; //游戏id
    private String goods_id; //商品id
    private String goods_name; //商品名称
    private String level;
    private String vip_level;      //vip等级
    /**
     * amount and productAmount are both strings with no numeric form enforced, and neither is
     * derived from the other.
     */
    private String amount;         //支付金额
    private String player_name;  //	游戏角色名
    private String server_id;   //	服务器id
    private String service_name; //	服务器名字
    private String uid;          //	登录用户uid
    private String uname;        //	登录用户名
    private String reg_time;     //	游戏角色注册时间
    private String player_id;   //	游戏角色id
    private String callback;      //回调地址
    private String cpbill;        //cp订单参数

    /**
     * Start of the camelCase set; these fields are independent of the ones above, so setting
     * vipLevel, for example, leaves vip_level null.
     */
    private String vipLevel;   //vip等级
    private String roleId;      //角色id
    private String roleName;    //角色name
    private String roleLevel;   //角色等级
    private String serverId;    //服务器id
    private String serverName;   //服务器名字
    private String rolePower;   //	游戏角色战斗力
    /**
     * gameCno is also the fallback that getExtraData returns, so it must be set whenever extraData
     * might be empty and a pass-through value is still needed.
     */
    private String gameCno;    //	游戏透传参数
    private String productId;    //游戏产品id
    private String productName;    //游戏产品名
    private String productAmount;    //游戏产品金额

    /**
     * Takes priority over gameCno whenever it is non-empty.
     */
    private String extraData; // 扩展后的游戏透传参数

    /**
     * Deprecated accessors still read and write their own fields; the annotation only marks them
     * and does not route them to the newer fields.
     */
    @Deprecated
    public String getTop_game_id() {
        return top_game_id;
    }

    @Deprecated
    public void setTop_game_id(String top_game_id) {
        this.top_game_id = top_game_id;
    }

    @Deprecated
    public String getGame_id() {
        return game_id;
    }

    @Deprecated
    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    @Deprecated
    public String getGoods_id() {
        return goods_id;
    }

    @Deprecated
    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    @Deprecated
    public String getGoods_name() {
        return goods_name;
    }

    @Deprecated
    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    @Deprecated
    public String getLevel() {
        return level;
    }

    @Deprecated
    public void setLevel(String level) {
        this.level = level;
    }

    @Deprecated
    public String getVip_level() {
        return vip_level;
    }

    @Deprecated
    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    @Deprecated
    public String getAmount() {
        return amount;
    }

    @Deprecated
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Deprecated
    public String getPlayer_name() {
        return player_name;
    }

    @Deprecated
    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    @Deprecated
    public String getServer_id() {
        return server_id;
    }

    @Deprecated
    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    @Deprecated
    public String getService_name() {
        return service_name;
    }

    @Deprecated
    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    /**
     * Unlike its neighbours these accessors are not deprecated, so uid is read and written the
     * same way whichever field set a caller uses.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Deprecated
    public String getUname() {
        return uname;
    }

    @Deprecated
    public void setUname(String uname) {
        this.uname = uname;
    }

    @Deprecated
    public String getReg_time() {
        return reg_time;
    }

    @Deprecated
    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    @Deprecated
    public String getPlayer_id() {
        return player_id;
    }

    @Deprecated
    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    @Deprecated
    public String getCallback() {
        return callback;
    }

    @Deprecated
    public void setCallback(String callback) {
        this.callback = callback;
    }

    @Deprecated
    public String getCpbill() {
        return cpbill;
    }

    @Deprecated
    public void setCpbill(String cpbill) {
        this.cpbill = cpbill;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getGameCno() {
        return gameCno;
    }

    public void setGameCno(String gameCno) {
        this.gameCno = gameCno;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }

    /**
     * Returns extraData unless TextUtils.isEmpty reports it null or zero-length, in which case
     * gameCno is returned. For example extraData=null with gameCno="abc" gives "abc", while
     * extraData="x" gives "x" whatever gameCno holds. A blank but non-empty value such as " " is
     * not empty to TextUtils, so it is returned as is; if both are null the result is null.
     */
    public String getExtraData() {
        if (TextUtils.isEmpty(extraData)) {
            return gameCno;
        }

        return extraData;
    }

    /**
     * Passing null or "" does not clear the result, because the next getExtraData call falls back
     * to gameCno.
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
