/*
 * Shows the SDK user center: a native panel (close, account name, UID, gift, official-account and
 * service buttons) wrapped around a WebView that loads an H5 page. The static starters set shared
 * static state (target URL, close-button visibility, gift-code flag) before launching, and
 * initEventAndData reads that state when it builds the views. The page calls back into native code
 * in two ways. JavaScript prompt() calls reach postEvent, keyed by the prompt message. Navigations
 * to URLs containing the client scheme names are intercepted and dispatched by parseMethodForUrl,
 * while native buttons call _sdk functions in the page through javascript: URLs.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseParams;
import com.solnelio.gamesdk.common.base.NQSimpleActivity;
import com.solnelio.gamesdk.common.manager.NQAppManager;
import com.solnelio.gamesdk.common.model.net.NQGfApi;
import com.solnelio.gamesdk.connect.NQConnectSDK;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.plugin.NQEventReporter;
import com.solnelio.gamesdk.plugin.NQEventReporters;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.ui.weight.NQSdkWebView;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NQUserCenterActivity extends NQSimpleActivity implements View.OnClickListener {
    private TextView mClose;
    private TextView mUserName;
    private TextView mUid;

    private TextView mGift;
    private TextView mGzh;
    private TextView mService;

    private NQSdkWebView mWebView;
    /**
     * Static so the starters can set it before the activity exists; when it is null or empty, load
     * builds the default user-center URL instead.
     */
    private static String mH5Url;
    private RelativeLayout mRlUserCenterBg;
    private static int mViewWidth;
    /**
     * Set only by the two-argument starter and cleared after the first hideLoading prompt, so the
     * gift code panel opens once per such launch.
     */
    private static boolean mShowGiftCode;
    private static String mParams;
    /**
     * Static flag read in initEventAndData to hide the native close button; both startThisActivity
     * overloads reset it to false.
     */
    private static boolean hideClose = false;

    /**
     * Resets the URL and close flag so values left by an earlier openH5FloatWebView launch do not
     * carry over to the default user center.
     */
    public static void startThisActivity(Activity act) {
        Intent intent = new Intent();
        mH5Url = null;
        hideClose = false;
        intent.setClass(act, NQUserCenterActivity.class);
        act.startActivity(intent);
    }

    /**
     * Opens any H5 page in the same shell; a non-empty h5Url is loaded as given instead of the
     * default user-center URL built in load.
     */
    public static void openH5FloatWebView(Activity activity,String h5Url,boolean hideClose) {
        Intent intent = new Intent();
        mH5Url = h5Url;
        NQUserCenterActivity.hideClose = hideClose;
        intent.setClass(activity, NQUserCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The type argument is never read; calling this overload is what turns on mShowGiftCode.
     */
    public static void startThisActivity(Activity act, boolean type) {
        Intent intent = new Intent();
        mH5Url = null;
        hideClose = false;
        mShowGiftCode = true;
        intent.setClass(act, NQUserCenterActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected String getLayout() {
        return "cysdk_user_center_view";
    }

    @Override
    protected void initEventAndData() {
        mClose = findViewById(resourceId("cysdk_user_close_img", "id"));
        // Applied right after lookup, from the static flag the starter set before launching.
        if (hideClose) {
            mClose.setVisibility(View.GONE);
        }
        mUserName = findViewById(resourceId("cysdk_user_username", "id"));
        mUid = findViewById(resourceId("cysdk_user_uid", "id"));
        mGift = findViewById(resourceId("cysdk_user_center_gift", "id"));
        mGzh = findViewById(resourceId("cysdk_user_center_gzh", "id"));
        mService = findViewById(resourceId("cysdk_user_center_kf", "id"));
        mWebView = findViewById(resourceId("cysdk_user_center_web", "id"));
        // If the layout has no web view, the activity finishes at once and no listeners or loading
        // are set up.
        if (mWebView == null) {
            LogUtil.e("NQUserCenterActivity: mWebView is null, WebView init may have failed");
            finish();
            return;
        }
        // Stays hidden until the page reports 100% progress in onProgressChanged.
        mWebView.setVisibility(View.GONE);
        // This value is replaced in load by freshly built H5 params before any page uses it.
        mParams = getIntent().getStringExtra("params");
        mRlUserCenterBg = findViewById(resourceId("cysdk_user_center_rl", "id"));
        mUserName.setText(NQSharedPreferencesUtils.getString(this, "nq_xml", "account"));
        mUid.setText(NQSdkConstant.UID);

        //横屏时调整左边距
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only in landscape is the status bar height reused as a left inset for the content
            // panel.
            adjustForLandscapeStatusBar();
        }

        //初始化WebView
        initWeb();

        mClose.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mGzh.setOnClickListener(this);
        mService.setOnClickListener(this);
        
        // 点击外部区域关闭Activity
        View rootLayout = (View) mRlUserCenterBg.getParent();
        // A tap on the area around the content panel closes the screen.
        rootLayout.setOnClickListener(v -> finish());
        
        // 防止点击内容区域时触发 rootLayout 的点击事件
        mRlUserCenterBg.setClickable(true);
        // The content panel consumes its own taps so they do not bubble up to the root listener
        // and close the screen.
        mRlUserCenterBg.setOnClickListener(v -> {
            // 空实现，只是为了消费点击事件
        });
    }

    /**
     * 横屏时调整布局，避免被刘海遮挡
     */
    private void adjustForLandscapeStatusBar() {
        // Uses the status bar height as the left margin; a height of 0 leaves the layout
        // untouched. The cast assumes the panel sits in a RelativeLayout.
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0) {
            // 调整内容布局的左边距，避开刘海区域
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlUserCenterBg.getLayoutParams();
            lp.leftMargin = statusBarHeight;
            mRlUserCenterBg.setLayoutParams(lp);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name; when it is not found the id is 0 and the method
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 初始化WebView
     */
    private void initWeb() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            /**
             * 处理JS的Prompt
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, final String defaultValue, final JsPromptResult result) {
                // Returning true tells the WebView the prompt is handled here, so postEvent must
                // confirm or cancel result on every path or the page's prompt() call keeps
                // waiting.
                postEvent(message, defaultValue, result);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false lets the WebView apply its default alert handling.
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reveals the WebView only once loading completes, so the user never sees a partly
                // drawn page.
                if (newProgress == 100) {
                    if (mWebView.getVisibility() == View.GONE) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Any SSL error cancels the load instead of proceeding.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // URLs carrying either client name are native commands, not pages: they are
                // dispatched and the navigation is consumed.
                if (url.contains("naiquclient") || url.contains("okgameclient")) {
                    LogUtil.e("重定向：" + url);
                    parseMethodForUrl(url);
                    return true;
                } else {
                    mWebView.loadUrl(url);
                }
                return false;//返回false，就不拦截，继续加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.e(url);

                return false;
            }
        });

        //加载Url
        NQProgressDialogUtils.getInstance().showProgressDialog(this, "加载中");
        // Posting defers load until the WebView has been laid out, so getMeasuredWidth in load
        // returns a real width; the dialog shown just above is hidden at the end of load.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    /**
     * 加载URL
     */
    private void load() {
        String saveAccount = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "saving_accounts");
        String username = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "account");

        HashMap<String, String> map = new HashMap<>();
        // Concatenating with "" turns a missing saved value into the text "null" rather than a
        // null map entry.
        map.put("savingAccounts", saveAccount + "");
        map.put("username", username);
        // The measured width is doubled, e.g. a 540 px WebView sends screenWidth "1080".
        map.put("screenWidth", String.valueOf(mWebView.getMeasuredWidth() * 2));
        NQBaseParams params = new NQBaseParams<>(map);
        mParams = params.getH5Params();
        LogUtil.e("打开用户中心->" + NQChannelConstant.userCenter + "&param=" + mParams);

        // Only the default page gets the params appended after &param=; a URL from
        // openH5FloatWebView is used as is.
        if (TextUtils.isEmpty(mH5Url)) {
            mH5Url = NQChannelConstant.userCenter + "&param=" + mParams;
        }
        mWebView.loadUrl(mH5Url);
        // Hidden as soon as loadUrl is issued, not when the page finishes; the page's own
        // showLoading and hideLoading prompts cover later waits.
        NQProgressDialogUtils.getInstance().hideProgressDialog();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the floating button to its faded state once the user center closes.
        NQFloatButton.getInstance().toAlphaState();
    }

    /**
     * 解析Url方法名
     *
     * @param url
     */
    private void parseMethodForUrl(String url) {
        // Takes the command name between the first ':' and the first '?', so a URL without both is
        // ignored. Example: "naiquclient:close?x=1" has ':' at 11 and '?' at 17, so substring(12,
        // 17) yields "close".
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!(url.contains(":") && url.contains("?"))) {
            return;
        }
        int methodIndex = url.indexOf(":") + 1;
        int paramsIndex = url.indexOf("?");
        String methodName = url.substring(methodIndex, paramsIndex);
        LogUtil.e("methodName" + methodName);
        switch (methodName) {
            case "close"://关闭界面
                finish();
                break;
            case "logout"://退出
                NQEventReporter.getInstance().onLogout(this, NQEventReporters.sdkListener);
                break;
            case "openQQ":
                // Everything after the first '?' is the payload, turned into JSON text by
                // parseParams.
                String openQQParamsString = url.substring(paramsIndex + 1);
                String openQQParamsJson = parseParams(openQQParamsString);
                LogUtil.e("parseMethodForUrl: openQQ = " + openQQParamsJson);
                try {
                    JSONObject jsonObject = new JSONObject(openQQParamsJson);
                    String qqurl = jsonObject.optString("qqUrl");
                    if (TextUtils.isEmpty(qqurl)) {
                        return;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
                    } catch (ActivityNotFoundException e) {
                        // A missing handler is reported to the user only for links containing
                        // "mqqwpa"; other unhandled links fail silently.
                        if (qqurl.contains("mqqwpa")) {
                            NQUtils.showToast(this, "请检查设备是否安装了手机QQ");
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e("openQQ:" + e);
                }
                break;
            case "openWx":
                String openWxParamsString = url.substring(paramsIndex + 1);
                String openWxParamsJson = parseParams(openWxParamsString);
                LogUtil.e("parseMethodForUrl: openWx = " + openWxParamsJson);
                try {
                    JSONObject jsonObject = new JSONObject(openWxParamsJson);
                    String wxUrl = jsonObject.optString("wxUrl");
                    if (TextUtils.isEmpty(wxUrl)) {
                        return;
                    }
                    // A JSON error or a missing handler is only logged here, with no message to
                    // the user.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wxUrl)));
                } catch (JSONException | ActivityNotFoundException e) {
                    LogUtil.e("openWx:" + e);
                }
                break;
            case "openUserAgreementDialog"://打开协议界面
                NQWebViewActivity.showWebView(NQSdkConstant.context, "用户协议", NQChannelConstant.UserAgreement);
                break;
            case "openPolicyDialog"://打开协议界面
                NQWebViewActivity.showWebView(NQSdkConstant.context, "隐私政策", NQChannelConstant.PrivacyProtocol);
                break;
            case "repassword"://修改密码
                String userInfoString = url.substring(paramsIndex + 1);
                String userInfoJson = parseParams(userInfoString);
                LogUtil.e("parseMethodForUrl: repassword = " + userInfoJson);
                try {
                    JSONObject jsonObject = new JSONObject(userInfoJson);
                    jsonObject.optString("account");
                    // getString throws when password is absent, which jumps to the catch and skips
                    // all the clearing below, leaving the session intact.
                    String password = jsonObject.getString("password");
                    // Clears the in-memory login state before the screenshot is saved and the new
                    // password is stored, so the session ends even if the screenshot fails.
                    NQSdkConstant.UID = "";
                    NQSdkConstant.tokenInfo = null;
                    NQSdkConstant.AUTO_TOKEN = "";
                    try {
                        NQUtils.saveScreenshotToGallery(NQSdkConstant.context());
                        NQUtils.showToast(this, "账号密码保存至手机相册！");
                    } catch (IOException e) {
                        LogUtil.e("repassword:" + e);
                    }
                    // The persisted auto token is emptied as well, so the cleared session is not
                    // restored from storage.
                    NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml", "auto_token", "");
                    NQSharedPreferencesUtils.setParams(this, "nq_xml", "password", password);
                    NQFloatButton.getInstance().destroy();
                    // Reports logout result code 9 to the SDK listener, then closes this screen
                    // through the app manager.
                    NQEventReporters.sdkListener.onLogoutResult(9);
                    NQAppManager.getInstance().finishActivity(NQUserCenterActivity.class);
                } catch (JSONException e) {
                    LogUtil.e("repassword:" + e);
                }
                break;
            case "platformPay"://支付
                String platformPayString = url.substring(paramsIndex + 1);
                String platformPayJson = parseParams(platformPayString);
                LogUtil.e("parseMethodForUrl: platformPay = " + platformPayJson);
                try {
                    JSONObject jsonObject = new JSONObject(platformPayJson);
                    String paytype = jsonObject.optString("type");
                    String payurl = jsonObject.optString("url");
                    // Only "wxpay" goes to the WeChat pay view; any other or empty type sets isPay
                    // and opens the generic pay view.
                    if ("wxpay".equals(paytype)) {
                        NQPayWebActivity.showWechatPayWebView(this, payurl, true);
                    } else {
                        NQSdkConstant.isPay = true;
                        NQPayWebActivity.showBaseWebView(this, payurl);
                    }
                } catch (JSONException e) {
                    LogUtil.e("platformPay:" + e);
                }
                break;


        }
    }

    private String parseParams(String json) {
        try {
            // Text already containing a "url": key is returned untouched; anything else is
            // URL-decoded as UTF-8, e.g. "%7B%22wxUrl%22%3A%22a%22%7D" becomes {"wxUrl":"a"}. On a
            // decoding error the input is returned unchanged.
            if (json.contains("\"url\":")) {
                return json;
            } else {
                return URLDecoder.decode(json, "utf-8");
            }

        } catch (UnsupportedEncodingException e) {

            Log.e("中文乱码转换失败", e.getMessage());

        }
        return json;
    }

    /**
     * 处理JS的Prompt
     *
     * @param message      提交出的requestName
     * @param defaultValue 提交出的请求参数
     * @param result       发送响应数据给Js
     */
    private void postEvent(String message, String defaultValue, final JsPromptResult result) {
        // The prompt message selects the action, and each case answers result once. The httpPost
        // case answers later from its listener, so the page's prompt() stays pending until the
        // request ends.
        switch (message) {
            case "showLoading"://显示加载框
                NQProgressDialogUtils.getInstance().showProgressDialog(this, "加载中...");
                result.confirm();
                break;
            case "hideLoading"://关闭加载框
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                result.confirm();
                // After the page's first loading cycle, a launch from the two-argument starter
                // opens the gift code panel once and clears the flag.
                if (mShowGiftCode) {
                    mWebView.loadUrl("javascript:_sdk.showGiftCode()");
                    mShowGiftCode = false;
                }
                break;
            case "showBindPhone"://绑定手机
                // Bind phone opens only when no phone is bound yet; otherwise the user is told it
                // is already bound.
                if (!NQSdkConstant.NQIsBindPhone) {
                    NQBindPhoneActivity.startThisActivity(this);
                } else {
                    NQUtils.showToast(this, "已绑定手机号！");
                }
                result.confirm();
                break;
            case "showEdiPwd"://修改密码
                // Changing the password requires a bound phone; without one the user is sent to
                // bind a phone first.
                if (NQSdkConstant.NQIsBindPhone) {

                    NQModifyPasswordActivity.startThisActivity(this, "修改密码", false);

                } else {
                    NQBindPhoneActivity.startThisActivity(this);
                    NQUtils.showToast(this, "未绑定手机，请先绑定手机");
                }
                result.confirm();
                break;
            case "showKf"://客服
                NQServiceCenterActivity.startThisActivity(this);
                result.confirm();
                break;
            case "showQuit":
                NQConnectSDK.getInstance().logout(this);
                result.confirm();
                break;
            case "showPrivacy"://协议
                NQWebViewActivity.showWebView(NQSdkConstant.context, "隐私协议", NQChannelConstant.PrivacyProtocol);
                result.confirm();
                break;
            case "httpPost":
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // defaultValue must hold two parts joined by "@@@", passed as the first and second
                // arguments of httpPost; without the separator params[1] throws
                // ArrayIndexOutOfBoundsException before result is answered.
                String[] params = defaultValue.split("@@@");
                NQGfApi.getInstance().httpPost(this, params[0], params[1], new HttpPostResultListener() {
                    @Override
                    public void resultSuccess(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            // A non-empty response body is returned to the page as the prompt's
                            // value; an empty body or an error confirms with no value.
                            result.confirm(s);
                        } else {
                            result.confirm();
                        }
                    }

                    @Override
                    public void resultError() {
                        result.confirm();
                    }
                });

                break;
            case "addOn":
                // addOn and removeOn are acknowledged with no native action.
                result.confirm();
                break;
            case "removeOn":
                result.confirm();
                break;
            case "showToast":
                NQUtils.showToast(this, defaultValue);
                result.confirm();
                break;
            default:
                // Unknown messages cancel the prompt, so the page's prompt() returns null.
                result.cancel();
                break;
        }
    }

    /**
     * Callback for NQGfApi.httpPost, through which postEvent answers a JavaScript prompt after the
     * request finishes.
     */
    public interface HttpPostResultListener {
        void resultSuccess(String s);

        void resultError();

    }


    @Override
    public void onClick(View v) {
        // The gift and service buttons do no native work; they call _sdk functions in the loaded
        // page, so they only act once that page defines them.
        if (v == mClose) {
            finish();
        } else if (v == mGift) {
            mWebView.loadUrl("javascript:_sdk.showGiftCode()");
        } else if (v == mGzh) {
            NQGzhServiceActivity.startThisActivity(this);
        } else if (v == mService) {
            mWebView.loadUrl("javascript:_sdk.showKf()");
        }
    }
}
