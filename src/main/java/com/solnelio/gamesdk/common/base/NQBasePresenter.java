/*
 * Keeps the attached view only through a WeakReference, so a presenter that outlives its activity
 * does not keep that activity alive. attachView and detachView are final and synchronized, and
 * isViewAttached is false after a detach or once the view has been collected.
 */
package com.solnelio.gamesdk.common.base;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类
 *
 */
public class NQBasePresenter<T extends NQBaseContract.NQBaseView> implements NQBaseContract.NQBasePresenter<T> {

    protected WeakReference<T> mView;

    /**
     * @param view
     * @return void
     * @Title: attachView
     */
    @Override
    public final synchronized void attachView(T view) {
        mView = new WeakReference<T>(view);
    }

    /**
     * @return void
     * @Title: detachView
     */
    @Override
    public final synchronized void detachView() {
        if (mView != null) {
            mView.clear();
            mView = null;
        }
    }

    /**
     * @return boolean
     * @Title: isViewAttached
     */
    protected boolean isViewAttached() {
        return mView != null && mView.get() != null;
    }
}
