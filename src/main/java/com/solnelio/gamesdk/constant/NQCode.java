/*
 * Defines the integer results handed back for init, login, payment, exit and logout. It also
 * defines the report types for role events and the string keys used to look up platform, game,
 * channel and version values. Result codes come in success/fail pairs from 1 to 10, where each
 * success is odd and its failure is the next even number.
 */
package com.solnelio.gamesdk.constant;

public class NQCode {

    /**
     * SDK初始化成功
     */
    public static final int CODE_CP_INIT_SUCCESS = 0x01;
    /**
     * SDK初始化失败
     */
    public static final int CODE_CP_INIT_FAIL = 0x02;
    /**
     * SDK登录成功
     */
    public static final int CODE_CP_LOGIN_SUCCESS = 0x03;
    /**
     * SDK登录失败
     */
    public static final int CODE_CP_LOGIN_FAIL = 0x04;
    /**
     * SDK支付成功
     */
    public static final int CODE_CP_PAY_SUCCESS = 0x05;
    /**
     * SDK支付失败
     */
    public static final int CODE_CP_PAY_FAIL = 0x06;
    /**
     * 退出成功
     */
    public static final int CODE_CP_EXIT_SUCCESS = 0x07;
    /**
     * 退出失败
     */
    public static final int CODE_CP_EXIT_FAIL = 0x08;
    /**
     * 切换账号
     */
    public static final int CODE_CP_LOGOUT_SUCCESS = 0x09;
    /**
     * 切换账号
     */
    public static final int CODE_CP_LOGOUT_FAIL = 10;

    /**
     * Zero lies outside the 1 to 10 range of the result codes, so it cannot clash with any of
     * them.
     */
    public static final int CODE_NO_NETWORK = 0x00;


    /**
     * 角色创建
     */
    public static final int REPORT_TYPE_CRETE_ROLE = 1;
    /**
     * 进入服务器
     */
    public static final int REPORT_TYPE_ENTER_SERVICE = 2;
    /**
     * 等级更新
     */
    public static final int REPORT_TYPE_LEVEL_UPDATE = 3;

    /**
     * 内部定义的Key常量
     */
    public static final String MAIN_ACTIVITY = "NQMainActivity";
    public static final String NQ_PLATFORM = "NQ_PLATFORM";
    /**
     * NQ_GF_GAME_ID and NQ_GAME_ID hold the same string, so both name one key. Changing only one
     * of them would split them into two different entries.
     */
    public static final String NQ_GF_GAME_ID = "NQ_GAME_ID";
    public static final String NQ_GF_TOP_GAME_ID = "NQ_TOP_GAME_ID";
    /**
     * These two keys and channelName are lower camel case rather than NQ_-prefixed, so lookups
     * must use these exact strings.
     */
    public static final String NQ_CHANNEL_ID = "channelId";
    public static final String NQ_TOP_GAME_ID = "topGameId";
    public static final String NQ_GAME_ID = "NQ_GAME_ID";
    public static final String NQ_VERSION_CODE = "NQ_VERSION_CODE";
    public static final String NQ_CHANNEL_NAME = "channelName";//渠道名
    public static final String NQ_AD_ID = "NQ_ADID";

}
