/*
 * Stand-in for the Tencent X5 web engine over the system WebView: the system
 * android.webkit.WebView held by the stand-in WebView does the work.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

/**
 * No X5 core is loaded, downloaded or installed: every WebView is the system WebView, so the
 * settings that steer loading or downloading a core have nothing to act on.
 */
public class QbSdk {

    public interface PreInitCallback {

        void onCoreInitFinished();

        /** @param isX5Core true when the X5 core was loaded, false when the system WebView is used */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void setDownloadWithoutWifi(boolean downloadWithoutWifi) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void setTbsListener(TbsListener listener) {
    }

    public static void reset(Context context) {
    }

    /** Reports at once that the engine is ready and that it is the system WebView, not X5. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            // Both callbacks run on the calling thread before initX5Environment returns, unlike
            // the Tencent SDK, which initialises in the background and reports later.
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** The stand-in always uses the system WebView. */
    public static boolean getIsSysWebViewForcedByOuter() {
        return true;
    }
}
