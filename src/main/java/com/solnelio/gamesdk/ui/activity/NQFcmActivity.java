/*
 * Runs a real-name check for a pending login. startThisActivity stores the listener and login in
 * static fields, and the screen reads them when tapped. Closing cancels the login through
 * cancelLogin. Submitting checks the input locally, then calls the presenter with the login's uid.
 * On success the screen closes and the game gets the stored login.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.ui.mvp.contract.NQFcmContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQFcmPresenter;
import com.solnelio.gamesdk.utils.NQUtils;

/**
 * Real-name check: name and ID card go to the server, then the login goes on to the game.
 */
public class NQFcmActivity extends NQBaseMvpActivity<NQFcmContract.View, NQFcmPresenter>
        implements NQFcmContract.View, View.OnClickListener {

    private TextView mClose;
    private EditText mName;
    private EditText mIdCard;
    private Button mSubmit;
    /**
     * Static, so a later start replaces the pending listener and login.
     */
    private static NQLoginListener mListener;
    private static LoginBean mLoginBean;

    public static void startThisActivity(Activity activity, NQLoginListener listener, LoginBean loginBean) {
        mListener = listener;
        mLoginBean = loginBean;
        Intent intent = new Intent();
        intent.setClass(activity, NQFcmActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected NQFcmPresenter createPresenter() {
        return new NQFcmPresenter();
    }

    @Override
    protected String layoutName() {
        return "cysdk_fcm_view";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mClose = findViewById(resourceId("cysdk_fcm_close_ttf", "id"));
        mName = findViewById(resourceId("cysdk_fcm_uname_edit", "id"));
        mIdCard = findViewById(resourceId("cysdk_fcm_idcard_edit", "id"));
        mSubmit = findViewById(resourceId("cysdk_fcm_btn", "id"));
    }

    @Override
    protected void initListener() {
        mClose.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            // The listener gets loginFail and the login does not go on.
            cancelLogin(mListener);
        } else if (v == mSubmit) {
            String name = mName.getText().toString().trim();
            String idCard = mIdCard.getText().toString().trim();
            // The ID must be exactly 18 characters: 17 digits, then a digit, X or x. Seventeen
            // digits alone, or a letter in the middle, fails.
            if (TextUtils.isEmpty(name) || !idCard.matches("\\d{17}[\\dXx]")) {
                NQUtils.showToast(this, "请输入真实姓名和18位身份证号!");
                return;
            }
            // Needs a non-null mLoginBean from the start call, since its uid goes to the server.
            mPresenter.bindIdCard(this, name, idCard, mLoginBean.getUid());
        }
    }

    @Override
    public void bindIdCardSuccess(int age) {
        // The age from the server is not used; the screen finishes first, then the stored login
        // goes to the game.
        finish();
        mListener.loginSuccess(mLoginBean);
    }
}
