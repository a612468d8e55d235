/*
 * Shows a top-of-screen notice with a text line and one button, filled either with a welcome-back
 * countdown or with a bind-phone prompt. Every dismissal, from the button or from hideLogin, also
 * finishes the login activity through the dismiss override.
 */
package com.solnelio.gamesdk.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelio.gamesdk.common.manager.NQAppManager;
import com.solnelio.gamesdk.ui.activity.NQLoginActivity;
import com.solnelio.gamesdk.utils.NQUtils;

public class NQLoginNoticePopupWindow extends PopupWindow implements View.OnClickListener{
    private Context mContext;
    private Button mSwitchAccount;
    private TextView mContent;
    NQLoginActivity.popListener mListener;

    public NQLoginNoticePopupWindow(Context context,NQLoginActivity.popListener listener){
        super(context);
        View     view          = LayoutInflater.from(context).inflate(NQUtils.addRInfo(context, "layout", "cysdk_auto_login_view"), null);
        setContentView(view);
        mListener = listener;
        mContext = context;
        mSwitchAccount = view.findViewById(NQUtils.addRInfo(context,"id","cysdk_autologin_btn"));
        mContent = view.findViewById(NQUtils.addRInfo(context,"id","cysdk_autologin_content"));
        setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        mSwitchAccount.setOnClickListener(this);
        update();
    }

    @Override
    public void onClick(View v) {
      // The listener is asked to switch account before the window and the login activity close.
      if(v == mSwitchAccount){
          mListener.switchAccount();
          dismiss();
      }
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

    }


    public void hideLogin(){
        // The content is hidden and the listener notified before the window is dismissed.
        getContentView().setVisibility(View.GONE);
        mListener.onDismiss();
        dismiss();
    }

    /**
     * time is the whole number of seconds left, shown in the welcome text.
     */
    public void setUserName(String username,long time){
        mSwitchAccount.setVisibility(View.VISIBLE);
        mContent.setText(String.format("%s，欢迎回来\n正在登录中,%s秒",username,time));
    }

    public void setBindPhone(String username,long time){
        SpannableString ss = new SpannableString(String.format("%s | 暂未绑定手机",username));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Red starts after the name and the three characters " | ": for username "ab" the text is
        // "ab | 暂未绑定手机" and red runs from index 5 to the end.
        ss.setSpan(span,username.length()+3,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContent.setText(ss);
        mSwitchAccount.setVisibility(View.VISIBLE);
        mSwitchAccount.setText(String.format("立即绑定（%s）",time));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismiss also closes the login activity, after the window itself is gone.
        NQAppManager.getInstance().finishActivity(NQLoginActivity.class);
    }

}
