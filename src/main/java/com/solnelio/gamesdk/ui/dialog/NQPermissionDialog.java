/*
 * Explains one permission before the system asks for it. showDialog only builds the fragment with
 * its text and flags in arguments, and the caller must show it. initDialog fills the texts and
 * hides the refuse button when the permission is necessary. Either button dismisses the dialog.
 * Agree also asks the system for the permission, and both buttons then call
 * NQPermissionUtils.userAgreePermission so the permission flow moves on.
 */
package com.solnelio.gamesdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.app.ActivityCompat;

import com.solnelio.gamesdk.common.base.NQBaseDialogFragment;
import com.solnelio.gamesdk.utils.NQPermissionUtils;

/**
 * Explains one permission before the system asks for it. Agreeing asks the system and tells the
 * permission flow to go on; a permission that is not necessary may be skipped.
 */
public class NQPermissionDialog extends NQBaseDialogFragment implements View.OnClickListener {

    /**
     * The results of requestPermissions come back to the activity with this request code.
     */
    private static final int REQUEST_CODE = 1916;
    private Button mAgree;
    private Button mRefuse;
    private String mPermission;

    public static NQPermissionDialog showDialog(Activity activity, String title, String desc, String permission,
                                                String notice, boolean necessary) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("desc", desc);
        bundle.putString("permission", permission);
        bundle.putString("notice", notice);
        bundle.putBoolean("necessary", necessary);
        NQPermissionDialog dialog = new NQPermissionDialog();
        dialog.setArguments(bundle);
        // Back and outside taps cannot close it, so one of the two buttons must be used; when
        // necessary is true, that means agree.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected String getLayoutName() {
        return "nqsdk_welcome_permission_1";
    }

    @Override
    protected void initDialog(View view) {
        Bundle args = getArguments();
        // Kept in a field because onClick needs the permission after the arguments have been read.
        mPermission = args.getString("permission");
        ((TextView) view.findViewById(resourceId(mContext, "nqsdk_popups_tv_title", "id"))).setText(args.getString("title"));
        ((TextView) view.findViewById(resourceId(mContext, "nqsdk_tv_content", "id"))).setText(args.getString("desc"));
        ((TextView) view.findViewById(resourceId(mContext, "nqsdk_popups_tv_content_gray", "id"))).setText(args.getString("notice"));
        mAgree = view.findViewById(resourceId(mContext, "nqsdk_popups_bt_submit", "id"));
        mRefuse = view.findViewById(resourceId(mContext, "nqsdk_popups_bt_cancel", "id"));
        // necessary true hides refuse, so agree is the only way out.
        mRefuse.setVisibility(args.getBoolean("necessary") ? View.GONE : View.VISIBLE);
        mAgree.setOnClickListener(this);
        mRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity is read before dismiss, so both calls below use it after the fragment is
        // removed.
        Activity activity = getActivity();
        dismiss();
        if (v == mAgree) {
            // The system prompt appears only on agree; on refuse no system request is made.
            ActivityCompat.requestPermissions(activity, new String[]{mPermission}, REQUEST_CODE);
        }
        // Called on both agree and refuse, so the flow goes on in either case.
        NQPermissionUtils.getInstance(activity).userAgreePermission(mPermission);
    }

    /**
     * Has the same single-method shape as the call onClick makes on NQPermissionUtils.
     */
    public interface PermissionAgreeCallback {
        void userAgreePermission(String permission);
    }
}
