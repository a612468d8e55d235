/*
 * Declares the callbacks NQFusionEventReporter relays to each added implementation: the activity
 * lifecycle (create, start, restart, resume, pause, stop, destroy), back presses, new intents,
 * activity and permission results, and SDK actions for init, login, pay, role submission, logout
 * and exit.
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

public interface iFusionReporter {
    void onAppCreate(Application application);

    void onAppAttachBaseContext(Application application);

    void onInitPlugin(Activity activity, NQSDKCallBack listener);

    void onLogin(Activity activity, NQLoginListener listener);

    void onPay(Activity activity,PayParams params);

    /**
     * onLogout and onExit take no callback, unlike IReporter, so an implementation can report a
     * result only through listeners it received earlier, such as the one from onInitPlugin.
     */
    void onLogout(Activity activity);

    void onExit();

    void onCreate(Activity context, Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onDestroy();

    void onStop();

    void onStart();

    void onRestart();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode,Intent data);

    void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults);

    void onNewIntent(Intent intent);

    void onSubmitExtend(UserExtraParams params);
}
