/*
 * Implements IReporter as the SDK's own channel: it initialises through NQGfApi, runs the login
 * entry flow, checks for a stored session before payment, sends role data, and shows confirmation
 * dialogs for logout and exit. Lifecycle, init and result callbacks are forwarded to
 * NQAdEventReporter so ad reporters see them as well. onInitPlugin stores the listener in the
 * static sdkListener. Login first asks NQGfApi for an update; only when no forced update URL is
 * returned does loginView pick among the auth, register and plain login screens, based on stored
 * preference flags and channel constants.
 */
package com.solnelio.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.model.net.NQGfApi;
import com.solnelio.gamesdk.common.model.protocol.beans.NQUpdateBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.connect.NQSDKCallBack;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQCode;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.listener.NQUpdateListener;
import com.solnelio.gamesdk.manager.NQOnlineReportManager;
import com.solnelio.gamesdk.ui.activity.NQAuthLoginActivity;
import com.solnelio.gamesdk.ui.activity.NQLoginActivity;
import com.solnelio.gamesdk.ui.activity.NQRegisterActivity;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;
import com.solnelio.gamesdk.ui.dialog.NQUserCenterDialogFragment;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;

public class NQEventReporters implements IReporter {

    /**
     * Static, so the listener from the latest onInitPlugin call is shared across instances and
     * readable from other classes; it is null until init runs.
     */
    public static NQSDKCallBack sdkListener;

    @Override
    public void onAppCreate(Application application) {
        NQAdEventReporter.getInstance().onAppCreate(application);
    }

    @Override
    public void onAppAttachBaseContext(Application application) {

    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        // Overwrites any activity stored earlier by onInitPlugin.
        mActivity = context;
        NQAdEventReporter.getInstance().onCreate(context,savedInstanceState);
    }

    @Override
    public void onPause(Activity activity) {
        NQAdEventReporter.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        NQAdEventReporter.getInstance().onResume(activity);
    }

    @Override
    public void onInitPlugin(Activity activity, NQSDKCallBack listener) {
        sdkListener = listener;
        LogUtil.e("nq 渠道初始化");
        mActivity = activity;
        // Init is handed to NQGfApi with the caller's listener; ad reporters are told about init
        // only after that call returns.
        NQGfApi.getInstance().initPlugin(activity,listener);
        NQAdEventReporter.getInstance().onInitPlugin(activity);
    }

