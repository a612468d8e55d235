/*
 * Android Application subclass that routes app startup to one of two event reporters. Android
 * calls attachBaseContext before onCreate, so the static context, the NQEventReporters
 * registration and NQGlobal.loop are all in place before either startup hook runs. Both callbacks
 * forward to NQFusionEventReporter when NQSdkConstant.isFusionPluginInit is true, and to
 * NQEventReporter otherwise.
 */
package com.solnelio.gamesdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.plugin.NQEventReporter;
import com.solnelio.gamesdk.plugin.NQEventReporters;
import com.solnelio.gamesdk.plugin.NQFusionEventReporter;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQGlobal;

public class NQApplication extends Application {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static so SDK code can reach the application without holding a reference to it; it stays
     * null until attachBaseContext runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;//上下文

    @Override
    public void onCreate() {
        super.onCreate();
        if (NQSdkConstant.isFusionPluginInit){
            LogUtil.e("融合渠道APP激活");
            NQFusionEventReporter.getInstance().onAppCreate(this);
        }else{
            LogUtil.e("自己的渠道");
            NQEventReporter.getInstance().onAppCreate(this);
        }

        LogUtil.setDebug(true);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
        // This registration goes to NQEventReporter on every start, whatever the fusion flag says.
        NQEventReporter.getInstance().addReporter(new NQEventReporters());
        NQGlobal.loop();
        if (NQSdkConstant.isFusionPluginInit){
            LogUtil.e("融合渠道APP激活");
            NQFusionEventReporter.getInstance().onAppAttachBaseContext(this);
        }else{
            LogUtil.e("自己的渠道");
            NQEventReporter.getInstance().onAppAttachBaseContext(this);
        }
    }
}
