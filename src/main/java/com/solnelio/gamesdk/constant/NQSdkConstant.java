/*
 * Holds SDK-wide runtime state as mutable statics: the current activity, the logged-in UID and
 * token, feature flags and channel ids. It also holds the keys for values kept in the NQ_XML
 * preference file. Other classes read and write these fields directly, with no locking. Whatever
 * assigns context, UID and AUTO_TOKEN therefore has to do so before any code that reads them runs.
 */
package com.solnelio.gamesdk.constant;

import android.app.Activity;

import com.solnelio.gamesdk.common.model.protocol.bean.TokenInfo;

/**
 * 常量信息
 */
public class NQSdkConstant {
    public static int SDK_VER; //SDK版本号
    /**
     * NQAccountManager's static initializer calls getFilesDir() on this through context(). If it
     * is still null when that class first loads, class initialization fails with a
     * NullPointerException.
     */
    public static Activity context;
    public static String UID;
    public static String AUTO_TOKEN;
    public static String REFERER = "";
    /**
     * Plain int switches that start at 0 until assigned elsewhere.
     */
    public static int needFcm = 0, needBind = 0;
    public static boolean isPluginInit = false, isAdPluginInit = false, isFusionPluginInit = false;
    public static boolean NQIsBindPhone = false;
    public static boolean isLoginCancel = false;
    public static boolean isPay = false;
    /**
     * Created eagerly, so reads see an empty TokenInfo rather than null until something replaces
     * it.
     */
    public static TokenInfo tokenInfo = new TokenInfo();
    public static String H5URL;

    /***
     * 获取上下文
     */
    public static Activity context() {
        return context;
    }

    /**
     * 配置文件保存
     */
    public static final String NQ_XML = "nq_xml";

    public static final String NQ_AD_FIRST_ACTIVE = "nq_ad_first_active";
    public static final String NQ_CHANGE_ADID = "nq_change_adid";
    /**
     * 渠道号
     */
    public static String cid = "1";
    public static String aid = "1";
    public static String tcid = "1";
    /**
     * AndroidId,androidMac保存
     */
    public static final String NQ_ANDROID_ID = "nq_android_id";
    public static final String NQ_ANDROID_MAC = "nq_android_mac";
    /**
     * This is only the preference key name; the token value itself lives in AUTO_TOKEN.
     */
    public static final String NQ_AUTO_TOKEN = "auto_token";

    public static final String NQ_OAID = "nq_oaid";

    /**
     * 是否模拟器保存
     */
    public static final String NQ_IS_SIMULATION = "nq_is_simulation";

    /*是否已阅读用户协议*/
    public static final String NQ_ACCOUNT_READ_USER_AGREEMENT = "nq_account_read_user_agreement";

    public static final String NQ_ACCOUNT="account";

    public static final String NQ_PASSWORD="password";

    public static final String NQ_DEVICE_INFO = "nq_device_info";


    /**
     * Continues the request-code run that NQChannelConstant picks up with its call-phone and
     * storage codes.
     */
    public static final int REQUEST_PERMISSION_BELOW_29 = 0x77b, PAY_WEB_SUCCESS_REQUEST = 0x77c;
    public static final String NQ_HAS_READ_USER_AGREEMENT = "nq_has_read_user_agreement";

    /**
     * 是否是账号登录
     */
    public static final String NQ_IS_ACCOUNT_LOGIN = "nq_is_account_login";
}
