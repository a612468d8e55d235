/*
 * Pays for an order with platform coins. startThisActivity stores the order, the coupon id and a
 * discount amount in static fields, which initData and the click handler read later. On opening,
 * the presenter is asked for the coin details of the order's product. showPlatformCoin displays
 * the balance and the cost minus the discount. The pay button sends the order and coupon id to the
 * presenter, and toPaySuccess closes both this screen and NQPayActivity2. The other contract
 * callbacks are left empty here.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.manager.NQAppManager;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPaymentInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPlatformCoinBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.ui.mvp.contract.NQPayContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQPayPresenter;
import com.solnelio.gamesdk.utils.NQUtils;

//平台币支付
public class NQPlatformCoinPay extends NQBaseMvpActivity<NQPayContract.View, NQPayPresenter> implements NQPayContract.View, View.OnClickListener {

    /**
     * Static handoff fields set by startThisActivity; they must be set before launch because
     * initData dereferences mOrderData.
     */
    private static PayParams mOrderData;
    private static String mCouponuserid;
    /**
     * Parsed as a float in showPlatformCoin and subtracted from the cost.
     */
    private static String mShowconcession;
    /**
     * Static, so the one-second debounce also carries across instances of this screen.
     */
    private static long mLastClickTime = 0;

    private TextView mClose;
    private TextView mCoinBalance;
    private TextView mCoinConsume;
    private Button mCoinPay;
    private Button mCoinCancel;

    public static void startThisActivity(Activity activity, PayParams orderData, String couponuserid, String showconcession){
        Intent it = new Intent();
        mOrderData = orderData;
        mCouponuserid = couponuserid;
        mShowconcession = showconcession;
        it.setClass(activity, NQPlatformCoinPay.class);
        activity.startActivity(it);
    }

    @Override
    protected String layoutName() {
        return "cysdk_pay_platform_view";
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_pay_close_ttf", "id"));
        mCoinBalance = findViewById(resourceId("cysdk_coin_platform_balance", "id"));
        mCoinConsume = findViewById(resourceId("ysdk_coin_platform_consume", "id"));
        mCoinPay = findViewById(resourceId("cysdk_coin_platform_pay", "id"));
        mCoinCancel = findViewById(resourceId("cysdk_coin_platform_pay_cancel", "id"));

    }

    @Override
    protected void initData() {
        // The coin details are requested by the order's uid and product id, and the reply arrives
        // in showPlatformCoin.
        mPresenter.platformShow(this, mOrderData.getUid(), mOrderData.getProductId());
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mCoinPay.setOnClickListener(this);
        mCoinCancel.setOnClickListener(this);
    }

    @Override
    protected NQPayPresenter createPresenter() {
        return new NQPayPresenter();
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // A click less than 1000 ms after the last accepted one is dropped, for all three buttons:
        // after a click at t=5000, one at 5800 is ignored and one at 6000 is accepted.
        if (currentTime - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = currentTime;

        if(v == mClose){
            this.finish();
        }else if(v == mCoinPay){
            // Sends the order together with the coupon id chosen by the caller.
            mPresenter.platformPay(this, mOrderData, mCouponuserid);
        }else if(v == mCoinCancel){
            this.finish();
        }

    }

    @Override
    public void toPaySuccess(NQPaymentInfoBean data) {
        // Closes this screen and the NQPayActivity2 payment screen through the app manager, then
        // shows the success toast.
        this.finish();
        NQAppManager.getInstance().finishActivity(NQPayActivity2.class);
        NQUtils.showToast(this, "支付成功，请检查是否到账！");
    }

    @Override
    public void toPayFail() {

    }

    @Override
    public void checkOrderSuccess() {

    }

    @Override
    public void getAllCashCoupon(NQPayCashCouponBean data) {

    }

    @Override
    public void showPlatformCoin(NQPlatformCoinBean data) {
        // Both values are parsed from strings, so a non-numeric cost or discount throws
        // NumberFormatException. For example, cost "6" and discount "1" give 5.0, which %s prints
        // as "5.0".
        float consumed = Float.parseFloat(data.getCost()) - Float.parseFloat(mShowconcession);
        mCoinBalance.setText(String.format("平台币余额:%s", data.getCoin()));
        mCoinConsume.setText(String.format("平台币消耗:%s", consumed));
    }
}
