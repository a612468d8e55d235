/*
 * Declares the view and presenter pair for registration. toRegister answers regSuccess with the
 * bean plus username and password, and quickGetAccount answers quickAccount with a username and
 * password. registerReport has no View callback.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;

public class NQRegisterContract {

    public interface View extends NQBaseContract.NQBaseView{
        void regSuccess(NQLoginBean nqLoginBean,String userName, String pwd);
        void quickAccount(String username,String password);
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void toRegister(Context context,String userName, String pwd);
        void quickGetAccount(Context context,String type);
        void registerReport(Context context);
    }
}
