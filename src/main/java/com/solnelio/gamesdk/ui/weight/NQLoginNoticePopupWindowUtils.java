/*
 * Keeps one notice window and shows it at the top of an activity with a countdown, then hides it
 * when a Timer fires after the same delay. A CountDownTimer refreshes the countdown text.
 * hideLoginView moves the hide back to the UI thread because Timer tasks run on the Timer's own
 * thread.
 */
package com.solnelio.gamesdk.ui.weight;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;

import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.activity.NQLoginActivity;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NQLoginNoticePopupWindowUtils {
    private NQLoginNoticePopupWindow popupWindow;
    private Activity mContext;
    private static NQLoginNoticePopupWindowUtils instance;
    private Timer mTimer;
    private CountDownTimer downTimer;

    private NQLoginNoticePopupWindowUtils(Activity context, NQLoginActivity.popListener listener){
        this.mContext = context;
        this.popupWindow = new NQLoginNoticePopupWindow(context,listener);
        mTimer = new Timer();
    }

    /**
     * The arguments are used only on the first call, and later calls get the window bound to the
     * first activity and listener, as nothing here clears instance.
     */
    public static NQLoginNoticePopupWindowUtils getInstance(Activity context, NQLoginActivity.popListener listener){
        if(instance == null){
            instance = new NQLoginNoticePopupWindowUtils(context,listener);
        }
        return instance;
    }

    public void showLoginView(){
        popupWindow.getContentView().setVisibility(View.VISIBLE);
        // Gravity.TOP with zero offsets places the notice at the top of the decor view.
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        final String username = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "account");
        // Ticks once a second for three seconds, and millisUntilFinished / 1000 drops the
        // fraction, so 2,400 ms left shows 2.
        downTimer = new CountDownTimer(3000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                popupWindow.setUserName(username,millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {

            }
        }.start();

        // Hides after the same 3 s as the countdown.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideLoginView();
            }
        },3000);
    }

    public void showBindPhoneView(){
        popupWindow.getContentView().setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        final String username = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "account");
        // Same flow as showLoginView, but the bind-phone text counts down four seconds.
        downTimer = new CountDownTimer(4000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                popupWindow.setBindPhone(username,millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {

            }
        }.start();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideLoginView();
            }
        },4000);
    }

    /**
     * Timer.cancel() is permanent, so a new timer takes its place for the next showing.
     */
    public void timerCancel(){
        mTimer.cancel();
        mTimer = new Timer();
    }

    public void hideLoginView(){
        // The Timer task calls this off the main thread, so the window is closed through
        // runOnUiThread on the activity from NQSdkConstant.context().
        NQSdkConstant.context().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupWindow.hideLogin();
            }
        });
    }
}
