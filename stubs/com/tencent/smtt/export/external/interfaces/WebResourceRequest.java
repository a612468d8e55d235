/*
 * Stand-in for the Tencent X5 web engine over the system WebView: the system
 * android.webkit.WebView held by the stand-in WebView does the work.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/** The request the system WebView is about to make. */
public interface WebResourceRequest {

    Uri getUrl();
}
