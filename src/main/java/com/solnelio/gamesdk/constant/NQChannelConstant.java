/*
 * Holds process-wide channel and login settings as mutable static fields, along with preference
 * keys and permission request codes. Most fields start null or false and are assigned elsewhere.
 * The two helpers combine the registration switches with an emulator flag read from shared
 * preferences.
 */
package com.solnelio.gamesdk.constant;

import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;

public class NQChannelConstant {

    public static String  UserAgreement;
    public static String  archival;
    public static String  QQService;
    public static String  NQToWechatUrl;
    public static String  NQToWechatText;
    public static String weChatService = "https://work.weixin.qq.com/ca/cawexample000000";
    public static String  phoneNumber;
    public static String  gzhService;
    public static String  PrivacyProtocol;
    public static String serviceTime = "09:30-20:00";
    public static String show_phone;
    public static String shanyanAppId, shanyanSecret;
    public static String userCenter;

    public static boolean isShanyan = false, isLoginView = false, isBindPhone = false, isUpdate = false, isFcm = false,isAgreeProtocol=false;
    public static boolean isFirstLogin = false;
    public static String telService;

    public static boolean isDisableRegister = false, isDisableEmulatorRegister = false, isDisableQuickRegister = false;

    public static boolean isEmulator() {
        // Reads NQ_IS_SIMULATION from the NQ_XML preference file, using the activity held by
        // NQSdkConstant.
        return NQSharedPreferencesUtils.getBool(NQSdkConstant.context(), NQSdkConstant.NQ_XML, NQSdkConstant.NQ_IS_SIMULATION);
    }

    public static boolean isRegisterForbidden() {
        // Short-circuiting means the preference is read only when isDisableRegister is false and
        // isDisableEmulatorRegister is true. For example, false, true and a stored true give true.
        return isDisableRegister || (isDisableEmulatorRegister && isEmulator());
    }

    public static final String FIRST_LOGIN = "fist_login";
    public static final String TIP_REGISTER_FORBIDDEN = "账号注册失败，请联系客服";
    public static final String SAVE_ACCOUNT = "saving_accounts";
    /**
     * Shares one numbering run with the request codes in NQSdkConstant, so each code stays
     * distinct.
     */
    public static final int REQUEST_CALL_PHONE_CODE = 0x77d;
    public static final String NQ_DENY_WRITE_EXTERNAL_PERMISSION = "nq_deny_write_external_permission";
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 0x77e;

    public static final String FIRST_REGISTER    = "first_register";
    public static final String FIRST_ACTIVATE = "first_activate";
}
