/*
 * Defines the callbacks that NQAdEventReporter relays to each added implementation: application
 * creation, activity create, pause and resume, plugin init, registration and payment outcomes, and
 * forwarded activity-result and permission-result calls.
 */
package com.solnelio.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

public interface AdReporter {
    void onAppCreate(Application application);

    void onCreate(Activity activity,Bundle savedInstanceState);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onInitPlugin(Activity activity);

    void onRegister(String registerType,boolean resultOk,boolean is_show_alert_view,Bundle bundle);

    void onPay(boolean isSuccess,Bundle payment);

    void onActivityResult(int requestCode, int resultCode,Intent data);

    void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults);
}
