/*
 * Logs a user in by HTTP POST, either with username and password or with username and token, and
 * on success publishes the session into shared static state. Both methods tear down the floating
 * button first. They show a progress dialog in onStart and hide it on either outcome. On success
 * they set the anti-addiction flag, UID, token and phone-binding flag, persist the token, show the
 * floating button again, and then notify the view only if it is still attached. Password login
 * also saves the account locally and writes a saved-account JSON entry to preferences.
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
import com.solnelio.gamesdk.ui.mvp.contract.NQAccountLoginContract;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no fields of its own: results go to NQSdkConstant, NQChannelConstant and preferences, and
 * the view is reached through the inherited mView.
 */
public class NQAccountLoginPresenter extends NQBasePresenter<NQAccountLoginContract.View> implements NQAccountLoginContract.Presenter<NQAccountLoginContract.View> {
    @Override
    public void accountLogin(final Context context, final String username, final String password) {

        // The floating button is removed before a new login and is shown again only from
        // onSuccess, once the new session exists.
        if(NQFloatButton.getInstance()!=null){
            NQFloatButton.getInstance().destroy();
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("username",username);
        params.put("password",password);

        // onStart shows the progress dialog, and onSuccess and getError each hide it, so every
        // outcome branch must keep its hide call or the dialog stays on screen.
        NQResultHandler<NQLoginBean> resultHandler = new NQResultHandler<NQLoginBean>(context) {
            @Override
            public void onSuccess(NQLoginBean dataBean) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                //年龄为0时开启防沉迷标识
                boolean isFcm = false;
                // Age 0 turns the flag on; any other age, for example 18, leaves it false.
                if(dataBean.getAge()==0){
                    isFcm = true;
                }
                // These statics are written before the view is notified, so LoginSuccess can
                // already read UID, AUTO_TOKEN and NQIsBindPhone.
                NQChannelConstant.isFcm = isFcm;
                NQSdkConstant.UID = dataBean.getRid();
                //User Token
                NQSdkConstant.AUTO_TOKEN = dataBean.getToken();
                // TextUtils.isEmpty treats both null and "" as empty, so only a non-empty phone
                // marks the account as phone-bound.
                NQSdkConstant.NQIsBindPhone = !TextUtils.isEmpty(dataBean.getPhone());

                // The token returned by the server is kept in the "nq_xml" preferences under
                // "auto_token".
                NQSharedPreferencesUtils.setParams(context,"nq_xml","auto_token",dataBean.getToken());
                NQFloatButton.getInstance().show(NQSdkConstant.context());

                //保存账号到本地
                NQAccountManager.addLoginInfoToSDCard(context,username,password);

                // The last two placeholders carry no quotes because JSONObject.quote adds them and
                // escapes the text; a password of a"b becomes "a\"b". loginType is always 1 here,
                // and time comes from NQUtils.getCurrentTimeStr.
                String jsonStr = "[{\"username\":\"%s\",\"token\":\"%s\",\"autoLogin\":\"true\",\"loginType\":\"%s\",\"time\":\"%s\",\"password\":%s,\"phoneCode\":%s}]";
                jsonStr = String.format(jsonStr,dataBean.getUsername(),dataBean.getToken(), 1,NQUtils.getCurrentTimeStr(),JSONObject.quote(password),JSONObject.quote(password));
                // Stored as a one-element JSON array string under "saving_accounts".
                NQSharedPreferencesUtils.setParams(context,"nq_xml","saving_accounts",jsonStr);
                NQSharedPreferencesUtils.setParams(context,"nq_xml","nq_is_account_login",true);

                // The view can detach while the request is in flight; this check keeps mView.get()
                // from being used after that.
                if(isViewAttached()){
                    mView.get().LoginSuccess(dataBean);
                }
            }

            // Failure only hides the dialog; unlike autoLogin, no view callback runs here.
            @Override
            public void getError(int code, String msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();

            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"登录中");
            }
        };

        // The response is parsed into NQLoginBean and routed to resultHandler.
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=user&ac=login",params, NQLoginBean.class, resultHandler);

    }

    /**
     * Follows the same success path as accountLogin, but sends the token instead of a password and
     * neither saves the account locally nor writes "saving_accounts".
     */
    @Override
    public void autoLogin(final Context context, final String userName, String authToken) {
        if(NQFloatButton.getInstance()!=null){
            NQFloatButton.getInstance().destroy();
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("username",userName);
        params.put("token",authToken);

        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=user&ac=tokenLogin", params, NQLoginBean.class, new NQResultHandler<NQLoginBean>(context) {
            @Override
            public void onSuccess(NQLoginBean dataBean) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                //年龄为0时开启防沉迷标识
                boolean isFcm = false;
                // Uses the same rule as accountLogin: only age 0 sets the anti-addiction flag.
                if(dataBean.getAge()==0){
                    isFcm = true;
                }
                NQChannelConstant.isFcm = isFcm;
                NQSdkConstant.UID = dataBean.getRid();
                //User Token
                NQSdkConstant.AUTO_TOKEN = dataBean.getToken();
                NQSdkConstant.NQIsBindPhone = !TextUtils.isEmpty(dataBean.getPhone());

                // Stores the token the server returns, not the authToken that was sent.
                NQSharedPreferencesUtils.setParams(context,"nq_xml","auto_token",dataBean.getToken());
                NQFloatButton.getInstance().show(NQSdkConstant.context());

                if(isViewAttached()){
                    mView.get().LoginSuccess(dataBean);
                }
            }

            @Override
            public void getError(int code, String msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // Passes back the username that was tried, so the view knows which account failed.
                if(isViewAttached()){
                    mView.get().LoginFailure(userName);
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"登录中");
            }
        });
    }


}
