/*
 * Shows a product's name and price and lets the user pay by WeChat or Alipay, with an optional
 * cash coupon, or by platform coin. Payment starts through NQPayPresenter. The product and order
 * data reach the screen through static fields that startThisActivity sets before launching it, so
 * initView depends on that call having been made. Coupons loaded in initData are split by whether
 * they fit the price. A coupon picked in CashCouponListActivity comes back in onActivityResult and
 * changes the amount shown. When the presenter returns payment info, a QR code is drawn in
 * simulation mode, otherwise a web pay page opens; closing the screen or returning with request
 * 1916 triggers an order check.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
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
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @describe payment view
 */
public class NQPayActivity extends NQBaseMvpActivity<NQPayContract.View, NQPayPresenter> implements NQPayContract
        .View, View.OnClickListener {
    /**
     * Static, so the one-second click throttle in onClick is shared across instances of this
     * screen.
     */
    private static long                mLastClickTime;
    /**
     * These pay-type strings go to the presenter. The WeChat value is also compared with the
     * returned pay type in toPaySuccess to pick the web view.
     */
    private static final String        mPayWeChatType   = "wxpay";
    private static final String        mPayAliType      = "alipay";
    private static final String        mPlatformType    = "coinplatformpay";
    private static       int           payType;
    /**
     * Set by startThisActivity and read by initView and later handlers, so they must be assigned
     * before the activity is created.
     */
    private static       NQProductInfoBean mProductInfo;
    private static       PayParams     mOrderData;
    private static       String        mOrder;
    private static       String        mCallback;
    /**
     * Order number set in toPaySuccess. checkIsSimulation and onActivityResult read it when
     * checking the order.
     */
    private static       String        checkOrderCno;
    /**
     * Discount as a decimal string. "0" means no coupon. It is parsed as a float in
     * onActivityResult and handed to platform-coin pay.
     */
    private              String        mShowconcession  = "0";
    private              boolean       mIsWechatCheckbox;
    private              boolean       mIsAlipayCheckbox;
    /**
     * -1 means no coupon is selected. The value is passed to the coupon list so it can mark the
     * current choice.
     */
    private              int           mPosition        = -1;
    /**
     * Null until a coupon is chosen and empty after one is cleared. It is passed unchanged to both
     * pay paths.
     */
    private              String        mCouponuserid;
    private List<NQPayCashCouponBean.Coupon> mUsefulCoupon;
    private List<NQPayCashCouponBean.Coupon> mUselessCoupon;
    private              TextView      mPayAmount;
    private              TextView      mCashCouponMinus;
    private              TextView      mPayName;
    private              TextView      mClose;
    private              TextView      mPayMoney;
    private              ImageView     mQrCodeImage;
    private              LinearLayout  mAwPay;
    private              CheckBox      mAlipayCheckbox;
    private              CheckBox      mWechatCheckbox;
    private              TextView      mButtonPay;
    private              LinearLayout  mWechatPayItem;
    private              LinearLayout  mAlipayItem;
    private              LinearLayout  mCashCouponLl;

    /**
     * Payment page to jump
     *
     * @param activity SDK context
     * @param productInfo goodParams
     * @param orderData   payParams
     */
    public static void startThisActivity(Activity activity, NQProductInfoBean productInfo, PayParams orderData) {
        Intent intent = new Intent();
        mProductInfo = productInfo;
        mOrderData = orderData;
        intent.setClass(activity, NQPayActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        mQrCodeImage = findViewById(resourceId("cysdk_qrcode", "id"));
        mClose = findViewById(resourceId("cysdk_pay_close_ttf", "id"));
        mPayName = findViewById(resourceId("cysdk_pay_name_txt", "id"));
        mPayAmount = findViewById(resourceId("cysdk_pay_amount_txt", "id"));
        mAwPay = findViewById(resourceId("cysdk_pay_cypay", "id"));
        mCashCouponLl = findViewById(resourceId("cysdk_cash_list", "id"));
        mCashCouponMinus = findViewById(resourceId("cysdk_cash_coupon_minus", "id"));
        mPayMoney = findViewById(resourceId("cysdk_pay_money", "id"));
        mWechatPayItem = findViewById(resourceId("cysdk_wechat_ll_pay", "id"));
        mAlipayItem = findViewById(resourceId("cysdk_alipay_ll_pay", "id"));
        mAlipayCheckbox = findViewById(resourceId("cysdk_alipay_checkbox", "id"));
        mWechatCheckbox = findViewById(resourceId("cysdk_wechat_checkbox", "id"));
        mButtonPay = findViewById(resourceId("cysdk_cash_pay_button", "id"));
        // Both the list price and the amount due start at the product price; a coupon later
        // changes only mPayMoney.
        mPayAmount.setText(String.format("¥ %s ", mProductInfo.getPrice()));
        mPayMoney.setText(String.format("¥ %s ", mProductInfo.getPrice()));
        mPayName.setText(mProductInfo.getProductname());
        showPayType();
    }

    /**
     * hide platform coin payment when no more than two pay types are offered
     */
    private void showPayType() {
        try {
            JSONArray json = new JSONArray(mProductInfo.getPaytype());
            if (json.length() <= 2) {
                mAwPay.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The lists must exist before the request, because getAllCashCoupon appends to them when
        // the presenter answers.
        mUselessCoupon = new ArrayList<>();
        mUsefulCoupon = new ArrayList<>();
        mPresenter.getAllCashCoupon(this);
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mAwPay.setOnClickListener(this);
        mCashCouponLl.setOnClickListener(this);
        mButtonPay.setOnClickListener(this);
        // The two check boxes exclude each other. Choosing one clears the other, and clicking the
        // selected one again clears it, so at most one of the flags is true.
        mAlipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsWechatCheckbox) {
                    mIsWechatCheckbox = false;
                    mWechatCheckbox.setChecked(false);
                }
                mIsAlipayCheckbox = !mIsAlipayCheckbox;
                mAlipayCheckbox.setChecked(mIsAlipayCheckbox);
            }
        });

        mWechatPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsAlipayCheckbox) {
                    mIsAlipayCheckbox = false;
                    mAlipayCheckbox.setChecked(false);
                }
                mIsWechatCheckbox = !mIsWechatCheckbox;
                mWechatCheckbox.setChecked(mIsWechatCheckbox);
            }
        });
    }

    @Override
    protected NQPayPresenter createPresenter() {
        return new NQPayPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_pay_view";
    }

    @Override
    public void onClick(View v) {
        // A click is ignored if it comes less than 1000 ms after the last accepted click; for
        // example, a second tap 400 ms later does nothing. The timestamp is updated only on
        // accepted clicks.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < 1000)
            return;
        else
            mLastClickTime = currentTime;
        if (v == mClose) {
            //in simulation mode, check the order before closing
            checkIsSimulation();
            finish();
        } else if (v == mAwPay) {
            toPlatformPay();
        } else if (v == mCashCouponLl) {
            // Opens the coupon list with only the usable coupons and the current selection. The
            // choice comes back with request code 20.
            CashCouponListActivity.startThisActivity(this, mUsefulCoupon, mPosition);
        } else if (v == mButtonPay) {
            toPay();
        }
    }

    private void checkIsSimulation() {
        // The simulation flag is read from the "nq_xml" preferences; when it is off, closing does
        // not check the order.
        if (NQSharedPreferencesUtils.getBool(this, "nq_xml", "nq_is_simulation")) {
            mPresenter.checkOrder(this, checkOrderCno);
            NQSdkConstant.isPay = false;
        }
    }

    /**
     * Uses whichever check box is selected. With neither selected, a toast asks the user to choose
     * and nothing is sent.
     */
    private void toPay() {
        if (mIsWechatCheckbox) {
            mPresenter.toPay(this, mPayWeChatType, mOrderData, mCouponuserid);
        } else if (mIsAlipayCheckbox) {
            mPresenter.toPay(this, mPayAliType, mOrderData, mCouponuserid);
        } else {
            NQUtils.showToast(this, "请选择支付方式");
        }
    }

    /**
     * The product price fills in the order amount only if the order has none. The selected coupon
     * id and discount go along to the platform-coin screen.
     */
    private void toPlatformPay() {
        //data binding
        if (TextUtils.isEmpty(mOrderData.getProductAmount()))
            mOrderData.setProductAmount(mProductInfo.getPrice());
        //jump to platform view
        NQPlatformCoinPay.startThisActivity(this, mOrderData, mCouponuserid, mShowconcession);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1916 the order is checked and the pay flag is cleared.
        if (requestCode == 1916) {
            mPresenter.checkOrder(this, checkOrderCno);
            NQSdkConstant.isPay = false;
        } else if (requestCode == 20) {
            // A null result clears the coupon: no id, zero discount, full price and no selected
            // position.
            if (data == null) {
                mCashCouponMinus.setVisibility(View.GONE);
                mCouponuserid = "";
                mShowconcession = "0";
                mPayMoney.setText(String.format("¥ %s ", mProductInfo.getPrice()));
                mPosition = -1;
            } else {
                mCouponuserid = data.getStringExtra("couponuserid");
                mShowconcession = data.getStringExtra("showconcession");
                mPosition = data.getIntExtra("position", -1);
                // The amount due is the price minus the discount. For example, price "30" and
                // discount "5" give 25.0, shown as "¥ 25.0 ". A price or discount that is not a
                // number makes parseFloat throw.
                float money = Float.parseFloat(mProductInfo.getPrice()) - Float
                        .parseFloat(mShowconcession);
                mPayMoney.setText(String.format("¥ %s ", money));
                mCashCouponMinus.setText(String.format("-%s元", mShowconcession));
                mCashCouponMinus.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void toPaySuccess(NQPaymentInfoBean data) {
        // The order number is kept both here and in NQPayManager so later order checks can use it.
        checkOrderCno = data.getCno();
        NQPayManager.getInstance().saveData(data.getCno());
        //toWxpay or toAlipay,set true
        NQSdkConstant.isPay = true;
        //cancel the pending order query task
        NQPayManager.getInstance().cancelTask();
        // In simulation mode a 300×300 QR code of the pay URL is shown in place of the
        // platform-coin item. Otherwise the URL opens in a web view: the WeChat variant for
        // "wxpay" and the base view for every other type.
        if (NQSharedPreferencesUtils.getBool(this, "nq_xml", "nq_is_simulation")) {
            mQrCodeImage.setVisibility(View.VISIBLE);
            mAwPay.setVisibility(View.GONE);
            Bitmap bitmap = createQRCode(data.getUrl(), 300, 300);
            mQrCodeImage.setImageBitmap(bitmap);
        } else {
            if (mPayWeChatType.equals(data.getPayType())) {
                NQPayWebActivity.showWechatPayWebView(this, data.getUrl(), true);
            } else {
                NQPayWebActivity.showBaseWebView(this, data.getUrl());
            }
        }
    }

    /**
     * Encodes the text as a QR code with UTF-8 characters and the M error-correction level, then
     * paints each module black or white into an ARGB_8888 bitmap of the requested size. Returns
     * null if encoding fails.
     */
    public Bitmap createQRCode(String data, int width, int height) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height, hints);

            // Pixels are stored row by row. bitMatrix.get takes (x, y), so j is the column and i
            // the row. For example, with width 300, row 2 and column 5 land at index 605.
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    pixels[i * width + j] = bitMatrix.get(j, i) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;

        } catch (WriterException e) {

            e.printStackTrace();

            return null;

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

    @Override
    public void showPlatformCoin(NQPlatformCoinBean data) {

    }

    @Override
    public void getAllCashCoupon(NQPayCashCouponBean data) {
        // Parses the coupon list JSON into Coupon objects and sorts them into the two lists.
        List<NQPayCashCouponBean.Coupon> couponlist = NQGsonUtils.getInstance().fromJsonArray(data.getCouponlist(), NQPayCashCouponBean.Coupon.class);
        for (NQPayCashCouponBean.Coupon coupon : couponlist) {
            // A coupon is usable only when its status is "0" and its quota does not exceed the
            // price. For example, with price "30", a quota of "20" is usable and a quota of "50"
            // is not, since 30 − 50 is −20. Each call appends to the lists without clearing them
            // first.
            float money = Float.parseFloat(mProductInfo.getPrice()) - Float.parseFloat(coupon.getQuota());
            if ("0".equals(coupon.getStatus()) && money >= 0) {
                mUsefulCoupon.add(coupon);
            } else {
                mUselessCoupon.add(coupon);
            }
        }
    }
}
