/*
 * Runs login by phone number and SMS code. The caller's listener is handed over through a static
 * field before launch. Tapping get-code asks the presenter to send a code, and phoneCodeSuccess
 * then locks that button for a 60-second countdown. Submitting checks the inputs and the agreement
 * checkbox before asking the presenter to log in. phoneLoginSuccess copies the reply into a
 * LoginBean, reports new accounts to the ad plugin, and passes the result either to identity
 * verification or straight to the listener before closing. Acceptance of the agreements is stored
 * under the shared-preferences key nq_account_read_user_agreement.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.plugin.NQAdEventReporter;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;
import com.solnelio.gamesdk.ui.mvp.contract.NQPhoneLoginContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQPhoneLoginPresenter;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

public class NQPhoneLoginActivity extends NQBaseMvpActivity<NQPhoneLoginContract.View, NQPhoneLoginPresenter>
        implements NQPhoneLoginContract.View, View.OnClickListener{

    private TextView mClose;
    private EditText mPhoneNumber;
    private EditText mPhoneCode;
    private TextView mGetCode;
    private CheckBox mPrivacyAgree;
    private Button mSubmit;
    private LinearLayout mQuickRegister;
    private LinearLayout mAccountLogin;
    private TextView mVersion;
    /**
     * Static so that startThisActivity can set it before any instance exists; every instance
     * shares it, and it is passed on unchanged to the register, account-login and verification
     * screens.
     */
    private static NQLoginListener mListener;
    /**
     * Prompt shown in the confirmation dialog when the agreement box is unchecked at submit.
     */
    private static final String tip = "您需要同意《用户协议》及《隐私政策》才能注册/登录！";

    private TextView mUserAgreement;
    private TextView mPrivacyPolicy;

    /**
     * Filled only in phoneLoginSuccess from the server reply.
     */
    private LoginBean mLoginBean;

    /**
     * At most one live timer: downTime cancels the previous one before replacing it, and onDestroy
     * cancels the last one.
     */
    private CountDownTimer mCountDownTimer;


    /**
     * The listener is stored before startActivity, so the new instance reads it from the static
     * field rather than from the Intent.
     */
    public static void startThisActivity(Activity activity, NQLoginListener listener){
        Intent it = new Intent();
        mListener = listener;
        it.setClass(activity, NQPhoneLoginActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void initView() {
        // Views are looked up by name through resourceId, so the layout named by layoutName must
        // define each of these ids.
        mClose = findViewById(resourceId("cysdk_phone_reg_close_ttf", "id"));
        mPhoneNumber = findViewById(resourceId("cysdk_phone_reg_phone_edit", "id"));
        mPhoneCode = findViewById(resourceId("cysdk_phone_reg_phonecode_edit", "id"));
        mGetCode = findViewById(resourceId("cysdk_phone_reg_getphonecode_txt", "id"));
        mPrivacyAgree = findViewById(resourceId("cysdk_phone_reg_checkbox", "id"));
        mUserAgreement = findViewById(resourceId("cysdk_user_yhxy", "id"));
        mPrivacyPolicy = findViewById(resourceId("cysdk_user_yszc", "id"));
        mSubmit = findViewById(resourceId("cysdk_phone_reg_btn", "id"));
        mQuickRegister = findViewById(resourceId("cysdk_login_reg_box", "id"));
        mVersion = findViewById(resourceId("cysdk_login_ver_text", "id"));
        mAccountLogin = findViewById(resourceId("cysdk_account_login_box", "id"));

        // 快速注册、账号登录禁用显示
        if(NQChannelConstant.isDisableRegister || NQChannelConstant.isDisableQuickRegister){
            // Either channel flag hides the quick-register box; the divider is hidden only when
            // the layout actually contains it.
            mQuickRegister.setVisibility(View.GONE);
            View loginLine = findViewById(resourceId("cysdk_account_login_line", "id"));
            if(loginLine != null){
                loginLine.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty("2.1.7")){
            mVersion.setText("v2.1.7");
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // These five views share the onClick dispatcher below, while the two agreement links and
        // the checkbox get their own listeners.
        mGetCode.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);

        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NQWebViewActivity.showWebView(NQSdkConstant.context, "用户协议", NQChannelConstant.UserAgreement);
            }
        });

        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NQWebViewActivity.showWebView(NQSdkConstant.context, "隐私政策", NQChannelConstant.PrivacyProtocol);
            }
        });

        mPrivacyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checking the box stores acceptance; unchecking it does not clear the stored
                // flag.
                if(mPrivacyAgree.isChecked()) {
                    NQSharedPreferencesUtils.setParams(NQPhoneLoginActivity.this, "nq_xml", "nq_account_read_user_agreement", true);
                }
            }
        });
        // Called after the listener is attached, but setChecked does not fire an OnClickListener,
        // so the initial state from the channel flag is not persisted here.
        mPrivacyAgree.setChecked(NQChannelConstant.isAgreeProtocol);
    }

    @Override
    protected NQPhoneLoginPresenter createPresenter() {
        return new NQPhoneLoginPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_phone_reg_view";
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView.
        if(v == mSubmit){
            phoneLogin();
        }else if(v == mClose){
            cancelLogin(mListener);
        }else if(v == mGetCode){
            getPhoneCode();
        }else if(v == mQuickRegister){
            // The next screen gets the same listener and this one finishes, so only one login
            // screen stays on the back stack.
            NQRegisterActivity.startThisActivity(this, mListener);
            this.finish();
        }else if (v == mAccountLogin){
            NQLoginActivity.startThisActivity(this, mListener);
            this.finish();
        }
    }

    //手机号登录
    private void phoneLogin() {
        final String phoneNumber = mPhoneNumber.getText().toString().trim();
        final String phoneCode = mPhoneCode.getText().toString().trim();

        // Both fields are checked after trimming, so whitespace-only input shows a toast and sends
        // no request.
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneCode)){
            NQUtils.showToast(this, "手机号或验证码不能为空!");
            return;
        }

        if(!mPrivacyAgree.isChecked()){
            // Accepting in the dialog ticks the box and stores acceptance but does not submit; the
            // user has to tap login again.
            NQUtils.showAlertDialog(this, "提示", tip, "同意", "拒绝", new NQAlertDialog.NQDialogClickListener() {
                @Override
                public void onSubmitClick(Dialog dialog) {
                    NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml", "nq_account_read_user_agreement", true);
                    mPrivacyAgree.setChecked(true);
                    dialog.dismiss();
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            return;
        }

        // A successful result is handled by the contract callback phoneLoginSuccess below.
        mPresenter.phoneLogin(this, phoneNumber, phoneCode);
        NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml", "nq_account_read_user_agreement", true);

        if(!NQSharedPreferencesUtils.getBool(NQPhoneLoginActivity.this, "nq_xml", "nq_account_read_user_agreement")){
            NQSharedPreferencesUtils.setParams(NQPhoneLoginActivity.this, "nq_xml", "nq_account_read_user_agreement", true);
        }
    }

    //获取手机验证码
    private void getPhoneCode() {
        final String phoneNumber = mPhoneNumber.getText().toString().trim();

        // Only emptiness is checked here; the number's format is left to the presenter.
        if(TextUtils.isEmpty(phoneNumber)){
            NQUtils.showToast(this, "手机号不能为空!");
            return;
        }
        mPresenter.getPhoneCode(this, phoneNumber, "free");
    }

    private void downTime(int timeCount) {
        // Seconds become milliseconds, for example 60 gives 60000 ms counted down in 1000 ms
        // ticks.
        int time = timeCount * 1000;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCode.setEnabled(false);
                // Integer division truncates, so 59400 ms remaining shows as 59.
                mGetCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // When the countdown ends the button is enabled again and its label restored, so a
                // new code can be requested.
                mGetCode.setEnabled(true);
                mGetCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void phoneCodeSuccess() {
        // The countdown starts only once the presenter reports that a code was sent, so a failed
        // request leaves the button usable.
        downTime(60);
    }

    @Override
    public void phoneLoginSuccess(NQLoginBean data) {
        mLoginBean = new LoginBean();
        mLoginBean.setToken(data.getToken());
        // The uid comes from the reply's rid field.
        mLoginBean.setUid(data.getRid());
        mLoginBean.setVsign(data.getVsign());
        mLoginBean.setTime(data.getTime());
        mLoginBean.setUserName(data.getUsername());
        mLoginBean.setGame_model(data.getGame_model());

        // A registration event is reported only when isnew equals "1" and the ad plugin is
        // initialised; the uid is sent as a string in the bundle.
        if ("1".equals(data.getIsnew()) && NQSdkConstant.isAdPluginInit) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", String.valueOf(data.getRid()));
            NQAdEventReporter.getInstance().onRegister("PhoneReg", false, true, bundle);
        }

        // Set on every successful phone login, whether the account is new or not.
        NQSharedPreferencesUtils.setParams(this, "nq_xml", "first_register", true);

        // The result is handed on first, then the first-login flag is set, cached orders are
        // queried, and this screen closes.
        toRealIdCard(NQChannelConstant.isFcm, mListener, mLoginBean);
        NQChannelConstant.isFirstLogin = true;
        NQPayManager.getInstance().queryCacheOrder();
        this.finish();
    }

    /**
     * When verification is required, the listener and data go to NQFcmActivity, started from the
     * SDK context because this activity finishes right after; otherwise loginSuccess is called
     * directly.
     */
    private void toRealIdCard(boolean isRealCard, NQLoginListener listener, LoginBean data) {
        if(isRealCard) {
            NQFcmActivity.startThisActivity(NQSdkConstant.context(), listener, data);
        } else {
            listener.loginSuccess(data);
        }
    }

}
