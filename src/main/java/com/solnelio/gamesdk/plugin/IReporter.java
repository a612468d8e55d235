/*
 * Declares the hooks that NQEventReporter relays to each added implementation: application
 * creation and base-context attach, activity create, pause, resume and destroy, plugin init,
 * login, role data submission, payment, logout, exit, and forwarded activity and permission
 * results. NQEventReporters is the implementation shown here; it handles login, pay, logout and
 * exit itself and passes lifecycle and result calls on to NQAdEventReporter.
 */
package com.solnelio.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.connect.NQSDKCallBack;

public interface IReporter {
    void onAppCreate(Application application);

    void onAppAttachBaseContext(Application application);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onInitPlugin(Activity activity, NQSDKCallBack listener);

    void onLogin(Activity activity, NQLoginListener listener);

    void onSubmitExtend(UserExtraParams userExtraParams);

    void onActivityResult(int requestCode, int resultCode,Intent data);

    void onPay(Activity activity,PayParams payParams);

    void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults);

    void onLogout(Activity activity, NQSDKCallBack callBack);

    void onExit(NQSDKCallBack callBack);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy();
}
