/*
 * Holds UI and platform helpers used across the SDK: toasts, resource and manifest lookups, the
 * bundled SDK params asset, alert dialogs, screenshots, links, the clipboard, asset reading and a
 * network check. jumpIntent and copyStr take their activity from NQSdkConstant.context() at call
 * time instead of from a parameter. The params are read through readFromAssets on each call, and
 * any failure becomes an empty JSONObject, so each getter falls back to its default.
 */
package com.solnelio.gamesdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jraska.falcon.Falcon;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class NQUtils {

    /**
     * The SDK's own switches and agreement addresses, shipped by the app as this asset.
     */
    private static final String SDK_PARAMS_FILE = "nq_sdk_params.json";

    public static void showToast(final Context context, final String msg) {
        if (context == null) return;
        // Toasts must be shown from the main thread. Off it, the call re-posts itself to the main
        // looper and returns, so callers may use it from any thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(context, msg));
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks a resource up by type and name in the app's package; 0 when there is none.
     */
    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier returns 0 for an unknown name; e.g. type "layout" with a name looks up
        // that layout in R.layout.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Shared by the two meta-data getters; null for a null context, a missing package or an app
     * with no meta-data.
     */
    private static Bundle metaData(Context context) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A manifest meta-data value as a number; 0 when it is missing or not a number.
     */
    public static int getIntFromMetaData(Context context, String key) {
        Bundle data = metaData(context);
        if (data == null) return 0;
        Object value = data.get(key);
        // Manifest values written as whole numbers arrive as Integer; any other value is parsed
        // from its text.
        if (value instanceof Integer) return (Integer) value;
        try {
            // e.g. a string "12" gives 12, while "abc" or a float such as 1.5 hits the catch and
            // gives 0.
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getStringFromMetaData(Context context, String key) {
        Bundle data = metaData(context);
        Object value = data == null ? null : data.get(key);
        // Any type is turned into text, so an Integer 12 comes back as "12"; a missing key gives
        // "".
        return value == null ? "" : value.toString();
    }

    /**
     * Re-reads and re-parses the asset on every call; a missing file or bad JSON gives an empty
     * object, so the getters return their defaults.
     */
    private static JSONObject sdkParams(Context context) {
        try {
            return new JSONObject(readFromAssets(context, SDK_PARAMS_FILE));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getSdkParamsStr(Context context, String key) {
        return sdkParams(context).optString(key, "");
    }

    public static boolean getSdkParamsBol(Context context, String key) {
        // optBoolean also accepts the strings "true" and "false"; any other value, or a missing
        // key, is false.
        return sdkParams(context).optBoolean(key, false);
    }

    public static void showAlertDialog(Activity activity, String title, String content, String submit,
                                       String cancel, NQAlertDialog.NQDialogClickListener listener) {
        // A null or finishing activity is skipped, so no dialog is attached to an activity that is
        // closing.
        if (activity == null || activity.isFinishing()) return;
        NQAlertDialog.showAlert(title, content, submit, cancel).setNQDialogClickListener(listener)
                .show(activity.getFragmentManager(), "nq_alert");
    }

    public static String getCurrentTimeStr() {
        // Formats the current moment in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Saves a screenshot of the activity on screen to the gallery's pictures folder.
     */
    public static void saveScreenshotToGallery(Activity activity) throws IOException {
        Bitmap bitmap = Falcon.takeScreenshotBitmap(activity);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An existing folder passes the first check; otherwise mkdirs must create it, and only
        // when both fail is it an error.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The millisecond timestamp keeps names apart across repeated saves, e.g.
        // account_1234567.png.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally so a failed compress does not leave the stream open; the exception
            // still reaches the caller.
            out.close();
        }
        // Asks the media scanner to index the new file so it shows up in the gallery.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Opens the address with whatever app handles it.
     */
    public static void jumpIntent(String url) {
        Activity activity = NQSdkConstant.context();
        // A malformed address or no app to handle it ends in the catch with a toast instead of a
        // crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            showToast(activity, "请求的链接不合法");
        }
    }

    public static void copyStr(String text) {
        Activity activity = NQSdkConstant.context();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // Confirms the copy with a toast on the same activity.
        showToast(activity, "复制成功");
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks and decodes it as UTF-8. The stream is
     * closed even when reading fails, and any IOException, including a missing file, goes to the
     * caller.
     */
    public static String readFromAssets(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static boolean isFileExistInAssets(Context context, String fileName) {
        try {
            // Lists only the top level of the assets, so a name with a folder such as "web/a.js"
            // is never found.
            String[] names = context.getAssets().list("");
            return names != null && Arrays.asList(names).contains(fileName);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; a null manager
        // counts as offline.
        return info != null && info.isConnected();
    }

    public static int dp2px(float dp) {
        // Uses the system display density; adding 0.5 before the cast rounds to the nearest pixel,
        // e.g. 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
