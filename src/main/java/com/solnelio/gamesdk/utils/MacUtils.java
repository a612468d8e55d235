/*
 * Reads the Wi-Fi interface's hardware address through java.net.NetworkInterface and formats it as
 * lower-case hex pairs joined by colons, falling back to DEFAULT_MAC.
 */
package com.solnelio.gamesdk.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The hardware address of wlan0 as aa:bb:..; Android's placeholder address when none can be read.
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is looked at; if there is no wlan0, the loop ends and the default is
                // returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] bytes = nif.getHardwareAddress();
                // An empty or unreadable address ends the search at once and yields the default.
                if (bytes == null || bytes.length == 0) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format("%02x:", b));
                }
                // Drops the trailing colon: six bytes give 18 characters, cut to 17, e.g.
                // 0a:1b:2c:3d:4e:5f.
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            LogUtil.e("getMac error: " + e);
        }
        return DEFAULT_MAC;
    }
}
