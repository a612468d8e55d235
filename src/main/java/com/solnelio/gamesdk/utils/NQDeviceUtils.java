/*
 * Collects device and app facts for the SDK: phone identifiers, a generated install id, package
 * version, build fields, language and SIM operator. Each method reads from the platform on every
 * call, except getUUID, which stores its id through NQSharedPreferencesUtils. Most lookups turn a
 * null context or a missing answer into "" or 0, so callers get plain values.
 */
package com.solnelio.gamesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class NQDeviceUtils {

    /**
     * The IMEI where the app may read it; "" otherwise (Android 10 and later never hand it out).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager, a null id and any thrown exception, such as a missing permission,
            // all end as "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made once and kept in nq_xml.
     */
    public static String getUUID(Context context) {
        String uuid = NQSharedPreferencesUtils.getString(context, "nq_xml", "nq_uuid");
        // An empty string means no id has been stored yet. The new one is written back so later
        // calls return the same value. With a null context nothing is read or written, so each
        // such call returns a fresh id.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            NQSharedPreferencesUtils.setParams(context, "nq_xml", "nq_uuid", uuid);
        }
        return uuid;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Shared by getVersionCode and appFirstInstallTime; null when the package lookup throws.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // 0 stands for an unknown version when the context is null or the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM operator's code (MCC+MNC), "" without a SIM.
     */
    public static String getOperator(Context context) {
        if (context == null) return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" for a null manager or operator; unlike getImei, exceptions are not caught
        // here.
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String appFirstInstallTime(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // firstInstallTime is in milliseconds; integer division by 1000 gives whole seconds, e.g.
        // 1234567 ms gives "1234".
        return info == null ? "" : String.valueOf(info.firstInstallTime / 1000);
    }
}
