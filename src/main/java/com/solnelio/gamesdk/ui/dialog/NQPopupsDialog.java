/*
 * Shows a title-less consent popup as a DialogFragment whose layout, views and strings are looked
 * up by resource name at run time. Callers chain the setters on the result of Builder() and
 * register an awPopClickListener. Values set before the view exists wait in fields and are applied
 * in onViewCreated; later values go straight to the views. The body text gets two clickable spans.
 * The dialog ignores outside touches and swallows the back key, so the submit button's dismiss is
 * the only way it closes itself.
 */
package com.solnelio.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnelio.gamesdk.utils.NQUtils;
import com.solnelio.gamesdk.utils.PrivacyClickableSpan;

public class NQPopupsDialog extends DialogFragment implements View.OnClickListener {

    private Button mSubmitButton;
    private Button mCancelButton;
    private TextView mTitle;

    private String submitContent;
    private String cancelContent;
    private String contentBlack;
    private String contentGray;
    private String titleContent;

    private TextView mBlackContent;
    private TextView mGrayContent;

    /**
     * Receives both button clicks; onClick calls it without a null check, so it must be set before
     * the user can tap a button.
     */
    private awPopClickListener awPopClickListener;

    public NQPopupsDialog() {
    }

    /**
     * Plain factory: each call yields a new, unconfigured fragment, so chain the setters on its
     * result before showing it.
     */
    public static NQPopupsDialog Builder() {
        return new NQPopupsDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的title，需在setContentView()之前
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //清除FLAG_DIM_BEHIND，使背景不变暗
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The layout is found by name; getIdentifier returns 0 when no such layout exists in the
        // app package, and inflating id 0 then fails.
        return inflater.inflate(resourceId(getActivity(), "nqsdk_popups_dialog", "layout"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = (TextView) viewById(view, getActivity(), "nqsdk_popups_tv_title");
        mBlackContent = (TextView) viewById(view, getActivity(), "nqsdk_popups_tv_content_black");
        mGrayContent = (TextView) viewById(view, getActivity(), "nqsdk_popups_tv_content_gray");
        mCancelButton = (Button) viewById(view, getActivity(), "nqsdk_popups_bt_cancel");
        mSubmitButton = (Button) viewById(view, getActivity(), "nqsdk_popups_bt_submit");

        mCancelButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);

        String text = getString(NQUtils.addRInfo(getActivity(), "string", "nqsdk_welcome_pups"));
        SpannableString spannableString = new SpannableString(text);
        // The spans sit at fixed character offsets in the localized string. The end is exclusive,
        // so 43–49 covers indexes 43 to 48, six characters, the length of the label passed in. Any
        // change to the string's text moves the links off their words.
        spannableString.setSpan(new PrivacyClickableSpan("《用户协议》", getActivity()), 43, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyClickableSpan("《隐私政策》", getActivity()), 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBlackContent.setText(spannableString);
        // LinkMovementMethod makes the clickable spans respond to taps; without it they are drawn
        // but do nothing.
        mBlackContent.setMovementMethod(LinkMovementMethod.getInstance());
        mBlackContent.setTextColor(Color.parseColor("#666666"));
        //无背景色
        mBlackContent.setHighlightColor(Color.TRANSPARENT);
        // Texts given to the setters before the views were bound are applied now.
        if (titleContent != null) {
            mTitle.setText(titleContent);
        }
        // Text from setContentBlack replaces the spanned welcome text with a plain string, so the
        // two links are gone in that case.
        if (contentBlack != null) {
            mBlackContent.setText(contentBlack);
        }
        if (contentGray != null) {
            mGrayContent.setText(contentGray);
        }
        if (submitContent != null) {
            mSubmitButton.setText(submitContent);
        }
        if (cancelContent != null) {
            mCancelButton.setText(cancelContent);
        }

        getDialog().setCanceledOnTouchOutside(false);//点击外部不可取消
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so back never dismisses the dialog;
                // every other key is left to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // The window background is fully transparent, so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static View viewById(View view, Activity activity, String id_name) {
        // Two-step lookup: the name becomes an id in the app's package, then the id is searched
        // for inside the inflated layout.
        return view.findViewById(resourceId(activity, id_name, "id"));
    }

    /**
     * @param context context used to look up resources
     * @param idname  resource name
     * @param type    resource type, e.g. "id", "layout", "string"
     * @return identifier of the named resource of the given type
     */
    public static int resourceId(Context context, String idname, String type) {
        return context.getResources().getIdentifier(idname, type, context.getPackageName());
    }

    @Override
    public void onClick(View v) {
        // Submit notifies the listener and then closes the dialog; cancel only notifies, leaving
        // any dismissal to the listener.
        if (v == mSubmitButton) {
            awPopClickListener.onSubmitClick();
            dismiss();
        } else if (v == mCancelButton) {
            awPopClickListener.onCancelClick();
        }
    }

    /**
     * These setters touch the view only once it is bound; before that the value is stored in the
     * field, and onViewCreated applies it.
     */
    public NQPopupsDialog setContentBlack(String content) {
        this.contentBlack = content;
        if (mBlackContent != null) {
            mBlackContent.setText(contentBlack);
        }
        return this;
    }

    /**
     * Same store-then-apply pattern as setContentBlack, for the gray line.
     */
    public NQPopupsDialog setContentGray(String content) {
        this.contentGray = content;
        if (mGrayContent != null) {
            mGrayContent.setText(contentGray);
        }
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Kept in titleContent so a title set before onViewCreated is still shown.
     */
    public NQPopupsDialog setTitle(String title) {
        this.titleContent = title;
        if (mTitle != null) {
            mTitle.setText(titleContent);
        }
        return this;
    }

    public NQPopupsDialog setSubmit(String submit) {
        this.submitContent = submit;
        if (mSubmitButton != null) {
            mSubmitButton.setText(submitContent);
        }
        return this;
    }

    public NQPopupsDialog setCancel(String cancel) {
        this.cancelContent = cancel;
        if (mCancelButton != null) {
            mCancelButton.setText(cancelContent);
        }
        return this;
    }

    /**
     * Returns this so it chains with the text setters.
     */
    public NQPopupsDialog setAwPopClickListener(NQPopupsDialog.awPopClickListener awPopClickListener) {
        this.awPopClickListener = awPopClickListener;
        return this;
    }

    public interface awPopClickListener {
        /**
         * 取消按钮监听
         */
        void onCancelClick();

        /**
         * 同意按钮监听
         */
        void onSubmitClick();
    }

}
