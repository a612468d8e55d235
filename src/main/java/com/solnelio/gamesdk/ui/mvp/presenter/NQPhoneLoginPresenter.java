/*
 * Logs in by phone number in two steps: getPhoneCode asks the server to send an SMS code, then
 * phoneLogin posts the phone number with that code. A successful login writes the returned
 * identity into static fields of NQChannelConstant and NQSdkConstant and saves the token and a
 * saved-account entry under the "nq_xml" preferences. It also shows again the floating button that
 * was removed when the login began. Both requests drive the shared progress dialog and call the
 * view only when one is attached.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQPhoneLoginContract;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;

public class NQPhoneLoginPresenter extends NQBasePresenter<NQPhoneLoginContract.View> implements NQPhoneLoginContract.Presenter<NQPhoneLoginContract.View>{

    @Override
    public void getPhoneCode(Context context, String phone, String type) {
        HashMap<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("type", type);
        // The response body is read as a plain Object and ignored; only success reaches the view,
        // and an error just hides the dialog.
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=sms&ac=send",params,Object.class,new NQResultHandler<Object>(context) {
            @Override
            public void onSuccess(Object data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                if (isViewAttached()){
                    mView.get().phoneCodeSuccess();
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"获取验证码");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });
    }

    @Override
    public void phoneLogin(final Context context, final String phone, final String code) {
        // The floating button is removed before the request and shown again only in onSuccess, so
        // after a failed login it stays removed.
        NQFloatButton.getInstance().destroy();
        HashMap<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("verify",code);
        NQResultHandler<NQLoginBean> handler = new NQResultHandler<NQLoginBean>(context) {
            @Override
            public void onSuccess(NQLoginBean data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // isFcm becomes true exactly when the server reports age 0, and NQIsBindPhone
                // becomes true when the returned phone is non-empty.
                NQChannelConstant.isFcm = data.getAge() == 0;
                NQSdkConstant.UID = data.getRid();
                NQSdkConstant.AUTO_TOKEN = data.getToken();
                NQSdkConstant.NQIsBindPhone = !TextUtils.isEmpty(data.getPhone());
                // Saving the token under "auto_token" lets other code read it after this session
                // ends.
                NQSharedPreferencesUtils.setParams(context, "nq_xml", "auto_token", data.getToken());

                NQFloatButton.getInstance().show(NQSdkConstant.context());
                NQAccountManager.addLoginInfoToSDCard(context,phone, data.getToken());
                String currentTime = NQUtils.getCurrentTimeStr();
                // saving_accounts is given a one-element JSON array built by string formatting,
                // with loginType always 1 and the SMS code placed in both the password and
                // phoneCode fields.
                String saveAccount = String.format("[{\"username\":\"%s\",\"token\":\"%s\",\"autoLogin\":\"true\",\"loginType\":\"%s\",\"time\":\"%s\",\"password\":\"%s\",\"phoneCode\":\"%s\"}]", data.getUsername(), data.getToken(), 1, currentTime,code,code);
                NQSharedPreferencesUtils.setParams(context,"nq_xml","saving_accounts",saveAccount);

                if (isViewAttached()){
                    mView.get().phoneLoginSuccess(data);
                }

            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"手机登录中");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();

            }
        };
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=user&ac=freeLogin",params,NQLoginBean.class,handler);
    }
}
