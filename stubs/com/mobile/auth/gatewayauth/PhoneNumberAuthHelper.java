// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth), which can't be had.
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-tap sign-in by the phone number of the SIM. This machine has no carrier network, so the
 * environment is unavailable and every request fails, until a test hands in the token the
 * carrier would give through {@link #setCarrierToken(String)}.
 *
 * <p>Results reach the listeners on the main looper, after the calling method has returned.
 * Result codes: 600024 environment available, 600001 sign-in page shown, 600000 token issued,
 * 600099 unavailable (no carrier, or no SDK key set), 600098 page closed with the back key.
 */
public class PhoneNumberAuthHelper {

    public static final int SERVICE_TYPE_LOGIN = 2;

    private static final String TAG = "PhoneNumberAuthHelper";
    private static final String CODE_TOKEN = "600000";
    private static final String CODE_PAGE_SHOWN = "600001";
    private static final String CODE_AVAILABLE = "600024";
    private static final String CODE_CANCELLED = "600098";
    private static final String CODE_UNAVAILABLE = "600099";

    private static volatile String carrierToken;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private TokenResultListener authListener;
    private String sdkKey;
    private AuthRegisterXmlConfig xmlConfig;
    private boolean closeOnBack;
    private Dialog page;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.authListener = listener;
    }

    /** Each call gives a helper that reports to the given listener. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /**
     * Test only: the token the carrier issues for this device's number, as the test got it from
     * the stand-in server. Null makes the carrier unavailable again.
     */
    public static void setCarrierToken(String token) {
        carrierToken = token;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String key) {
        sdkKey = key;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    /** Reports 600024 to the auth listener when sign-in can go ahead, else a failure. */
    public void checkEnvAvailable(int serviceType) {
        final String failure = unavailableReason();
        reporter.log("checkEnvAvailable " + serviceType + ": " + (failure == null ? "available" : failure));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    notifySuccess(result(CODE_AVAILABLE, "environment available", null, null));
                } else {
                    notifyFailure(result(CODE_UNAVAILABLE, failure, null, null));
                }
            }
        });
    }

    /** Prefetches the number. The stand-in answers at once, so the timeout never runs out. */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String failure = unavailableReason();
        reporter.log("accelerateLoginPage: " + (failure == null ? "ok" : failure));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onTokenSuccess(result(CODE_TOKEN, "number prefetched", null, null));
                } else {
                    listener.onTokenFailed(CODE_UNAVAILABLE, result(CODE_UNAVAILABLE, failure, null, null));
                }
            }
        });
    }

    /**
     * Shows the registered page in a full-screen dialog on the context, binds it through the
     * delegate, reports 600001 and then hands the carrier token over with 600000.
     */
    public void getLoginToken(final Context context, int timeout) {
        final String failure = unavailableReason();
        final String token = carrierToken;
        reporter.log("getLoginToken: " + (failure == null ? "ok" : failure));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    notifyFailure(result(CODE_UNAVAILABLE, failure, null, null));
                    return;
                }
                showPage(context);
                notifySuccess(result(CODE_PAGE_SHOWN, "page shown", null, null));
                notifySuccess(result(CODE_TOKEN, "token issued", token, UUID.randomUUID().toString()));
            }
        });
    }

    /** Closes the sign-in page, if it is shown. */
    public void quitLoginPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    /** Whether the back key closes the sign-in page, which reports 600098 as a failure. */
    public void closeAuthPageReturnBack(boolean close) {
        closeOnBack = close;
    }

    /** The page shown is this layout; a later call replaces an earlier one. */
    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /** The stand-in takes no view configs, so there is none to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    /** The stand-in takes no privacy view configs, so there is none to remove. */
    public void removePrivacyAuthRegisterViewConfig() {
    }

    /** The stand-in takes no privacy XML configs, so there is none to remove. */
    public void removePrivacyRegisterXmlConfig() {
    }

    /** See AuthUIConfig: the stand-in draws no carrier parts, so the config has no effect. */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    /** The stand-in page has no carrier controls, so no taps are ever reported. */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    private String unavailableReason() {
        if (carrierToken == null) {
            return "no carrier network";
        }
        if (TextUtils.isEmpty(sdkKey)) {
            return "no SDK key set";
        }
        return null;
    }

    private void showPage(Context context) {
        quitLoginPage();
        page = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        page.setCancelable(closeOnBack);
        page.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                page = null;
                notifyFailure(result(CODE_CANCELLED, "page closed", null, null));
            }
        });
        View view = null;
        if (xmlConfig != null) {
            view = LayoutInflater.from(page.getContext()).inflate(xmlConfig.getLayoutId(), null);
            page.setContentView(view);
        }
        page.show();
        if (view != null && xmlConfig.getDelegate() != null) {
            AbstractPnsViewDelegate delegate = xmlConfig.getDelegate();
            delegate.setRootView(view);
            delegate.onViewCreated(view);
        }
    }

    private void notifySuccess(String result) {
        reporter.log("success " + result);
        if (authListener != null) {
            authListener.onTokenSuccess(result);
        }
    }

    private void notifyFailure(String result) {
        reporter.log("failure " + result);
        if (authListener != null) {
            authListener.onTokenFailed(result);
        }
    }

    private static String result(String code, String msg, String token, String requestId) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            json.put("token", token);
            json.put("requestId", requestId);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs what the helper does, once enabled. */
    public static class Reporter {

        private boolean enabled;

        public void setLoggerEnable(boolean enable) {
            enabled = enable;
        }

        void log(String message) {
            if (enabled) {
                Log.d(TAG, message);
            }
        }
    }
}
