/*
 * Styles agreement links in a text and opens them in NQWebViewActivity. The span's text chooses
 * the document and is also used as the page title.
 */
package com.solnelio.gamesdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.ui.activity.NQWebViewActivity;

/**
 * A tappable 《用户协议》 or 《隐私政策》 in a text: opens that document, from the server's
 * configuration or else the SDK params.
 */
public class PrivacyClickableSpan extends ClickableSpan {

    private final String text;
    private final Activity activity;

    public PrivacyClickableSpan(String text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Any text other than exactly 《用户协议》 opens the privacy policy.
        boolean agreement = "《用户协议》".equals(text);
        String url = agreement ? NQChannelConstant.UserAgreement : NQChannelConstant.PrivacyProtocol;
        // Addresses in NQChannelConstant come first. Only an empty or null one falls back to the
        // key in the bundled SDK params, which itself gives "" when the key is absent.
        if (TextUtils.isEmpty(url)) {
            url = NQUtils.getSdkParamsStr(activity, agreement ? "NQ_YHXY" : "NQ_YSXY");
        }
        NQWebViewActivity.showWebView(activity, text, url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#135CEA"));
        // Links keep the colour but lose the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }
}
