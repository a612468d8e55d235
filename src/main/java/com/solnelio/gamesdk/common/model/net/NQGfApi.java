/*
 * Wraps the SDK's server calls: init and config, activation, update check, product lookup, logout,
 * order checks, user-center posts and VIP push pop-ups. Each public method builds a parameter map
 * and posts it through NQHttpRequestClient.sendPost with a typed NQResultHandler, then acts in the
 * callbacks. Those callbacks show or hide the shared progress dialog, write results into static
 * NQChannelConstant and NQSdkConstant fields or shared preferences, and report to a caller's
 * listener. initPlugin chains into initConfig and, until activation succeeds, appActivate. The VIP
 * push path shares a main-looper handler, a generation counter, one pending delayed task and the
 * list of open dialogs, and each step checks the generation so a newer getVipPush or clearVipPush
 * (also run by logout) voids older work.
 */
package com.solnelio.gamesdk.common.model.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.model.protocol.bean.NQCheckOrderBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQConfigBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQInitBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQProductInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQReportBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQUpdateBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQVipPushBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQVipPushItemBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.connect.NQSDKCallBack;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQCode;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.listener.NQUpdateListener;
import com.solnelio.gamesdk.manager.NQOnlineReportManager;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.plugin.NQAdEventReporter;
import com.solnelio.gamesdk.ui.activity.NQPayActivity2;
import com.solnelio.gamesdk.ui.activity.NQUserCenterActivity;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;
import com.solnelio.gamesdk.ui.dialog.NQJumpInfoDialog;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.dialog.NQUserCenterDialogFragment;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NQGfApi {

    /**
     * Created lazily by getInstance on its first call and reused afterwards.
     */
    private static NQGfApi instance;
    /**
     * Bound to the main looper; every change to pushDialogList and pendingPushRunnable is posted
     * through it, so those changes run on the UI thread in the order they were posted.
     */
    private final Handler pushHandler = new Handler(Looper.getMainLooper());
    /**
     * Push dialogs that showed successfully; each one removes itself in its dismiss listener, and
     * clearVipPushState empties the list.
     */
    private final List<Dialog> pushDialogList = new ArrayList<>();
    /**
     * Incremented by getVipPush and clearVipPush; queued tasks capture the value and do nothing
     * once it has moved on. Example: getVipPush sets 1, logout's clearVipPush sets 2, so the late
     * response for 1 is dropped.
     */
    private final AtomicInteger pushGeneration = new AtomicInteger();
    /**
     * The delayed task that will show the next batch, kept so cancelPendingPush can remove it from
     * the handler; only read and written on the main thread.
     */
    private Runnable pendingPushRunnable;

    public static NQGfApi getInstance() {
        if (instance == null) {
            instance = new NQGfApi();
        }
        return instance;
    }

    //初始化init
    public void initPlugin(Context context, final NQSDKCallBack listener) {
        // Fills the agreement links from SDK params only when empty, so links already set by an
        // earlier initConfig are kept.
        if (TextUtils.isEmpty(NQChannelConstant.UserAgreement)) {
            NQChannelConstant.UserAgreement = NQUtils.getSdkParamsStr(NQSdkConstant.context(), "NQ_YHXY");
        }
        if (TextUtils.isEmpty(NQChannelConstant.PrivacyProtocol)) {
            NQChannelConstant.PrivacyProtocol = NQUtils.getSdkParamsStr(NQSdkConstant.context(), "NQ_YSXY");
        }
        // Sends an empty body; onStart shows the loading dialog and both outcomes hide it again.
        NQHttpRequestClient.sendPost("https://api.example/common/?ct=system&ac=init", "", NQInitBean.class, new NQResultHandler<NQInitBean>(context) {
            @Override
            public void onSuccess(NQInitBean data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // Stores follow, user-center and archival strings in static fields for later use
                // by the rest of the SDK.
                NQChannelConstant.NQToWechatUrl = data.getFollow_wx_url();
                NQChannelConstant.NQToWechatText = data.getFollow_wx();
                NQChannelConstant.userCenter = data.getFloaturl();
                NQChannelConstant.archival = data.getArchival_info();
                // Runs before the status check, so the external config is fetched even when the
                // server refuses init.
                initConfig(context);
                // Status "0" means init is refused: the alert's confirm button ends the process,
                // and failure is reported at once without waiting for the tap. Any other value,
                // null included, counts as success.
                if ("0".equals(data.getInitstatus())) {
                    NQUtils.showAlertDialog((Activity) context, "提示", data.getInitstatusmsg(), "确定", "", new NQAlertDialog.NQDialogClickListener() {
                        @Override
                        public void onSubmitClick(Dialog dialog) {
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick(Dialog dialog) {

                        }
                    });
                    listener.onInitResult(NQCode.CODE_CP_INIT_FAIL);
                } else {
                    // The flag is written only when appActivate succeeds, so a failed activation
                    // is tried again on the next init.
                    if (!NQSharedPreferencesUtils.getBool(context, "nq_xml", "first_activate")) {
                        appActivate(context);
                    }
                    listener.onInitResult(NQCode.CODE_CP_INIT_SUCCESS);
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "加载中...");
            }

            @Override
            public void getError(int code, String error_msg) {
                LogUtil.e("init error:" + error_msg);
                listener.onInitResult(NQCode.CODE_CP_INIT_FAIL);
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });

    }

    //init  config
    public void initConfig(Context context) {
        // The response's args field is itself a JSON string and is parsed a second time below; an
        // empty args leaves every setting unchanged.
        NQHttpRequestClient.sendPost("https://api.example/common/?ct=info&ac=externalArgs", "", NQConfigBean.class, new NQResultHandler<NQConfigBean>(context) {
            @Override
            public void onSuccess(NQConfigBean data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                if (!TextUtils.isEmpty(data.getArgs())) {
                    try {
                        JSONObject args = new JSONObject(data.getArgs());
                        LogUtil.i("initConfig-data:" + data);
                        // A value of 1 disables the feature; a missing key defaults to 0, leaving
                        // it enabled.
                        NQChannelConstant.isDisableEmulatorRegister = 1 == args.optInt("disable_emulator_register", 0);
                        NQChannelConstant.isDisableQuickRegister = 1 == args.optInt("disable_quick_register", 0);
                        NQChannelConstant.isDisableRegister = 1 == args.optInt("disable_register", 0);
                        // getString throws when a key is missing, landing in the catch; fields
                        // assigned before that key keep their new values and later ones keep old
                        // ones. Example: without user_agreement_url, the three flags and both
                        // flash-login fields change but both agreement links stay as they were.
                        NQChannelConstant.shanyanSecret = args.getString("flash_login_client_key");
                        NQChannelConstant.isShanyan = args.getString("flash_login_provider").equals("huawei");
                        NQChannelConstant.UserAgreement = args.getString("user_agreement_url");
                        NQChannelConstant.PrivacyProtocol = args.getString("user_privacy_url");
                        // Empty server links fall back to the same SDK params initPlugin uses.
                        if (TextUtils.isEmpty(NQChannelConstant.UserAgreement)) {
                            NQChannelConstant.UserAgreement = NQUtils.getSdkParamsStr(NQSdkConstant.context(), "NQ_YHXY");
                        }
                        if (TextUtils.isEmpty(NQChannelConstant.PrivacyProtocol)) {
                            NQChannelConstant.PrivacyProtocol = NQUtils.getSdkParamsStr(NQSdkConstant.context(), "NQ_YSXY");
                        }
                    } catch (JSONException e) {
                        LogUtil.e("initConfig:" + e);
                    }
                }
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "获取配置");
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });

    }

    /**
     * Activation report whose only effect here is to set the first_activate preference on success,
     * which stops initPlugin from calling it again.
     */
    public void appActivate(Context context) {
        String activate_app = "https://api.example/common/?ct=system&ac=activate";
        NQHttpRequestClient.sendPost(activate_app, "", Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.i("save app activate");
                NQSharedPreferencesUtils.setParams(context, "nq_xml", "first_activate", true);
            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }

    /**
     * Only isforceupdate == 1 goes to handleUpdate and any other value to skipUpdate; on a request
     * error neither listener method is called.
     */
    public void checkUpdate(Context context, final NQUpdateListener listener) {
        String check_update = "https://api.example/common/?ct=info&ac=forceUpdate";
        NQHttpRequestClient.sendPost(check_update, "", NQUpdateBean.class, new NQResultHandler<NQUpdateBean>(context) {
            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "检查更新中");
            }

            @Override
            public void onSuccess(NQUpdateBean data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                if (data.getIsforceupdate() == 1) {
                    listener.handleUpdate(data);
                } else {
                    listener.skipUpdate();
                }
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });
    }

    /**
     * On success writes the "fist_login" preference key as spelled here; nothing in this class
     * reads it back.
     */
    public void loginActivate(Context context) {
        String activate_login = "https://api.example/common/?ct=system&ac=activateLogin";
        NQHttpRequestClient.sendPost(activate_login, "", Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                NQSharedPreferencesUtils.setParams(context, "nq_xml", "fist_login", true);
            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }

    /**
     * Reports that a push dialog was shown; the result is ignored in every callback. The handler
     * uses the SDK's current activity as context.
     */
    public void showPush(Map<String, String> showPush_map) {
        String show_push = "https://api.example/common/?ct=push&ac=showPush";
        NQHttpRequestClient.sendPost(show_push, showPush_map, Object.class, new NQResultHandler<Object>(NQSdkConstant.context()) {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }

    //查询商品信息并跳转支付pay界面
    public void queryProductData(Activity context, final PayParams payParams) {
        // Looks up product details from the caller's id, name and price; on success the pay
        // activity receives both the server's product info and the original PayParams, while an
        // error only hides the dialog.
        String queryProductData = "https://api.example/common/?ct=pay&ac=product";
        HashMap<String, String> params = new HashMap<>();
        params.put("productid", payParams.getProductId());
        params.put("product_name", payParams.getProductName());
        params.put("price", payParams.getProductAmount());
        NQHttpRequestClient.sendPost(queryProductData, params, NQProductInfoBean.class, new NQResultHandler<NQProductInfoBean>(context) {
            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "查询订单中...");
            }

            @Override
            public void onSuccess(final NQProductInfoBean data) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                NQPayActivity2.startThisActivity(context, data, payParams);
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        });
    }


    public void getVipPush(final UserExtraParams userInfo) {
        // A null userInfo returns before the generation changes, so pushes already shown or
        // scheduled are left alone.
        if (userInfo == null) {
            LogUtil.d("getVipPush-userInfo empty");
            return;
        }
        // Starts a new generation and posts a clear of the previous one's dialogs; the guard skips
        // the clear if a later call has already moved the counter, since that call posts its own
        // clear.
        final int generation = pushGeneration.incrementAndGet();
        pushHandler.post(() -> {
            if (generation == pushGeneration.get()) {
                clearVipPushState();
            }
        });
        String get_push = "https://api.example/common/?ct=push&ac=getPush";
        HashMap<String, String> params = new HashMap<>();
        params.put("roleid", userInfo.getPlayer_id());
        params.put("serverid", userInfo.getServer_id());
        params.put("rid", userInfo.getUserId());

        NQResultHandler<NQVipPushBean> handler = new NQResultHandler<NQVipPushBean>(NQSdkConstant.context()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(NQVipPushBean data) {
                // Hides the shared progress dialog even though onStart here shows none.
                NQProgressDialogUtils.getInstance().hideProgressDialog();
                // A response for an older generation is ignored so it cannot reopen pushes that
                // were cleared.
                if (generation != pushGeneration.get()) {
                    LogUtil.d("getVipPush-ignore stale response generation:" + generation);
                    return;
                }
                if (data == null) {
                    LogUtil.d("getVipPush-data empty");
                    return;
                }
                LogUtil.d("getVipPush-data:" + data.toString());
                // Only has_push equal to "1" continues; null or any other value ends quietly.
                if (data.getHas_push() == null || !data.getHas_push().equals("1")) {
                    return;
                }

                List<NQVipPushItemBean> items = parsePushList(data);
                if (items.isEmpty()) {
                    LogUtil.d("getVipPush-no valid push");
                    return;
                }

                // More than five items are still all shown; the size is only logged.
                if (items.size() > 5) {
                    LogUtil.d("getVipPush-push_list size>5, overlay all:" + items.size());
                }

                // Ascending by priority, with missing or non-numeric values treated as 0; the sort
                // keeps equal priorities in their list order. showPushDialogs walks the list from
                // the end, so the highest priority is shown first.
                Collections.sort(items, (a, b) -> {
                    int pa = parseSafeInt(a.priority, 0);
                    int pb = parseSafeInt(b.priority, 0);
                    return Integer.compare(pa, pb);
                });

                // Uses the delay of the highest-priority item for the whole batch.
                int startDelay = computeStartDelay(items);
                LogUtil.d("getVipPush-startDelay:" + startDelay + " count:" + items.size());

                // Scheduling is posted to the main handler because pendingPushRunnable and the
                // dialog list are only touched there.
                pushHandler.post(() -> schedulePushDialogs(items, userInfo, generation, startDelay));
            }

            @Override
            public void getError(int code, String error_msg) {
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }
        };
        handler.setSilent(true);
        NQHttpRequestClient.sendPost(get_push, params, NQVipPushBean.class, handler);
    }

    /**
     * Prefers the push_list array and falls back to the single push object only when the array is
     * empty, absent or unparseable. It then drops items with no config or no image URL, and always
     * returns a list, possibly empty.
     */
    private List<NQVipPushItemBean> parsePushList(NQVipPushBean data) {
        List<NQVipPushItemBean> items = new ArrayList<>();
        if (!TextUtils.isEmpty(data.getPush_list())) {
            try {
                items = NQGsonUtils.getInstance().fromJsonArray(data.getPush_list(), NQVipPushItemBean.class);
            } catch (Exception e) {
                LogUtil.e("getVipPush-parse push_list error:" + e.getMessage());
            }
        }
        // Guards the fallback and the loop below against a null parse result.
        if (items == null) {
            items = new ArrayList<>();
        }

        if (items.isEmpty() && !TextUtils.isEmpty(data.getPush())) {
            try {
                NQVipPushItemBean item = NQGsonUtils.getInstance().fromJson(data.getPush(), NQVipPushItemBean.class);
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
                LogUtil.e("getVipPush-parse push error:" + e.getMessage());
            }
        }

        List<NQVipPushItemBean> validItems = new ArrayList<>();
        for (NQVipPushItemBean item : items) {
            if (item == null || item.config == null || TextUtils.isEmpty(item.config.getImage_url())) {
                LogUtil.d("getVipPush-invalid item skipped");
                continue;
            }
            validItems.add(item);
        }
        return validItems;
    }

    /**
     * Returns the delay_seconds of the first item that holds the highest priority; ties keep the
     * earlier item because the comparison is strict. Example: priorities "1","3","3" with delays
     * 5,10,20 give 10. Unparseable priorities count as MIN_VALUE here, not 0 as in the sort, so
     * they never win; if none parse, the delay stays 0. Negative delays become 0.
     */
    private int computeStartDelay(List<NQVipPushItemBean> items) {
        int maxPriority = Integer.MIN_VALUE;
        int delay = 0;
        for (NQVipPushItemBean item : items) {
            int p = parseSafeInt(item.priority, Integer.MIN_VALUE);
            if (p > maxPriority) {
                maxPriority = p;
                delay = parseSafeInt(item.delay_seconds, 0);
            }
        }
        return Math.max(delay, 0);
    }

    /**
     * Replaces any earlier pending batch, so at most one batch waits at a time; the seconds are
     * multiplied as a long to get milliseconds.
     */
    private void schedulePushDialogs(List<NQVipPushItemBean> items, UserExtraParams userInfo, int generation, int startDelay) {
        if (generation != pushGeneration.get()) {
            return;
        }
        cancelPendingPush();
        pendingPushRunnable = () -> {
            // Clears the reference before running so a later cancelPendingPush does not try to
            // remove a task that has already run.
            pendingPushRunnable = null;
            if (generation != pushGeneration.get()) {
                return;
            }
            showPushDialogs(items, userInfo, generation);
        };
        pushHandler.postDelayed(pendingPushRunnable, startDelay * 1000L);
    }

    /**
     * Shows nothing unless the generation still matches and the SDK's activity is alive;
     * isDestroyed exists only from API 17, hence the version check.
     */
    private void showPushDialogs(List<NQVipPushItemBean> items, UserExtraParams userInfo, int generation) {
        if (generation != pushGeneration.get()) {
            return;
        }
        Activity activity = NQSdkConstant.context();
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            LogUtil.d("getVipPush-activity unavailable");
            return;
        }

        // Walks from the highest priority down so the lowest-priority dialog is shown last.
        for (int i = items.size() - 1; i >= 0; i--) {
            NQVipPushItemBean item = items.get(i);
            String configJson = NQGsonUtils.getInstance().toJson(item.config);
            Map<String, String> reportMap = buildReportMap(userInfo, item);
            // Each dialog gets the report map and its config as JSON; the style is looked up by
            // resource name through addRInfo.
            NQJumpInfoDialog dialog = new NQJumpInfoDialog(activity,
                    NQUtils.addRInfo(activity, "style", "nq_login_dialog"), reportMap, configJson);
            // Removes the dialog from the list however it is dismissed, by the user or by
            // clearVipPushState.
            dialog.setOnDismissListener(d -> pushDialogList.remove(d));
            // show can throw when the activity's window is gone; a failed dialog is neither
            // tracked nor reported, and the loop goes on to the next item.
            try {
                dialog.show();
                pushDialogList.add(dialog);
                showPush(reportMap);
            } catch (RuntimeException e) {
                LogUtil.e("getVipPush-show dialog error:" + e.getMessage());
            }
        }
    }

    /**
     * Same role keys as the getPush request plus push_id and show_seq, with null values sent as
     * empty strings.
     */
    private Map<String, String> buildReportMap(UserExtraParams userInfo, NQVipPushItemBean item) {
        Map<String, String> map = new HashMap<>();
        map.put("roleid", userInfo.getPlayer_id());
        map.put("serverid", userInfo.getServer_id());
        map.put("rid", userInfo.getUserId());
        map.put("push_id", item.id != null ? item.id : "");
        map.put("show_seq", item.show_seq != null ? item.show_seq : "");
        return map;
    }

    /**
     * Example: "12" gives 12, while null, "" or "1.5" give def.
     */
    private int parseSafeInt(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Moving the counter turns every queued or in-flight task from older generations into a no-op;
     * the actual dismissal then runs on the main thread.
     */
    public void clearVipPush() {
        pushGeneration.incrementAndGet();
        pushHandler.post(this::clearVipPushState);
    }

    private void cancelPendingPush() {
        if (pendingPushRunnable != null) {
            pushHandler.removeCallbacks(pendingPushRunnable);
            pendingPushRunnable = null;
        }
    }

    /**
     * Cancels the waiting batch and dismisses showing dialogs. The loop walks a copy because each
     * dismiss listener removes entries from pushDialogList, and the final clear also drops entries
     * that were not showing.
     */
    private void clearVipPushState() {
        cancelPendingPush();
        List<Dialog> snapshot = new ArrayList<>(pushDialogList);
        for (Dialog d : snapshot) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
        pushDialogList.clear();
    }

    /**
     * 注销
     *
     * @param context
     */
    public void logout(Context context, NQSDKCallBack callBack) {
        // Sends the session token, uid and both game ids read from manifest metadata.
        String url = BaseApi.GF_LOGOUT;
        HashMap<String, String> map = new HashMap<>();
        map.put("token", NQSdkConstant.AUTO_TOKEN);
        map.put("uid", NQSdkConstant.UID);
        map.put("tgid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_TOP_GAME_ID")));
        map.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));
        NQHttpRequestClient.sendPost(url, map, Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onSuccess(Object data) {
                // On success, online reporting stops and pushes are cleared. The in-memory and
                // stored tokens are then wiped and the float button destroyed before the caller is
                // told and the user-center dialog closed. A failure leaves the session untouched.
                NQOnlineReportManager.getInstance().stop();
                NQOnlineReportManager.getInstance().clearRoleInfo();
                clearVipPush();
                NQSdkConstant.UID = "";
                NQSdkConstant.tokenInfo = null;
                NQSdkConstant.AUTO_TOKEN = "";
                NQSharedPreferencesUtils.setParams(context, "nq_xml", "auto_token", "");
                NQFloatButton.getInstance().destroy();
                callBack.onLogoutResult(NQCode.CODE_CP_LOGOUT_SUCCESS);
                NQUserCenterDialogFragment.dismissIfShown();
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }

            @Override
            public void getError(int code, String error_msg) {
                callBack.onLogoutResult(NQCode.CODE_CP_LOGOUT_FAIL);
                NQProgressDialogUtils.getInstance().hideProgressDialog();
            }

            @Override
            public void onStart() {
                NQProgressDialogUtils.getInstance().showProgressDialog(context, "注销中....");
            }
        });
    }

    /**
     * 查询订单状态
     *
     * @param orderId
     */
    public void checkOrder(final String orderId) {
        // Looks up one order's status by its order number; a request error leaves the order's
        // record in NQPayManager as it was.
        String url = "https://api.example/common/?ct=pay&ac=statusNew";
        HashMap<String, String> map = new HashMap<>();
        map.put("cno", orderId);

        NQHttpRequestClient.sendPost(url, map, NQCheckOrderBean.class, new NQResultHandler<NQCheckOrderBean>(NQSdkConstant.context()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(NQCheckOrderBean data) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("pay_type", data.getPayType());
                bundle.putString("uid", NQSdkConstant.UID);
                bundle.putString("up_type", "2");
                List<NQReportBean> list = NQGsonUtils.getInstance().fromJsonArray(data.getReport(), NQReportBean.class);
                // Only status 2 with at least one report entry counts as paid; the event amount
                // comes from the first entry. In either branch the order is removed from
                // NQPayManager.
                if (data.getStatus() == 2 && list.size() != 0) {
                    bundle.putString("status", "success");
                    bundle.putString("extra", "订单成功");
                    bundle.putString("amount", list.get(0).getMoney());
                    NQAdEventReporter.getInstance().onPay(true, bundle);
                    NQPayManager.getInstance().removeData(orderId);
                } else {
                    bundle.putString("status", "error");
                    bundle.putString("extra", "订单失败");
                    NQPayManager.getInstance().removeData(orderId);
                }
            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }

    /**
     * 上传用户数据
     *
     * @param context        上下文对象
     * @param url            接口地址
     * @param params         相关参数
     * @param resultListener 回传接口
     */
    public void httpPost(final Context context, String url, String params, final NQUserCenterActivity.HttpPostResultListener resultListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", NQSdkConstant.AUTO_TOKEN);
        map.put("uid", NQSdkConstant.UID);
        map.put("tgid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_TOP_GAME_ID")));
        map.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));

        // Caller pairs are put after the session fields, so a caller key such as uid replaces the
        // session value. Example: "a=1&b=x=y&c" adds a→"1" and b→"x=y" and skips c.
        String[] paramList = params.split("&");
        for (String s : paramList) {
            // split only at the first '=' and skip entries without a value part
            String[] keyValue = s.split("=", 2);
            if (keyValue.length == 2) {
                map.put(keyValue[0], keyValue[1]);
            }
        }

        NQHttpRequestClient.sendPost(url, map, Object.class, new NQResultHandler<Object>(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object data) {
                // The parsed result is turned back into a JSON string for the listener.
                resultListener.resultSuccess(NQGsonUtils.getInstance().toJson(data));
            }

            @Override
            public void getError(int code, String error_msg) {
                // The listener gets no code or message on failure.
                resultListener.resultError();
            }
        });
    }

    //充值回调失败轮询
    public void heartbeatUp(final Context context) {
        // Sends the session fields and receives a list of orders to settle.
        String url = BaseApi.GF_HEARTBEAT_UP;
        HashMap<String, String> map = new HashMap<>();
        map.put("token", NQSdkConstant.AUTO_TOKEN);
        map.put("uid", NQSdkConstant.UID);
        map.put("tgid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_TOP_GAME_ID")));
        map.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));
        NQHttpRequestClient.sendPost(url, map, NQCheckOrderBean.class, new NQResultHandler<NQCheckOrderBean>(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(NQCheckOrderBean data) {
                // Each listed order is reported as a successful payment and removed from
                // NQPayManager; an empty list does nothing.
                if (!data.getOrder_list().isEmpty()) {
                    for (NQCheckOrderBean.orderList order : data.getOrder_list()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", order.getOrder_id());
                        bundle.putString("amount", order.getMoney());
                        // The uid comes from the order itself, not from the current session.
                        bundle.putString("uid", String.valueOf(order.getUid()));
                        bundle.putString("up_type", "2");
                        bundle.putString("status", "success");
                        bundle.putString("extra", "订单成功");
                        NQAdEventReporter.getInstance().onPay(true, bundle);
                        NQPayManager.getInstance().removeData(order.getOrder_id());
                    }
                }
            }

            @Override
            public void getError(int code, String error_msg) {

            }
        });
    }
}
