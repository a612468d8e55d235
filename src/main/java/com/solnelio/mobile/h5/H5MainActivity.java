/*
 * Hosts an H5 game page in an X5 WebView and bridges it to the NQPlatform SDK. onCreate prepares
 * the X5 core, the asset-backed cache interceptor and SDK init, then builds the view and loads a
 * start URL made from device data and manifest metadata. The page reaches native code in two ways:
 * calls on the "awAndroid" JavaScript object, which post Messages to mHandler, and navigations to
 * "naiquclient" URLs, which parseMethodForUrl dispatches by name. SDK results return through one
 * NQSDKCallBack, and feedbackToServer turns them into a javascript: call on
 * commonSdkBridge.clientCallback. The static uid, set on login, gates the URL-driven pay and role
 * reports.
 */
package com.solnelio.mobile.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnelio.gamesdk.NQPlatform;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.connect.NQSDKCallBack;
import com.solnelio.gamesdk.constant.NQCode;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.activity.NQPayWebActivity;
import com.solnelio.gamesdk.ui.activity.NQUserCenterActivity;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQDeviceUtils;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;
import com.solnelio.mobile.cachewebviewlib.WebViewCacheInterceptor;
import com.solnelio.mobile.cachewebviewlib.WebViewCacheInterceptorInst;
import com.solnelio.mobile.cachewebviewlib.config.CacheExtensionConfig;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5MainActivity extends Activity {

    /**
     * Set only when the SDK reports a successful login, and static so that the static pay and
     * roleInfoReport helpers can read it; while it is null or empty those helpers show a toast and
     * stop.
     */
    private static String uid;
    /**
     * Assigned in onCreate before NQInitSDK and initView run, because buildH5Url and getAdId read
     * it and the static helpers use it for their toasts.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Values for msg.what on mHandler; its switch acts on the first four, and a message whose what
     * has no case is dropped without any action.
     */
    private final int NQPAY = 0x00;
    private final int NQSUBMITEXTENDDATA = 0x01;
    private final int NQLOGIN = 0x02;
    private final int NQLOGOUT = 0x03;
    private final int NQIDCARDVERIFY = 0x04;
    private final int NQOPENSYSTEMWEBVIEW = 0x05;

    private AlertDialog alertDialog;

    private H5ErrorDialog errorDialog;

    private Bundle mSavedInstanceState;

    private WebView webView;

    private ImageView backGround;

    /**
     * Codes passed to feedbackToServer; FAIL makes it send "fail" with the data quoted as a JS
     * string, and any other value sends "success" with the data inserted as-is.
     */
    private final int SUCCESS = 0;
    private final int FAIL = 1;

    /**
     * Start URL of the game page, null until initView builds it; isGamePage compares every later
     * navigation's host against it and the error dialog's retry reloads it.
     */
    private String url = null;

    /**
     * Receives what evaluateJavascript returns from callback(); the value is ignored.
     */
    ValueCallback<String> resultCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
        }
    };

    /**
     * JavascriptInterface methods run on a WebView background thread, so they post here and the
     * SDK calls run on the thread that built the activity. msg.obj must be a PayParams for NQPAY
     * and a UserExtraParams for NQSUBMITEXTENDDATA, or the cast throws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NQPAY:
                    NQPlatform.getInstance().nqPay((PayParams) msg.obj);
                    break;
                case NQSUBMITEXTENDDATA:
                    NQPlatform.getInstance().nqSubmitExtend((UserExtraParams) msg.obj);
                    break;
                case NQLOGIN:
                    NQPlatform.getInstance().nqLogin();
                    break;
                case NQLOGOUT:
                    NQPlatform.getInstance().nqLogout();
                    break;
            }

        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the page draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Runs before initView so X5 setup is started before the first WebView exists.
        initX5();
        mContext = this;
        NQPlatform.getInstance().nqOnCreate(this, savedInstanceState);

        // Must come before initView, so the cache interceptor is configured before the first
        // loadUrl goes through it.
        initCache();

        // Kept so that a "naiquclient" init command can call NQInitSDK again later.
        mSavedInstanceState = savedInstanceState;

        // SDK init starts before the WebView exists; feedbackToServer returns early on a null
        // webView, so an init result arriving first is not sent to the page.
        NQInitSDK(savedInstanceState);

        initView();

    }

    private void initX5() {
        // Allows the X5 core to download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        HashMap<String, Object> map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        map.put("use_private_classloader", true);
        QbSdk.initTbsSettings(map);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // 为true表示x5内核加载成功，否则重置并重新下载内核
                Log.i("nqsdk", "onViewInitFinished:" + isX5Core);
                Log.i("nqsdk", "" + QbSdk.getIsSysWebViewForcedByOuter());
                // Only when X5 failed to load and outer code did not force the system WebView is
                // the core reset and downloaded again; otherwise the current engine is kept.
                if (!isX5Core && !QbSdk.getIsSysWebViewForcedByOuter()) {
                    Log.i("nqsdk", "reset X5 webview");
                    QbSdk.reset(H5MainActivity.this.getApplicationContext());
                    TbsDownloader.startDownload(H5MainActivity.this.getApplicationContext());
                }
            }

            @Override
            public void onCoreInitFinished() {
                Log.i("nqsdk", "onCoreInitFinished");
            }
        };
        // x5内核异步预初始化功能
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // Only logs download, install and progress events; no state depends on them.
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int stateCode) {
                Log.i("nqsdk", "onDownloadFinish:" + stateCode);
            }

            @Override
            public void onInstallFinish(int stateCode) {
                Log.i("nqsdk", "onInstallFinish:" + stateCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.i("nqsdk", "onDownloadProgress:" + progress);
            }
        });
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initView() {
        // The layout is built in code; backGround is added after webView, so it draws on top and
        // hides the page until onPageFinished removes it.
        RelativeLayout rootView = new RelativeLayout(this);
        rootView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));

        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backGround = new ImageView(this);
        backGround.setScaleType(ImageView.ScaleType.CENTER_CROP);

        rootView.addView(webView);
        rootView.addView(backGround);

        setContentView(rootView);

        // Clients and the JS interface must be set before any URL is loaded, so the first page
        // already passes through them.
        initWebView();
        // Retry does nothing while url is still null; otherwise it reloads the start URL through
        // the cache interceptor.
        errorDialog = H5ErrorDialog.getInstance(this, new H5ErrorDialog.onRetryButtonClickListener() {
            @Override
            public void onRetryButtonClick() {
                if (url != null) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                }
            }
        });

        // url has to be set before the load, since isGamePage uses its host to decide where each
        // later navigation goes.
        NQSdkConstant.H5URL = url = buildH5Url();
        LogUtil.e(NQSdkConstant.H5URL);
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, NQSdkConstant.H5URL);
    }

    /**
     * 展示背景图
     */
    private void showH5BackGroundView() {
        // Decodes the bundled image into the overlay; a missing asset is only logged and the
        // overlay stays empty.
        try {
            InputStream bitmapStream = getAssets().open("solnelio_game_bg.png");
            Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
            backGround.setImageBitmap(bitmap);
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 初始化缓存
     */
    private void initCache() {
        // Reads cache_types.json from the assets, joining lines with no separator, which leaves
        // JSON content intact. It needs a "cacheTypes" array of extension strings and a "cacheDir"
        // string; a missing file skips setup, and bad JSON is printed and stops it partway.
        String cacheConfig = null;
        try (InputStream is = getApplication().getAssets().open("cache_types.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            cacheConfig = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null after an IOException and empty for a blank file; either way no interceptor setup is
        // done.
        if (!TextUtils.isEmpty(cacheConfig)) {
            Log.i("solnelio", "cache config:" + cacheConfig);
            JSONObject cacheJson = null;
            try {
                cacheJson = new JSONObject(cacheConfig);
                // 配置缓存类型
                CacheExtensionConfig cacheTypes = new CacheExtensionConfig();
                JSONArray types = cacheJson.getJSONArray("cacheTypes");
                for (int i = 0; i < types.length(); i++) {
                    String ext = types.getString(i);
                    cacheTypes.addExtension(ext);
                }
                // 配置 WebViewCacheInterceptor
                WebViewCacheInterceptor.Builder cacheBuilder = new WebViewCacheInterceptor.Builder(getApplication());
                Log.i("solnelio", "H5 cache dir:" + cacheJson.getString("cacheDir"));
                // Cache files go to filesDir/aw_cache and the size limit is 1024*1024*1024 =
                // 1,073,741,824 bytes, which is 1 GiB.
                cacheBuilder.setAssetsDir(cacheJson.getString("cacheDir"))
                        .setCachePath(new File(getApplication().getFilesDir(), "aw_cache"))
                        .setCacheExtensionConfig(cacheTypes)
                        .isAssetsSuffixMod(true)
                        .setCacheSize(1024 * 1024 * 1024)
                        .setDebug(false)
                        .build();
                WebViewCacheInterceptorInst.getInstance().initAssetsData();
                WebViewCacheInterceptorInst.getInstance().init(cacheBuilder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One callback object serves every SDK result: init, login, logout and pay are sent to the
     * page with the types "init", "login", "registerLogout" and "pay", while exit is only logged.
     * Result codes other than the listed success and fail values send nothing.
     */
    private void NQInitSDK(Bundle savedInstanceState) {
        //初始化sdk
        NQPlatform.getInstance().nqInitSdk(this, new NQSDKCallBack() {

            @Override
            public void onInitResult(int nqSdkInitResultCode) {
                if (nqSdkInitResultCode == NQCode.CODE_CP_INIT_SUCCESS) {
                    LogUtil.e("初始化成功");
                    feedbackToServer("init", SUCCESS, null);
                } else if (nqSdkInitResultCode == NQCode.CODE_CP_INIT_FAIL) {
                    LogUtil.e("初始化失败");
                    feedbackToServer("init", FAIL, "初始化失败");
                }
            }


            @Override
            public void onLoginResult(LoginBean loginBean, int nqSdkLoginResultCode) {
                if (nqSdkLoginResultCode == NQCode.CODE_CP_LOGIN_SUCCESS) { // 登录成功

                    // Stored before the payload is built, so later pay and role calls pass their
                    // login check.
                    uid = loginBean.getUid();

                    String vsign = loginBean.getVsign();
                    String time = loginBean.getTime();
                    HashMap<String, String> loginMap = new HashMap<>();
                    loginMap.put("mUid", uid);
                    loginMap.put("mVsign", vsign);
                    loginMap.put("mTime", time);
                    // An empty client status is sent as "0".
                    loginMap.put("clientstatus", TextUtils.isEmpty(loginBean.getClientstatus()) ? "0" : loginBean.getClientstatus());
                    // The map is serialized to JSON and sent as SUCCESS data, so it reaches the
                    // page as an object literal, e.g.
                    // {"mUid":...,"mVsign":...,"mTime":...,"clientstatus":"0"}.
                    feedbackToServer("login", SUCCESS, NQGsonUtils.getInstance().hashMapToJson(loginMap));

                } else if (nqSdkLoginResultCode == NQCode.CODE_CP_LOGIN_FAIL) { // 登录失败
                    feedbackToServer("login", FAIL, "登录失败:4");
                }
            }


            @Override
            public void onLogoutResult(int nqSdkLogoutResultCode) {
                if (nqSdkLogoutResultCode == NQCode.CODE_CP_LOGOUT_SUCCESS) { // 注销成功
                    feedbackToServer("registerLogout", SUCCESS, null);
                } else if (nqSdkLogoutResultCode == NQCode.CODE_CP_LOGOUT_FAIL) { //注销失败
                    feedbackToServer("registerLogout", FAIL, "注销登录失败！:" + nqSdkLogoutResultCode);
                }
            }


            @Override
            public void onExitResult(int nqSdkExitResultCode) {
                if (nqSdkExitResultCode == NQCode.CODE_CP_EXIT_SUCCESS) {//退出游戏
                    LogUtil.e("退出游戏");
                } else if (nqSdkExitResultCode == NQCode.CODE_CP_EXIT_FAIL) { //取消退出游戏
                    LogUtil.e("取消退出游戏");
                }
            }


            @Override
            public void onPayResult(int nqSdkPayResultCode) {
                if (nqSdkPayResultCode == NQCode.CODE_CP_PAY_SUCCESS) { // 支付成功
                    feedbackToServer("pay", SUCCESS, null);
                } else if (nqSdkPayResultCode == NQCode.CODE_CP_PAY_FAIL) { // 支付失败
                    feedbackToServer("pay", FAIL, "调起支付失败:" + nqSdkPayResultCode);
                }
            }

        });
    }


    private void callback(int success, String extendData) {
        // Both values are inserted with %s and no escaping, so extendData must already be a valid
        // JS expression; callback(0, "{}") evaluates awresultcallback(0,{}).
        webView.evaluateJavascript(String.format("javascript:awresultcallback(%s,%s)", success, extendData), resultCallback);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back triggers nqExit and returns true, so the activity is not finished by default back
     * handling; other keys return false. super.onKeyDown is never called, hence the suppression.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if(keyCode == KeyEvent.KEYCODE_BACK){
            NQPlatform.getInstance().nqExit();
        }else{
            result = false;
        }

        return  result;
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        //可以阻止屏幕休眠
        webView.setKeepScreenOn(true);
        // File URLs may load, but scripts in them get no access to other file or cross-origin
        // content because of the two settings below.
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);


        // Page scripts call the WebViewJsInterface methods through a global object named
        // "awAndroid".
        webView.addJavascriptInterface(new WebViewJsInterface(), "awAndroid");

        webView.setWebViewClient(new WebViewClient() {


            // Every navigation returns true, so the WebView never handles one itself:
            // "naiquclient" URLs become SDK commands, other hosts go to NQUtils.jumpIntent, and
            // same-host pages are loaded here after the cache interceptor.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("重定向地址:" + url);
                if (url.startsWith("naiquclient")) {
                    LogUtil.e("重定向");
                    // 根据网页的不同页面，调用不同的SDK方法
                    parseMethodForUrl(url);
                    return true;
                }
                // 游戏域名以外的地址交给浏览器，不在带接口的页面中打开
                if (!isGamePage(url)) {
                    NQUtils.jumpIntent(url);
                    return true;
                }
                //拦截 url

                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                // This overload matches "naiquclient" anywhere in the URL, while the String
                // overload requires it at the start.
                if (url.contains("naiquclient")) {
                    // 根据网页的不同页面，调用不同的SDK方法
                    LogUtil.e("重定向：" + url);
                    parseMethodForUrl(url);
                    return true;
                }
                if (!isGamePage(url)) {
                    NQUtils.jumpIntent(url);
                    return true;
                }
                //拦截 url
                WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The overlay is removed on the first finished real page; about:blank is skipped
            // because the error path loads it, so the overlay stays up behind the error dialog.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!"about:blank".equals(url)) {
                    ((RelativeLayout) webView.getParent()).removeView(backGround);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the error code labelled below is handled: the page is blanked and the
                // dialog opens; the isShowing check keeps repeated errors from showing it again.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                switch (errorCode) {
                    case -5: // 代理认证错误
                        webView.loadUrl("about:blank");
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Same handling as the older overload, reading the code from the WebResourceError.
                super.onReceivedError(webView, request, error);
                switch (error.getErrorCode()) {
                    case -5: // 代理认证错误
                        webView.loadUrl("about:blank");
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource request goes through the cache interceptor; under the
                // WebViewClient contract a null result lets the WebView load that resource
                // normally.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

        });

        // Each override only calls super, so alerts, confirms and progress keep default behavior.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

        };

        webView.setWebChromeClient(webChromeClient);

    }


    /**
     * Bridge methods run off the main thread; those that drive the SDK post to mHandler, while
     * toService and copyService call NQUtils directly.
     */
    class WebViewJsInterface {

        /**
         * 登录
         */
        @JavascriptInterface
        public void login() {
            Message msg = new Message();
            msg.what = NQLOGIN;
            mHandler.sendMessage(msg);
        }

        /**
         * 支付
         *
         * @param jsonStr
         */
        @JavascriptInterface
        public void pay(String jsonStr) {
            // Each field is read with get, so any missing key throws JSONException, shows the
            // toast and posts nothing; VIP level is always "0", and uid is whatever the last login
            // stored.
            try {
                JSONObject obj = new JSONObject(jsonStr);
                PayParams params = new PayParams();
                params.setProductAmount(obj.get("amount").toString());
                params.setProductId(obj.get("goods_id").toString());
                params.setProductName(obj.get("goods_name").toString());
                params.setRoleLevel(obj.get("level").toString());
                params.setVipLevel("0");
                params.setRoleId(obj.get("player_id").toString());
                params.setRoleName(obj.get("player_name").toString());
                params.setServerId(obj.get("server_id").toString());
                params.setServerName(obj.get("server_name").toString());
                params.setCallback(obj.get("callback").toString());
                params.setUid(uid);

                Message msg = new Message();
                msg.what = NQPAY;
                msg.obj = params;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                NQUtils.showToast(H5MainActivity.this, "支付错误");
                e.printStackTrace();
            }
        }

        /**
         * 提交扩展信息
         *
         * @param data 拓展数据
         */
        @JavascriptInterface
        public void submitExtend(String data) {

            // Converts the page's JSON into UserExtraParams through NQGsonUtils and posts it for
            // nqSubmitExtend on the handler's thread.
            UserExtraParams userExtraParams = NQGsonUtils.getInstance().fromJson(data, UserExtraParams.class);
            Message msg = new Message();
            msg.what = NQSUBMITEXTENDDATA;
            msg.obj = userExtraParams;
            mHandler.sendMessage(msg);
        }

        /**
         * 注销
         */
        @JavascriptInterface
        public void logout() {
            Message msg = new Message();
            msg.what = NQLOGOUT;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void toService(String serviceUrl) {

            // The page-supplied URL is handed straight to NQUtils.jumpIntent.
            NQUtils.jumpIntent(serviceUrl);
        }

        @JavascriptInterface
        public void copyService(String text) {
            NQUtils.copyStr(text);
        }


    }


    /**
     * The command name is the text between the first ':' and the first '?', and the rest is its
     * argument. E.g. "naiquclient:pay?%7B...%7D" gives "pay", and the part after '?' is
     * URL-decoded into JSON. Null or empty input, URLs lacking either character, and unknown names
     * do nothing.
     */
    private void parseMethodForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains(":") && url.contains("?")) {
            int start = url.indexOf(":");
            start = start + 1;
            int end = url.indexOf("?");
            String method = url.substring(start, end);
            switch (method) {
                case "init":
                    // Runs SDK init again with the state saved in onCreate.
                    NQInitSDK(mSavedInstanceState);
                    break;
                case "login":
                    NQPlatform.getInstance().nqLogin();
                    break;
                case "logout":
                    NQPlatform.getInstance().nqLogout();
                    break;
                case "role":// submitExtend
                    // Receives the whole URL and the '?' index, and cuts out the role JSON itself.
                    roleInfoReport(url, end);
                    break;
                case "pay":
                    pay(parseParams(url.substring(end + 1)));
                    break;
                case "exit":
                    NQPlatform.getInstance().nqExit();
                    break;
                case "openUrl":
                    // The target URL is passed without URL-decoding, unlike the pay, role and
                    // copyText arguments.
                    String toURL = url.substring(end + 1);
                    NQUtils.jumpIntent(toURL);
                    break;
                case "openInWebview":
                    String floatUrl = url.substring(end + 1);
                    // The raw argument is passed; openInWebView decodes it only if it does not
                    // parse as JSON first.
                    openInWebView(floatUrl);
                    break;
                case "copyText":
                    String copyStr = parseParams(url.substring(end + 1));
                    NQUtils.copyStr(copyStr);
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * 是否为游戏页面所在的域名
     */
    private boolean isGamePage(String pageUrl) {
        // Compares hosts only, so scheme, port and path do not matter; returns false while url is
        // null, so until then every non-command link leaves the app. url always has a host, so a
        // link without one never matches.
        return url != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }

    /**
     * URLs starting with this prefix open in the user-center float view; any other http(s) URL
     * opens in the pay web view.
     */
    private static final String OPEN_IN_WEBVIEW_ALLOWED_URL_PREFIX = "https://sdk-h5.game.example/index.html?type=UserCenter&param=";

    /**
     * Takes JSON holding a "url" key, either raw or URL-encoded: it tries raw first, then decodes
     * and tries again. The URL must have a host and an http or https scheme, so an ftp URL or a
     * bare path is logged and dropped. NQSdkConstant.isPay is set to true before either view
     * opens.
     */
    private void openInWebView(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtil.e("openInWebview: empty params");
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            try {
                json = new JSONObject(parseParams(jsonStr));
            } catch (JSONException e1) {
                LogUtil.e("openInWebview: invalid params, " + e1.getMessage());
                return;
            }
        }

        String url = json.optString("url", "").trim();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(uri.getHost())
                || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            LogUtil.e("openInWebview: invalid url");
            return;
        }

        LogUtil.d("openInWebview : " + uri);
        NQSdkConstant.isPay = true;
        if (url.startsWith(OPEN_IN_WEBVIEW_ALLOWED_URL_PREFIX)) {
            NQUserCenterActivity.openH5FloatWebView(this, url, false);
        } else {
            // 其他 http(s) url，带关闭按钮打开
            NQPayWebActivity.showWebViewClose(this, url, true);
        }
    }


    /**
     * 支付功能
     *
     * @param payJson
     */
    private static void pay(String payJson) {
        // The login check comes before the empty check, so with no uid a toast shows even for an
        // empty request. Any exception while mapping, including a null result from fromJson, shows
        // the parameter-error toast and nothing is paid.
        if (TextUtils.isEmpty(uid)) {
            NQUtils.showToast(mContext, "请先登录！");
            return;
        }
        if (TextUtils.isEmpty(payJson)) {
            return;
        }
        try {
            NQH5Pay nqPay = NQGsonUtils.getInstance().fromJson(payJson, NQH5Pay.class);

            PayParams params = new PayParams();
            params.setRoleId(nqPay.getRoleid());
            params.setRoleName(nqPay.getRolename());
            params.setServerId(nqPay.getServerid());
            params.setServerName(nqPay.getServername());
            params.setGameCno(nqPay.getGamecno());
            params.setRoleLevel(nqPay.getRolelevel());
            // Role power is always "0"; the other fields come from NQH5Pay.
            params.setRolePower("0");
            params.setProductId(nqPay.getProductid());
            params.setVipLevel(nqPay.getViplevel());

            params.setProductName(nqPay.getProductname());
            params.setProductAmount(nqPay.getPrice());
            params.setUid(uid);
            params.setExtraData(nqPay.getExtradata());

            NQPlatform.getInstance().nqPay(params);
        } catch (Exception e) {
            NQUtils.showToast(mContext, "商品参数有误！");
        }
    }

    /**
     * 上报角色信息
     *
     * @param url
     * @param end
     */
    private static void roleInfoReport(String url, int end) {
        // Needs a logged-in uid; the JSON is the URL-decoded text after index end+1. Parsing or
        // mapping errors are only printed, so the page gets no response.
        if (TextUtils.isEmpty(uid)) {
            NQUtils.showToast(mContext, "请先登录");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String roleJson = parseParams(url.substring(end + 1));
        if (TextUtils.isEmpty(roleJson)) {
            return;
        }

        LogUtil.e("roleInfoReport:" + roleJson);


        UserExtraParams userExtraParams = null;
        try {

            NQH5Role nqRole = NQGsonUtils.getInstance().fromJson(roleJson, NQH5Role.class);

            userExtraParams = new UserExtraParams();
            userExtraParams.setPower(nqRole.getPower());
            userExtraParams.setUserId(uid);
            userExtraParams.setCreate_time(nqRole.getRolecreatetime());
            userExtraParams.setPlayer_id(nqRole.getRoleid());
            userExtraParams.setPlayer_name(nqRole.getRolename());
            userExtraParams.setLevel(nqRole.getRolelevel());
            userExtraParams.setServer_id(nqRole.getServerid());
            userExtraParams.setServer_name(nqRole.getServername());
            userExtraParams.setCurrency(nqRole.getCurrency());
            userExtraParams.setBalance(nqRole.getBalance());
            userExtraParams.setVip_level(nqRole.getViplevel());
            // Type "create" reports role creation and "login" reports entering a server; anything
            // else, including a missing type, is reported as a level update.
            if ("create".equals(nqRole.getType())) {
                userExtraParams.setType(NQCode.REPORT_TYPE_CRETE_ROLE);
            } else if ("login".equals(nqRole.getType())) {
                userExtraParams.setType(NQCode.REPORT_TYPE_ENTER_SERVICE);
            } else {
                userExtraParams.setType(NQCode.REPORT_TYPE_LEVEL_UPDATE);
            }
            NQPlatform.getInstance().nqSubmitExtend(userExtraParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 参数解析 ， 中文乱码转换
     */
    private static String parseParams(String params) {
        // Turns %XX sequences and '+' into characters, e.g. "%7B%22a%22%3A1%7D" becomes {"a":1}; a
        // literal plus must arrive as %2B. If UTF-8 is unsupported, the input is returned
        // unchanged.
        try {
            params = URLDecoder.decode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("中文乱码转换失败", e.getMessage());
        }
        return params;

    }

    /**
     * Each lifecycle callback calls super first, then the matching NQPlatform hook, so the SDK
     * follows the activity's state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("nof", "onstart");
        NQPlatform.getInstance().nqOnStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NQPlatform.getInstance().nqOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NQPlatform.getInstance().nqOnResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NQPlatform.getInstance().nqOnNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NQPlatform.getInstance().nqOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NQPlatform.getInstance().nqOnDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NQPlatform.getInstance().nqOnRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NQPlatform.getInstance().nqOnConfigurationChanged(newConfig);
    }

    /**
     * Nothing extra is saved, so the Bundle kept in onCreate holds only framework state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded unchanged so that screens started by the SDK get their results.
        NQPlatform.getInstance().nqOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NQPlatform.getInstance().nqOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void feedbackToServer(String callbackType, int code, String nqData) {

        // Returns early while webView is null, since SDK init can report before initView creates
        // the WebView.
        if (webView == null) return;
        String reMsg = "";
        // On FAIL, JSONObject.quote makes the message a JS string literal; on success the data is
        // inserted raw as an object, and empty data becomes {}. E.g. ("pay", FAIL, "x") loads
        // commonSdkBridge.clientCallback('pay','fail',"x").
        if (code == FAIL) {
            reMsg = "fail";
            nqData = JSONObject.quote(nqData);
        } else {
            reMsg = "success";
            nqData = TextUtils.isEmpty(nqData) ? "{}" : nqData;
        }

        String str = "javascript:commonSdkBridge.clientCallback('" + callbackType + "','" + reMsg + "'," + nqData + ")";

        // 回调数据可能含登录签名，不写入日志
        LogUtil.i("feedbackToServer: " + callbackType + "," + reMsg);

        webView.loadUrl(str);

    }



    /**
     * Joins the game id from metadata, the ad id, cached device values from the "nq_xml"
     * preferences and live device info into one start URL. Uri.Builder encodes each value, and the
     * parameter order is fixed; idfa, applist, idfv and packagesize are always empty, and
     * appversion and buildnumber both carry the version code.
     */
    private String buildH5Url() {

        int gameId = NQUtils.getIntFromMetaData(mContext, "NQ_GAME_ID");

        String adid = getAdId();

        String NQ_XML = "nq_xml";
        String deviceInfo = NQSharedPreferencesUtils.getString(mContext, NQ_XML, "nq_device_info");
        String mac = NQSharedPreferencesUtils.getString(mContext, NQ_XML, "nq_android_mac");
        String oaid = NQSharedPreferencesUtils.getString(mContext, NQ_XML, "nq_oaid");
        boolean isSimulation = NQSharedPreferencesUtils.getBool(mContext, NQ_XML, "nq_is_simulation");

        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority("nqsdk.game.example")
                .path("/h5/")
                .appendQueryParameter("idfa", "")
                .appendQueryParameter("isemulator", isSimulation?"1":"0")
                .appendQueryParameter("lang", safe(NQDeviceUtils.getLang()))
                .appendQueryParameter("androidid", safe(NQDeviceUtils.getAndroidID(mContext)))
                .appendQueryParameter("install", "0")
                .appendQueryParameter("imei", safe(NQDeviceUtils.getImei(mContext)))
                .appendQueryParameter("appversion", String.valueOf(NQDeviceUtils.getVersionCode(mContext)))
                .appendQueryParameter("brand", safe(NQDeviceUtils.getDeviceBrand()))
                .appendQueryParameter("buildnumber", String.valueOf(NQDeviceUtils.getVersionCode(mContext)))
                .appendQueryParameter("firstinstalltime", safe(NQDeviceUtils.appFirstInstallTime(mContext)))
                .appendQueryParameter("packagename", safe(NQDeviceUtils.getPackageName(mContext)))
                .appendQueryParameter("os", "android")
                .appendQueryParameter("ct", "game")
                .appendQueryParameter("gameid", gameId + "")
                .appendQueryParameter("body", "solnelio")
                .appendQueryParameter("deviceid", safe(deviceInfo))
                .appendQueryParameter("platform", safe(NQUtils.getStringFromMetaData(mContext, "NQ_PLATFORM")))
                .appendQueryParameter("mac", safe(mac))
                .appendQueryParameter("applist", "")
                .appendQueryParameter("oaid", safe(oaid))
                .appendQueryParameter("idfv", "")
                .appendQueryParameter("ac", "index")
                .appendQueryParameter("sdkversion", safe("214"))
                .appendQueryParameter("osversion", safe(NQDeviceUtils.getDeviceVersion()))
                .appendQueryParameter("operators", safe(NQDeviceUtils.getOperator(mContext)))
                .appendQueryParameter("adid", adid)
                .appendQueryParameter("packagesize", "")
                .appendQueryParameter("v", "1");


        return uriBuilder.build().toString();

    }

    /**
     * A non-empty stored "nq_change_adid" wins; otherwise NQ_ADID from metadata is returned as a
     * decimal string, e.g. 12 becomes "12". The result is never null.
     */
    private String getAdId() {
        String NQ_XML = "nq_xml";
        String alreadyChanged = NQSharedPreferencesUtils.getString(mContext, NQ_XML, "nq_change_adid");
        if (!TextUtils.isEmpty(alreadyChanged)) {
            return alreadyChanged;
        }

        int adID = NQUtils.getIntFromMetaData(mContext, "NQ_ADID");

        return String.valueOf(adID);
    }

    /**
     * Turns null into an empty string, so each query parameter is still present with an empty
     * value.
     */
    private String safe(String s) {
        return s == null ? "" : s;
    }
}