    /**
     * Last activity passed to onCreate or onInitPlugin.
     */
    private Activity mActivity;
    @Override
    public void onLogin(final Activity activity, final NQLoginListener listener) {
        // checkUpdate answers through either handleUpdate or skipUpdate; both paths can lead to
        // loginView, so no login screen opens before the update check reports back.
        NQGfApi.getInstance().checkUpdate(activity, new NQUpdateListener() {
            @Override
            public void handleUpdate(NQUpdateBean data) {
                // A non-empty URL means a forced update: the dialog offers only opening the URL or
                // quitting, and loginView is not reached on this path. A null or empty URL falls
                // through to the normal login flow.
                if (!TextUtils.isEmpty(data.getUrl())){
                    LogUtil.i("强制更新中。。。");
                    NQUtils.showAlertDialog(NQSdkConstant.context(), "更新", data.getContent(), "立刻更新", "立即退出", new NQAlertDialog.NQDialogClickListener() {
                        @Override
                        public void onSubmitClick(Dialog dialog) {
                            // The view intent is started through the activity from
                            // NQSdkConstant.context(), not the activity passed to onLogin.
                            Uri uri = Uri.parse(data.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            NQSdkConstant.context().startActivity(intent);
                        }

                        @Override
                        public void onCancelClick(Dialog dialog) {
                            // Declining the update ends the whole process immediately, without
                            // calling the login listener.
                            System.exit(0);
                        }
                    });
                }else {
                    loginView(activity,listener);
                }
            }

            @Override
            public void skipUpdate() {
                loginView(activity,listener);
            }
        });
    }

    private void loginView(Activity activity,NQLoginListener listener){
        // While the fist_login flag reads false, each login attempt calls loginActivate; nothing
        // in this method sets the flag.
        boolean isFirstLogin = NQSharedPreferencesUtils.getBool(activity, "nq_xml", "fist_login");
        if(!isFirstLogin){
            LogUtil.i("首次登录上报");
            NQGfApi.getInstance().loginActivate(activity);
        }
        // While first_register is false, startAuthLogin chooses between the auth and register
        // screens; once it is true, NQLoginActivity is started directly.
        boolean isFirstRegister = NQSharedPreferencesUtils.getBool(activity, "nq_xml", "first_register");
        if (!isFirstRegister){
            LogUtil.i("首次注册上报");
            startAuthLogin(activity,listener);
        }
        else {
            NQLoginActivity.startThisActivity(activity,listener);
        }
    }

    private void startAuthLogin(Activity activity,NQLoginListener listener){
        // Logs only whether the secret is set, never its value.
        LogUtil.i("shanyanSecret set:"+!TextUtils.isEmpty(NQChannelConstant.shanyanSecret));
        // Either disable flag forces NQLoginActivity. Otherwise a missing shanyanSecret or a true
        // nq_is_simulation preference selects NQRegisterActivity; for example, secret set and
        // simulation true still gives the register screen, and only secret set with simulation
        // false starts NQAuthLoginActivity.
        if (NQChannelConstant.isDisableRegister || NQChannelConstant.isDisableQuickRegister){
            NQLoginActivity.startThisActivity(activity,listener);
        }else {
            if (TextUtils.isEmpty(NQChannelConstant.shanyanSecret) || NQSharedPreferencesUtils.getBool(activity,"nq_xml","nq_is_simulation")){
                LogUtil.i("注册登录");
                NQRegisterActivity.startThisActivity(activity,listener);
            }else {
                LogUtil.i("闪验登录");
                NQAuthLoginActivity.startThisActivity(activity,listener);
            }
        }
    }

    @Override
    public void onPay(Activity activity, PayParams payParams) {
        //判断本地记录信息是否为空
        if (TextUtils.isEmpty(NQSdkConstant.UID)&&TextUtils.isEmpty(NQSdkConstant.AUTO_TOKEN)){
            NQUtils.showToast(NQSdkConstant.context(),"未登录!");
            return;
        }
        NQGfApi.getInstance().queryProductData(activity,payParams);
    }

    public void onSubmitExtend(UserExtraParams userInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", userInfo.getUserId());
        params.put("roleid", userInfo.getPlayer_id());
        params.put("rolename", userInfo.getPlayer_name());
        params.put("rolelevel", userInfo.getLevel());
        params.put("viplevel", userInfo.getVip_level());
        params.put("serverid", userInfo.getServer_id());
        params.put("servername", userInfo.getServer_name());
        // Only the enter-server report type calls getVipPush, passing the full UserExtraParams;
        // any other type does nothing further.
        if (userInfo.getType()==NQCode.REPORT_TYPE_ENTER_SERVICE){
            NQGfApi.getInstance().getVipPush(userInfo);
        }
    }

    @Override
    public void onLogout(Activity activity, final NQSDKCallBack callBack) {
        LogUtil.e("solnelio logout");
        // Nothing is reported until a button is pressed: confirming clears the session and reports
        // CODE_CP_LOGOUT_SUCCESS, cancelling reports CODE_CP_LOGOUT_FAIL, and a null callBack is
        // skipped on both paths.
        NQUtils.showAlertDialog(activity, "退出账号", "是否退出账号!", "确定", "取消", new NQAlertDialog.NQDialogClickListener() {
            @Override
            public void onSubmitClick(Dialog dialog) {
                // Online reporting is stopped and role info dropped first; then UID, token info
                // and AUTO_TOKEN are cleared in memory and the auto token in the nq_xml
                // preferences, so a later onPay finds both UID and AUTO_TOKEN empty and shows the
                // not-logged-in toast.
                NQOnlineReportManager.getInstance().stop();
                NQOnlineReportManager.getInstance().clearRoleInfo();
                NQSdkConstant.UID="";
                NQSdkConstant.tokenInfo=null;
                NQSdkConstant.AUTO_TOKEN="";
                NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml", "auto_token", "");
                // Marks the stored session as no longer an account login.
                NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml","nq_is_account_login",false);
                NQSharedPreferencesUtils.setParams(NQSdkConstant.context(),"nq_xml","","");
                NQSharedPreferencesUtils.setParams(NQSdkConstant.context(),"nq_xml","","");
                // Removes the floating button and VIP push state before reporting success, then
                // closes the user centre dialog if it is showing.
                NQFloatButton.getInstance().destroy();
                NQGfApi.getInstance().clearVipPush();
                if (callBack!=null){
                    LogUtil.i("切换账号");
                    callBack.onLogoutResult(NQCode.CODE_CP_LOGOUT_SUCCESS);
                }
                NQUserCenterDialogFragment.dismissIfShown();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Restarts online reporting when a user is still logged in, then reports the
                // cancelled logout.
                NQOnlineReportManager.getInstance().startIfLoggedIn();
                if (callBack!=null){
                    callBack.onLogoutResult(NQCode.CODE_CP_LOGOUT_FAIL);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NQAdEventReporter.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NQAdEventReporter.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onExit(final NQSDKCallBack callBack) {
        // callBack must not be null: both buttons call it with no check, unlike onLogout.
        NQUtils.showAlertDialog(NQSdkConstant.context(), "提示", "是否退出游戏！", "退出", "取消", new NQAlertDialog.NQDialogClickListener() {
            @Override
            public void onSubmitClick(Dialog dialog) {
                // Finishes the activity from NQSdkConstant.context() and reports success before
                // dismissing; System.exit(0) then ends the process, so nothing after this click
                // runs.
                NQSdkConstant.context().finish();
                callBack.onExitResult(NQCode.CODE_CP_EXIT_SUCCESS);
                dialog.dismiss();
                System.exit(0);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                callBack.onExitResult(NQCode.CODE_CP_EXIT_FAIL);
                dialog.dismiss();
            }
        });
    }
}
