/*
 * Central list of the SDK's server endpoints as string constants. Most are built by appending a
 * "ct=group&ac=action" query to one base address, which ends with the query mark so each suffix
 * becomes the query string. Groups include system, user, info, push, pay, role, sms and message.
 */
package com.solnelio.gamesdk.common.model.net;

/**
 * Holds only static fields and is never instantiated here. The final constants are fixed at build
 * time. The non-final ones, such as CP_LOGIN and the GF_ addresses, start empty or with a default
 * and can be reassigned at runtime. Code reading them must therefore expect whatever value they
 * hold at that moment, including the empty string.
 */
public class BaseApi {

    /**
     * Every BASE_API constant depends on this value. For example, NQ_INIT is this base plus
     * "ct=system&ac=init". Changing the host or path moves all of those endpoints together.
     * AD_UPLOAD_LOG is written out as its own path on the host, so it would need a separate edit.
     */
    private static final String BASE_API = "https://api.sdk-host.example/common/?";

    // 初始化
    public static final String NQ_INIT = BASE_API + "ct=system&ac=init";

    // 账号密码登陆
    public static final String NQ_ACCOUNT_LOGIN = BASE_API + "ct=user&ac=login";

    // 默认注册
    public static final String NQ_DEFAULT_REGISTER = BASE_API + "ct=user&ac=register";

    // 快速注册
    public static final String NQ_QUICK_REGISTER = BASE_API + "ct=user&ac=openLogin";

    // 自动登陆
    public static final String NQ_AUTO_LOGIN = BASE_API + "ct=user&ac=tokenLogin";

    /**
     * Builds the same query, "ct=user&ac=editPassword", as GF_PHONE_MODIFY_PWD, so both resolve to
     * one server action. Because the GF field is not final, the two can drift apart if
     * GF_PHONE_MODIFY_PWD is reassigned at runtime.
     */
    public static final String NQ_MODIFY_PASS_PHONE = BASE_API + "ct=user&ac=editPassword";

    // 注册上报
    public static final String NQ_REGISTER_REPORT = BASE_API + "ct=user&ac=registerReport";

    // 自动升级检查
    public static final String NQ_CHECK_UPDATE = BASE_API + "ct=info&ac=forceUpdate";

    // 查询配置
    public static final String NQ_CONFIG_INFO = BASE_API + "ct=info&ac=externalArgs";

    // APP 激活上报
    public static final String NQ_APP_ACTIVATE = BASE_API + "ct=system&ac=activate";

    // 登陆激活上报
    public static final String NQ_LOGIN_ACTIVATE = BASE_API + "ct=system&ac=activateLogin";

    // 渠道上报
    public static final String NQ_CHANNEL_REPORT = BASE_API + "ct=system&ac=adReport";

    // 质量监控上报
    public static final String AD_UPLOAD_LOG = "https://api.sdk-host.example/gamelog2";

    // 闪玩 - 自动登录
    public static final String NQ_FLASH_LOGIN = BASE_API + "ct=user&ac=flashLogin";

    /**
     * 游客模式登录
     */
    // 新手 - 试玩模式
    public static final String NQ_PHONE_LOGIN = BASE_API + "ct=user&ac=freeLogin";

    // 绑定手机号
    public static final String NQ_BIND_PHONE = BASE_API + "ct=user&ac=bind";


    /**
     * 下发开关
     */
    // 获取下发开关
    public static final String NQ_VIP_POPUP = BASE_API + "ct=push&ac=getPush";

    // 下发开关点击事件日志
    public static final String NQ_CLICK_PUSH = BASE_API + "ct=push&ac=clickPush";

    // 下发开关-展示上报
    public static final String NQ_SHOW_PUSH = BASE_API + "ct=push&ac=showPush";

    /**
     * 支付API
     */
    // 新 验证支付 API
    public static final String NQ_PAY_STATUS = BASE_API + "ct=pay&ac=statusNew";

