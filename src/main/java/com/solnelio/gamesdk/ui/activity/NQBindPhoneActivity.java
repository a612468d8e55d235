/*
 * Binds a phone number with an SMS code. startBindPhoneActivity stores the listener, type and
 * login in static fields before it starts the screen, because the Intent carries none of them.
 * Tapping get-code sends the phone to the presenter, which reports back through setPhoneCode with
 * a wait in seconds. Tapping bind sends phone, code and the session from NQSdkConstant. On success
 * the number is recorded and the screen finishes. onDestroy then passes the pending login on, to
 * NQFcmActivity when NQChannelConstant.isFcm is set and straight to the listener otherwise.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.mvp.contract.NQAccountContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQAccountPresenter;
import com.solnelio.gamesdk.utils.NQUtils;

/**
 * Binds a phone to the logged-in account with an SMS code. Started from a login, it hands that
 * login on when it closes, through the real-name screen when the login needs it.
 */
public class NQBindPhoneActivity extends NQBaseMvpActivity<NQAccountContract.View, NQAccountPresenter>
        implements NQAccountContract.View, View.OnClickListener {

    private TextView mClose;
    private EditText mPhone;
    private EditText mPhoneCode;
    private TextView mGetCode;
    private Button mBind;
    private CountDownTimer mCountDownTimer;
    /**
     * These statics outlive the screen; each new start overwrites all three.
     */
    private static NQLoginListener mListener;
    private static LoginBean mLoginBean;
    /**
     * mType goes unchanged to both presenter calls.
     */
    private static String mType;

    public static void startThisActivity(Activity activity) {
        // A null listener means onDestroy has no login to pass on, so this start only binds.
        startBindPhoneActivity(activity, null, "1", null);
    }

    public static void startBindPhoneActivity(Activity activity, NQLoginListener listener, String type, LoginBean loginBean) {
        mListener = listener;
        mType = type;
        mLoginBean = loginBean;
        Intent intent = new Intent();
        intent.setClass(activity, NQBindPhoneActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected NQAccountPresenter createPresenter() {
        return new NQAccountPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_bind_phone_view";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_bind_close_ttf", "id"));
        mPhone = findViewById(resourceId("cysdk_bind_phone_edit", "id"));
        mPhoneCode = findViewById(resourceId("cysdk_bind_phonecode_edit", "id"));
        mGetCode = findViewById(resourceId("cysdk_bind_getphonecode_ttf", "id"));
        mBind = findViewById(resourceId("cysdk_bind_phone_btn", "id"));
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the branch so both get-code and bind use the same trimmed text; a phone of
        // only spaces counts as empty.
        String phone = mPhone.getText().toString().trim();
        if (v == mClose) {
            finish();
        } else if (v == mGetCode) {
            if (TextUtils.isEmpty(phone)) {
                NQUtils.showToast(this, "手机号不能为空!");
                return;
            }
            mPresenter.getPhoneCode(this, mType, phone);
        } else if (v == mBind) {
            String code = mPhoneCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                NQUtils.showToast(this, "手机号或验证码不能为空!");
                return;
            }
            // The session comes from NQSdkConstant, not from mLoginBean, so it must be set before
            // this screen is used.
            mPresenter.bindPhone(this, mType, phone, NQSdkConstant.AUTO_TOKEN, NQSdkConstant.UID, code);
        }
    }

    @Override
    public void bindPhoneSuccess() {
        // Set before finish, so they are already true when onDestroy runs and the login moves on.
        NQChannelConstant.isBindPhone = true;
        NQChannelConstant.phoneNumber = mPhone.getText().toString().trim();
        NQUtils.showToast(this, "绑定手机成功！");
        finish();
    }

    @Override
    public void setPhoneCode(int time) {
        // time is in seconds. For 60, the timer runs 60,000 ms and ticks each second, and integer
        // division shows 59,400 ms left as "59秒". The long multiply keeps a large time from
        // overflowing int.
        mCountDownTimer = new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button stays disabled for the whole countdown, so no second code can be
                // asked for until onFinish.
                mGetCode.setEnabled(false);
                mGetCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                mGetCode.setEnabled(true);
                mGetCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            // Stops ticks after the views are gone.
            mCountDownTimer.cancel();
        }
        // isFinishing is false when the system destroys the screen without closing it, so the
        // login is passed on only when the screen is really closed. The static is cleared before
        // the callback, so a later destroy cannot pass it on twice.
        if (mListener != null && isFinishing()) {
            NQLoginListener listener = mListener;
            mListener = null;
            if (NQChannelConstant.isFcm) {
                // Started from NQSdkConstant.context() because this screen is already going away.
                NQFcmActivity.startThisActivity(NQSdkConstant.context(), listener, mLoginBean);
            } else {
                listener.loginSuccess(mLoginBean);
            }
        }
    }

    /**
     * The contract's other callbacks do nothing on this screen.
     */
    @Override
    public void LoginSuccess(LoginBean dataBean) {
    }

    @Override
    public void v2LoginSuccess(NQLoginBean nqLoginBean) {
    }

    @Override
    public void loginFail() {
    }

    @Override
    public void verifyPhoneSuccess(String phone_code) {
    }

    @Override
    public void rePwdSuccess(String username, String password) {
    }

    @Override
    public void modifyPwdSuccess(String username, String phone_code) {
    }
}
