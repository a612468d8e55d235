/*
 * Singleton bridge between WebView request callbacks and WebViewCacheInterceptor. Request objects
 * are reduced to their URL string and passed on.
 */
package com.solnelio.mobile.cachewebviewlib;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's one interceptor. Before init nothing is intercepted; initAssetsData may come before
 * init, and then the assets are listed when init builds the interceptor.
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor interceptor;
    /**
     * Set once and never cleared, so every later init also lists the assets for its new
     * interceptor.
     */
    private boolean assetsData;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again replaces the interceptor; the old one and its asset list are dropped.
     */
    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
        if (assetsData) {
            interceptor.initAssetsData();
        }
    }

    public void initAssetsData() {
        assetsData = true;
        if (interceptor != null) {
            interceptor.initAssetsData();
        }
    }

    /**
     * Plain pass-through; assets are served only through interceptRequest.
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}
