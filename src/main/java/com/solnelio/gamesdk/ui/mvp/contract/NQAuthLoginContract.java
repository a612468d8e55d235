/*
 * Declares the view and presenter pair for token login. authLogin takes one token, and the view
 * gets authLoginSuccess with the login bean or authLoginFail with no details.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;

public class NQAuthLoginContract {

    public interface View extends NQBaseContract.NQBaseView{
        void authLoginSuccess(NQLoginBean nqLoginBean);
        void authLoginFail();
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void authLogin(Context context,String token);
    }
}
