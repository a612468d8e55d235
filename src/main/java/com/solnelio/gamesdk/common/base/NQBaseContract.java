package com.solnelio.gamesdk.common.base;

/**
 * MVP 基类
 *
 */
public class NQBaseContract {

    /**
     * @Title: BaseView
     * @Description: ContractInterface Base of view
     */
    public interface NQBaseView {

    }

    /**
     * @Title: BasePresenter
     * @Description: ContractInterface Base of present
     */
    public interface NQBasePresenter<T> {

        /**
         * @return void
         * @Title: attachView
         * @Description: Activity inject view after onCreate()
         */
        void attachView(T view);

        /**
         * @return void
         * @Title: detachView
         * @Description: Activity detach view after onDestroy()
         */
        void detachView();
    }

}
