/*
 * Builds a two-button alert as a dialog fragment whose title, body and button labels travel in its
 * argument Bundle. showAlert only creates the fragment and stores the strings; initDialog receives
 * the inflated layout, finds the views, and initView reads the arguments back, renders the body as
 * HTML and hides any button that has no label. Button taps go to the NQDialogClickListener set
 * through the chained setter, which receives the Dialog and decides what happens next, including
 * whether it closes.
 */
package com.solnelio.gamesdk.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnelio.gamesdk.common.base.NQBaseDialogFragment;

public class NQAlertDialog extends NQBaseDialogFragment implements View.OnClickListener {

    private TextView mTitle;
    private TextView mContent;
    private Button mSubmit;
    private Button mCancel;
    private String mContentStr;
    public NQDialogClickListener mListener;
    private String mTitleStr;
    private String mSubmitStr;
    private String mCancelStr;

    /**
     * The keys "title", "content", "submit" and "cancel" must match those read in initView;
     * passing null or an empty string for a button label hides that button.
     */
    public static NQAlertDialog showAlert(String title, String content, String submitBtn, String cancelBtn) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("submit", submitBtn);
        bundle.putString("cancel", cancelBtn);
        NQAlertDialog fragment = new NQAlertDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "cysdk_alert_view";
    }

    @Override
    protected void initDialog(View view) {
        mTitle = view.findViewById(resourceId(mContext, "cysdk_dialog_title", "id"));
        mContent = view.findViewById(resourceId(mContext, "cysdk_dialog_text", "id"));
        mSubmit = view.findViewById(resourceId(mContext, "cysdk_dialog_btn_confirm", "id"));
        mCancel = view.findViewById(resourceId(mContext, "cysdk_dialog_btn_cancel", "id"));
        // Runs after the lookups because initView writes into these views.
        initView();
        mSubmit.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        mContentStr = getArguments().getString("content");
        mTitleStr = getArguments().getString("title");
        mSubmitStr = getArguments().getString("submit");
        mCancelStr = getArguments().getString("cancel");
        // The body is parsed as HTML, so markup in the content string is rendered rather than
        // shown as text; an empty body or title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mContentStr) && mContent != null) {
            mContent.setText(Html.fromHtml(mContentStr));
        }
        if (!TextUtils.isEmpty(mTitleStr) && mTitle != null) {
            mTitle.setText(mTitleStr);
        }
        if (!TextUtils.isEmpty(mSubmitStr) && mSubmit != null) {
            mSubmit.setText(mSubmitStr);
        } else {
            mSubmit.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCancelStr) && mCancel != null) {
            mCancel.setText(mCancelStr);
        } else {
            mCancel.setVisibility(View.GONE);
        }
        // Consuming the back key keeps the dialog open on back presses, leaving the buttons'
        // listener to close it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

    }

    public NQAlertDialog setNQDialogClickListener(NQDialogClickListener nqDialogClickListener) {
        mListener = nqDialogClickListener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps on either button do nothing here.
        if (view == mSubmit) {
            if (mListener != null) {
                mListener.onSubmitClick(getDialog());
            }
        } else if (view == mCancel) {
            if (mListener != null) {
                mListener.onCancelClick(getDialog());
            }
        }
    }

    public interface NQDialogClickListener {
        void onSubmitClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
