/*
 * Declares the view and presenter pair for password recovery: getPhoneCode takes phone then type,
 * and the view only hears phoneCodeSuccess.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;

public class NQFindPasswordContract {

    public interface View extends NQBaseContract.NQBaseView{
        void phoneCodeSuccess();
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void getPhoneCode(Context context,String phone,String type);
    }
}
