/*
 * Registers accounts. quickGetAccount makes a random account name and password locally and hands
 * them to the view. On success, toRegister stores the session the same way phone login does: the
 * static token, uid and isFcm fields, the "auto_token" preference, a record through
 * NQAccountManager and a one-element saved-accounts list. registerReport sends a post whose result
 * is ignored.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQRegisterContract;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class NQRegisterPresenter extends NQBasePresenter<NQRegisterContract.View> implements NQRegisterContract.Presenter<NQRegisterContract.View>{

    @Override
    public void quickGetAccount(Context context, String type) {
        // No request is made and type is not used; the two values come from separate calls, so the
        // account and password are drawn independently, for example "cpk3m9xa" and "cp27bqtz".
        String account = getRandomAccount();
        String password = getRandomAccount();
        if (isViewAttached()){
            mView.get().quickAccount(account,password);
        }
    }


    // Builds "cp" followed by six random characters; also used as the generated password
    private String getRandomAccount(){
        // The alphabet has 33 characters (i, l and 1 are absent), so there are 33^6 =
        // 1,291,467,969 possible suffixes; a new SecureRandom is created on each call.
        String characters = "abcdefghjkmnopqrstuvwxyz023456789";
        SecureRandom random = new SecureRandom();
        int length = 6;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(characters.length());
            char randomChar = characters.charAt(randomIndex);
            sb.append(randomChar);
        }
        return "cp" + sb.toString();
    }

    @Override
    public void toRegister(final Context context, final String account, final String password) {
        // As in phone login, the floating button is removed here and shown again only in
        // onSuccess.
        NQFloatButton.getInstance().destroy();

        HashMap<String,String> map = new HashMap<>();
        map.put("username",account);
        map.put("password",password);
        NQResultHandler<NQLoginBean> handler = new NQResultHandler<NQLoginBean>(context) {
            @Override
            public void onSuccess(NQLoginBean data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                NQSdkConstant.AUTO_TOKEN = data.getToken();
                NQSdkConstant.UID = data.getRid();
                NQChannelConstant.isFcm = data.getAge() == 0;
                NQFloatButton.getInstance().show(NQSdkConstant.context());

                NQSharedPreferencesUtils.setParams(context, "nq_xml", "auto_token", data.getToken());
                // Unlike phone login, this passes the account and password, not the token, to
                // addLoginInfoToSDCard.
                NQAccountManager.addLoginInfoToSDCard(context,account, password);
                String currentTime = NQUtils.getCurrentTimeStr();
                // JSONObject.quote adds the surrounding quotes and escapes special characters,
                // which is why the password and phoneCode placeholders have no quotes of their
                // own; the password is stored in both fields.
                String saveAccount = String.format("[{\"username\":\"%s\",\"token\":\"%s\",\"autoLogin\":\"true\",\"loginType\":\"%s\",\"time\":\"%s\",\"password\":%s,\"phoneCode\":%s}]", data.getUsername(), data.getToken(), 1, currentTime,JSONObject.quote(password),JSONObject.quote(password));
                NQSharedPreferencesUtils.setParams(context, "nq_xml", "saving_accounts", saveAccount);

                if (isViewAttached()){
                    mView.get().regSuccess(data,account,password);
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"注册...");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        };
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=user&ac=register",map,NQLoginBean.class,handler);
    }

    @Override
    public void registerReport(Context context) {
        // Sends an empty string instead of a form map, and every callback is empty, so neither the
        // dialog nor the view reacts to the outcome.
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=user&ac=registerReport", "", Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void getError(int code, String error_msg) {
            }
        });
    }
}
