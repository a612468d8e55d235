/*
 * Base activity for MVP screens. onCreate removes the title bar, switches to full screen on API
 * 28+, creates the presenter through the subclass hook, attaches this activity as its view, then
 * runs initData, initView and initListener in that order. onDestroy detaches the presenter, which
 * clears its weak reference to this activity.
 */
package com.solnelio.gamesdk.common.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import android.support.annotation.Nullable;

/**
 * MVP 基类Activity
 *
 */
public abstract class NQBaseMvpActivity<V extends NQBaseContract.NQBaseView, T extends NQBasePresenter<V>> extends NQBaseActivity implements NQBaseContract.NQBaseView {

    /**
     * Null when createPresenter returns null, which is why every use checks it first.
     */
    protected T mPresenter;

    /**
     * @return void
     * @param:savedInstanceState
     * @Title: onCreate
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and the subclass initView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            openFullScreenModel(this);
        }
        super.onCreate(savedInstanceState);
        //获取 Presenter
        mPresenter = createPresenter();
        //绑定 View
        if (mPresenter != null) {
            // The cast is unchecked, so a subclass must itself implement V; a mismatch only fails
            // later, when the presenter calls into the view.
            mPresenter.attachView((V) this);
        }
        //初始化 Data
        initData();
        //初始化 View
        initView();
        //初始化 Listener
        initListener();
    }


    /**
     * @Title: openFullScreenModel
     * @Description: 设置全屏模式
     */
    public void openFullScreenModel(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setAttributes(params);
        // ORing into the current flags keeps visibility bits that were already set.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= flags;

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * @return void
     * @Title: onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // After this, isViewAttached in the presenter returns false, so late callbacks can
            // skip the view.
            mPresenter.detachView();
        }
    }

    protected abstract T createPresenter();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

}
