/*
 * Keeps a list of saved account/password pairs in login_info/login_info.ini under the activity's
 * files directory, with the latest login stored last. It also mirrors the most recent account into
 * the NQ_XML preferences. Every change reads the whole file, parses it into NQLoginInfoBean
 * objects, edits the list and writes the whole file back. Reads and writes are not synchronized
 * with each other.
 */
package com.solnelio.gamesdk.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.model.protocol.params.NQLoginInfoBean;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NQAccountManager {

    private NQAccountManager() {
    }

    private static File mDirFile;
    private static File mFile;

    static {
        // Runs when the class is first used, so NQSdkConstant.context must already be set. Both
        // paths sit in internal app storage, not on external storage.
        mDirFile = new File(NQSdkConstant.context().getFilesDir() + File.separator + "login_info");
        mFile = new File(NQSdkConstant.context().getFilesDir() + File.separator + "login_info" + File.separator + "login_info.ini");
    }

    /**
     * The file path appears only in log text; all file I/O uses mFile.
     */
    public final static String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solnelio/logininfo";

    public final static String ACCOUNT_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solnelio/logininfo/logininfo.ini";

    public static List<NQLoginInfoBean> getLoginInfoFromSDCard() {
        String fileJson = "";
        // mkdir creates just the login_info level, which is enough because the files directory
        // above it comes from the platform.
        if (!mDirFile.exists())
            mDirFile.mkdir();
        try {
            BufferedReader br = new BufferedReader(new FileReader(mFile));
            String readline = "";
            StringBuffer sb = new StringBuffer();
            // readLine strips line breaks, so the pieces are joined without them. This is harmless
            // because JSON treats newlines as whitespace.
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            fileJson = sb.toString();
            br.close();
        } catch (Exception e) {
            LogUtil.i(e.getMessage().toString());
            LogUtil.i(ACCOUNT_FILE_PATH + " is not exists getLoginInfoFormSDCard()");
        }
        // A missing or unreadable file leaves fileJson empty, so the caller gets an empty list
        // instead of an exception.
        if (!TextUtils.isEmpty(fileJson))
            return getLoginInfo(fileJson);
        else
            return new ArrayList<>();
    }

    /**
     * Removes only the first entry whose user matches, then writes the list back. If nothing
     * matches, the file is rewritten unchanged, and as [] when it was empty.
     */
    public static void delAccountFromSDCard(String account) {
        String listStr = getStrFromSDCard();
        List<NQLoginInfoBean> infoList = new ArrayList<>();
        if (!TextUtils.isEmpty(listStr)) {
            infoList = getLoginInfo(listStr);
        }
        for(int i=0;i<infoList.size();i++){
            if (infoList.get(i).getUser().equals(account)) {
                LogUtil.i("for account : " + account);
                deleteLastAccount(account);
                infoList.remove(i);
                break;
            }
        }
        String jsonStr = listToJson(infoList);
        addStrToSDCard(jsonStr);
    }

    /**
     * Clears the remembered account and password only when the removed account is the one
     * currently stored in preferences.
     */
    private static void deleteLastAccount(String account) {
        if (account.equals(NQSharedPreferencesUtils.getString(NQSdkConstant.context(), NQSdkConstant.NQ_XML, NQSdkConstant.NQ_ACCOUNT))) {
            NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), NQSdkConstant.NQ_XML, NQSdkConstant.NQ_ACCOUNT, "");
            NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), NQSdkConstant.NQ_XML, NQSdkConstant.NQ_PASSWORD, "");
        }
    }


    public static void addLoginInfoToSDCard(Context context, String account, String password) {
        // Records this pair as the last-used account before the list file is touched.
        NQSharedPreferencesUtils.setParams(context, NQSdkConstant.NQ_XML, NQSdkConstant.NQ_ACCOUNT, account);
        NQSharedPreferencesUtils.setParams(context, NQSdkConstant.NQ_XML, NQSdkConstant.NQ_PASSWORD, password);
        String listStr = getStrFromSDCard();
        List<NQLoginInfoBean> firstInfoList;
        // getStrFromSDCard returns an empty string rather than null on failure. In that case
        // getLoginInfo hits a JSONException and returns an empty list.
        if (listStr != null) {
            firstInfoList = getLoginInfo(listStr);
        } else {
            firstInfoList = new ArrayList<>();
        }
        List<NQLoginInfoBean> newInfoList = new ArrayList<>();
        NQLoginInfoBean info = new NQLoginInfoBean();
        info.setUser(account);
        info.setPass(password);
        newInfoList.add(info);
        for(int i=0;i<firstInfoList.size();i++){
           // Drops an earlier entry for the same user, so the appended pair replaces it and the
           // latest login ends up last.
           if(firstInfoList.get(i).getUser().equals(account)){
               firstInfoList.remove(i);
           }
        }
        firstInfoList.addAll(newInfoList);
        String jsonStr = listToJson(firstInfoList);
        addStrToSDCard(jsonStr);
    }

    private static void addStrToSDCard(String str) {
        try {
            if (!mDirFile.exists()) {
                mDirFile.mkdir();
            }
            // FileOutputStream truncates the file, so the new JSON fully replaces the old list.
            // Failures are only logged and never reported to the caller.
            FileOutputStream fos = new FileOutputStream(mFile);
            fos.write(str.getBytes());
            fos.close();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
    }

    private static String listToJson(List<NQLoginInfoBean> datas) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                // Each pair becomes a single-key object. For example, users a/1 and b/2 produce
                // [{"a":"1"},{"b":"2"}].
                object.put(datas.get(i).getUser(), datas.get(i).getPass());
            } catch (JSONException e) {
                LogUtil.i(e.getMessage());
                e.printStackTrace();
            }
            // An object left empty by a put failure is still added. When read back, names()
            // returns null for it and the parser skips it.
            mJsonArray.put(object);
        }
        return mJsonArray.toString();
    }

    /**
     * 获得登录信息列表
     */
    private static String getStrFromSDCard() {
        String fileJson = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(mFile));
            String readline = "";
            StringBuffer sb = new StringBuffer();
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            fileJson = sb.toString();
            br.close();
        } catch (Exception e) {
            LogUtil.i(e.getMessage());
            LogUtil.i(ACCOUNT_FILE_PATH + " is not exists");
        }
        return fileJson;
    }

    /**
     * 获取用户信息
     */
    private static List<NQLoginInfoBean> getLoginInfo(String jsonStr) {
        List<NQLoginInfoBean> datas = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                // Every key of every object becomes its own entry, so an object holding two pairs
                // yields two beans. A parse error keeps whatever entries were collected before it.
                JSONArray names = itemObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        NQLoginInfoBean info = new NQLoginInfoBean();
                        String name = names.getString(j);
                        String value = itemObject.getString(name);
                        info.setUser(name);
                        info.setPass(value);
                        datas.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.i(e.getMessage());
            LogUtil.i("get infomap exception , e : " + e);
        }
        return datas;
    }
}
