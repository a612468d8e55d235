/*
 * Persists pending payment order ids as one string in the pay_list_order preference file, with
 * each id followed by "&&". Checks on them are scheduled on a main-thread Handler. saveData
 * appends and removeData rewrites without the matching ids. queryCacheOrder starts a delayed pass
 * that rereads the cache when it fires, then calls NQGfApi.checkOrder for each id at two-second
 * intervals.
 */
package com.solnelio.gamesdk.manager;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.model.net.NQGfApi;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class NQPayManager {

     static  final String NQ_FILE_NAME = "pay_list_order";
     final String NQ_KEY_CACHE = "cacheOrderId";

     private final Handler handler;
     private static Runnable mQueryTask;
     /**
      * 180,000 ms, which is three minutes between queryCacheOrder and the query pass.
      */
     private final static int QUERY_DELAY = 180 * 1000;
     static NQPayManager instance = null;
     static SharedPreferences sharedPreferences = null;
     static Map<String,String> map= null;

     private NQPayManager() {
         // Binding to the main looper makes every posted task run on the UI thread, whatever
         // thread posted it.
         handler = new Handler(Looper.getMainLooper());
    }


    public static NQPayManager getInstance() {
        if (instance == null) {
            instance = new NQPayManager();
            map=new HashMap<>();
        }
        return instance;
    }

    public void saveData(String orderId) {
        StringBuilder data = new StringBuilder();
        String cache = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), NQ_FILE_NAME, NQ_KEY_CACHE);
        if (!TextUtils.isEmpty(cache)) {
            data.append(cache);
        }
        // A separator always follows the new id. For example, cache "A&&" plus B becomes "A&&B&&".
        data.append(orderId);
        data.append("&&");
        NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), NQ_FILE_NAME, NQ_KEY_CACHE, data.toString());
    }

    public void queryCacheOrder() {
        String cache = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), NQ_FILE_NAME, NQ_KEY_CACHE);
        // Nothing is scheduled when no order is cached.
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        delayQuery();
    }

    public void removeData(String orderId){
        String cache = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), NQ_FILE_NAME, NQ_KEY_CACHE);
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        StringBuilder sb=new StringBuilder();
        // String.split drops the trailing empty piece left by the final "&&", so "A&&B&&" yields
        // only A and B.
        String[] cachedIds = cache.split("&&");
        for (final String cachedId : cachedIds) {
            if (!cachedId.contains(orderId)){
                sb.append(cachedId);
                sb.append("&&");
            }
        }
        // Removing every id stores an empty string, which the delayed task treats as having no
        // pending orders.
        NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), NQ_FILE_NAME, NQ_KEY_CACHE, sb.toString());
    }

        public void delayQuery(){
        // Each call replaces the static mQueryTask; that field is what cancelTask removes.
        mQueryTask = new Runnable() {
            @Override
            public void run() {
                 // The cache is reread when the task fires, so ids saved or removed during the
                 // delay are taken into account.
                 String cache = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), NQ_FILE_NAME, NQ_KEY_CACHE);
                if (!TextUtils.isEmpty(cache)) {
                    query(cache);
                }
            }
        };
        handler.postDelayed(mQueryTask,QUERY_DELAY);
    }

    public void cancelTask(){
        LogUtil.e("从新拉起订单 取消定时任务" );
        // removeCallbacks only drops mQueryTask if it has not run yet. Per-order checks already
        // posted by query stay queued.
        handler.removeCallbacks(mQueryTask);
    }

    private void query(String cache) {
        String[] orderIds = cache.split("&&");
        int delayDeltaTime = 0;
        for (final String orderId : orderIds) {
            LogUtil.e("查询订单->" + orderId);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                        NQGfApi.getInstance().checkOrder(orderId);
                }
            }, delayDeltaTime);
            // Checks are staggered by 2 s, so three ids fire at 0, 2000 and 4000 ms after query
            // runs.
            delayDeltaTime += 2000;
        }
    }


    private String toArray(String orderid) {
        String[] list = orderid.split("&&");
        LogUtil.e(list.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String temp : list) {
            sb.append("\"" + temp + "\",");
        }
        // Strips the comma after the last quoted id. For example, "A&&B&&" becomes ["A","B"].
        sb.replace(sb.length() - 1, sb.length(), "");
        sb.append("]");
        return sb.toString();
    }
}
