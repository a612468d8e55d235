/*
 * Shows an account center as a full-screen dialog fragment whose content is a web page, and
 * connects that page to native screens. The static showUserCenter overloads pack the start URL and
 * two flags into the arguments. initDialog unpacks them, binds the views and calls initWeb, which
 * installs the WebView clients and posts load() so the page URL is built only after the WebView is
 * measured. The page calls back in two ways: JavaScript prompt() calls reach postEvent with a
 * message name and are answered through the JsPromptResult, and navigations to URLs containing the
 * client markers go to parseMethodForUrl. Native buttons call into the page through javascript:
 * URLs.
 */
package com.solnelio.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseDialogFragment;
import com.solnelio.gamesdk.common.base.NQBaseParams;
import com.solnelio.gamesdk.common.model.net.NQGfApi;
import com.solnelio.gamesdk.connect.NQConnectSDK;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.plugin.NQEventReporter;
import com.solnelio.gamesdk.plugin.NQEventReporters;
import com.solnelio.gamesdk.ui.activity.NQBindPhoneActivity;
import com.solnelio.gamesdk.ui.activity.NQGzhServiceActivity;
import com.solnelio.gamesdk.ui.activity.NQModifyPasswordActivity;
import com.solnelio.gamesdk.ui.activity.NQPayWebActivity;
import com.solnelio.gamesdk.ui.activity.NQServiceCenterActivity;
import com.solnelio.gamesdk.ui.activity.NQUserCenterActivity;
import com.solnelio.gamesdk.ui.activity.NQWebViewActivity;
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

/**
 * description：用户中心
 */
public class NQUserCenterDialogFragment extends NQBaseDialogFragment implements View.OnClickListener {
    /**
     * TAG is both the tag that show commits the fragment under and the key dismissIfShown looks it
     * up by, so the two uses must stay equal.
     */
    public static final String TAG = "user_center";
    private TextView mClose;
    private TextView mUserName;
    private TextView mUid;
    private TextView mGift;
    private TextView mGzh;
    private TextView mService;
    private NQSdkWebView mWebView;
    private RelativeLayout mRlUserCenterBg;
    private String mH5Url;
    private String mParams;
    /**
     * Defaults to false, so the close view stays visible when the fragment has no arguments.
     */
    private boolean mHideClose = false;
    /**
     * One-shot flag: it is read from the arguments, used on the first hideLoading prompt, then
     * cleared.
     */
    private boolean mShowGiftCode;

    /**
     * The keys "h5Url", "isShowClose" and "type" carry h5Url, hideClose and showGiftCode.
     * initDialog reads the same keys, so renaming one side alone quietly brings back the defaults.
     */
    public static NQUserCenterDialogFragment newInstance(String h5Url, boolean hideClose, boolean showGiftCode) {
        NQUserCenterDialogFragment f = new NQUserCenterDialogFragment();
        Bundle args = new Bundle();
        args.putString("h5Url", h5Url);
        args.putBoolean("isShowClose", hideClose);
        args.putBoolean("type", showGiftCode);
        f.setArguments(args);
        return f;
    }

    /**
     * With no start URL, load() falls back to the configured user center address.
     */
    public static void showUserCenter(Activity activity) {
        showUserCenter(activity, null, false, false);
    }

    public static void showUserCenter(Activity activity, boolean showGiftCode) {
        showUserCenter(activity, null, false, showGiftCode);
    }

    public static void showUserCenter(Activity activity, String h5Url, boolean hideClose) {
        showUserCenter(activity, h5Url, hideClose, false);
    }

    private static void showUserCenter(Activity activity, String h5Url, boolean hideClose, boolean showGiftCode) {
        NQUserCenterDialogFragment f = newInstance(h5Url, hideClose, showGiftCode);
        f.show(activity.getFragmentManager(), TAG);
    }

