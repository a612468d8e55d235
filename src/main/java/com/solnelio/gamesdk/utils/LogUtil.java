/*
 * Sends messages to android.util.Log behind one static switch that starts off. d, i and e drop
 * everything unless setDebug(true) has been called. Messages go through String.valueOf, so a null
 * message prints as "null".
 */
package com.solnelio.gamesdk.utils;

import android.util.Log;

/**
 * SDK log output; nothing is written until setDebug(true).
 */
public class LogUtil {

    private static final String TAG = "nqsdk";
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * Only this overload takes a caller's tag; i and e always use TAG.
     */
    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }
}
