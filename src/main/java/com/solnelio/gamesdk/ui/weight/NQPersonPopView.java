/*
 * Shows a small, non-focusable popup with four buttons beside the floating button: the service
 * center, the user center, the user center's gift view, and hiding the floating button. Each click
 * runs its action and then dismisses the popup. Each dismissal, from a click or from anywhere
 * else, tells the NQFloatButton singleton to go back to its alpha state. Callers pick a side with
 * showLeftOrRight before showing the popup, which mirrors the layout, background and padding.
 */
package com.solnelio.gamesdk.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.activity.NQServiceCenterActivity;
import com.solnelio.gamesdk.ui.dialog.NQUserCenterDialogFragment;
import com.solnelio.gamesdk.utils.NQUtils;

public class NQPersonPopView extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    private Context context;
    private View view;
    private Button btnAccount, btnService, btnGift, btnHide;
    private TextView tvGiftNotice;

    public NQPersonPopView(Context context) {
        super(context);
        this.context = context;

        // The size is fixed at 190 by 50 dp, so the inflated layout has to fit within it.
        setWidth(NQUtils.dp2px(190));
        setHeight(NQUtils.dp2px(50));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is neither focusable nor touchable outside, so touches elsewhere reach the
        // game and do not close it; it closes only through dismiss().
        setFocusable(false);
        setOutsideTouchable(false);

        // The layout and view ids are looked up by name at runtime through NQUtils.addRInfo, so
        // renaming these resources breaks the lookup without any compile error.
        view = LayoutInflater.from(context).inflate(NQUtils.addRInfo(context, "layout", "cysdk_pop_personal_view"), null, false);
        btnAccount = view.findViewById(NQUtils.addRInfo(context, "id", "cysdk_btn_personal_account"));
        btnService = view.findViewById(NQUtils.addRInfo(context, "id", "cysdk_btn_personal_service"));
        btnGift = view.findViewById(NQUtils.addRInfo(context, "id", "cysdk_btn_personal_gift"));
        tvGiftNotice = view.findViewById(NQUtils.addRInfo(context, "id", "cysdk_tv_personal_notice"));
        btnHide = view.findViewById(NQUtils.addRInfo(context, "id", "cysdk_btn_personal_hide"));
        btnAccount.setOnClickListener(this);
        btnService.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        btnHide.setOnClickListener(this);

        setContentView(view);
        // The popup is its own dismiss listener, so onDismiss runs after every dismiss() call
        // below.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        NQFloatButton.getInstance().toAlphaState();
    }

    @Override
    public void onClick(View v) {
        if (v == btnService) {
            NQServiceCenterActivity.startThisActivity(NQSdkConstant.context());
        } else if (v == btnAccount) {
            NQUserCenterDialogFragment.showUserCenter(NQSdkConstant.context());
        } else if (v == btnGift) {
            // The gift notice badge is hidden once the gift entry has been opened.
            NQUserCenterDialogFragment.showUserCenter(NQSdkConstant.context(), true);
            if (tvGiftNotice.getVisibility() == View.VISIBLE)
                tvGiftNotice.setVisibility(View.GONE);
        } else if (v == btnHide) {
            NQFloatButton.getInstance().hide();
        }
        // This runs after every branch, btnHide included, so the popup always closes once the
        // action has run.
        dismiss();
    }

    /**
     * With isLeft true, the row runs left to right, uses the left background and gets 18 dp of
     * left padding; with false, all three are mirrored to the right.
     */
    public void showLeftOrRight(boolean isLeft) {
        int padding = NQUtils.dp2px(18);
        if (isLeft) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            view.setBackgroundResource(NQUtils.addRInfo(context, "drawable", "cysdk_bg_personal_pop"));
            view.setPadding(padding, 0, 0, 0);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            view.setBackgroundResource(NQUtils.addRInfo(context, "drawable", "cysdk_bg_personal_pop_right"));
            view.setPadding(0, 0, padding, 0);
        }
    }

    public void getArticleNotice() {
    }
}
