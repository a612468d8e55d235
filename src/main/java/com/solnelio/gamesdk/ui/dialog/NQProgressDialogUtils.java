/*
 * Keeps a single progress dialog behind a lazily created shared instance, so callers show and hide
 * it without holding the dialog themselves. showProgressDialog builds a fresh dialog when none is
 * showing and shows it only over a live Activity. hideProgressDialog dismisses it when its
 * Activity is still alive and always drops the reference. The inner dialog inflates its layout by
 * resource name, centers itself at wrap-content size and hides its text line when the message is
 * empty.
 */
package com.solnelio.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnelio.gamesdk.utils.NQUtils;

/**
 * Description: 进度条
 */

public class NQProgressDialogUtils {

    private static NQProgressDialogUtils instance;

    private NQProgressDialog progressDialog;

    public static NQProgressDialogUtils getInstance() {
        if (instance == null) {
            instance = new NQProgressDialogUtils();
        }
        return instance;
    }

    /**
     * A dialog that is not showing is built again on the given context; one already showing stays
     * tied to its original context.
     */
    public void showProgressDialog(Context context, String message) {

        // A dialog that is already showing is reused, and the whole call then does nothing, not
        // even update the message.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new NQProgressDialog(context);
        }
        if (!progressDialog.isShowing()) {
            //取出Dialog包装前的原始context，只在仍存活的Activity上显示
            Context baseContext = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            // Dialog.getContext wraps the context that was passed in. When the unwrapped context
            // is not an Activity, or that Activity is finishing or destroyed, nothing is shown,
            // and the new dialog stays in the field unshown.
            if (!(baseContext instanceof Activity) || ((Activity) baseContext).isFinishing() || ((Activity) baseContext).isDestroyed()) {
                return;
            }
            progressDialog.setTitle(message);
            // Overrides the cancelable setting from init, so the back key cannot close the dialog
            // while it is shown.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            //取出Dialog包装前的原始context
            Context baseContext = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (baseContext instanceof Activity) {
                // Dismissing over a finishing or destroyed Activity is skipped; the reference is
                // still cleared below.
                if (!((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    /**
     * Leaves no dialog held, so the next show call builds a fresh one.
     */
    public void destroy() {
        hideProgressDialog();
        progressDialog = null;
    }

    private class NQProgressDialog extends Dialog {
        private TextView tvTitle;

        NQProgressDialog(Context context) {
            super(context, NQUtils.addRInfo(context, "style", "nq_login_dialog"));
            init(context);
        }

        private void init(Context context) {
            View view = LayoutInflater.from(context).inflate(NQUtils.addRInfo(context, "layout", "nqsdk_common_progress_dialog"), null);
            tvTitle = view.findViewById(NQUtils.addRInfo(context, "id", "nqsdk_tv_content"));
            setContentView(view);
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setAttributes(lp);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        public void setTitle(String title) {
            // A null or empty message hides the text view instead of leaving a blank line.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }
    }
}
