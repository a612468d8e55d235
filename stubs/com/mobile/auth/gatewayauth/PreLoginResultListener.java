// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth), which can't be had.
package com.mobile.auth.gatewayauth;

/**
 * Receives the result of PhoneNumberAuthHelper.accelerateLoginPage.
 */
public interface PreLoginResultListener {

    /** @param result the result as JSON */
    void onTokenSuccess(String result);

    /**
     * @param code the failure code
     * @param result the failure as JSON
     */
    void onTokenFailed(String code, String result);
}
