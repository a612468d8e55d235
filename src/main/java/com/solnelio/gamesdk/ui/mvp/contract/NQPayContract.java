/*
 * Declares the view and presenter pair for payment. toPay and platformPay take PayParams plus a
 * coupon user id, and toPay also takes a pay type. toPay answers with toPaySuccess carrying
 * payment info, or with toPayFail. checkOrder answers checkOrderSuccess. The presenter's
 * getAllCashCoupon is answered by the View method of the same name, and platformShow feeds
 * showPlatformCoin.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPaymentInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPlatformCoinBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;

public class NQPayContract {

    public interface View extends NQBaseContract.NQBaseView{
        void toPaySuccess(NQPaymentInfoBean nqPaymentInfoBean);
        void toPayFail();
        void checkOrderSuccess();
        void getAllCashCoupon(NQPayCashCouponBean nqPayCashCouponBean);
        void showPlatformCoin(NQPlatformCoinBean nqPlatformCoinBean);
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        void toPay(Context context,String payType,PayParams params,String couponuserid);
        void checkOrder(Context context,String orderId);
        void getAllCashCoupon(Context context);
        void platformShow(Context context,String uid,String productId);
        void platformPay(Context context,PayParams params,String couponuserid);
    }
}
