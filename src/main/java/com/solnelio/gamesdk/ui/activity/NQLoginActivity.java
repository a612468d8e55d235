/*
 * Runs the SDK's account-and-password login screen on an MVP base. The presenter performs each
 * login and calls back LoginSuccess or LoginFailure. Those callbacks either hand the result to the
 * caller's listener, directly or through NQFcmActivity, or send the user to phone login. State is
 * shared across instances through two static fields: the caller's listener, set by
 * startThisActivity, and the saved login history, loaded in initData. The "nq_xml" preferences
 * hold the saved account, password, auto-login token and agreement flag. initData must run before
 * initView, because initView reads the history list and may start auto-login with a stored token.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.model.protocol.params.NQLoginInfoBean;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.ui.adapter.NQLoginHistoryAdapter;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;
import com.solnelio.gamesdk.ui.mvp.contract.NQAccountLoginContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQAccountLoginPresenter;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.ui.weight.NQLoginNoticePopupWindowUtils;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.List;

public class NQLoginActivity extends NQBaseMvpActivity<NQAccountLoginContract.View, NQAccountLoginPresenter>implements NQAccountLoginContract.View, View.OnClickListener
        {
    private TextView mClose;
    private EditText mLoginAccount;
    private TextView mLoginDown;
    private EditText mLoginPassword;
    private CheckBox mPrivacyAgree;
    private TextView mUserAgreement;
    private TextView mPrivacyPolicy;
    private Button mLoginSubmit;
    private LinearLayout mForgetPassword;
    private LinearLayout mAccountRegister;
    private RelativeLayout mLoginDownBox;
    private ListView mLoginDownList;
    private TextView mVersion;
    private ImageView mPasswordToggle;
    private LinearLayout mPhoneLogin;
    /**
     * Tracks whether the password field currently shows plain text; only the toggle branch of
     * onClick flips it.
     */
    private boolean isPasswordShown = false;
    private static final String tip = "您需要同意《用户协议》及《隐私政策》才能注册/登录！";
    /**
     * Static, so one history list is shared by all instances and replaced on each initData. Its
     * size decides whether the dropdown arrow is shown and usable, which needs more than one
     * entry.
     */
    private static List<NQLoginInfoBean> loginInfoList;
    /**
     * Static listener passed on by every path: to register, phone login, bind phone, NQFcmActivity
     * or loginSuccess. It is set only by startThisActivity, so the screen must be opened through
     * that method.
     */
    private static NQLoginListener mListener;
    private LoginBean mLoginBean; // 登录成功时获取的 用户信息
    private TextView mArchival;
    private RelativeLayout mAccountBox;

    /**
     * Stores the listener in the static field rather than an Intent extra, so a later call
     * replaces it for any instance still open.
     */
    public static void startThisActivity(Activity act, NQLoginListener listener) {
        Intent intent = new Intent();
        mListener = listener;
        intent.setClass(act, NQLoginActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected String layoutName() {
        return "cysdk_login_view";
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_login_close_ttf", "id"));
        mLoginAccount = findViewById(resourceId("cysdk_login_user_edit", "id"));
        mLoginDown = findViewById(resourceId("cysdk_login_down_ttf", "id"));
        mLoginPassword = findViewById(resourceId("cysdk_login_pwd_edit", "id"));
        mPrivacyAgree = findViewById(resourceId("cysdk_login_checkbox", "id"));
        mUserAgreement = findViewById(resourceId("cysdk_user_yhxy", "id"));
        mPrivacyPolicy = findViewById(resourceId("cysdk_user_yszc", "id"));
        mLoginSubmit = findViewById(resourceId("cysdk_login_btn", "id"));
        mForgetPassword = findViewById(resourceId("cysdk_login_getpwd_box", "id"));
        mAccountRegister = findViewById(resourceId("cysdk_login_reg_box", "id"));
        mLoginDownBox = findViewById(resourceId("cysdk_login_down_box", "id"));
        mLoginDownList = findViewById(resourceId("cysdk_login_down_list", "id"));
        mVersion = findViewById(resourceId("cysdk_login_ver_text", "id"));
        mPasswordToggle = findViewById(resourceId("cysdk_login_show_text", "id"));
        mPhoneLogin = findViewById(resourceId("cysdk_shanyan_phone_box", "id"));
        mArchival = findViewById(resourceId("cysdk_account_archival", "id"));
        mAccountBox = findViewById(resourceId("cysdk_account_box", "id"));
        mService = findViewById(resourceId("cysdk_btn_login_service", "id"));
        // Either channel flag hides the register entry and its divider. The divider lookup is
        // null-checked, so a layout without that id still works.
        if(NQChannelConstant.isDisableRegister||NQChannelConstant.isDisableQuickRegister){
            mAccountRegister.setVisibility(View.GONE);
            View regline = findViewById(resourceId("cysdk_login_reg_line", "id"));
            if(regline!=null){
                regline.setVisibility(View.GONE);
            }
        }
        mLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // With one saved account or none there is nothing to pick, so the arrow is made INVISIBLE,
        // keeping its space, instead of GONE.
        if (loginInfoList.size() <= 1) {
            mLoginDown.setVisibility(View.INVISIBLE);
        } else {
            mLoginDown.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty("2.1.7")){
            mVersion.setText("v2.1.7");
        }
        // Fields are prefilled only when both a saved account and a saved password exist.
        String account = NQSharedPreferencesUtils.getString(this,"nq_xml","account");
        String pwd = NQSharedPreferencesUtils.getString(NQLoginActivity.this,"nq_xml","password");
        if (!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(pwd)){
            mLoginAccount.setText(account);
            mLoginPassword.setText(pwd);
        }
        // A non-empty archival text sets the account box height to 320dp converted to pixels and
        // shows the text; otherwise the text view is removed from layout.
        if(!TextUtils.isEmpty(NQChannelConstant.archival)){
            ViewGroup.LayoutParams params = mAccountBox.getLayoutParams();
            params.height = NQUtils.dp2px(320);
            // 设置布局宽高
            mArchival.setVisibility(View.VISIBLE);
            mArchival.setText(NQChannelConstant.archival);
        }else{
            mArchival.setVisibility(View.GONE);
        }

        // Auto-login runs only with a saved token while isFirstLogin is still false. LoginSuccess
        // sets isFirstLogin to true, so later openings in the same process skip it.
        String token = NQSharedPreferencesUtils.getString(this,"nq_xml","auto_token");
        if (!TextUtils.isEmpty(token)&&!NQChannelConstant.isFirstLogin){
            LogUtil.d("======NQLogin autoLogin =====");
            autoLogin(token);
        }
    }

    @Override
    protected void initData() {
        loginInfoList = NQAccountManager.getLoginInfoFromSDCard();
        // Chooses between credential login and token login in autoLogin, and decides whether
        // LoginFailure redirects at all.
        mIsAccountLogin = NQSharedPreferencesUtils.getBool(this, "nq_xml", "nq_is_account_login");
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        // The box is cleared first and set from isAgreeProtocol only after its click listener is
        // attached. setChecked does not fire an OnClickListener, so that preset never writes the
        // agreement flag.
        mPrivacyAgree.setChecked(false);
        mLoginSubmit.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mAccountRegister.setOnClickListener(this);
        mLoginDown.setOnClickListener(this);
        mPasswordToggle.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
        mService.setOnClickListener(this);
        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NQWebViewActivity.showWebView(NQSdkConstant.context,"用户协议", NQChannelConstant.UserAgreement);
            }
        });
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 NQWebViewActivity.showWebView(NQSdkConstant.context, "隐私政策", NQChannelConstant.PrivacyProtocol);
            }
        });
        mPrivacyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checking stores the read flag; unchecking leaves a stored true in place.
                if (mPrivacyAgree.isChecked()) {
                    NQSharedPreferencesUtils.setParams(NQLoginActivity.this,"nq_xml","nq_account_read_user_agreement",true);
                }
            }
        });
        mPrivacyAgree.setChecked(NQChannelConstant.isAgreeProtocol);
    }

    @Override
    protected NQAccountLoginPresenter createPresenter() {
        return new NQAccountLoginPresenter();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. Register, forgot-password and phone login hand the static
        // listener to the next screen and finish this one, while the service center keeps this
        // screen on the back stack.
        if (view == mLoginSubmit) {
                login();
        } else if (view ==  mAccountRegister) {
            NQRegisterActivity.startThisActivity(this, mListener);
            finish();
        } else if (view == mForgetPassword) {
            NQUtils.showToast(this,"请尝试使用手机验证码登录，或联系客服找回");
            NQPhoneLoginActivity.startThisActivity(this, mListener);
            finish();
        } else if (view == mLoginDown) {
            showHistory();
        } else if (view == mPasswordToggle) {
            // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
            // shows it plain; the icon is swapped to match.
            if (isPasswordShown){
                mPasswordToggle.setImageResource(NQUtils.addRInfo(NQLoginActivity.this,"drawable","sysdk_password_hide"));
                isPasswordShown = false;
                mLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                mLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPasswordToggle.setImageResource(NQUtils.addRInfo(NQLoginActivity.this,"drawable","sysdk_password_show"));
                isPasswordShown = true;
            }
         } else if (view == mPhoneLogin) {
            NQPhoneLoginActivity.startThisActivity(this, mListener);
            finish();
        }else if (view ==  mService) {
            NQServiceCenterActivity.startThisActivity(this);
        }else if (view ==  mClose) {
            cancelLogin(mListener);
        }
     }
    /**
     * Toggles the dropdown and ignores a history of one entry or fewer. A new adapter is built on
     * each opening, so the list reflects loginInfoList at that moment.
     */
    private void showHistory() {
        if (loginInfoList.size() <= 1)
            return;
        if (mLoginDownBox.getVisibility() == View.GONE) {
            mLoginDownBox.setVisibility(View.VISIBLE);
            mLoginDownList.setAdapter(new NQLoginHistoryAdapter(this, loginInfoList, accountListener));
        } else {
            mLoginDownBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void LoginSuccess(NQLoginBean data) {
        // Copies the response into the LoginBean passed on to the caller; the uid is taken from
        // the response's rid.
        mLoginBean = new LoginBean();
        mLoginBean.setToken(data.getToken());
        mLoginBean.setUid(data.getRid());
        mLoginBean.setVsign(data.getVsign());
        mLoginBean.setTime(data.getTime());
        mLoginBean.setUserName(data.getUsername());
        mLoginBean.setGame_model(data.getGame_model());
        // While isFirstLogin is false, a notice popup is shown instead of finishing: the
        // bind-phone view when no phone is bound, otherwise the login view. The account box is
        // then hidden, and popListener later delivers the result or switches account. Otherwise
        // the result goes straight on, cached orders are queried and the screen closes.
        if (!NQChannelConstant.isFirstLogin) {
            if (!NQSdkConstant.NQIsBindPhone) {
                NQLoginNoticePopupWindowUtils.getInstance(this, popListener).showBindPhoneView();
            } else {
                NQLoginNoticePopupWindowUtils.getInstance(this, popListener).showLoginView();
            }
            mAccountBox.setVisibility(View.GONE);
        } else {
         toRealIdCard(NQChannelConstant.isFcm, mListener, mLoginBean);
            NQPayManager.getInstance().queryCacheOrder();
            finish();
        }
        // Both flags are set on every success, so any later success in this process takes the
        // direct branch.
        NQSharedPreferencesUtils.setParams(this,"nq_xml","first_register",true);
        NQChannelConstant.isFirstLogin = true;
    }

    @Override
    public void LoginFailure(String username) {
        // Only token login, with mIsAccountLogin false, is handled. The user is sent to phone
        // login and the username stays in history with an empty password. The auto-login token is
        // cleared so the next start does not retry it, then this screen closes. In account mode
        // nothing happens here.
        if (!mIsAccountLogin) {
            NQPhoneLoginActivity.startThisActivity(this, mListener);
            NQAccountManager.addLoginInfoToSDCard(this, username, "");
            NQSharedPreferencesUtils.setParams(NQSdkConstant.context(),"nq_xml","auto_token","");
            mLoginPassword.setText("");
            mLoginDownBox.setVisibility(View.GONE);
            mLoginDown.setVisibility(View.INVISIBLE);
            finish();
        }
    }

    private void login() {
        String username = mLoginAccount.getText().toString().trim();
        String password = mLoginPassword.getText().toString().trim();
        // Checked after trimming, so input of only spaces counts as empty.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            NQUtils.showToast(this, "账号或密码不能为空!");
            return;
        }
        // Without agreement a dialog is shown and login stops. Agreeing only ticks the box and
        // stores the flag, so the user must press login again.
        if (!mPrivacyAgree.isChecked()) {
            NQUtils.showAlertDialog(this, "提示", tip, "同意", "拒绝", new NQAlertDialog.NQDialogClickListener() {
                @Override
                public void onSubmitClick(Dialog view) {
                    if (!NQSharedPreferencesUtils.getBool(NQLoginActivity.this,"nq_xml","nq_account_read_user_agreement")){
                        NQSharedPreferencesUtils.setParams(NQLoginActivity.this,"nq_xml","nq_account_read_user_agreement",true);
                    }
                    mPrivacyAgree.setChecked(true);
                    view.dismiss();
                }

                @Override
                public void onCancelClick(Dialog view) {
                    view.dismiss();
                }
            });
            return;
        }
        // A password longer than 30 characters goes to autoLogin as a token; 30 characters or
        // fewer goes to accountLogin as a password.
        if (password.length()>30){
            mPresenter.autoLogin(this,username,password);
        }else
        mPresenter.accountLogin(this,username,password);
    }

    /**
     * In account mode the token is unused, and the fields, prefilled by initView from the saved
     * account and password, are sent as credentials. Otherwise the saved account is paired with
     * the token.
     */
    private void autoLogin(String token) {
        if (mIsAccountLogin){
            String username = mLoginAccount.getText().toString().trim();
            String password = mLoginPassword.getText().toString().trim();
            mPresenter.accountLogin(this,username,password);
        }else {
            String username = NQSharedPreferencesUtils.getString(this,"nq_xml","account");
            mPresenter.autoLogin(this,username,token);
        }
    }

    /**
     * When isFcm is set, delivery is deferred to NQFcmActivity with the listener and bean;
     * otherwise the listener receives loginSuccess at once.
     */
    private void toRealIdCard(boolean isFcm, NQLoginListener listener, LoginBean loginBean) {
        if (isFcm) {
            NQFcmActivity.startThisActivity(NQSdkConstant.context(), listener, loginBean);
        } else listener.loginSuccess(loginBean);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account field is overwritten with the saved account on every resume, even when that
        // value is empty. An account typed or picked before leaving for the agreement page or
        // service center is therefore replaced. The password is replaced only when both values are
        // saved.
        String account = NQSharedPreferencesUtils.getString(this,"nq_xml","account");
        String pwd = NQSharedPreferencesUtils.getString(NQLoginActivity.this,"nq_xml","password");
        mLoginAccount.setText(account);
        if (!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(pwd)){
            mLoginPassword.setText(pwd);
        }
    }

    /**
     * 选择历史登录账户
     */
    public interface accountListener {
        /**
         * Implemented by the accountListener field and given to NQLoginHistoryAdapter when
         * showHistory opens the list.
         */
        void userInfo(String username, String password);

        void delUser(String username);
    }

    /**
     * Selecting an entry fills both fields and closes the dropdown, leaving the user to press
     * login.
     */
    accountListener accountListener = new accountListener() {
        @Override
        public void userInfo(String username, String password) {
            mLoginAccount.setText(username);
            mLoginPassword.setText(password);
            mLoginDownBox.setVisibility(View.GONE);
        }

        @Override
        public void delUser(String username) {
            // Fields are cleared only when the removed entry is the account currently typed; the
            // dropdown and its arrow are then hidden too.
            String currentUser = mLoginAccount.getText().toString().trim();
            if (currentUser.equals(username)) {
                mLoginAccount.setText("");
                mLoginPassword.setText("");
                mLoginDownBox.setVisibility(View.GONE);
                mLoginDown.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 登录提示弹窗的回调（切换账号、关闭弹窗）
     */
    public interface popListener {
        /**
         * Implemented by the popListener field and handed to NQLoginNoticePopupWindowUtils in
         * LoginSuccess and switchAccount.
         */
        void switchAccount();

        void onDismiss();
    }

    /**
     * Defaults to false until initData reads the stored preference.
     */
    private boolean mIsAccountLogin = false;
    /**
     * Both callbacks use mLoginBean, which LoginSuccess sets before it shows the popup.
     */
    NQLoginActivity.popListener popListener = new NQLoginActivity.popListener() {

        @Override
        public void switchAccount() {
            // Shows the account box again and cancels the popup's timer. Without a bound phone it
            // opens bind-phone with mode "1" and the pending LoginBean. Otherwise it destroys the
            // float button and opens a new login screen with the same listener, without finishing
            // this one.
            mAccountBox.setVisibility(View.VISIBLE);
            NQLoginNoticePopupWindowUtils.getInstance(NQLoginActivity.this, popListener).timerCancel();
            if (!NQSdkConstant.NQIsBindPhone) {
                NQBindPhoneActivity.startBindPhoneActivity(NQLoginActivity.this, mListener, "1", mLoginBean);
            } else {
                NQFloatButton.getInstance().destroy();
                NQLoginActivity.startThisActivity(NQSdkConstant.context(),mListener);
            }
        }

        @Override
        public void onDismiss() {
         // Dismissing the popup delivers the pending login through the same path as a direct
         // success.
         toRealIdCard(NQChannelConstant.isFcm, mListener, mLoginBean);
        }
    };

    /**
     * Service-center button; it is bound in initView and given this activity as its click listener
     * in initListener.
     */
    private ImageView mService;
}
