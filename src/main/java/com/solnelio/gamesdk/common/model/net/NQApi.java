/*
 * Wraps the SDK's server calls behind one lazily created shared instance: initialization, login,
 * order placement, ad and media reports, role statistics, time-point events and push clicks. Each
 * method builds a parameter map or bean and passes it to NQHttpRequestClient.sendPost with a
 * result type and an anonymous NQResultHandler whose onStart, onSuccess and getError are
 * overridden. Init, login and buyOrder show a progress dialog in onStart and hide it on both
 * outcomes before answering the caller's listener, while the report methods only log or do
 * nothing. Game ids are read as integer manifest metadata through NQSdkConstant.context(), and the
 * role id comes from NQSdkConstant.UID.
 */
package com.solnelio.gamesdk.common.model.net;

import android.content.Context;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.model.protocol.beans.NQInitBean;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.bean.buyBean;
import com.solnelio.gamesdk.common.model.protocol.params.BuyParams;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.connect.NQInitListener;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQCode;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.activity.NQPayWebActivity;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;
import java.util.Map;

public class NQApi {
    /**
     * Holds the single instance handed out by getInstance; it stays null until the first call.
     */
    private static NQApi instance;
    /**
     * 默认上报时间点
     */
    private static final String DEFAULT_TIME_POINT = "online";

    /**
     * Returns the same object on every call after the first, creating it only while the field is
     * still null.
     */
    public static NQApi getInstance() {
        if (instance == null) {
            instance = new NQApi();
        }
        return instance;
    }

