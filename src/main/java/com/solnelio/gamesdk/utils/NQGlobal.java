/*
 * Collects crash reports and posts them to a remote endpoint. loop() first uploads any log an
 * earlier run left on disk. It then installs a default uncaught-exception handler that saves the
 * log to a file, uploads it and passes the exception on to the handler installed before it. It
 * also posts a task that re-enters the main looper in an endless loop, so exceptions from
 * main-thread messages are caught and reported and the loop carries on. Device details collect in
 * the shared static mInfoMap, which getCrashLog puts in front of each stack trace.
 */
package com.solnelio.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solnelio.gamesdk.NQApplication;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQSdkConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class NQGlobal {

    /**
     * The file in the app's files directory that holds the latest crash log until the next loop()
     * call uploads and deletes it.
     */
    private static final String CRASH_FILE_NAME = "nq_crash_pending.log";

    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every report. Each collectDeviceInfo call overwrites keys in place, and keys set
     * earlier, such as the account ones, stay even when a later call does not set them.
     */
    private static Map<String, String> mInfoMap = new HashMap<>();

    public static void loop() {
        // This runs before the handler is installed, so a log saved by the previous process is
        // sent once at start-up.
        uploadPendingCrashLog();

        // The existing handler is captured so the new one can chain to it, keeping the earlier
        // crash handling after the report.
        Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The log is written to disk first, so it survives even if the process ends before
                // the asynchronous upload finishes.
                saveCrashLogLocal(e);
                handleThrowable(e);
                if (systemHandler != null) {
                    systemHandler.uncaughtException(t, e);
                }
            }
        });
        // 在主线程中重新进入消息循环，捕获循环中抛出的异常后继续循环
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each throwable that escapes Looper.loop() is reported and the loop is entered
                // again. This task therefore never returns, and main-thread exceptions stop
                // reaching the uncaught handler.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        handleThrowable(e);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the device info and the log for each throwable, and uploads it only when a context
     * exists; with a null context the log is still built.
     */
    private static void handleThrowable(Throwable e) {
        LogUtil.e("crash 开始崩溃收集");
        Context context = NQSdkConstant.context();
        collectDeviceInfo(context);
        String log = getCrashLog(e);
        if (context != null) {
            uploadCrashLog(context, log);
        }
        String crash = Log.getStackTraceString(e);
        // The toast appears only when the trace mentions ClipboardService and contains neither of
        // the two excluded markers.
        if (!crash.contains("Service.startForeground()") && !crash.contains("com.swift.sandhook")
                && crash.contains("ClipboardService")) {
            NQUtils.showToast(NQSdkConstant.context(), "未能访问到剪切板服务");
        }
    }

    /**
     * Posts the log, with the current UID as rid, and does not wait for the result. Only success
     * is logged; errors are ignored, so nothing is retried.
     */
    private static void uploadCrashLog(Context context, String crashLog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message", crashLog);
        map.put("rid", NQSdkConstant.UID);
        String url = "https://api.example/common/?ct=system&ac=crash";
        NQHttpRequestClient.sendPost(url, map, Object.class, new NQResultHandler<Object>(context) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.e("崩溃日志上报成功");
            }

            @Override
            public void getError(int errorCode, String error_msg) {
            }
        });
    }

    /**
     * 收集设备参数信息
     */
    private static void collectDeviceInfo(Context context) {
        // A null context returns before either the package details or the Build fields are
        // gathered.
        if (context == null) return;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String packageName = pi.applicationInfo.packageName;
                String versionName = "" + pi.versionName;
                String versionCode = "" + pi.versionCode;
                String gameId = String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID"));
                String adId = String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_ADID"));
                String account = NQSharedPreferencesUtils.getString(NQSdkConstant.context(), "nq_xml", "account");
                // User ID and account name are added only when a saved account exists; the ID
                // falls back to "0" when UID is empty.
                if (!TextUtils.isEmpty(account)) {
                    mInfoMap.put("用户ID", TextUtils.isEmpty(NQSdkConstant.UID) ? "0" : NQSdkConstant.UID);
                    mInfoMap.put("账号名", account);
                }
                String brand = NQDeviceUtils.getDeviceBrand();
                String osVersion = NQDeviceUtils.getDeviceVersion();
                mInfoMap.put("手机型号", brand);
                mInfoMap.put("手机系统版本", osVersion);
                mInfoMap.put("包名", packageName);
                mInfoMap.put("版本名", versionName);
                mInfoMap.put("版本号", versionCode);
                mInfoMap.put("游戏ID", gameId);
                mInfoMap.put("子包ID", adId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("收集设备信息出错" + e);
        }

        // Copies each declared field of android.os.Build under its own name; a field whose read or
        // toString fails is logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {

            try {
                field.setAccessible(true);
                mInfoMap.put(field.getName(), field.get(null).toString());

            } catch (Exception e) {
                LogUtil.e("收集奔溃日志出错" + e);
            }
        }
    }

    /**
     * 获取崩溃日志串
     */
    private static String getCrashLog(Throwable ex) {
        StringBuilder stringBuilder = new StringBuilder();
        // HashMap order is unspecified, so the key = value lines come in no fixed order before the
        // stack trace.
        for (Map.Entry<String, String> entry : mInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            stringBuilder.append(key + " = " + value + "\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();

        // The direct cause's trace is added after the main trace.
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        String result = writer.toString();
        stringBuilder.append(result);
        String crashInfo = stringBuilder.toString();
        LogUtil.d("test", "crashInfo = " + crashInfo);
        return crashInfo;
    }

    private static void saveCrashLogLocal(Throwable throwable) {
        try {
            Context context = NQSdkConstant.context();
            if (context == null) return;

            // 收集设备参数信息
            collectDeviceInfo(context);

            // 保存崩溃日志
            String log = getCrashLog(throwable);

            File crashFile = new File(context.getFilesDir(), CRASH_FILE_NAME);
            // Passing false opens the file to overwrite it, so only the most recent crash is kept.
            FileOutputStream fos = new FileOutputStream(crashFile, false);
            fos.write(log.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtil.e("saveCrashLogLocal error: " + e);
        }
    }

    /**
     * 上报上次未发送的崩溃日志
     */
    private static void uploadPendingCrashLog() {
        try {
            // This uses NQApplication.context, not NQSdkConstant.context(), so that field must be
            // set before loop() runs or the pending log is left on disk.
            Context context = NQApplication.context;
            if (context == null) return;

            File crashFile = new File(context.getFilesDir(), CRASH_FILE_NAME);
            if (!crashFile.exists()) return;

            // The whole file is read into one buffer sized from its length.
            byte[] buffer = new byte[(int) crashFile.length()];
            FileInputStream fis = new FileInputStream(crashFile);
            fis.read(buffer);
            fis.close();
            String log = new String(buffer, "UTF-8");

            // 上报前先删除文件，无论上报成功与否
            crashFile.delete();
            LogUtil.e("上报上次未发送的崩溃日志");
            uploadCrashLog(context, log);
        } catch (Exception e) {
            // Any failure here is logged and swallowed, so loop() still goes on to install the
            // handlers.
            LogUtil.e("uploadPendingCrashLog error: " + e);
        }
    }

}
