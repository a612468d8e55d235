/*
 * Builds SDK dialogs by inflating the layout a subclass names, found through NQUtils.addRInfo, and
 * then letting the subclass bind its views in initDialog. The context is kept from onAttach, which
 * the fragment lifecycle runs before onCreateView, so the lookup has a context when the view is
 * built.
 */
package com.solnelio.gamesdk.common.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solnelio.gamesdk.utils.NQUtils;

/**
 * Base of the SDK's dialogs: no title, the layout named by getLayoutName(), then initDialog(view).
 */
public abstract class NQBaseDialogFragment extends DialogFragment {

    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subclasses use mContext for their own resource lookups in initDialog.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, so the title feature is
        // only asked for when a dialog window exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(resourceId(mContext, getLayoutName(), "layout"), container, false);
        // Runs before the view is returned, so the subclass's views and listeners are ready when
        // the dialog shows.
        initDialog(view);
        return view;
    }

    protected abstract String getLayoutName();

    protected abstract void initDialog(View view);

    public int resourceId(Context context, String name, String type) {
        return NQUtils.addRInfo(context, type, name);
    }
}
