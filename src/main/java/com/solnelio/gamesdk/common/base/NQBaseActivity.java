/*
 * Sets up each SDK screen that extends it by registering it with NQAppManager on create and
 * unregistering it on destroy. It sets the content view from a layout resource looked up by the
 * name the subclass returns. cancelLogin gives login screens one shared way to report a closed
 * screen to the game's listener.
 */
package com.solnelio.gamesdk.common.base;

import android.app.Activity;
import android.os.Bundle;

import com.solnelio.gamesdk.common.manager.NQAppManager;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.NQUtils;

/**
 * Base of the SDK's MVP screens: the content view is the layout named by layoutName().
 */
public abstract class NQBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so NQAppManager.finishActivity can close this screen
        // from anywhere once it exists.
        NQAppManager.getInstance().addActivity(this);
        // Resources are found by name at run time through NQUtils.addRInfo, not through compiled R
        // constants, so the layout name must match a resource in the host app.
        setContentView(resourceId(layoutName(), "layout"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the manager would keep a destroyed screen in its list.
        NQAppManager.getInstance().removeActivity(this);
    }

    protected abstract String layoutName();

    public int resourceId(String name, String type) {
        return NQUtils.addRInfo(this, type, name);
    }

    /**
     * The user closed a login screen: the login fails without the failure toast, and the screen
     * closes.
     */
    protected void cancelLogin(NQLoginListener listener) {
        // The flag is true only while loginFail runs, because it is reset before finish, so the
        // listener can tell a user cancel from a real failure.
        NQSdkConstant.isLoginCancel = true;
        if (listener != null) {
            listener.loginFail();
        }
        NQSdkConstant.isLoginCancel = false;
        finish();
    }
}
