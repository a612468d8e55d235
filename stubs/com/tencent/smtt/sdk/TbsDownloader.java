/*
 * Stand-in for the Tencent X5 web engine over the system WebView: the system
 * android.webkit.WebView held by the stand-in WebView does the work.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {

    /** There is no X5 core to download: the system WebView is the engine. */
    public static void startDownload(Context context) {
    }
}
