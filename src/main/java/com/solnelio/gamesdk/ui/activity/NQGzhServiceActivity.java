/*
 * Shows the service account name from NQChannelConstant.gzhService, with a close button. Tapping
 * the name copies it through NQUtils.copyStr.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQSimpleActivity;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.utils.NQUtils;

/**
 * The official account (NQChannelConstant.gzhService) to follow for service; tapping it copies
 * the name.
 */
public class NQGzhServiceActivity extends NQSimpleActivity implements View.OnClickListener {

    private TextView mClose;
    private TextView mGzh;

    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, NQGzhServiceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getLayout() {
        return "cysdk_gzh_view";
    }

    @Override
    protected void initEventAndData() {
        mClose = findViewById(resourceId("cysdk_gzh_close_ttf", "id"));
        mGzh = findViewById(resourceId("cysdk_gzh_click", "id"));
        // The text shown and the text copied are the same constant, so they always match.
        mGzh.setText(NQChannelConstant.gzhService);
        mClose.setOnClickListener(this);
        mGzh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            finish();
        } else if (v == mGzh) {
            // Only the name is copied; the screen stays open.
            NQUtils.copyStr(NQChannelConstant.gzhService);
        }
    }
}
