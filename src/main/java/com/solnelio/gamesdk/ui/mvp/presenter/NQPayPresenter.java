/*
 * Drives the payment screen: each method posts a form of string fields through
 * NQHttpRequestClient.sendPost and handles the reply in an anonymous NQResultHandler. In most of
 * them, onStart shows the shared progress dialog, and onSuccess or getError hides it and passes
 * the result to the attached view. toPay and platformPay create orders from the same PayParams
 * fields, platformShow fetches platform-coin details, and getAllCashCoupon loads coupons for
 * NQSdkConstant.UID. checkOrder queries an order's status and sends the outcome to ad reporting,
 * the SDK listener and NQPayManager's cached orders. Every view call is guarded by
 * isViewAttached(), so a reply that arrives with no view attached never reaches a view.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.model.protocol.bean.NQCheckOrderBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPaymentInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPlatformCoinBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQReportBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.plugin.NQAdEventReporter;
import com.solnelio.gamesdk.plugin.NQEventReporters;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQPayContract;
import com.solnelio.gamesdk.utils.NQGsonUtils;

import java.util.HashMap;
import java.util.List;

public class NQPayPresenter extends NQBasePresenter<NQPayContract.View> implements  NQPayContract.Presenter<NQPayContract.View>{


    @Override
    public void toPay(Context context, String payType, PayParams params, String couponuserid) {
        // Every value in the order form comes straight from PayParams, except paytype,
        // couponuserid and the fixed isfusion value "0"; a null getter result is stored in the
        // HashMap as a null value.
        HashMap<String,String> map = new HashMap<>();
        map.put("paytype",payType);
        map.put("rid",params.getUid());
        map.put("productid",params.getProductId());
        map.put("gamecno",params.getGameCno());
        map.put("roleid",params.getRoleId());
        map.put("rolename",params.getRoleName());
        map.put("serverid",params.getServerId());
        map.put("servername",params.getServerName());
        map.put("rolelevel",params.getRoleLevel());
        map.put("extradata",params.getExtraData());
        map.put("price",params.getProductAmount());
        map.put("productname",params.getProductName());
        map.put("isfusion","0");
        map.put("couponuserid",couponuserid);

        // The dialog shown in onStart is hidden on both paths. On success the view gets the parsed
        // NQPaymentInfoBean before the dialog is dismissed; on failure the dialog goes first, and
        // toPayFail() passes neither the code nor the message on.
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=pay&ac=order", map, NQPaymentInfoBean.class, new NQResultHandler<NQPaymentInfoBean>(context) {
            @Override
            public void onSuccess(NQPaymentInfoBean data) {
              if (isViewAttached()){
                   mView.get().toPaySuccess(data);
              }
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"下单中...");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                if (isViewAttached()){
                    mView.get().toPayFail();
                }
            }
        });
    }

    @Override
    public void checkOrder(Context context,final String orderId) {
        HashMap<String,String> map = new HashMap<>();
        map.put("cno",orderId);
        // The handler is built with NQSdkConstant.context() rather than the context parameter,
        // while onStart still shows the dialog on the passed context.
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=pay&ac=statusNew", map, NQCheckOrderBean.class, new NQResultHandler<NQCheckOrderBean>(NQSdkConstant.context()) {
            @Override
            public void onSuccess(NQCheckOrderBean data) {
                //隐藏菊花
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("pay_type", data.getPayType());
                bundle.putString("uid", NQSdkConstant.UID);
                bundle.putString("up_type", "2");

                // The response's report field is parsed into a list. The success branch needs
                // status 2 and at least one entry, because the amount is read from the first
                // entry; for example, status 2 with an empty list takes the error branch here but
                // still reaches onPayResult(5) below.
                List<NQReportBean> reportBeans = NQGsonUtils.getInstance().fromJsonArray(data.getReport(),NQReportBean.class);
                if (data.getStatus() == 2 && reportBeans.size() !=0){
                    // Only an order reported as successful is removed from NQPayManager; any other
                    // order stays for the queryCacheOrder call below.
                    NQPayManager.getInstance().removeData(orderId);
                    bundle.putString("status", "success");
                    bundle.putString("extra", "订单成功");
                    bundle.putString("amount", reportBeans.get(0).getMoney());
                    NQAdEventReporter.getInstance().onPay(true, bundle);
                } else {
                    bundle.putString("status", "error");
                    bundle.putString("extra", "订单失败");
                }

                // The listener result depends on the status alone, not on the report list, so it
                // can differ from the status written into the bundle above.
                if (data.getStatus() == 2) {
                    NQEventReporters.sdkListener.onPayResult(5);
                } else {
                    NQEventReporters.sdkListener.onPayResult(6);
                }

                // This runs after every successful status reply, whatever the status, and before
                // the view hears checkOrderSuccess(). getError only hides the dialog: there is no
                // listener result, no view call and no cache query.
                NQPayManager.getInstance().queryCacheOrder();
                if (isViewAttached()){
                    mView.get().checkOrderSuccess();
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"查询订单中...");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });
    }

    @Override
    public void platformPay(Context context, PayParams params, String couponuserid) {
        // Sends the same fields as toPay, except that paytype is fixed to platform coin and
        // productname is not sent.
        HashMap<String,String> map = new HashMap<>();
        map.put("paytype","coinplatformpay");
        map.put("rid",params.getUid());
        map.put("productid",params.getProductId());
        map.put("gamecno",params.getGameCno());
        map.put("roleid",params.getRoleId());
        map.put("rolename",params.getRoleName());
        map.put("serverid",params.getServerId());
        map.put("servername",params.getServerName());
        map.put("rolelevel",params.getRoleLevel());
        map.put("extradata",params.getExtraData());
        map.put("price",params.getProductAmount());
        map.put("isfusion","0");
        map.put("couponuserid",couponuserid);

        // The ad-event bundle is filled before the request from the caller's PayParams, with the
        // order id taken from getGameCno() and the amount from getProductAmount(); nothing from
        // the reply is added to it later.
        final Bundle bundle = new Bundle();
        bundle.putString("orderId", params.getGameCno());
        bundle.putString("pay_type", "platformcoin");
        bundle.putString("uid", NQSdkConstant.UID);
        bundle.putString("up_type", "2");
        bundle.putString("status","success");
        bundle.putString("extra", "订单成功");
        bundle.putString("amount", params.getProductAmount());

        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=pay&ac=coinPlatformCost", map, NQPaymentInfoBean.class, new NQResultHandler<NQPaymentInfoBean>(context) {
            @Override
            public void onSuccess(NQPaymentInfoBean data) {
                // The purchase is reported on any success reply, before the dialog is hidden and
                // the view sees the data; on error nothing is reported.
                NQAdEventReporter.getInstance().onPay(true, bundle);
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                if (isViewAttached()){
                    mView.get().toPaySuccess(data);
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"下单中...");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                if (isViewAttached()){
                    mView.get().toPayFail();
                }
            }
        });

    }

    @Override
    public void platformShow(Context context, String uid, String productId) {
        // Only the player id and product id are sent; the returned NQPlatformCoinBean goes to
        // showPlatformCoin, and an error only hides the dialog without telling the view.
        HashMap<String,String> map = new HashMap<>();
        map.put("rid",uid);
        map.put("productid",productId);
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=pay&ac=coinPlatformPay", map, NQPlatformCoinBean.class, new NQResultHandler<NQPlatformCoinBean>(context) {
            @Override
            public void onSuccess(NQPlatformCoinBean data) {
                if (isViewAttached()){
                    mView.get().showPlatformCoin(data);
                }
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context,"平台币支付...");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });
    }

    @Override
    public void getAllCashCoupon(Context context) {
        // Takes the player id from the static NQSdkConstant.UID, so the result depends on that
        // field having been set. The call runs without a dialog, ignores errors and reaches the
        // view only on success.
        HashMap<String,String> map = new HashMap<>();
        map.put("rid", NQSdkConstant.UID);
        NQHttpRequestClient.sendPost("https://sdk.example/common/?ct=pay&ac=couponList", map, NQPayCashCouponBean.class, new NQResultHandler<NQPayCashCouponBean>(context) {
            @Override
            public void onSuccess(NQPayCashCouponBean data) {
                if (isViewAttached()){
                    mView.get().getAllCashCoupon(data);
                }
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