    /**
     * Uses the SDK's stored activity rather than one passed in, and does nothing when none is
     * stored. dismissAllowingStateLoss lets this run even after the activity has saved its state.
     */
    public static void dismissIfShown() {
        Activity a = NQSdkConstant.context();
        if (a == null) {
            return;
        }
        // The cast assumes that whatever fragment holds TAG is a DialogFragment.
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(TAG);
        if (f != null) {
            f.dismissAllowingStateLoss();
        }
    }

    @Override
    protected String getLayoutName() {
        // The layout and every view id below are resolved by name at runtime through resourceId,
        // so a wrong name gives a null view instead of a compile error.
        return "cysdk_user_center_view";
    }

    @Override
    protected void initDialog(View view) {
        // The bundle is null when the fragment is created without newInstance; the fields then
        // keep their defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mH5Url = bundle.getString("h5Url");
            mHideClose = bundle.getBoolean("isShowClose", false);
            mShowGiftCode = bundle.getBoolean("type", false);
        }

        mClose = view.findViewById(resourceId(mContext, "cysdk_user_close_img", "id"));
        if(mHideClose){
            mClose.setVisibility(View.GONE);
        }
        mUserName = view.findViewById(resourceId(mContext, "cysdk_user_username", "id"));
        mUid = view.findViewById(resourceId(mContext, "cysdk_user_uid", "id"));
        mGift = view.findViewById(resourceId(mContext, "cysdk_user_center_gift", "id"));
        mGzh = view.findViewById(resourceId(mContext, "cysdk_user_center_gzh", "id"));
        mService = view.findViewById(resourceId(mContext, "cysdk_user_center_kf", "id"));
        mWebView = view.findViewById(resourceId(mContext, "cysdk_user_center_web", "id"));
        // With no WebView the dialog dismisses before any listener or web setup runs, so nothing
        // later in this method touches the missing view.
        if (mWebView == null) {
            LogUtil.e("NQUserCenterDialogFragment: mWebView is null, WebView init may have failed");
            dismiss();
            return;
        }
        // Stays hidden until onProgressChanged reports 100, so a partly drawn page is never shown.
        mWebView.setVisibility(View.GONE);

        if (bundle != null) {
            // load() replaces this value before the page URL is built.
            mParams = bundle.getString("params");
        }
        mRlUserCenterBg = view.findViewById(resourceId(mContext, "cysdk_user_center_rl", "id"));