    /**
     * sdk初始化
     *
     * @param context  上下文
     * @param listener 回调接口
     */
    public void init(Context context, NQInitListener listener) {
        // The body is an empty string, and the NQInitBean content is never read; success only
        // reports code 1.
        NQHttpRequestClient.sendPost("https://api.sdkserver.example/common/?ct=system&ac=init", "", NQInitBean.class, new NQResultHandler<NQInitBean>(context) {
            @Override
            public void onSuccess(NQInitBean bean) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                listener.onInitSuccess(NQCode.CODE_CP_INIT_SUCCESS);
            }

            @Override
            public void onStart() {
                // The dialog opened here is closed in whichever of onSuccess or getError runs.
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "初始化");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // The server's code and message are dropped; the listener only ever sees the fixed
                // failure code.
                listener.onInitFail(NQCode.CODE_CP_INIT_FAIL);
            }
        });
    }


    /**
     * 游戏官服登录接口
     *
     * @param context  上下文
     * @param code     渠道方授权码
     * @param listener 登录结果回调接口
     */
    public void login(Context context, String code, NQLoginListener listener) {
        // Login posts the channel auth code under the user key with type fixed to 4, plus both
        // game ids.
        Map<String, String> maps = new HashMap<>();
        maps.put("user", code);
        maps.put("type", "4");
        // getIntFromMetaData yields an int, so String.valueOf turns it into decimal text, e.g.
        // metadata 1203 is sent as "1203".
        maps.put("top_game_id", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "topGameId")));
        maps.put("game_id", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));
        NQHttpRequestClient.sendPost(BaseApi.CP_LOGIN, maps, LoginBean.class, new NQResultHandler<LoginBean>(context) {

            @Override
            public void onSuccess(LoginBean bean) {
                // Here the listener is called before the dialog is hidden, the reverse of the
                // order used in init.
                listener.loginSuccess(bean);
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "登录中");
            }


            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                listener.loginFail();
            }
        });
    }

    /**
     * 下单接口
     *
     * @param context       上下文
     * @param isSdk         是否安装标识
     * @param params        下单参数
     * @param toPayListener 支付回调
     */
    public void buyOrder(Context context, String isSdk, BuyParams params, NQPayWebActivity.toPayListener toPayListener) {
        // The caller's params object is changed in place, so its game ids and install flag remain
        // set after this call returns.
        params.setTop_game_id(String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "topGameId")));
        params.setGame_id(String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));
        params.setIs_install(isSdk);
        NQHttpRequestClient.sendPost(BaseApi.CP_BUY_ORDER, params, buyBean.class, new NQResultHandler<buyBean>(context) {
            @Override
            public void onSuccess(buyBean bean) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // Reads url and safe_url from the response's pay_data and passes them to toPay in
                // that order.
                toPayListener.toPay(bean.getPay_data().getUrl(), bean.getPay_data().getSafe_url());
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "订单支付...");

            }

            @Override
            public void getError(int code, String error_msg) {
                // On failure only the dialog is closed; toPayListener is not called.
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });

    }


    /**
     * 上报广告事件
     *
     * @param context    上下文
     * @param media      广告类型
     * @param reportType 上报事件类型
     * @param reportData 上报扩展数据
     */
    public void mediaAdUp(Context context, String media, String reportType, String reportData) {
        String url =  "https://api.sdkserver.example/common/?ct=system&ac=adReport";
        Map<String, String> maps = new HashMap<>();
        maps.put("adtype", media);
        maps.put("eventtype", reportType);
        maps.put("extend", reportData);
        // rid is whatever NQSdkConstant.UID holds at call time, and it is sent even when empty.
        maps.put("rid", NQSdkConstant.UID);
        NQHttpRequestClient.sendPost(url, maps, Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object bean) {
                // The response body is not inspected; any success only logs, and failures are
                // ignored.
                LogUtil.e("上报成功");
            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }

    /**
     * 上报媒体数据
     *
     * @param context    上下文
     * @param type       上报类型
     * @param media      媒体
     * @param reportType 上报事件类型
     * @param reportData 上报数据
     */
    public void mediaAdUpJz(Context context, String type, String media, String reportType, String reportData) {
        String url =  "https://api.sdkserver.example/gamelog2";
        Map<String, String> maps = new HashMap<>();
        maps.put("type", type);
        maps.put("media", media);
        maps.put("report_type", reportType);
        maps.put("data", reportData);
        // tgid is always sent as 1, while aid and gid come from manifest metadata.
        maps.put("tgid", "1");
        maps.put("aid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_ADID")));
        maps.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));
        NQHttpRequestClient.sendPost(url, maps, Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object bean) {
                LogUtil.e("上报成功");
            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }

    /**
     * 统计角色-角色创建
     *
     * @param context  上下文
     * @param roleInfo 角色信息数据
     */
    public void roleCreateDataReport(Context context, HashMap<String, String> roleInfo) {
        // roleInfo is posted as given, and the same map is serialized to JSON for the log on both
        // outcomes.
        NQHttpRequestClient.sendPost("https://api.sdkserver.example/common/?ct=role&ac=create", roleInfo, Object.class, new NQResultHandler<Object>(context) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {
                LogUtil.i("上报信息成功 ->" + NQGsonUtils.getInstance().hashMapToJson(roleInfo));
            }

            @Override
            public void getError(int code, String error_msg) {
                LogUtil.i("上报信息失败 ->" + NQGsonUtils.getInstance().hashMapToJson(roleInfo));
            }
        });
    }

    /**
     * 统计角色-区服登录
     *
     * @param context  上下文
     * @param roleInfo  角色信息数据
     */
    public void roleEnterServiceDataReport(Context context, HashMap<String, String> roleInfo) {
        // Same pattern as role creation, posted to the role login action.
        NQHttpRequestClient.sendPost("https://api.sdkserver.example/common/?ct=role&ac=login", roleInfo, Object.class, new NQResultHandler<Object>(context) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {
                LogUtil.i("上报信息成功 ->" + NQGsonUtils.getInstance().hashMapToJson(roleInfo));
            }

            @Override
            public void getError(int code, String error_msg) {
                LogUtil.i("上报信息失败 ->" + NQGsonUtils.getInstance().hashMapToJson(roleInfo));
            }
        });
    }

    /**
     * 统计角色-等级更新
     *
     * @param context  上下文
     * @param roleInfo 角色信息数据
     */
    public void roleLevelUpdateDataReport(Context context, HashMap<String, String> roleInfo) {
        // Same pattern as role creation, posted to the role level action.
        NQHttpRequestClient.sendPost("https://api.sdkserver.example/common/?ct=role&ac=level", roleInfo, Object.class, new NQResultHandler<Object>(context) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {
                LogUtil.i("上报信息成功 ->" + NQGsonUtils.getInstance().hashMapToJson(roleInfo));
            }

            @Override
            public void getError(int code, String error_msg) {
                LogUtil.i("上报信息失败 ->" + NQGsonUtils.getInstance().hashMapToJson(roleInfo));
            }
        });
    }
    /**
     * 事件上报
     */
    public void reportPoint(Context context){
        // Delegates with the default online point, an empty ext and no role data.
        reportPoint(context,DEFAULT_TIME_POINT,"");
    }

    /**
     * Builds the same map reportPoint would for the online point; roleDataMaps entries are copied
     * first, so the fixed point and ext values replace any the caller supplied.
     */
    public void reportOnline(Context context, Map<String, String> roleDataMaps) {
        final HashMap<String, String> params = new HashMap<>();
        if (roleDataMaps != null) {
            params.putAll(roleDataMaps);
        }
        params.put("point", DEFAULT_TIME_POINT);
        params.put("ext", "");
        if (!TextUtils.isEmpty(NQSdkConstant.UID)) {
            params.put("rid", NQSdkConstant.UID);
        }
        sendPointRequest(context, params);
    }

    /**
     * 事件上报
     */
    public void reportPoint(Context context, String point, String ext){
        // Passes null role data, so the sent map holds only point, ext and, when UID is set, rid.
        reportPoint(context,point,ext,null);
    }

    /**
     * 事件上报
     */
    public void reportPoint(Context context, String point, String ext, Map<String,String> roleDataMaps) {
        // A fresh map leaves the caller's roleDataMaps untouched; its entries go in first, so
        // point, ext and rid written afterwards replace same-named keys.
        final HashMap<String, String> params = new HashMap<>();
        if(roleDataMaps != null){
            params.putAll(roleDataMaps);
        }
        // A null or empty point falls back to online, e.g. reportPoint(ctx, "", null) sends
        // point=online and ext="".
        params.put("point", TextUtils.isEmpty(point) ? DEFAULT_TIME_POINT : point);
        params.put("ext", ext == null ? "" : ext);
        // rid is set only when UID is non-empty; otherwise any rid already copied from
        // roleDataMaps is sent unchanged.
        if (!TextUtils.isEmpty(NQSdkConstant.UID)) {
            params.put("rid", NQSdkConstant.UID);
        }
        sendPointRequest(context, params);
    }

    /**
     * Shared by reportPoint and reportOnline; the callbacks read point back from params only for
     * logging.
     */
    private void sendPointRequest(Context context, final HashMap<String, String> params) {
        NQHttpRequestClient.sendPost("https://api.sdkserver.example/common/?ct=message&ac=logsTimePoint", params, Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {
                LogUtil.i("reportPoint-onSuccess point:" + params.get("point"));
            }

            @Override
            public void getError(int code, String error_msg) {
                LogUtil.e("reportPoint-onError point:" + params.get("point") + ", code:" + code + ", message:" + error_msg);
            }
        });
    }
    public void clickPush(Map<String,String> clickPushMaps){
        // With no caller context, the handler is built from NQSdkConstant.context(); failures are
        // ignored without logging.
        NQHttpRequestClient.sendPost("https://api.sdkserver.example/common/?ct=push&ac=clickPush", clickPushMaps, Object.class, new NQResultHandler<Object>(NQSdkConstant.context()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {

                LogUtil.i("clickPush-onSuccess");
            }
            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }
}
