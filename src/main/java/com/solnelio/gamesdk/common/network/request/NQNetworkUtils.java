/*
 * Answers whether the network is up, treating a null context as not connected instead of passing
 * it to NQUtils.
 */
package com.solnelio.gamesdk.common.network.request;

import android.content.Context;

import com.solnelio.gamesdk.utils.NQUtils;

public class NQNetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return context != null && NQUtils.isNetWorkAvailable(context);
    }
}
