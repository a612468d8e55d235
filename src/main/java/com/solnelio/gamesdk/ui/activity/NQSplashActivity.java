/*
 * Splash screen that gates the game's main activity behind a user-agreement popup. The popup shows
 * only when the SDK parameter asks for it and acceptance has not been saved. Accepting saves the
 * flag and either starts the permission flow in NQPermissionUtils or goes straight on. The
 * permission flow's allPermissionAgree callback also leads to toMain, while declining opens a
 * confirmation that can end the process. Without the popup, toMain runs at once and, after a
 * delay, opens the activity class named in the "NQMainActivity" meta-data.
 */
package com.solnelio.gamesdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.solnelio.gamesdk.common.base.NQSimpleActivity;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;
import com.solnelio.gamesdk.ui.dialog.NQPopupsDialog;
import com.solnelio.gamesdk.utils.NQPermissionUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * NQSplashActivity
 * 启动屏Activity
 */
public class NQSplashActivity extends NQSimpleActivity implements NQPermissionUtils.AllPermissionAgreeCallback {
    /**
     * Message of the confirmation that alert shows when the user declines the agreement.
     */
    private String tip = "不授权同意《用户协议》和《隐私政策》将无法进行游戏！是否取消授权并退出游戏？";

    @Override
    protected String getLayout() {
        return "nqsdk_splash_activity";
    }

    @Override
    protected void initEventAndData() {
        boolean hasReadAgreement = NQSharedPreferencesUtils.getBool(this, "nq_xml", "nq_has_read_user_agreement");
        boolean openPopup = NQUtils.getSdkParamsBol(this, "NQ_SHOW_USERAGREEMENT_FIRST_RUN");
        // Registered before any popup is shown, so a completed permission request can reach
        // allPermissionAgree.
        NQPermissionUtils.getInstance(this).setAllPermissionAgreeCallback(this);
        // Both conditions are needed. Once acceptance is saved, later launches skip the popup,
        // because this file never clears the flag.
        if (!hasReadAgreement && openPopup) {
            NQPopupsDialog.Builder().setAwPopClickListener(new NQPopupsDialog.awPopClickListener() {
                @Override
                public void onSubmitClick() {
                    NQSharedPreferencesUtils.setParams(NQSplashActivity.this, "nq_xml", "nq_has_read_user_agreement", true);
                    // A second SDK parameter decides whether acceptance is followed by the
                    // permission flow or goes straight to the main screen.
                    if (NQUtils.getSdkParamsBol(NQSplashActivity.this, "NQ_SHOW_PERMISSION_DIALOG")) {
                        NQPermissionUtils.getInstance(NQSplashActivity.this).requestPermission();
                    } else {
                        toMain();
                    }
                }

                @Override
                public void onCancelClick() {
                    alert();
                }
            }).show(getFragmentManager(), "");
        } else {
            toMain();
        }
    }

    private void alert() {
        // "退出游戏" ends the whole process through System.exit(0); "我再看看" only dismisses this
        // confirmation.
        NQUtils.showAlertDialog(this, "提示", tip, "退出游戏", "我再看看", new NQAlertDialog.NQDialogClickListener() {
            @Override
            public void onSubmitClick(Dialog view) {
                System.exit(0);
            }

            @Override
            public void onCancelClick(Dialog view) {
                view.dismiss();
            }
        });
    }

    private void toMain() {
        // The Handler is created on the thread running this method, and the start is delayed by
        // 2500 ms, which is 2.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The meta-data value must be a fully qualified class name that Class.forName can
                // load.
                String mainActivityName = NQUtils.getStringFromMetaData(NQSplashActivity.this, "NQMainActivity");
                try {
                    Class<?> mainActivityClass = Class.forName(mainActivityName);
                    Intent mainIntent = new Intent(NQSplashActivity.this, mainActivityClass);
                    startActivity(mainIntent);
                    // The fade is applied right after startActivity so it affects this transition.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } catch (ClassNotFoundException e) {
                    NQUtils.showToast(NQSplashActivity.this, "游戏配置出错，请检查配置！");
                    e.printStackTrace();
                }
            }
        }, 2500);
    }

    /**
     * 检查手机状态及存储权限
     */
    private void checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE}, 1915);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any outcome for request 1915 continues to the main screen; a denial does not block
        // startup.
        if (requestCode == 1915) {
            toMain();
        }
    }

    @Override
    public void allPermissionAgree() {
        toMain();
    }
}
