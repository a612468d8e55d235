/*
 * Shows the account and password just registered and counts down six seconds before entering the
 * game automatically. The button also enters the game at once. Entering saves a screenshot of this
 * screen to the gallery, closes it, and then opens identity verification or reports success to the
 * listener. All the data arrives through static fields set by startThisActivity. The countdown is
 * paused in onPause and resumed in onResume. A bind-phone link opens another screen on top of this
 * one.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQSimpleActivity;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.CountDownTimerExt;
import com.jraska.falcon.Falcon;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.io.IOException;

public class NQRegSuccessActivity extends NQSimpleActivity implements View.OnClickListener{

    private TextView mAccount;
    private TextView mPassword;
    private TextView mBindPhone;
    private Button mSubmit;
    private CountDownTimerExt downTimer;
    /**
     * Handoff fields are static: startThisActivity sets them before launch and this instance reads
     * them, so a later launch overwrites them.
     */
    private static String password;
    private static String account;
    private static NQLoginListener mListener;
    private static LoginBean mLoginData;
    private static boolean isFcm;


    public static void startThisActivity(Activity activity, boolean isRealCard, String account, String pass, NQLoginListener listener, LoginBean loginData){
        Intent it = new Intent();
        isFcm = isRealCard;
        password = pass;
        NQRegSuccessActivity.account = account;
        mListener = listener;
        mLoginData = loginData;
        it.setClass(activity, NQRegSuccessActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected String getLayout() {
        return "cysdk_reg_success_view";
    }

    @Override
    protected void initEventAndData() {
        mAccount = findViewById(resourceId("cysdk_tv_account", "id"));
        mPassword = findViewById(resourceId("cysdk_tv_password", "id"));
        mBindPhone = findViewById(resourceId("cysdk_tv_bind_phone", "id"));
        mSubmit = findViewById(resourceId("cysdk_btn_in_game", "id"));
        mSubmit.setOnClickListener(this);
        mBindPhone.setOnClickListener(this);

        // The credentials are shown only when both are present; otherwise the layout's default
        // text stays.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            mAccount.setText(account);
            mPassword.setText(password);
        }

        // onResume and onPause dereference downTimer, so it must be created before they run.
        downTime();

    }

    private void downTime() {
        // Six seconds in 1000 ms ticks; onTimerFinish enters the game unless a tap on the button
        // already did.
        downTimer = new CountDownTimerExt(6000, 1000) {
            @Override
            public void onTimerTick(long millisUntilFinished) {
                // Subtracting 1 and then adding it back shows millisUntilFinished/1000, for
                // example 5900 ms remaining gives 4 + 1 = 5 in the cysdk_in_game format string.
                int value = (int) (millisUntilFinished / 1000 - 1);
                mSubmit.setText(String.format(getResources().getString(NQUtils.addRInfo(NQRegSuccessActivity.this, "string", "cysdk_in_game")) ,value + 1));
            }

            @Override
            public void onTimerFinish() {
                inGame();
            }
        };
        downTimer.start();
    }

    private void inGame() {
        // The screenshot is taken before finish, while this screen still shows the account and
        // password.
        saveImg();
        this.finish();
        toRealIdCard(isFcm, mListener, mLoginData);
    }

    private void saveImg() {
        // If the stored permission-denied flag is set, no capture is attempted and the user is
        // asked to take a screenshot by hand.
        if (NQSharedPreferencesUtils.getBool(NQRegSuccessActivity.this, "nq_xml", "nq_deny_write_external_permission")) {
            NQUtils.showToast(NQRegSuccessActivity.this, "截图保存失败,请手动截图！");
            return;
        }
        // An I/O failure and a screenshot-library failure both end in the same toast asking for a
        // manual screenshot.
        try {
            NQUtils.saveScreenshotToGallery(NQSdkConstant.context());
            NQUtils.showToast(NQRegSuccessActivity.this, "账号密码保存至手机相册！");
        } catch (IOException e) {
            e.printStackTrace();
            NQUtils.showToast(NQRegSuccessActivity.this, "截图保存失败,请手动截图！");
        }catch ( Falcon.UnableToTakeScreenshotException e){
            e.printStackTrace();
            NQUtils.showToast(NQRegSuccessActivity.this, "截图保存失败,请手动截图！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("regsuccess onResume");
        // Resuming here pairs with the pause in onPause, so the countdown follows the activity's
        // foreground periods.
        downTimer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("regsuccess onPause");
        downTimer.pause();
    }

    @Override
    public void onClick(View v) {
        if(v == mSubmit){
            inGame();
        }else if(v == mBindPhone){
            // Opens the bind-phone screen without finishing this one; when it covers this screen,
            // onPause pauses the countdown.
            NQBindPhoneActivity.startThisActivity(this);
        }
    }

    private void toRealIdCard(boolean isRealCard, NQLoginListener listener, LoginBean data) {
        // Same hand-off as in the phone login screen: verification through NQFcmActivity when
        // required, otherwise a direct loginSuccess call.
        if(isRealCard) {
            NQFcmActivity.startThisActivity(NQSdkConstant.context(), listener, data);
        } else {
            listener.loginSuccess(data);
        }
    }

}
