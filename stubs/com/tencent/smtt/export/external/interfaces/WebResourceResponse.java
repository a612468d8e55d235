/*
 * Stand-in for the Tencent X5 web engine over the system WebView: the system
 * android.webkit.WebView held by the stand-in WebView does the work.
 */
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/** A response given to the system WebView in place of the network's. */
public class WebResourceResponse {

    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
