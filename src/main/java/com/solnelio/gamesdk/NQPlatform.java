/*
 * Facade the game calls for SDK features: each method forwards its arguments unchanged to the
 * NQConnectSDK singleton. It covers init, login, payment, role data, event reporting, logout and
 * exit, plus the host activity's lifecycle, result and intent callbacks. nqOnCreate is the only
 * method that keeps state: it stores the activity in NQSdkConstant.context, which nqLogout later
 * passes on. The host should therefore call nqOnCreate before nqLogout.
 */
package com.solnelio.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.connect.NQConnectSDK;
import com.solnelio.gamesdk.connect.NQSDKCallBack;
import com.solnelio.gamesdk.constant.NQSdkConstant;

public class NQPlatform {
    private static NQPlatform mInstance = null;


    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static NQPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new NQPlatform();
        }
        return mInstance;
    }

    public void nqInitSdk(Activity activity,
                          NQSDKCallBack listener) {
        NQConnectSDK.getInstance().InitSDK(activity,listener);
    }

    public void nqLogin() {
        NQConnectSDK.getInstance().Login();
    }

    public void nqPay(PayParams params) {
        NQConnectSDK.getInstance().pay(params);
    }

    public void nqSubmitExtend(UserExtraParams params) {
        NQConnectSDK.getInstance().submitExtend(params);
    }

    /**
     * This no-argument overload reports online status through reportOnline; the two-argument
     * overload instead reports a named point with extra data.
     */
    public void nqReportPoint() {
        NQConnectSDK.getInstance().reportOnline();
    }

    public void nqReportPoint(String point,String ext) {
        NQConnectSDK.getInstance().reportPoint(point,ext);
    }

    /**
     * Takes no activity parameter and uses the one stored by nqOnCreate.
     */
    public void nqLogout() {
        NQConnectSDK.getInstance().logout(NQSdkConstant.context);
    }

    public void nqExit() {
        NQConnectSDK.getInstance().exit();
    }


    /**
     * Stores the activity before forwarding so that later calls such as nqLogout can use it.
     */
    public void nqOnCreate(Activity activity, Bundle savedInstanceState) {
        NQSdkConstant.context = activity;
        NQConnectSDK.getInstance().onCreate(activity, savedInstanceState);
    }

    public void nqOnStart() {
        NQConnectSDK.getInstance().onStart();
    }

    public void nqOnStop() {
        NQConnectSDK.getInstance().onStop();
    }

    public void nqOnPause() {
        NQConnectSDK.getInstance().OnPause();
    }

    public void nqOnResume() {
        NQConnectSDK.getInstance().OnResume();
    }

    public void nqOnDestroy() {
        NQConnectSDK.getInstance().OnDestroy();
    }

    public void nqOnRestart() {
        NQConnectSDK.getInstance().OnRestart();
    }

    public void nqOnConfigurationChanged(Configuration newConfig) {
        NQConnectSDK.getInstance().OnConfigurationChanged(newConfig);
    }

    /**
     * Forwards activity results so the connected SDK can handle results for requests it started
     * itself.
     */
    public void nqOnActivityResult(int requestCode, int resultCode, Intent data) {
        NQConnectSDK.getInstance().OnActivityResult(requestCode, resultCode, data);
    }

    public void nqOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NQConnectSDK.getInstance().OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void nqOnNewIntent(Intent newIntent) {
        NQConnectSDK.getInstance().OnNewIntent(newIntent);
    }
}
