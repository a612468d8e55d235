/*
 * Sets up plain SDK screens with no title bar, registered with NQAppManager for their whole life.
 * The layout comes from a name the subclass gives, and initEventAndData then binds views and
 * listeners in the same onCreate.
 */
package com.solnelio.gamesdk.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.solnelio.gamesdk.common.manager.NQAppManager;
import com.solnelio.gamesdk.utils.NQUtils;

/**
 * Base of the SDK's plain screens: no title, the layout named by getLayout(), then
 * initEventAndData().
 */
public abstract class NQSimpleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        NQAppManager.getInstance().addActivity(this);
        setContentView(resourceId(getLayout(), "layout"));
        // Called after setContentView, so findViewById in the subclass finds the layout's views.
        initEventAndData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NQAppManager.getInstance().removeActivity(this);
    }

    protected abstract String getLayout();

    protected abstract void initEventAndData();

    public int resourceId(String name, String type) {
        return NQUtils.addRInfo(this, type, name);
    }
}
