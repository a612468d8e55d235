/*
 * A single instance owns at most one Timer and the role map, which is shared between callers and
 * the timer thread. Both are guarded by synchronized methods. Reports go out only while
 * NQSdkConstant holds both a UID and an AUTO_TOKEN. The timer task rechecks this on every tick and
 * stops itself once either value is empty. After that, startIfLoggedIn can create a fresh timer.
 */
package com.solnelio.gamesdk.manager;

import android.text.TextUtils;

import com.solnelio.gamesdk.common.model.net.NQApi;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线信息定时上报管理器：
 * 每60秒上报一次在线信息及缓存的角色信息，
 * 录入角色信息时仅做本地缓存。
 */
public final class NQOnlineReportManager {

    private static final long REPORT_INTERVAL_MS = 60 * 1000L;

    private static final NQOnlineReportManager INSTANCE = new NQOnlineReportManager();

    private final HashMap<String, String> roleParams = new HashMap<>();
    private Timer timer;

    private NQOnlineReportManager() {
    }

    public static NQOnlineReportManager getInstance() {
        return INSTANCE;
    }

    /** 开启60秒定时上报，已开启或未登录时忽略 */
    public synchronized void startIfLoggedIn() {
        if (TextUtils.isEmpty(NQSdkConstant.UID) || TextUtils.isEmpty(NQSdkConstant.AUTO_TOKEN)) {
            return;
        }
        // A second call while the timer runs does nothing, so restarting requires stop first.
        if (timer != null) {
            return;
        }
        timer = new Timer("nq-online-report");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(NQSdkConstant.UID) || TextUtils.isEmpty(NQSdkConstant.AUTO_TOKEN)) {
                    // Runs on the timer thread. Cancelling from inside the task makes the current
                    // run the last one, and clearing timer lets a later start succeed.
                    stop();
                    return;
                }
                reportNow();
            }
        }, 0, REPORT_INTERVAL_MS);
        LogUtil.i("online report started, interval:" + (REPORT_INTERVAL_MS / 1000) + "s");
    }

    /** 停止定时上报 */
    public synchronized void stop() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        LogUtil.i("online report stopped");
    }

    /** 用角色信息替换本地缓存，供每次定时上报使用（仅写入非空字段） */
    public synchronized void updateRoleInfo(UserExtraParams roleInfo) {
        if (roleInfo == null) {
            return;
        }
        // Clearing first means a field that is empty in the new role info is dropped, not kept
        // from before. For example, a null vip level removes viplevel.
        roleParams.clear();
        putIfNotEmpty("rid", roleInfo.getUserId());
        putIfNotEmpty("roleid", roleInfo.getPlayer_id());
        putIfNotEmpty("rolename", roleInfo.getPlayer_name());
        putIfNotEmpty("rolelevel", roleInfo.getLevel());
        putIfNotEmpty("serverid", roleInfo.getServer_id());
        putIfNotEmpty("viplevel", roleInfo.getVip_level());
    }

    public synchronized void clearRoleInfo() {
        roleParams.clear();
    }

    /** 立即上报一次在线信息 */
    public void reportNow() {
        if (TextUtils.isEmpty(NQSdkConstant.UID) || TextUtils.isEmpty(NQSdkConstant.AUTO_TOKEN)) {
            return;
        }
        HashMap<String, String> snapshot;
        synchronized (this) {
            // Copying under the lock gives NQApi its own map, and the lock is not held during that
            // call.
            snapshot = new HashMap<>(roleParams);
        }
        NQApi.getInstance().reportOnline(NQSdkConstant.context(), snapshot);
    }

    /**
     * Unlike reportNow, this makes no login check and sends whatever role fields are cached,
     * possibly none.
     */
    public void reportPoint(String event, String remark) {
        HashMap<String, String> snapshot;
        synchronized (this) {
            snapshot = new HashMap<>(roleParams);
        }
        NQApi.getInstance().reportPoint(NQSdkConstant.context(), event, remark, snapshot);
    }

    private void putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            roleParams.put(key, value);
        }
    }
}
