// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth), which can't be had.
package com.mobile.auth.gatewayauth;

/**
 * Receives the results of PhoneNumberAuthHelper.checkEnvAvailable and getLoginToken, each as
 * JSON that TokenRet.fromJson reads.
 */
public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
