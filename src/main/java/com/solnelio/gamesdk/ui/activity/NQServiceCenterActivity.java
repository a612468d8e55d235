/*
 * Customer-service screen listing the contact channels configured in NQChannelConstant, together
 * with the service hours. A row is hidden when its value is empty. The QQ and WeChat entries open
 * their configured strings as view intents, and the public-account entry opens
 * NQGzhServiceActivity. The phone entry places a direct call only once CALL_PHONE is granted. When
 * the permission is missing, it is requested, and onRequestPermissionsResult retries the call
 * after a grant or shows a toast after a denial.
 */
package com.solnelio.gamesdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQSimpleActivity;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.utils.NQUtils;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * NQServiceCenterActivity
 * 客服中心
 */
public class NQServiceCenterActivity extends NQSimpleActivity implements View.OnClickListener {
    private TextView mClose;                //关闭窗口
    private TextView mPhoneService;        //电话客服
    private TextView mQQService;            //QQ客服
    private TextView mWeChatService;        //微信客服
    private TextView mGzhService;           //公众号客服
    private TextView mServiceTime;          //客服时间
    private LinearLayout mShowTel;
    private LinearLayout mShowQQ;
    private LinearLayout mShowGZH;
    private LinearLayout mShowWeChat;

    /**
     * Starts the screen with an intent that carries no extras; all contact data is read from
     * NQChannelConstant.
     */
    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, NQServiceCenterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getLayout() {
        return "cysdk_kefu_view";
    }

    @Override
    protected void initEventAndData() {
        mQQService = findViewById(resourceId("cysdk_kefu_qq_click", "id"));
        mPhoneService = findViewById(resourceId("cysdk_kefu_tel_click", "id"));
        mGzhService = findViewById(resourceId("cysdk_kefu_gzh_click", "id"));
        mServiceTime = findViewById(resourceId("cysdk_kefu_time", "id"));
        mClose = findViewById(resourceId("cysdk_kefu_close_ttf", "id"));
        mShowGZH = findViewById(resourceId("cysdk_kefu_show_gzh", "id"));
        mShowQQ = findViewById(resourceId("cysdk_kefu_show_qq", "id"));
        mShowTel = findViewById(resourceId("cysdk_kefu_show_tel", "id"));
        mWeChatService = findViewById(resourceId("cysdk_kefu_wechat_click", "id"));
        mShowWeChat = findViewById(resourceId("cysdk_wechat_show_gzh", "id"));

        mQQService.setOnClickListener(this);
        mPhoneService.setOnClickListener(this);
        mGzhService.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mWeChatService.setOnClickListener(this);
        // A null or empty value hides the whole row container, so its clickable text is hidden
        // with it.
        if (TextUtils.isEmpty(NQChannelConstant.QQService)) {
            mShowQQ.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(NQChannelConstant.gzhService)) {
            mShowGZH.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(NQChannelConstant.telService)) {
            mShowTel.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(NQChannelConstant.weChatService)) {
            mShowWeChat.setVisibility(View.GONE);
        }
        // The hours value is appended as is; with a null value the text ends in "null", as Java
        // string concatenation gives.
        mServiceTime.setText("客服工作时间:" + NQChannelConstant.serviceTime);
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            finish();
        } else if (v == mQQService) {
            toQQ();
        } else if (v == mGzhService) {
            NQGzhServiceActivity.startThisActivity(this);
        } else if (v == mPhoneService) {
            toPhone();
        } else if (v == mWeChatService) {
            toWeChat();
        }
    }

    /**
     * 打开QQ聊天页面
     */
    private void toQQ() {
        // The whole configured string becomes the URI, so it has to be a complete address that
        // some installed app can handle.
        Uri uri = Uri.parse(NQChannelConstant.QQService);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK launches the chat app in its own task instead of stacking it on this SDK
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app for the address the screen stays as it is.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开微信聊天页面
     */
    private void toWeChat() {
        // Works like toQQ but uses the WeChat value; a missing handler is only printed.
        Uri uri = Uri.parse(NQChannelConstant.weChatService);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开拨号页面
     */
    private void toPhone() {
        // The catch-all means any failure while placing the call is printed and ignored, and the
        // screen stays open.
        try {
            if (ifHaveCallPhonePermission()) {
                // ACTION_CALL dials at once without showing the dialer first, which is why
                // CALL_PHONE has to be granted.
                Intent intent = new Intent(Intent.ACTION_CALL);
                // For example, a telService of "123" gives the URI "tel:123".
                Uri data = Uri.parse("tel:" + NQChannelConstant.telService);
                intent.setData(data);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查拨打电话权限
     */
    private boolean ifHaveCallPhonePermission() {
        // When the permission is missing it is requested and false is returned, so the caller
        // stops. The call is resumed from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(NQServiceCenterActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1917);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1917) {
            // Only the first result is read, since only CALL_PHONE is requested under 1917. If it
            // was granted, toPhone runs again and now passes the permission check.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                NQUtils.showToast(this, "请添加拨号权限后重试");
            } else {
                toPhone();
            }
        }
    }
}
