/*
 * Declares the view and presenter pair for ID card binding: bindIdCard sends name, ID number and
 * rid, and success returns an int age.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;

public class NQFcmContract {

    public interface View extends NQBaseContract.NQBaseView{
        void bindIdCardSuccess(int age);
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void bindIdCard(Context context,String realName,String idCard,String rid);
    }
}
