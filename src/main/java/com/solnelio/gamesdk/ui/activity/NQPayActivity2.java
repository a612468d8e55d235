/*
 * Shows the payment screen for one product and starts the chosen payment. startThisActivity puts
 * the product and order into static fields. initView reads them to show the price and to reveal
 * only the pay options named in the product's paytype list. initData asks the presenter for cash
 * coupons, which come back through getAllCashCoupon. A tap on Alipay or WeChat calls the
 * presenter's toPay, and toPaySuccess opens NQPayWebActivity. When that page returns with request
 * code 1916, or the screen is closed in simulation mode, an order check runs; checkOrderSuccess
 * then shows a toast and closes the screen.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPaymentInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPlatformCoinBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQProductInfoBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.ui.mvp.contract.NQPayContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQPayPresenter;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新版支付2
 */
public class NQPayActivity2 extends NQBaseMvpActivity<NQPayContract.View, NQPayPresenter>
        implements NQPayContract.View, View.OnClickListener {

    /**
     * Static so startThisActivity can hand them over without Intent extras. They must be set
     * before the activity is created, because initView reads mProductInfo at once. Each later call
     * overwrites them for every instance.
     */
    private static PayParams mOrderData;
    private static NQProductInfoBean mProductInfo;

    private boolean mIsAlipayCheckbox;          //是否点击支付宝图标
    private boolean mIsWechatCheckbox;          //是否点击微信图标
    private String mCouponuserid;               //选择优惠券的ID

    private TextView mCashCouponMinus;          //代金券减多少

    private static int payType;                 //支付类型（平台币、微信、支付宝）

    /**
     * Static, so the one-second debounce in onClick is shared by all instances of this screen.
     */
    private static long mLastClickTime;         //最后一次按钮点击的时间
    private TextView mClose;                    //关闭
    private TextView mPayAmount;                //支付总额
    private LinearLayout mWechatPayItem;        //微信支付
    private LinearLayout mAlipayItem;           //支付宝支付
    private LinearLayout mAwPay;                //平台币支付
    /**
     * Kept as "0" when no coupon is chosen, and reset to "0" when the coupon result comes back
     * without data. It is passed as is to the platform-coin screen.
     */
    private String mShowconcession="0";         //优惠劵展示优惠金额
    /**
     * -1 means no coupon is selected; it is taken from the "position" extra of the coupon result.
     */
    private int mPosition=-1;                   //选中优惠劵position
    private List<NQPayCashCouponBean.Coupon> mUsableCoupons;       //可使用
    private List<NQPayCashCouponBean.Coupon> mUnusableCoupons;       //不可使用

    /**
     * Set from the payment response in toPaySuccess and used by both order-check calls. It is null
     * until a payment has been started.
     */
    private static String checkOrderCno;
    private static String mOrder;//订单号
    private static String mCallback;//回调地址

    //支付类型
    private static final String mPayWeChatType = "wxpay"; //微信支付标识
    private static final String mPayAliType = "alipay"; //支付宝支付标识
    private static final String mPlatformType = "coinplatformpay"; //平台币支付标识

    /**
     * No extras go into the Intent; the new activity reads the static fields instead.
     */
    public static void startThisActivity(Activity activity, NQProductInfoBean productInfo, PayParams orderData) {
        Intent it = new Intent();
        mProductInfo = productInfo;
        mOrderData = orderData;
        it.setClass(activity, NQPayActivity2.class);
        activity.startActivity(it);
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_pay_close_ttf", "id"));
        mPayAmount = findViewById(resourceId("cysdk_pay_amount_txt", "id"));
        mAwPay = findViewById(resourceId("cysdk_pay_cypay", "id"));
        // All three pay options start hidden; showPayType reveals only the ones the product lists.
        mAwPay.setVisibility(View.GONE);
        mCashCouponMinus = findViewById(resourceId("cysdk_cash_coupon_minus", "id"));
        mWechatPayItem = findViewById(resourceId("cysdk_wechat_ll_pay", "id"));
        mWechatPayItem.setVisibility(View.GONE);
        mAlipayItem = findViewById(resourceId("cysdk_alipay_ll_pay", "id"));
        mAlipayItem.setVisibility(View.GONE);

        // Only the exact text "0.00" counts as no discount. Any other value, e.g. "12.00", is
        // shown in place of the price.
        if(mProductInfo.getDiscount_money().equals("0.00")){
            mPayAmount.setText(String.format("¥ %s ", mProductInfo.getPrice()));
        }
        else{
            mPayAmount.setText(String.format("¥ %s ", mProductInfo.getDiscount_money()));
        }
        showPayType();
    }

    /**
     * The paytype text is parsed as a JSON array and each entry is matched by substring, checked
     * in this order: platform coin, Alipay, then WeChat. So ["alipay","wxpay"] reveals Alipay and
     * WeChat and leaves the platform-coin item hidden. Invalid JSON is logged, and any options not
     * yet revealed stay hidden.
     */
    private void showPayType() {
        try {
            JSONArray json = new JSONArray(mProductInfo.getPaytype());
            for (int i = 0; i < json.length(); i++) {
                String paytype = json.getString(i);
                LogUtil.d("paytype:"+paytype);
                if (paytype.contains(mPlatformType)) {
                    mAwPay.setVisibility(View.VISIBLE);
                } else if (paytype.contains(mPayAliType)) {
                    mAlipayItem.setVisibility(View.VISIBLE);
                } else if (paytype.contains(mPayWeChatType)){
                    mWechatPayItem.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        //可使用优惠券
        mUsableCoupons = new ArrayList<>();
        //不可使用优惠券
        mUnusableCoupons = new ArrayList<>();
        //获取所有代金券
        mPresenter.getAllCashCoupon(this);
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mAwPay.setOnClickListener(this);

        //支付宝点击事件
        mAlipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener sets exactly one flag, so toPay picks that channel. These taps
                // bypass the debounce in onClick.
                mIsWechatCheckbox = false;
                mIsAlipayCheckbox = true;
                toPay();
            }
        });

        //微信支付点击事件
        mWechatPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsWechatCheckbox = true;
                mIsAlipayCheckbox = false;
                toPay();
            }
        });
    }


    @Override
    protected NQPayPresenter createPresenter() {
        return new NQPayPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_pay_view2";
    }

    /**
     * Handles only the close and platform-coin items. A tap within 1000 ms of the last accepted
     * one is dropped: a tap at 1500 followed by one at 2300 ignores the second.
     */
    @Override
    public void onClick(View v) {
        //设置双击时间为1秒
        long nowTime = System.currentTimeMillis();
        if ((nowTime - mLastClickTime) < 1000)
            return;
        mLastClickTime = nowTime;

        if (v == mClose) {
            // Runs before finish so the simulated order can still be checked with checkOrderCno.
            checkIsSimulation();
            finish();

        } else if (v == mAwPay) {
            toPlatformPay();
        }
    }

    /**
     * 检测是否是模拟支付
     */
    private void checkIsSimulation() {
        // Only when the "nq_is_simulation" flag in "nq_xml" is set. isPay is cleared so the web
        // page will not open an Alipay link for this order.
        if (NQSharedPreferencesUtils.getBool(this,"nq_xml","nq_is_simulation")) {
            mPresenter.checkOrder(this, checkOrderCno);
            NQSdkConstant.isPay=false;
        }
    }

    /**
     * 开始支付
     */
    private void toPay() {
        if (mIsWechatCheckbox) {
            // mCouponuserid is null until a coupon result arrives, and "" after a result without
            // data.
            mPresenter.toPay(NQPayActivity2.this, mPayWeChatType, mOrderData, mCouponuserid);
        } else if (mIsAlipayCheckbox) {
            mPresenter.toPay(NQPayActivity2.this, mPayAliType, mOrderData, mCouponuserid);
        } else {
            NQUtils.showToast(this, "请选择支付方式");
        }
    }

    /**
     * 平台币支付
     */
    private void toPlatformPay() {
        // Fills a missing amount from the list price. This changes the shared static order object
        // before it is handed on.
        if (TextUtils.isEmpty(mOrderData.getProductAmount()))
            mOrderData.setProductAmount(mProductInfo.getPrice());
        NQPlatformCoinPay.startThisActivity(NQPayActivity2.this, mOrderData, mCouponuserid,mShowconcession);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1916 is the request code NQPayWebActivity's showBaseWebView and showWebViewClose launch
        // with. The order is checked whatever the result code.
        if (requestCode == 1916) {
            mPresenter.checkOrder(this, checkOrderCno);
            NQSdkConstant.isPay=false;
        }else if (requestCode == 20) {
            if (data==null) {
                mCashCouponMinus.setVisibility(View.GONE);
                mCouponuserid="";
                mShowconcession="0";
                mPosition=-1;
            }else {
                mCouponuserid = data.getStringExtra("couponuserid");
                mShowconcession = data.getStringExtra("showconcession");
                mPosition = data.getIntExtra("position", -1);
                mCashCouponMinus.setText(String.format("-%s元", mShowconcession));
                mCashCouponMinus.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showPlatformCoin(NQPlatformCoinBean bean) {
    }

    @Override
    public void getAllCashCoupon(NQPayCashCouponBean bean) {
        List<NQPayCashCouponBean.Coupon> coupons;
        // A coupon is usable only when its status is "0" and the list price minus its quota is not
        // negative. With price "30.00", quota "10" gives 20 and is usable, while quota "50" gives
        // -20 and is unusable. A non-numeric price or quota makes parseFloat throw.
        coupons = NQGsonUtils.getInstance().fromJsonArray(bean.getCouponlist(), NQPayCashCouponBean.Coupon.class);
        for (NQPayCashCouponBean.Coupon coupon : coupons){
            float money= Float.parseFloat(mProductInfo.getPrice())-Float.parseFloat(coupon.getQuota());
            if ("0".equals(coupon.getStatus())&&money>=0) {
                mUsableCoupons.add(coupon);
            }else {
                mUnusableCoupons.add(coupon);
            }

        }
    }

    @Override
    public void toPaySuccess(NQPaymentInfoBean bean) {
        // The order number is stored before the web page opens, so the later 1916 result or the
        // close check can query it. isPay is set true because NQPayWebActivity follows Alipay
        // links only while it is true.
        checkOrderCno = bean.getCno();
        NQPayManager.getInstance().saveData(bean.getCno());
        NQSdkConstant.isPay=true;
        LogUtil.d("toPaySuccess:" + bean.getUrl());
        NQPayManager.getInstance().cancelTask();
        // WeChat goes through showWechatPayWebView, which uses startActivity, so no 1916 result
        // comes back here. Other types use showBaseWebView, which starts the page for result 1916.
        if (mPayWeChatType.equals(bean.getPayType())) {//微信
            NQPayWebActivity.showWechatPayWebView(this, bean.getUrl(),true);
        } else {
            NQPayWebActivity.showBaseWebView(this, bean.getUrl());
        }
    }

    @Override
    public void toPayFail() {
        finish();
    }

    @Override
    public void checkOrderSuccess() {
        NQUtils.showToast(this, "请检查商品是否到账！");
        finish();
    }
}
