/*
 * Builds request bodies for the SDK API. The main constructor fills one shared map with app,
 * device and SDK fields taken from manifest meta-data, shared preferences and device helpers. One
 * of three getters then merges the fields of data into that same map, after Gson turns data into a
 * string map. getParams hashes password fields, adds an MD5 sign and returns Base64 JSON under a
 * single "data" key. getNoEncryptParams returns the map itself, and getH5Params returns it as
 * plain JSON.
 */
package com.solnelio.gamesdk.common.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.MessageDigestHelper;
import com.solnelio.gamesdk.utils.NQDeviceUtils;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;
import com.solnelio.gamesdk.utils.SecurityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Title: NQBaseParams
 */
public class NQBaseParams<T> {

    /**
     * Read when the object is created, so NQSdkConstant.context() must already return a context
     * before any instance is built.
     */
    private Context mContext = NQSdkConstant.context();
    private T data;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Appended to the joined values before hashing in signParams.
     */
    private String signStr="SIGN_SECRET_PLACEHOLDER";

    public NQBaseParams(T data) {
        String mac = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "nq_android_mac");

        this.data = data;
        params.put("gameid", String.valueOf(NQUtils.getIntFromMetaData(mContext, "NQ_GAME_ID")));
        params.put("adid", getAdid());
        params.put("platform", NQUtils.getStringFromMetaData(mContext, "NQ_PLATFORM"));
        params.put("body","solnelio");
        params.put("appversion", String.valueOf(NQDeviceUtils.getVersionCode(mContext)));
        params.put("packagename", NQDeviceUtils.getPackageName(mContext));
        // Empty values still count in the signature, because signParams joins every value in the
        // map.
        params.put("packagesize", "");
        params.put("deviceid", NQSharedPreferencesUtils.getString(mContext, "nq_xml", "nq_device_info"));
        params.put("imei", NQDeviceUtils.getImei(mContext));
        params.put("oaid", NQSharedPreferencesUtils.getString(mContext, "nq_xml", "nq_oaid"));
        params.put("mac", mac);
        params.put("androidid", NQDeviceUtils.getAndroidID(mContext));
        params.put("os", "android");
        params.put("osversion", NQDeviceUtils.getDeviceVersion());
        params.put("sdkversion", "217"); // SDK 版本
        params.put("lang", NQDeviceUtils.getLang());
        params.put("brand", NQDeviceUtils.getDeviceBrand());
        params.put("model", NQDeviceUtils.getDeviceModel());
        params.put("firstinstalltime", NQDeviceUtils.appFirstInstallTime(mContext));
        // Unix time in seconds: 1700000000123 ms becomes "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("operators", NQDeviceUtils.getOperator(mContext));
        params.put("isemulator", String.valueOf(NQSharedPreferencesUtils.getBool(mContext, "nq_xml", "nq_is_simulation")));
        //预留参数
        params.put("applist", "");
    }


    /**
     * A non-empty adid saved in preferences wins. If it is null or empty, the NQ_ADID meta-data
     * integer is used instead.
     */
    private String getAdid() {
        String changeAdid = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "nq_change_adid");
        if (!TextUtils.isEmpty(changeAdid)) {
            return changeAdid;
        }
        return String.valueOf(NQUtils.getIntFromMetaData(mContext, "NQ_ADID"));
    }


    /**
     * This constructor leaves params empty, so the getters output only the fields of data, plus
     * sign in getParams.
     */
    public NQBaseParams(T data, boolean isEncrypt) {
        this.data = data;
    }

    /**
     * 签名并 Base64 编码 返回Map
     *
     * @return
     */
    public HashMap<String, String> getParams() {
        // A data field with the same key as a common field replaces it.
        if (data != null && data != "") {
            HashMap<String, String> dataMap = NQGsonUtils.createObj(NQGsonUtils.getInstance().toJson(data));
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                if (entry.getKey().equals("password") || entry.getKey().equals("repassword")) {
                    // The stored value is MD5(value + SECRETTOKEN + value). For "abc" the input is
                    // "abc", then the token, then "abc". The plain password never goes into the
                    // map.
                    String value = SecurityUtils.getMD5Str(entry.getValue() + SecurityUtils.SECRETTOKEN + entry.getValue());
                    params.put(entry.getKey(), value);
                } else {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The sign is computed after the merge so it covers the data fields. It also stays in
        // params, so a second call on the same instance would sign the old sign too.
        params.put("sign", signParams());

        Gson request = new Gson();
        String requestStr = request.toJson(params);
        String encodedData = "";
        try {
            // NO_WRAP keeps the Base64 output on one line. UTF-8 is always available in Java, so
            // the catch is not reached in practice.
            encodedData = new String(Base64.encode(requestStr.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.e("getParams-request:" + requestStr);
        LogUtil.i("getParams-data:" + encodedData);

        HashMap<String, String> map = new HashMap<>();
        map.put("data", encodedData);
        return map;
    }

    /**
     * 不经过加密 返回Map
     */
    public HashMap<String, String> getNoEncryptParams() {

        // Unlike getParams and getH5Params, password fields are copied here without hashing.
        if (data != null && data != "") {
            HashMap<String, String> dataMap = NQGsonUtils.createObj(NQGsonUtils.getInstance().toJson(data));
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        // Returns the internal map itself, so a caller's changes also change this instance.
        return params;
    }

    /**
     * 不经过加密 返回Json
     */
    public String getH5Params() {

        if (data != null && data != "") {
            HashMap<String, String> dataMap = NQGsonUtils.createObj(NQGsonUtils.getInstance().toJson(data));
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                if (entry.getKey().equals("password") || entry.getKey().equals("repassword")) {
                    String value = SecurityUtils.getMD5Str(entry.getValue() + SecurityUtils.SECRETTOKEN + entry.getValue());
                    params.put(entry.getKey(), value);
                } else {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Gson request = new Gson();
        return request.toJson(params);
    }


    /**
     * Joins the values in sorted key order with no separators, then hashes them with signStr. For
     * example, {time:"5", adid:"9"} gives "95" + signStr. A null value is appended as the text
     * "null".
     */
    private String signParams() {
        String rawRequestValues = "";
        ArrayList<String> paramsKeys = new ArrayList<String>(params.keySet());
        // Sorting makes the signature independent of HashMap iteration order, which has no fixed
        // sequence.
        Collections.sort(paramsKeys);

        for (String key : paramsKeys) {
            rawRequestValues += params.get(key);
        }
        LogUtil.i("signParams-rawRequestValues:" + rawRequestValues);
        return MessageDigestHelper.MD5_DIGEST_HEX(rawRequestValues + signStr);
    }
}