    //商品列表
    public static final String NQ_QUERY_PRODUCT = BASE_API + "ct=pay&ac=product";
    //融合登录接口
    public static final String NQ_FUSION_LOGIN = BASE_API + "ct=user&ac=fusionLogin";
    //融合三方支付
    public static final String NQ_FUSION_ORDER = BASE_API + "ct=pay&ac=fusionOrder";
    //生成三方订单接口
    public static final String NQ_PAY_ORDER = BASE_API + "ct=pay&ac=order";

    /**
     * 角色上报
     */
    // 角色创建上报
    public static final String NQ_ROLE_CREATE = BASE_API + "ct=role&ac=create";

    // 角色登陆上报
    public static final String NQ_ROLE_LOGIN = BASE_API + "ct=role&ac=login";

    // 角色等级上报
    public static final String NQ_ROLE_LEVEL = BASE_API + "ct=role&ac=level";

    // 官方支付
    public static final String NQ_PAY_PLATFORM_COST = BASE_API + "ct=pay&ac=coinPlatformCost";

    //官方支付展示条件
    public static final String NQ_PAY_PLATFORM_SHOW = BASE_API + "ct=pay&ac=coinPlatformPay";

    //官方平台支付
    public static final String NQ_PAY_PLATFORM = BASE_API + "ct=pay&ac=coinPlatformPay";

    //闪玩融合
    public static final String NQ_FUSION_SDK = BASE_API + "ct=response&ac=fusionSdk";

    //CP登录地址
    public static String CP_LOGIN = "";

    //CP下单地址
    public static String CP_BUY_ORDER = "";

    //获取优惠券列表
    public static final String NQ_GET_CASH_COUPON_LIST = BASE_API + "ct=pay&ac=couponList";

    //融合服务器初始化
    public static final String NQ_FUSION_INIT = BASE_API + "ct=system&ac=fusionInit";

    //发送验证码接口
    public static final String NQ_SMS_SEND = BASE_API + "ct=sms&ac=send";

    //实名认证反馈接口
    public static final String NQ_REAL_NAME = BASE_API + "ct=user&ac=realName";

    //查询实名认证状态接口
    public static final String NQ_REAL_NAME_STATE = BASE_API + "ct=user&ac=realNameState";

    //崩溃日志上报接口
    public static final String NQ_CRASH_REPORT = BASE_API + "ct=system&ac=crash";

    //关键节点上报接口
    public static final String NQ_TIME_POINT_REPORT = BASE_API + "ct=message&ac=logsTimePoint";

    //GF登录地址
    public static String GF_LOGIN = "";

    //GF获取验证码地址
    public static String GF_SEND_CODE = "";

    //GF计费地址
    public static String GF_TO_PAY = "";

    //GF订单验证地址
    public static String GF_CHECK_ORDER = "";

    //GF实名反馈地址
    public static String GF_REAL_IDCARD = "";

    //GF独立SDK创建订单地址
    public static String GF_CREATE_ORDER = "";

    //GF独立SDK角色上报地址
    public static String GF_USER_INFO_UP = "";

    //GF独立SDK心跳上报地址
    public static String GF_HEARTBEAT_UP = BASE_API + "ct=message&ac=logsTimePoint";

    //GF独立SDK退出登录上报地址
    public static String GF_LOGOUT = BASE_API + "ct=user&ac=logout";

    //GF快速获取注册账户地址
    public static String GF_QUICK_REG = "";

    //GF手机获取注册账户地址
    public static String GF_REG_GET_ACCOUNT = "";

    //GF重置密码地址
    public static String GF_REPASSWORD = "";

    //GF绑定手机地址
    public static String GF_BIND_PHONE = "";

    //GF验证码校验地址
    public static String GF_CODE_VERIFY = BASE_API + "ct=sms&ac=verify";

    //GF手机重置密码地址
    public static String GF_PHONE_REPASSWORD = BASE_API + "ct=user&ac=repassword";

    //GF手机修改密码地址
    public static String GF_PHONE_MODIFY_PWD = BASE_API + "ct=user&ac=editPassword";
}
