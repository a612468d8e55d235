/*
 * Stand-in for the Tencent X5 web engine over the system WebView: the system
 * android.webkit.WebView held by the stand-in WebView does the work.
 */
package com.tencent.smtt.export.external.interfaces;

/**
 * Handed to WebChromeClient.onJsAlert/onJsConfirm. No caller answers the dialog itself: when the
 * client returns false the system WebView shows the dialog and answers it.
 */
public class JsResult {
}
