/*
 * Declares the view and presenter pair for SMS login. getPhoneCode is answered by
 * phoneCodeSuccess, and phoneLogin sends phone and code and is answered by phoneLoginSuccess with
 * the login bean.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;

public class NQPhoneLoginContract {

    public interface View extends NQBaseContract.NQBaseView{
        void phoneCodeSuccess();
        void phoneLoginSuccess(NQLoginBean nqLoginBean);
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void getPhoneCode(Context context,String phone,String type);
        void phoneLogin(Context context,String phone,String code);
    }
}
