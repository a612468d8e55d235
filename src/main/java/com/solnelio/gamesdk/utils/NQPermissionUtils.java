/*
 * Takes the user through a sequence of permission dialogs defined in the permission.json asset.
 * The singleton constructor reads five parallel JSON arrays: permissions, titles, desc, notice and
 * values. It keeps, index for index, only the permissions whose name is not already true in the
 * nq_xml preferences. requestPermission shows the dialog for the first kept permission, and each
 * userAgreePermission call shows the one after the permission just agreed to. After the last one
 * it calls the AllPermissionAgreeCallback.
 */
package com.solnelio.gamesdk.utils;

import android.app.Activity;

import com.solnelio.gamesdk.ui.dialog.NQPermissionDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NQPermissionUtils implements NQPermissionDialog.PermissionAgreeCallback {
    /**
     * Replaced on every getInstance call, so dialogs appear on the latest activity, while the
     * lists were built from the activity passed on the first call.
     */
    private static Activity mActivity;
    private static final String permissionConfigFile = "permission.json";
    private static NQPermissionUtils instance;

    private static final String KEY_PERMISSION = "permissions";
    private static final String KEY_TITLE = "titles";
    private static final String KEY_DESC = "desc";
    private static final String KEY_NOTICE = "notice";
    private static final String KEY_VALUES = "values";

    /**
     * The five need lists run in parallel: index i in each one describes the same permission.
     */
    private List<String> needRequestPermissions;//存储所有需要的请求的权限
    private List<String> needRequestPermissionDesc;//存储所有需要的请求的权限的描述
    private List<String> needRequestPermissionTitle;//存储所有需要的请求的权限的名字  用户展示弹框标题
    private List<String> needRequestPermissionNotice;

    private List<Boolean> needRequestPermissionNecessary;//记录对应下标的权限是否是必须

    public static NQPermissionUtils getInstance(Activity activity) {
        mActivity = activity;
        // The lists are built only when the single instance is first created, so preference
        // changes after that do not shrink them.
        if (instance == null) {
            instance = new NQPermissionUtils();
        }
        return instance;
    }

    private NQPermissionUtils() {
        //读取需要申请的权限列表
        List<String> allRequestPermissions = new ArrayList<>();
        List<String> allRequestPermissionsTitle = new ArrayList<>();
        List<String> allRequestPermissionsDesc = new ArrayList<>();
        List<String> allRequestPermissionsNotice = new ArrayList<>();
        List<Boolean> allRequestPermissionsNecessity = new ArrayList<>();

        // With no asset, or on a JSON or reflection failure before the assignments, the lists stay
        // empty and requestPermission goes straight to the callback.
        if (NQUtils.isFileExistInAssets(mActivity, permissionConfigFile)) {
            try {
                String conPermission = NQUtils.readFromAssets(mActivity, permissionConfigFile);
                JSONObject jsonObject = new JSONObject(conPermission);
                JSONArray permission = jsonObject.getJSONArray(KEY_PERMISSION);
                JSONArray permissionTitle = jsonObject.getJSONArray(KEY_TITLE);//该权限标题
                JSONArray permissionDesc = jsonObject.getJSONArray(KEY_DESC);
                JSONArray permissionNotice = jsonObject.getJSONArray(KEY_NOTICE);
                JSONArray permissionNecessity = jsonObject.getJSONArray(KEY_VALUES);//该权限是否是必须的

                // Reads the private values list behind each org.json JSONArray by reflection so
                // each array can be used as a List; the casts are unchecked.
                Field field = JSONArray.class.getDeclaredField(KEY_VALUES);
                field.setAccessible(Boolean.TRUE);
                allRequestPermissions = (List<String>) field.get(permission);
                allRequestPermissionsDesc = (List<String>) field.get(permissionDesc);
                allRequestPermissionsTitle = (List<String>) field.get(permissionTitle);
                allRequestPermissionsNecessity = (List<Boolean>) field.get(permissionNecessity);
                allRequestPermissionsNotice = (List<String>) field.get(permissionNotice);

            } catch (IOException | JSONException | NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        needRequestPermissions = new ArrayList<>();//存储所有需要的请求的权限
        needRequestPermissionDesc = new ArrayList<>();//存储所有需要的请求的权限的描述
        needRequestPermissionNecessary = new ArrayList<>();//记录对应下标的权限是否是必须
        needRequestPermissionTitle = new ArrayList<>();
        needRequestPermissionNotice = new ArrayList<>();//存储所有需要的请求的权限的权限的下面的notice节点文字

        //获取未请求过权限的列表
        for (int i = 0; i < allRequestPermissions.size(); i++) {
            String requestPermission = allRequestPermissions.get(i);
            // A permission is skipped when the nq_xml preference under its own name is true.
            // Title, desc, notice and values are read at the same index, so each of those arrays
            // needs at least as many entries as permissions.
            if (!NQSharedPreferencesUtils.getBool(mActivity, "nq_xml", requestPermission)) {
                needRequestPermissions.add(requestPermission);
                needRequestPermissionDesc.add(allRequestPermissionsDesc.get(i));
                needRequestPermissionTitle.add(allRequestPermissionsTitle.get(i));
                needRequestPermissionNotice.add(allRequestPermissionsNotice.get(i));
                needRequestPermissionNecessary.add(allRequestPermissionsNecessity.get(i));
            }
        }
    }

    private AllPermissionAgreeCallback allPermissionAgreeCallback;

    public void setAllPermissionAgreeCallback(AllPermissionAgreeCallback allPermissionAgreeCallback) {
        this.allPermissionAgreeCallback = allPermissionAgreeCallback;
    }

    /**
     * 流程：主入口调用  进入该类请求权限
     * 每一次请求都弹出弹框  需要的权限为多个时  依次进行请求
     * 没有需要请求的权限时  直接回调allPermissionAgree
     */
    public void requestPermission() {
        // With nothing to ask, allPermissionAgree is called at once, so setAllPermissionAgreeCallback
        // must come before this call.
        if (needRequestPermissions.size() > 0) {
            NQPermissionDialog permissionDialog = NQPermissionDialog.showDialog(mActivity, needRequestPermissionTitle.get(0),
                    needRequestPermissionDesc.get(0), needRequestPermissions.get(0), needRequestPermissionNotice.get(0),
                    needRequestPermissionNecessary.get(0));
            // The dialog is shown through the activity's framework FragmentManager with an empty
            // tag.
            permissionDialog.show(mActivity.getFragmentManager(), "");
        } else
            allPermissionAgreeCallback.allPermissionAgree();

    }

    @Override
    public void userAgreePermission(String permission) {
        //展示下一个权限对应的索引
        int showDialogPosition = needRequestPermissions.indexOf(permission) + 1;
        if (showDialogPosition < needRequestPermissions.size()) {
            NQPermissionDialog permissionDialog = NQPermissionDialog.showDialog(mActivity, needRequestPermissionTitle.get(showDialogPosition),
                    needRequestPermissionDesc.get(showDialogPosition), needRequestPermissions.get(showDialogPosition),
                    needRequestPermissionNotice.get(showDialogPosition), needRequestPermissionNecessary.get(showDialogPosition));
            permissionDialog.show(mActivity.getFragmentManager(), "");

        } else if (allPermissionAgreeCallback != null) {
            allPermissionAgreeCallback.allPermissionAgree();
        }
    }

    /**
     * Implemented by the caller to carry on once every pending permission dialog has been agreed
     * to, or at once when none were pending.
     */
    public interface AllPermissionAgreeCallback {
        void allPermissionAgree();
    }
}
