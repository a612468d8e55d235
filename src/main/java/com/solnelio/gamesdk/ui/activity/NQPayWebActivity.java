package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnelio.gamesdk.common.base.NQSimpleActivity;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付相关WEB窗口
 *
 */
public class NQPayWebActivity extends NQSimpleActivity {

    private String mUrl;
    private WebView mWebView;
    private ImageView mIVClose;
    /**
     * Set by each show method to the launching context and let go when the page is destroyed.
     * The progress dialog is shown on it.
     */
    private static Context mContext;
    private RelativeLayout mPayViewBox;
    private HashMap<String, String> headers;
    private static toPayListener mListener;
    /**
     * Copied from the "type" extra on each launch. NewWebViewClient reads it to decide whether
     * later pages are loaded with the headers.
     */
    private static boolean isWechat;
    /**
     * Copied from the "isShowClose" extra; true hides the close icon. It also shows the progress
     * dialog while loading and finishes the page on any URL containing "close".
     */
    private static boolean hideClose = false;

    private static NQPayWebActivity instance;


    @Override
    protected String getLayout() {
        return "nqsdk_pay_web_activity";
    }

    /**
     * Only non-empty URLs starting with "http" (this includes "https") are opened; anything else
     * only shows a toast. Started with startActivity, so the caller gets no activity result.
     */
    public static void showWechatPayWebView(Context context, String url,boolean isWechat) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            mContext = context;
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("type", isWechat);
            intent.setClass(context, NQPayWebActivity.class);
            context.startActivity(intent);
        } else {
            NQUtils.showToast(context,  "请求的链接不合法");
        }
    }
    //展示类型
    public static void showBaseWebView(Activity context, String url) {
        // Puts no "type" extra, so isWechat reads false. Request code 1916 makes NQPayActivity2
        // check the order once this page finishes.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            mContext = context;
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(context, NQPayWebActivity.class);
            context.startActivityForResult(intent, 1916);
        } else {
            NQUtils.showToast(context, "请求的链接不合法");
        }
    }
    //是否显示关闭按钮
    public static void showWebViewClose(Activity context, String url, boolean hideClose) {
        // The hideClose argument is stored under the "isShowClose" key, which initEventAndData
        // reads back into hideClose.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            mContext = context;
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("isShowClose", hideClose);
            intent.setClass(context, NQPayWebActivity.class);
            context.startActivityForResult(intent, 1916);
        } else {
            NQUtils.showToast(context, "请求的链接不合法");
        }
    }

    @Override
    protected void initEventAndData() {
        mWebView = findViewById(resourceId("nqsdk_common_web_wv", "id"));
        mIVClose = findViewById(resourceId("nqsdk_common_web_close_iv", "id"));
        mPayViewBox = findViewById(resourceId("cysdk_payview_box", "id"));
        mPayViewBox.setVisibility(View.GONE);
        // These are read on every creation into static fields, so the flags of the most recent
        // launch apply.
        mUrl = getIntent().getStringExtra("url");
        isWechat = getIntent().getBooleanExtra("type", false);
        hideClose = getIntent().getBooleanExtra("isShowClose", false);
        initWebView();

        if (hideClose){
            mIVClose.setVisibility(View.GONE);
        }

        //点击事件
        mIVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // The header map is built only in plugin mode. It is sent only when the URL is non-empty
        // and the page is a WeChat one; every other case does a plain load.
        if(NQSdkConstant.isPluginInit) {
            //生成headers
            headers = new HashMap<String, String>();
            headers.put("Referer", "https://pay-host.example");
            if (!TextUtils.isEmpty(mUrl) && isWechat) {
                mWebView.loadUrl(mUrl, headers);
            } else {
                mWebView.loadUrl(mUrl);
            }
        }else {
            mWebView.loadUrl(mUrl);
        }

    }

    private void initWebView() {
        //不支持缩放
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        //设置   WebView 加载页面的大小
        webSettings.setUseWideViewPort(true);
        //开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // File access, and file-URL access to other origins, are turned off, while JavaScript and
        // DOM storage are on for the payment pages.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //添加一个对象,让JS可以访问该对象的方法
        mWebView.addJavascriptInterface(new JSAndroid(this),
                "nqAndroid");
        mWebView.setWebViewClient(new NewWebViewClient());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块

        //设置下载监听
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                return true;
            }

            // With hideClose set, the dialog is shown on the static mContext at every progress
            // step. At 100 % the pay box is revealed and the dialog hidden.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (hideClose) {
                    NQProgressDialogUtils.getInstance().showProgressDialog(mContext, "加载中...");
                }
                if (newProgress == 100) {
                    mPayViewBox.setVisibility(View.VISIBLE);
                    NQProgressDialogUtils.getInstance().hideProgressDialog();
                }
            }
        });

        // Back goes to the previous page in the WebView's history when there is one. Otherwise
        // false is returned and the key passes on to the activity.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack(); //goBack()表示返回WebView的上一页面
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK this returns false without calling super; all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the WebView is destroyed and the static context is released.
        super.onDestroy();
        mWebView.destroy();
        mContext = null;
    }


    class NewWebViewClient extends WebViewClient {

        /**
         * A null URL returns false and leaves it to the WebView. Otherwise the scheme checks below
         * run in order, and any URL they do not handle is loaded here and true is returned.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if(url == null){
                return false;
            }
            else{
                LogUtil.d("NewWebViewClient-url:"+url);

                // Opens the dialer. If no app takes the intent, false lets the WebView try the URL
                // itself.
                if(url.startsWith("tel:")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                        return false;
                    }
                }

                //微信支付
                if(url.startsWith("weixin://")){
                    // In both modes the link goes to an outside app and the page finishes. If no
                    // app can open it, a toast asks to install WeChat, the page finishes and false
                    // is returned.
                    if(NQSdkConstant.isPluginInit){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();
                            return true;
                        }catch(Exception e){
                            NQUtils.showToast(NQSdkConstant.context(),  "未安微信，请安装后重试！");
                            finish();
                            e.printStackTrace();
                            return false;
                        }
                    }
                    else{
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();
                            return true;
                        }catch(Exception e){
                            NQUtils.showToast(NQSdkConstant.context(),  "未安微信，请安装后重试！");
                            finish();
                            e.printStackTrace();
                            return false;
                        }
                    }

                }

                //支付宝支付
                if(url.startsWith("alipays://") || url.startsWith("alipay")){

                    if (!NQSdkConstant.isPay){
                        return true;
                    }


                    // isPay is set by NQPayActivity2.toPaySuccess. In plugin mode it is cleared
                    // after a successful launch, so only one Alipay link is followed per payment;
                    // the other branch leaves it set.
                    if(NQSdkConstant.isPluginInit) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();
                            NQSdkConstant.isPay = false;
                            return true;
                        } catch (Exception e) {
                            NQUtils.showToast(NQSdkConstant.context(), "未安装支付宝，请安装后重试！");
                            finish();
                            e.printStackTrace();
                            return false;
                        }
                    }else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();
                            return true;
                        } catch (Exception e) {
                            NQUtils.showToast(NQSdkConstant.context(), "未安装支付宝，请安装后重试！");
                            finish();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }

                //其他
                if(url.startsWith("gotourl://")){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // WeChat pages keep sending the headers on later navigations because each load is
                // done here by hand. True is returned since the load has already started.
                if(isWechat) {
                    webView.loadUrl(url, headers);
                }else {
                    webView.loadUrl(url);
                }

                //点击关闭按钮
                if (hideClose && url.contains("close")){
                    finish();
                }

                return true;
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load; proceed is never called.
            handler.cancel();
        }


    }

    /**
     * js通信接口
     */
    private class JSAndroid {
        /**
         * This is the activity passed in from initWebView, not the static mContext of the outer
         * class.
         */
        Context mContext;

        public JSAndroid(Context context) {
            mContext = context;
        }
        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        public void pay(String info) {
            String type = "";
            try {
                JSONObject infoObj = new JSONObject(info);
                type = (String)infoObj.get("pay_type");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(type)) {
                NQUtils.showToast(mContext,  "错误的支付类型");
                return;
            }
        }
    }



    public interface toPayListener {
        void toPay(String type, String payinfo);
    }

}
