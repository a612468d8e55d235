/*
 * Base callback for NQHttpRequestClient: subclasses supply onStart, onSuccess and getError, while
 * failures pass from onFail into an NQBaseError whose onErr hook calls getErr. getErr forwards
 * straight to getError when silent is set; otherwise it first shows a Toast with the message and
 * then calls getError. The Context given to the constructor serves both the connectivity check and
 * the Toasts.
 */
package com.solnelio.gamesdk.common.network.request;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

/**
 * desc   : 描述HttpRequestClient接收数据结果回调
 * 需要重写实现的回调
 * onStart();请求开始
 * getError(int errCode, String req_err_msg);请求失败
 * onSuccess(T bean);Api正常返回
 */

public abstract class NQResultHandler<T> {
    protected boolean silent = false; //不对errCode做任何处理直接执行getError(int errCode)

    /**
     * Used for the NQNetworkUtils connectivity check and for every Toast.makeText in getErr.
     */
    Context context;
    Fragment fragment;

    private NQBaseError baseError = new NQBaseError() {
        @Override
        protected void onErr(int errCode, String req_err_msg) {
            //用于对错误信息提示 Toast
            getErr(errCode, req_err_msg);
        }
    };

    public NQResultHandler(Context context) {
        this.context = context;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    // 网络未连接时返回true
    public boolean isNetDisconnected() {
        return !NQNetworkUtils.isNetworkConnected(context);
    }

    public abstract void onStart();


    /**
     * 成功的时候回调
     */
    public abstract void onSuccess(T data);

    /**
     * A subclass may override this to intercept failures, but then the NQBaseError path, and with
     * it the Toast and getError, is skipped unless the override calls super.
     */
    public void onFail(Throwable t) {
        baseError.onError(t); //处理错误信息的回调
    }



    public abstract void getError(int errCode, String req_err_msg);

    private void getErr(final int errCode, String errMsg) {

        if (silent) {
            getError(errCode, errMsg);
        } else {

            // Every listed case and the default show a Toast and then call getError; only the
            // duration differs, LENGTH_SHORT for 502 and any unlisted code and LENGTH_LONG for
            // 400, 401, 271, 272 and 273.
            switch (errCode) {
                case 400:
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                    getError(errCode, errMsg);
                    break;
                case 401:
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                    getError(errCode, errMsg);
                    break;
                case 502:
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    getError(errCode, errMsg);
                    break;
                case 271:
                    //网络未连接
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                    getError(errCode, errMsg);
                    break;
                case 272:
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                    getError(errCode, errMsg);
                    break;
                case 273:
                    //无效返回体
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                    getError(errCode, errMsg);
                    break;
                default:
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    getError(errCode, errMsg);
                    break;
            }
        }
    }
}
