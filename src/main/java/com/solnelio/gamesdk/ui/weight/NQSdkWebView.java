/*
 * A WebView subclass whose two constructors both turn on JavaScript, file access, DOM storage,
 * database, geolocation, zoom and wide-viewport settings before any page is loaded.
 */
package com.solnelio.gamesdk.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NQSdkWebView extends WebView {
    private float cornerRadius = 50f;

    public NQSdkWebView(Context context) {
        super(context);
        init();
    }

    public NQSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * An exception while applying these settings is only logged, so the view is still created with
     * whatever settings were applied before the failure.
     */
    private void init() {
        try {
            WebSettings webSetting = this.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setGeolocationEnabled(true);
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓冲的模式
            webSetting.setDatabaseEnabled(true);
            webSetting.setDefaultTextEncodingName("UTF-8");
            webSetting.setUseWideViewPort(true);
            // 是否支持使用屏幕控制页面缩放
            webSetting.setSupportZoom(true);
            webSetting.setLoadWithOverviewMode(true);
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } catch (Exception e) {
            Log.e("NQSdkWebView", "init error: " + e);
        }
    }
}
