/*
 * Shows the registration screen and turns a successful sign-up into a login for the game. On setup
 * the presenter is asked for a quick account, and it fills the fields back through quickAccount.
 * Submitting first checks that registration is allowed and that the agreement box is ticked, then
 * passes the trimmed account and password to the presenter. The presenter answers through
 * regSuccess, which builds a LoginBean, reports first-time events, opens the success screen and
 * closes this one. The static listener is set by startThisActivity and passed on to every screen
 * this one opens, and agreement acceptance is kept in the "nq_xml" preferences.
 */
package com.solnelio.gamesdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import com.solnelio.gamesdk.ui.mvp.contract.NQRegisterContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQRegisterPresenter;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * NQRegisterActivity
 * 注册界面
 */
public class NQRegisterActivity extends NQBaseMvpActivity<NQRegisterContract.View, NQRegisterPresenter>
        implements NQRegisterContract.View, View.OnClickListener {

    private TextView mClose;
    private TextView mVersion;
    private EditText mRegAccount;
    private EditText mRegPassword;
    private CheckBox mPrivacyAgree;
    private TextView mUserAgreement;
    private TextView mPrivacyPolicy;
    private Button mRegSubmit;
    private LinearLayout mPhoneLogin;
    private LinearLayout mAccountLogin;
    private LoginBean mLoginBean;
    /**
     * Static, so it is shared by every instance and replaced on each launch. It must be set
     * through startThisActivity before the screen opens, because onClick and regSuccess hand it on
     * as it is.
     */
    private static NQLoginListener mListener;
    private static final String tip = "您需要同意《用户协议》及《隐私政策》才能注册/登录！";

    /**
     * Stores the listener before starting the activity, because the intent itself carries no
     * extras.
     */
    public static void startThisActivity(Activity activity, NQLoginListener listener) {
        Intent intent = new Intent();
        mListener = listener;
        intent.setClass(activity, NQRegisterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_reg_close_ttf", "id"));
        mRegAccount = findViewById(resourceId("cysdk_reg_user_edit", "id"));
        mRegPassword = findViewById(resourceId("cysdk_reg_pwd_edit", "id"));
        mPrivacyAgree = findViewById(resourceId("cysdk_reg_checkbox", "id"));
        mUserAgreement = findViewById(resourceId("cysdk_user_yhxy", "id"));
        mPrivacyPolicy = findViewById(resourceId("cysdk_user_yszc", "id"));
        mRegSubmit = findViewById(resourceId("cysdk_reg_btn", "id"));
        mPhoneLogin = findViewById(resourceId("cysdk_reg_phone_box", "id"));
        mAccountLogin = findViewById(resourceId("cysdk_account_login_box", "id"));
        mVersion = findViewById(resourceId("cysdk_login_ver_text", "id"));
        if (!TextUtils.isEmpty("2.1.7")) {
            mVersion.setText("v2.1.7");
        }
        // The presenter answers through quickAccount, which overwrites both fields; "fastreg" is
        // passed unchanged.
        mPresenter.quickGetAccount(this, "fastreg");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mRegSubmit.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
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
        // Only ticking writes the preference. Unticking leaves the stored flag true, so once set
        // it stays set.
        mPrivacyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrivacyAgree.isChecked()) {
                    NQSharedPreferencesUtils.setParams(NQRegisterActivity.this, "nq_xml", "nq_account_read_user_agreement", true);
                }
            }
        });
        // The initial tick comes from NQChannelConstant.isAgreeProtocol, not from the saved
        // preference. Setting it from code does not fire the click listener above, so nothing is
        // written here.
        mPrivacyAgree.setChecked(NQChannelConstant.isAgreeProtocol);
    }

    @Override
    protected NQRegisterPresenter createPresenter() {
        return new NQRegisterPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_reg_view";
    }

    @Override
    public void onClick(View v) {
        // Both switch branches pass the same listener to the next login screen and finish this
        // one, so the register screen does not stay behind it.
        if (v == mClose) {
            cancelLogin(mListener);
        } else if (v == mRegSubmit) {
            toReg();
        } else if (v == mPhoneLogin) {
            NQPhoneLoginActivity.startThisActivity(this, mListener);
            finish();
        } else if (v == mAccountLogin) {
            NQLoginActivity.startThisActivity(this, mListener);
            finish();
        }
    }

    /**
     * 去注册
     */
    private void toReg() {
        // Checked before the fields are read, so a closed registration shows only the toast and
        // never the agreement dialog.
        if (NQChannelConstant.isRegisterForbidden()) {
            NQUtils.showToast(this, "账号注册失败，请联系客服");
            return;
        }
        // Only surrounding spaces are removed ("  abc " becomes "abc"), and this method does not
        // reject empty values.
        final String account = mRegAccount.getText().toString().trim();
        final String password = mRegPassword.getText().toString().trim();

        //判断隐私政策已选
        if (!mPrivacyAgree.isChecked()) {
            // Agreeing in the dialog only ticks the box and saves the flag. It does not submit, so
            // the user has to tap register again.
            NQUtils.showAlertDialog(this, "提示", tip, "同意", "拒绝", new NQAlertDialog.NQDialogClickListener() {
                @Override
                public void onSubmitClick(@NonNull Dialog view) {
                    mPrivacyAgree.setChecked(true);
                    // The read only skips a repeated write; the stored value ends up true either
                    // way.
                    if (!NQSharedPreferencesUtils.getBool(NQRegisterActivity.this, "nq_xml", "nq_account_read_user_agreement")) {
                        NQSharedPreferencesUtils.setParams(NQRegisterActivity.this, "nq_xml", "nq_account_read_user_agreement", true);
                    }
                    view.dismiss();
                }

                @Override
                public void onCancelClick(@NonNull Dialog view) {
                    view.dismiss();
                }
            });
        } else {
            mPresenter.toRegister(this, account, password);
        }
    }

    /**
     * Called by the presenter with the quick-registration result, replacing whatever the user had
     * typed.
     */
    @Override
    public void quickAccount(String account, String password) {
        mRegAccount.setText(account);
        mRegPassword.setText(password);
    }

    /**
     * 注册成功
     */
    @Override
    public void regSuccess(NQLoginBean data, String account, String password) {
        mLoginBean = new LoginBean();
        mLoginBean.setToken(data.getToken());
        // The uid comes from the response's rid field.
        mLoginBean.setUid(data.getRid());
        mLoginBean.setVsign(data.getVsign());
        mLoginBean.setTime(data.getTime());
        mLoginBean.setUserName(data.getUsername());
        mLoginBean.setGame_model(data.getGame_model());
        // The ad register event needs both the server marking the user as new with "1" and the ad
        // plugin being initialised; if either is missing, nothing is reported.
        if ("1".equals(data.getIsnew()) && NQSdkConstant.isAdPluginInit) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", data.getRid());
            NQAdEventReporter.getInstance().onRegister("fistReg", true, true, bundle);
        }
        // Set before the success screen starts, so that screen already sees the first-login state.
        NQChannelConstant.isFirstLogin = true;
        NQRegSuccessActivity.startThisActivity(this, NQChannelConstant.isFcm, account, password, mListener, mLoginBean);
        // The "first_register" flag limits registerReport to the first success recorded in this
        // preference store, and later registrations skip it.
        if (!NQSharedPreferencesUtils.getBool(this, "nq_xml", "first_register")) {
            mPresenter.registerReport(this);
            NQSharedPreferencesUtils.setParams(this, "nq_xml", "first_register", true);
        }
        NQPayManager.getInstance().queryCacheOrder();
        // Finished after the success screen is launched, so the user returns to the success screen
        // and not to the form.
        finish();
    }

    /**
     * 检查存储写入权限
     */
    private boolean ifWriteExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(
                NQRegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!NQSharedPreferencesUtils.getBool(this, "nq_xml", "nq_deny_write_external_permission")) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1918);
            } else {
                toReg();
            }
            return false;
        }
        return true;
    }

    /**
     * Any denied entry for request code 1918 records the denial. A grant does not clear a denial
     * recorded earlier.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1918) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    NQSharedPreferencesUtils.setParams(this, "nq_xml", "nq_deny_write_external_permission", true);
                }
            }
        }
    }
}