        mUserName.setText(NQSharedPreferencesUtils.getString(mContext, "nq_xml", "account"));
        mUid.setText(NQSdkConstant.UID);
        // In landscape the status bar height becomes a left margin on the content panel.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustForLandscapeStatusBar();
        }
        initWeb();
        mClose.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mGzh.setOnClickListener(this);
        mService.setOnClickListener(this);

        // 防止点击事件穿透
        view.setClickable(true);
        // Taps on the root outside the panel close the dialog. The empty listener on the panel
        // below consumes taps inside it, so they never reach the root's dismiss handler.
        view.setOnClickListener(v -> {
            dismiss();
        });
        mRlUserCenterBg.setClickable(true);
        mRlUserCenterBg.setOnClickListener(v -> {

        });

        // Also lets touches outside the dialog window cancel it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog or window the default sizing is kept.
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        // A transparent background plus MATCH_PARENT in both directions makes the window fill the
        // screen, so the root's dismiss-on-tap area covers everything outside the panel.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * Example: a 72 px status bar gives the panel a 72 px left margin. A zero height or a missing
     * panel leaves the layout unchanged. The cast requires the panel's parent to be a
     * RelativeLayout.
     */
    private void adjustForLandscapeStatusBar() {
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0 && mRlUserCenterBg != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlUserCenterBg.getLayoutParams();
            lp.leftMargin = statusBarHeight;
            mRlUserCenterBg.setLayoutParams(lp);
        }
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name. getIdentifier returns 0 when it is
     * absent, which yields 0 and skips the margin.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    private void initWeb() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false leaves alert display to the WebView's default handling.
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                postEvent(message, defaultValue, result);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the completion value reveals the view; intermediate progress values are
                // ignored.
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
                // Any certificate error cancels the load, so the page never renders after a failed
                // TLS check.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // URLs containing either client marker are commands, not pages. They go to
                // parseMethodForUrl, and returning true keeps the WebView from navigating to them.
                if (url.contains("naiquclient") || url.contains("okgameclient")) {
                    LogUtil.e("重定向：" + url);
                    parseMethodForUrl(url);
                    return true;
                } else {
                    // Other URLs are loaded into this same WebView, so navigation stays inside the
                    // dialog.
                    mWebView.loadUrl(url);
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(url);
                return false;
            }
        });

        // Shown here and hidden at the end of load(), so it covers the wait for the first layout
        // pass.
        NQProgressDialogUtils.getInstance().showProgressDialog(getActivity(), "加载中");

        // Posting defers load() until after layout, so getMeasuredWidth in load() returns a real
        // width rather than 0.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // ***********注意：load()里面包含了webView-load()
                load();
            }
        });
    }

    private void load(){
        // Both values come from the "nq_xml" preferences. "" + saveAccount turns a null into the
        // text "null", while username is passed as stored.
        String saveAccount = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "saving_accounts");
        String username = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "account");
        HashMap<String, String> map = new HashMap<>();
        map.put("savingAccounts", "" + saveAccount);
        map.put("username", username);
        // 添加web的像素宽度参数
        int measuredWidth = mWebView.getMeasuredWidth();
        // The width is doubled before it is sent; for example, a measured width of 540 is sent as
        // "1080".
        map.put("screenWidth", String.valueOf(measuredWidth * 2));
        NQBaseParams<HashMap<String, String>> params = new NQBaseParams<>(map);
        // NQBaseParams formats the map into the string that is appended after "&param=".
        mParams = params.getH5Params();
        LogUtil.e("打开用户中心->" + NQChannelConstant.userCenter + "&param=" + mParams);

        // A non-empty h5Url from the caller wins and is loaded without these params. Only a null
        // or empty one is replaced by the user center URL with the fresh params.
        if (TextUtils.isEmpty(mH5Url)) {
            mH5Url = NQChannelConstant.userCenter + "&param=" + mParams;
        }
        mWebView.loadUrl(mH5Url);
        // Hidden as soon as loadUrl is issued, not when the page finishes loading; the page can
        // show its own loader through the showLoading prompt.
        NQProgressDialogUtils.getInstance().hideProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // The WebView is destroyed along with the view, and the field is cleared.
            mWebView.destroy();
            mWebView = null;
        }
        // The float button returns to its alpha state whenever the dialog's view is torn down,
        // whatever closed it.
        NQFloatButton.getInstance().toAlphaState();
    }

    /**
     * The method name is the text between the first ':' and the first '?', and the text after '?'
     * carries a JSON object that may be URL-encoded. For example, "naiquclient:close?" yields
     * "close". URLs lacking either character are ignored.
     */
    private void parseMethodForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains(":") && url.contains("?")) {
            int start = url.indexOf(":") + 1;
            int end = url.indexOf("?");
            String methodName = url.substring(start, end);
            LogUtil.e("methodName" + methodName);
            // Unknown names fall through to default and do nothing.
            switch (methodName) {
                case "close":
                    dismiss();
                    break;
                case "logout":
                    NQEventReporter.getInstance().onLogout(getActivity(), NQEventReporters.sdkListener);
                    break;
                case "openQQ":
                    // Everything after the first '?' is the argument; parseParams decodes it
                    // before JSON parsing.
                    String openQQParamsString = url.substring(end + 1);
                    String openQQParamsJson = parseParams(openQQParamsString);
                    LogUtil.e("parseMethodForUrl: openQQ = " + openQQParamsJson);
                    try {
                        JSONObject qqobject = new JSONObject(openQQParamsJson);
                        String qqurl = qqobject.optString("qqUrl");
                        if (TextUtils.isEmpty(qqurl)) {
                            // An empty or missing qqUrl ends the method without opening anything.
                            return;
                        }
                        try {
                            // 跳转QQ
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
                        } catch (ActivityNotFoundException e) {
                            // Only URLs containing "mqqwpa" produce a toast when no app can handle
                            // them; other failures are silent.
                            if (qqurl.contains("mqqwpa")) {
                                NQUtils.showToast(getActivity(), "请检查设备是否安装了手机QQ");
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e("openQQ:" + e);
                    }
                    break;
                case "openWx":
                    String openWxParamsString = url.substring(end + 1);
                    String openWxParamsJson = parseParams(openWxParamsString);
                    LogUtil.e("parseMethodForUrl: openWx = " + openWxParamsJson);
                    try {
                        JSONObject wxobject = new JSONObject(openWxParamsJson);
                        String wxurl = wxobject.optString("wxUrl");
                        if (TextUtils.isEmpty(wxurl)) {
                            return;
                        }
                        // Here ActivityNotFoundException is caught together with JSON errors and
                        // only logged.
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wxurl)));
                    } catch (JSONException | ActivityNotFoundException e) {
                        LogUtil.e("openWx:" + e);
                    }
                    break;
                case "openUserAgreementDialog":
                    // Uses the static context field, not getActivity().
                    NQWebViewActivity.showWebView(NQSdkConstant.context, "用户协议", NQChannelConstant.UserAgreement);
                    break;
                case "openPolicyDialog":
                    NQWebViewActivity.showWebView(NQSdkConstant.context, "隐私政策", NQChannelConstant.PrivacyProtocol);
                    break;
                case "repassword":
                    // Expects JSON with a "password" string. getString throws JSONException when
                    // it is missing, and the catch then skips the whole logout sequence below.
                    String userInfoString = url.substring(end + 1);
                    String userInfoJson = parseParams(userInfoString);
                    LogUtil.e("parseMethodForUrl: repassword");
                    try {
                        JSONObject jsonObject = new JSONObject(userInfoJson);
                        jsonObject.optString("account");
                        String password = jsonObject.getString("password");
                        // The in-memory session (UID, token info, auto token) is cleared first. If
                        // saving the screenshot then throws IOException, the catch runs with the
                        // session already cleared, but the stored auto_token, the password and the
                        // listener call are left undone.
                        NQSdkConstant.UID = "";
                        NQSdkConstant.tokenInfo = null;
                        NQSdkConstant.AUTO_TOKEN = "";
                        NQUtils.saveScreenshotToGallery(NQSdkConstant.context());
                        NQUtils.showToast(getActivity(), "账号密码保存至手机相册！");
                        // Clears the stored auto token and stores the new password in the same
                        // "nq_xml" preferences.
                        NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml", "auto_token", "");
                        NQSharedPreferencesUtils.setParams(getActivity(), "nq_xml", "password", password);
                        NQFloatButton.getInstance().destroy();
                        // The SDK listener receives logout result 9, then the dialog dismisses
                        // itself even if the activity's state was already saved.
                        NQEventReporters.sdkListener.onLogoutResult(9);
                        dismissAllowingStateLoss();
                    } catch (JSONException | IOException e) {
                        LogUtil.e("repassword:" + e);
                    }
                    break;
                case "platformPay":
                    String platformPayString = url.substring(end + 1);
                    String platformPayJson = parseParams(platformPayString);
                    LogUtil.e("parseMethodForUrl: platformPay = " + platformPayJson);
                    try {
                        JSONObject jsonObject = new JSONObject(platformPayJson);
                        String paytype = jsonObject.optString("type");
                        String payurl = jsonObject.optString("url");
                        // "wxpay" opens the WeChat pay page. Every other type, including an empty
                        // one, sets isPay and opens the generic pay web view.
                        if ("wxpay".equals(paytype)) {
                            // 微信支付
                            NQPayWebActivity.showWechatPayWebView(getActivity(), payurl, true);
                        }else {
                            NQSdkConstant.isPay = true;
                            NQPayWebActivity.showBaseWebView(getActivity(), payurl);
                        }
                    } catch (JSONException e) {
                        LogUtil.e("platformPay:" + e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 参数转换
    private String parseParams(String paramsString) {
        try {
            // Arguments that already contain the literal "url": are returned raw; decoding would
            // turn percent escapes inside the embedded URL into plain characters.
            if (paramsString.contains("\"url\":")) {
                return paramsString;
            }
            // Otherwise decodes percent escapes, and '+' as a space, using UTF-8; for example,
            // "%7B%7D" becomes "{}".
            paramsString = URLDecoder.decode(paramsString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // On failure the string is returned undecoded.
            Log.e("中文乱码转换失败", e.getMessage());
        }
        return paramsString;
    }

    private void postEvent(String message, String defaultValue, JsPromptResult result) {
        // message selects the action and defaultValue carries its argument. Known messages answer
        // the prompt with confirm and unknown ones cancel it, so the page's prompt call always
        // returns.
        switch (message) {
            case "showLoading":
                NQProgressDialogUtils.getInstance().showProgressDialog(getActivity(), "加载中...");
                result.confirm();
                break;
            case "hideLoading":
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                result.confirm();
                // The gift-code request waits for the first hideLoading, when the page reports
                // that it is ready. Clearing the flag keeps later hideLoading prompts from
                // repeating it.
                if (mShowGiftCode) {
                    mWebView.loadUrl("javascript:_sdk.showGiftCode()");
                    mShowGiftCode = false;
                }
                break;
            case "showBindPhone":
                // The bind screen opens only when no phone is bound yet. showEdiPwd below reads
                // the same flag the other way and sends unbound users to binding first.
                if (!NQSdkConstant.NQIsBindPhone) {
                    NQBindPhoneActivity.startThisActivity(getActivity());
                } else {
                    NQUtils.showToast(getActivity(), "已绑定手机号！");
                }
                result.confirm();
                break;
            case "showEdiPwd":
                if (NQSdkConstant.NQIsBindPhone) {
                    NQModifyPasswordActivity.startThisActivity(getActivity(), "修改密码", false);
                } else {
                    NQBindPhoneActivity.startThisActivity(getActivity());
                    NQUtils.showToast(getActivity(), "未绑定手机，请先绑定手机");
                }
                result.confirm();
                break;
            case "showKf":
                NQServiceCenterActivity.startThisActivity(getActivity());
                result.confirm();
                break;
            case "showQuit":
                NQConnectSDK.getInstance().logout(getActivity());
                result.confirm();
                break;
            case "showPrivacy":
                NQWebViewActivity.showWebView(NQSdkConstant.context, "隐私协议", NQChannelConstant.PrivacyProtocol);
                result.confirm();
                break;
            case "httpPost":
                // The loader is hidden before the request is made, and the prompt stays unanswered
                // until a listener callback calls confirm.
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // defaultValue is split on "@@@" and the first two parts are passed on; for
                // example, "a@@@b" gives "a" and "b".
                String[] params = defaultValue.split("@@@");
                NQGfApi.getInstance().httpPost(getActivity(), params[0], params[1], new NQUserCenterActivity.HttpPostResultListener() {
                    @Override
                    public void resultSuccess(String json) {
                        // A non-empty response is returned to the page as the prompt's value. An
                        // empty response or an error confirms with no value.
                        if (!TextUtils.isEmpty(json)) {
                            result.confirm(json);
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
            // addOn and removeOn are acknowledged with no native action.
            case "addOn":
                result.confirm();
                break;
            case "removeOn":
                result.confirm();
                break;
            case "showToast":
                NQUtils.showToast(getActivity(), defaultValue);
                result.confirm();
                break;
            default:
                result.cancel();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity. The gift and service buttons call the page's _sdk
        // functions instead of opening native screens, while mGzh opens a native activity.
        if (v == mClose) {
            dismiss();
        } else if (v == mGift) {
            mWebView.loadUrl("javascript:_sdk.showGiftCode()");
        } else if (v == mGzh) {
            NQGzhServiceActivity.startThisActivity(getActivity());
        } else if (v == mService) {
            mWebView.loadUrl("javascript:_sdk.showKf()");
        }
    }
}
