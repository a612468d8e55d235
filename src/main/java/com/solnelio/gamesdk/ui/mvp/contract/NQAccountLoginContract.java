/*
 * Declares the view and presenter pair for username login: accountLogin sends a password and
 * autoLogin an auth token. The view hears LoginSuccess with the login bean, or LoginFailure with
 * the username.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;

public class NQAccountLoginContract {


    public interface View extends NQBaseContract.NQBaseView{
        void LoginSuccess(NQLoginBean nqLoginBean);//登录成功
        void LoginFailure(String userName);
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void accountLogin(Context context, String username, String password);//用户账号登录
        void autoLogin(Context context,String userName,String authToken);//自动登录
    }
}
