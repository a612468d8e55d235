package com.solnelio.gamesdk.ui.weight;

import android.content.Context;

public class NQFloatButton {


    private static NQFloatButton instance = null;

    /**
     * Lazy singleton with no locking, so it must only be called from one thread, normally the main
     * thread.
     */
    public static NQFloatButton getInstance() {
        if (instance == null) {
            instance = new NQFloatButton();
        }
        return instance;
    }


    private NQBaseFloatPopup floatPopup;

    /**
     * 显示悬浮按钮
     */
    public void show(Context context) {
        // Each call replaces the held popup with a new one bound to the given context; the one
        // before is released first, so it does not stay on screen.
        if (floatPopup != null) {
            floatPopup.release();
        }
        this.floatPopup = new NQFloatPopup(context);
        floatPopup.show();

    }

    /**
     * 延时切换为半透明贴边状态
     */
    public void toAlphaState() {
        if (floatPopup != null) {
            floatPopup.hideHalf();
        }
    }

    /**
     * 切换为半透明贴边状态
     */
    public void hide() {
        if (floatPopup != null) {
            floatPopup.hide();
        }
    }

    /**
     * 隐藏win的悬浮按钮
     */
    public void dismiss() {
        if (floatPopup != null) {
            floatPopup.dismiss();
            // Cleared so that later calls do nothing until show() runs again.
            floatPopup = null;
        }
    }


    /**
     * 彻底销毁悬浮球
     *
     */
    public synchronized void destroy() {
        if (floatPopup != null) {
            floatPopup.release();
        }
        floatPopup = null;
        // Clearing the instance makes the next getInstance() build a new object.
        instance = null;
    }

}
