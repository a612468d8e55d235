/*
 * Opens a full-screen WebView with a title. The title and url are passed as Intent extras by
 * showWebView and read back when the screen is set up, so both must be set by the caller. The
 * close button just finishes the screen.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQSimpleActivity;

/**
 * Shows one page (an agreement, the privacy policy) under its title.
 */
public class NQWebViewActivity extends NQSimpleActivity {

    public static void showWebView(Activity activity, String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(activity, NQWebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getLayout() {
        return "nqsdk_web_activity";
    }

    @Override
    protected void initEventAndData() {
        TextView title = findViewById(resourceId("nqsdk_web_title_tv", "id"));
        WebView webView = findViewById(resourceId("nqsdk_web_wv", "id"));
        findViewById(resourceId("nqsdk_web_close_iv", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing title extra gives null, and setText(null) shows an empty title.
        title.setText(getIntent().getStringExtra("title"));
        // Scripts are enabled, so pages that need JavaScript work.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
