/*
 * Runs a two-step phone-verification screen that either recovers a forgotten password or changes
 * the current one, depending on the boolean "type" extra. In the first step the user requests an
 * SMS code through the presenter, then submits the phone number and code for verification. When
 * verification succeeds, the presenter calls verifyPhoneSuccess. That callback swaps the verify
 * layout for the password layout, sets isPasswordView and stores the returned token. A second
 * press of the submit button sends the new password with that token, and rePwdSuccess or
 * modifyPwdSuccess saves the result and closes the screen. Static fields carry the mode, token and
 * phone number between the two steps.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.net.NQGfApi;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.plugin.NQEventReporters;
import com.solnelio.gamesdk.ui.mvp.contract.NQAccountContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQAccountPresenter;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

/**
 * @describe 修改密码、找回密码验证码、设置密码等操作页面
 */
public class NQModifyPasswordActivity extends NQBaseMvpActivity<NQAccountContract.View, NQAccountPresenter>
        implements NQAccountContract.View, View.OnClickListener {
    /**
     * Selects which branch submit() takes. Only verifyPhoneSuccess sets it to true, and nothing in
     * this class sets it back, so once the password step is reached it stays.
     */
    private boolean              isPasswordView = false;
    private EditText             mPassword;
    private EditText             mPhoneNumber;
    private EditText             mPhoneCode;
    private TextView             mAccountText;
    private TextView             mGetCode;
    private LinearLayout         mVerifyLayout;
    private LinearLayout         mPasswordLayout;
    private TextView             mTitle;
    private Button               mSubmit;
    private TextView             mClose;
    private CountDownTimer       mCountDownTimer;
    /**
     * Static, so it is shared by every instance of this screen. initView overwrites it from the
     * intent each time the screen opens, and getPhoneCode, submit and verifyPhoneSuccess all read
     * it.
     */
    private static boolean       isFindPassword = false;
    /**
     * Filled only by verifyPhoneSuccess. The password step always has a token because the password
     * layout becomes visible in that same callback.
     */
    private static String        mSmsToken;
    /**
     * Written by submit() during the verify step. In find mode verifyPhoneSuccess reads it back to
     * show which account is being reset.
     */
    private static String        phoneNumber;
    private static String        phoneCode;
    private LinearLayout         mService;

    /**
     * modify password start activity
     *
     * @param activity SDK context
     * @param title    title
     * @param isFindPassword true find pwd other modify pwd.
     */
    public static void startThisActivity(Activity activity, String title, boolean isFindPassword) {
        // The keys "title" and "type" must match the keys initView reads, or the screen falls back
        // to the modify mode and the layout's default title.
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("type", isFindPassword);
        intent.setClass(activity, NQModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_get_pwd_close_ttf", "id"));
        mPhoneNumber = findViewById(resourceId("cysdk_get_pwd_phone_edit", "id"));
        mAccountText = findViewById(resourceId("cysdk_get_pwd_user_ttf_2", "id"));
        mPhoneCode = findViewById(resourceId("cysdk_get_pwd_phonecode_edit", "id"));
        mPassword = findViewById(resourceId("cysdk_get_pwd_password_edit", "id"));
        mGetCode = findViewById(resourceId("cysdk_get_pwd_getphonecode_ttf", "id"));
        mSubmit = findViewById(resourceId("cysdk_get_pwd_btn", "id"));
        mService = findViewById(resourceId("cysdk_get_pwd_kefu", "id"));
        mVerifyLayout = findViewById(resourceId("cysdk_get_pwd_layout_1", "id"));
        mPasswordLayout = findViewById(resourceId("cysdk_get_pwd_layout_2", "id"));
        mTitle = findViewById(resourceId("cysdk_title_tv", "id"));
        String title = getIntent().getStringExtra("title");
        // A missing extra defaults to false, which means modify mode.
        isFindPassword = getIntent().getBooleanExtra("type", false);
        if (!TextUtils.isEmpty(title))
            mTitle.setText(title);
        // In modify mode a preset channel number is filled in and the field is locked. In find
        // mode the field keeps whatever state the layout gives it.
        if (!isFindPassword) {
            //If there is a preset cell phone number, default setting.
            if (!TextUtils.isEmpty(NQChannelConstant.show_phone)) {
                mPhoneNumber.setText(NQChannelConstant.show_phone);
                mPhoneNumber.setEnabled(false);
            } else {
                mPhoneNumber.setEnabled(true);
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mService.setOnClickListener(this);
    }

    @Override
    protected NQAccountPresenter createPresenter() {
        return new NQAccountPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_get_pwd_view";
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            finish();
        } else if (v == mSubmit) {
            submit();
        } else if (v == mGetCode) {
            getPhoneCode();
        } else if (v == mService) {
            NQServiceCenterActivity.startThisActivity(NQModifyPasswordActivity.this);
        }
    }

    /**
     * Picks the number that receives the SMS code and asks the presenter to send it. The
     * presenter's setPhoneCode callback then starts the resend countdown.
     */
    private void getPhoneCode() {
        /**
         * If it is to find the password, directly take the cell phone number of the input box.
         * If modifying the password, use the preset channel cell phone number when there is one,
         * otherwise the number of the input box.
         */
        if (isFindPassword) {
            String phoneNumber = mPhoneNumber.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                NQUtils.showToast(this, "手机号不能为空!");
                return;
            }
            mPresenter.getPhoneCode(this, "3", phoneNumber);
        } else {
            String phone = mPhoneNumber.getText().toString().trim();
            // The request is refused only when both the channel number and the input box are
            // empty. When NQChannelConstant.phoneNumber is set, it wins over whatever the user
            // typed.
            if (TextUtils.isEmpty(NQChannelConstant.phoneNumber) && TextUtils.isEmpty(phone)) {
                NQUtils.showToast(this, "手机号不能为空!");
                return;
            }
            String codePhone = TextUtils.isEmpty(NQChannelConstant.phoneNumber) ? phone : NQChannelConstant.phoneNumber;
            mPresenter.getPhoneCode(this, "4", codePhone);
        }
    }

    private void submit() {
        //isPasswordView is false while the verification code box is shown, true once the password box is shown.
        if (isPasswordView) {
            //Password box shown: submit the new password with the phone number and sms token.
            String password = mPassword.getText().toString().trim();
            // This text was set by verifyPhoneSuccess: the verified number in find mode, or the
            // saved "account" preference in modify mode.
            String phone = mAccountText.getText().toString().trim();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(phone)) {
                NQUtils.showToast(this, "账号或密码不能为空!");
                return;
            }
            if (isFindPassword) {
                mPresenter.retrievePassword(this, "3", mSmsToken, phone, password);
            } else {
                // The modify request does not use the displayed account. It sends the channel
                // phone number written during the verify step, plus the SMS token and the SDK's
                // AUTO_TOKEN and UID.
                mPresenter
                        .modifyPassword(this, "4", NQChannelConstant.phoneNumber, mSmsToken,
                                NQSdkConstant.AUTO_TOKEN, NQSdkConstant.UID, password);
            }
        } else {
            if (isFindPassword) {
                phoneNumber = mPhoneNumber.getText().toString().trim();
                phoneCode = mPhoneCode.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneCode)) {
                    NQUtils.showToast(this, "手机号或验证码不能为空!");
                    return;
                }
                mPresenter.verifyPhone(this, "3", phoneNumber, phoneCode);
            } else {
                // Prefers the channel number over the input box, matching the number getPhoneCode
                // sent the code to.
                phoneNumber = TextUtils.isEmpty(NQChannelConstant.phoneNumber) ? (mPhoneNumber.getText().toString()
                        .trim()) : NQChannelConstant.phoneNumber;
                phoneCode = mPhoneCode.getText().toString().trim();
                // The chosen number is stored before validation, so it is kept even if the
                // empty-code check below rejects the submit. Later code requests and
                // modifyPassword then use it.
                NQChannelConstant.phoneNumber = phoneNumber;
                if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneCode)) {
                    NQUtils.showToast(this, "手机号或验证码不能为空!");
                    return;
                }
                mPresenter.verifyPhone(this, "4", phoneNumber, phoneCode);
            }
        }
    }

    @Override
    public void LoginSuccess(LoginBean data) {

    }

    @Override
    public void loginFail() {

    }

    @Override
    public void setPhoneCode(int time) {
        // Here time is in seconds; downTime converts it to milliseconds.
        downTime(time);
    }

    @Override
    public void verifyPhoneSuccess(String token) {
        // Hiding the verify layout and setting isPasswordView together keeps the visible step and
        // the branch taken in submit() in step with each other.
        mVerifyLayout.setVisibility(View.GONE);
        mPasswordLayout.setVisibility(View.VISIBLE);
        isPasswordView = true;
        if (isFindPassword) {
            mAccountText.setText(phoneNumber);//Look for the password view, setting the cell
            // phone number
        } else {
            mAccountText.setText(NQSharedPreferencesUtils.getString(this, "nq_xml", "account"));
        }
        // The token is kept for the password submit in submit().
        mSmsToken = token;
        mSubmit.setText("修改密码");
    }

    @Override
    public void rePwdSuccess(String phone, String pwd) {
        // Saved under the same "nq_xml" keys that verifyPhoneSuccess and modifyPwdSuccess read the
        // account from.
        NQSharedPreferencesUtils.setParams(this, "nq_xml", "account", phone);
        NQSharedPreferencesUtils.setParams(this, "nq_xml", "password", pwd);
        NQUtils.showToast(this, "找回密码成功，返回登录页面！");
        finish();
    }

    @Override
    public void bindPhoneSuccess() {

    }

    @Override
    public void modifyPwdSuccess(String account,String pwd) {
        //modify password, save the new password to the SDcard and log out
        NQAccountManager.addLoginInfoToSDCard(NQModifyPasswordActivity.this, NQSharedPreferencesUtils
                .getString(NQModifyPasswordActivity.this, "nq_xml", "account"), pwd);
        // After the new password is stored, the account is logged out. The stored account name
        // comes from preferences, not from the account parameter.
        NQGfApi.getInstance().logout(NQSdkConstant.context(), NQEventReporters.sdkListener);
        NQUtils.showToast(this, "修改密码成功！");
        finish();
    }

    @Override
    public void v2LoginSuccess(NQLoginBean data) {

    }

    /**
     * Only one countdown runs at a time because any previous timer is cancelled first. For
     * example, with time 60 the timer runs 60000 ms and ticks every second, so the label counts
     * down from about 60. The button stays disabled until onFinish re-enables it and restores the
     * label.
     */
    private void downTime(int time) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        // Cancelling here stops pending ticks from touching views after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
