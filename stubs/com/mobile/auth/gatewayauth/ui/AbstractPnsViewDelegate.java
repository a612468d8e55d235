// Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth), which can't be had.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Binds the views of a page registered through AuthRegisterXmlConfig once it is inflated.
 */
public abstract class AbstractPnsViewDelegate {

    private View rootView;

    /** Called by PhoneNumberAuthHelper with the inflated page, before onViewCreated. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /** Looks the id up in the inflated page; null before the page is shown. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public abstract void onViewCreated(View view);
}
