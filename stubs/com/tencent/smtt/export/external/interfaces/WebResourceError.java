/*
 * Stand-in for the Tencent X5 web engine over the system WebView: the system
 * android.webkit.WebView held by the stand-in WebView does the work.
 */
package com.tencent.smtt.export.external.interfaces;

/** The error the system WebView reported, with its ERROR_* code. */
public interface WebResourceError {

    int getErrorCode();
}
