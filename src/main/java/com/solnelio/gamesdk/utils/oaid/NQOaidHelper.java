/*
 * Singleton front for the OAID lookup. getOaid only writes a log line, so callers must not wait on
 * the updater.
 */
package com.solnelio.gamesdk.utils.oaid;

import android.content.Context;

import com.solnelio.gamesdk.utils.LogUtil;

/**
 * Asks for the device's advertising id (OAID). That id comes only from a vendor's OAID service,
 * and none ships with this SDK, so there is no id to hand on and the updater is not called.
 */
public class NQOaidHelper {

    private static final NQOaidHelper instance = new NQOaidHelper();

    public static NQOaidHelper getInstance() {
        return instance;
    }

    public void getOaid(Context context, AppIdsUpdater updater, ClassLoader classLoader) {
        // This line appears only when LogUtil debugging is on; nothing else happens.
        LogUtil.i("no OAID service in this app");
    }
}
