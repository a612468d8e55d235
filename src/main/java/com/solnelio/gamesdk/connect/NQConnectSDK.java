/*
 * Single entry point a game calls for init, login, pay, role reporting and activity lifecycle
 * events. Each operation goes to one of two reporters: NQFusionEventReporter when
 * NQSdkConstant.isFusionPluginInit is set, otherwise NQEventReporter. Several lifecycle hooks
 * forward only in the fusion case. InitSDK must run first, because it stores the activity and
 * callback that Login, pay, the login listener and the pause and resume hooks read later.
 * NQOnlineReportManager is stopped on login, logout, stop and destroy, and restarted after login
 * success and on resume. onCreate caches device identifiers in the nq_xml preferences.
 */
package com.solnelio.gamesdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.solnelio.gamesdk.common.model.net.NQApi;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.constant.NQCode;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQOnlineReportManager;
import com.solnelio.gamesdk.plugin.NQEventReporter;
import com.solnelio.gamesdk.plugin.NQFusionEventReporter;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.MacUtils;
import com.solnelio.gamesdk.utils.NQDeviceUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;
import com.solnelio.gamesdk.utils.emulator.SimulatorDetector;
import com.solnelio.gamesdk.utils.oaid.AppIdsUpdater;
import com.solnelio.gamesdk.utils.oaid.NQOaidHelper;

import java.util.HashMap;

/**
 * 对外的接口
 */
public class NQConnectSDK {
	
	private final static String tag = "nqsdk";
	/**
	 * Activity set by InitSDK and reused as context by Login, pay, role reports, OnPause, OnResume
	 * and the failure toast.
	 */
	private Activity mContext;
	/**
	 * Game callback set by InitSDK; the login listener and the non-fusion logout and exit paths
	 * report through it.
	 */
	private NQSDKCallBack mSDKCallBack;
	private static NQConnectSDK instance;
	/**
	 * Passed to both reporters' onLogin, so both login paths finish here and reach the game
	 * through mSDKCallBack.
	 */
	private NQLoginListener loginListener = new NQLoginListener() {

		@Override
		public void loginSuccess(LoginBean loginBean) {// 登录成功
			// Login stopped online reporting and cleared role info, so reporting resumes only
			// after a successful login.
			NQOnlineReportManager.getInstance().startIfLoggedIn();
			mSDKCallBack.onLoginResult(loginBean, NQCode.CODE_CP_LOGIN_SUCCESS);
		}

		@Override
		public void loginFail() {// 登录失败
			mSDKCallBack.onLoginResult(null, NQCode.CODE_CP_LOGIN_FAIL);
			// A cancelled login still reports CODE_CP_LOGIN_FAIL to the game but shows no toast.
			if(!NQSdkConstant.isLoginCancel) {
				NQUtils.showToast(mContext, "登录失败");
			}

		}
	};

	/**
	 * Lazily created on the first call; later calls return the same object and its stored context
	 * and callback.
	 */
	public static NQConnectSDK getInstance() {
		if (instance == null) {
			instance = new NQConnectSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 */
	public void InitSDK(Activity activity, NQSDKCallBack sdkCallBack) {
		Log.e(tag, "initSDK");
		// Context and callback are stored before the network check, so they are set even when init
		// stops early for lack of network.
		this.mContext = activity;
		this.mSDKCallBack = sdkCallBack;
		if (!NQUtils.isNetWorkAvailable(activity)) {
			NQUtils.showToast(activity, "网络链接失败！");
			return;
		}
		String macData = MacUtils.getMac(NQSdkConstant.context());
		NQSharedPreferencesUtils.setParams(activity, "nq_xml", "nq_android_mac", macData);
		LogUtil.d("isFusionPluginInit: "+NQSdkConstant.isFusionPluginInit);
		// The fusion flag chosen here decides which reporter every later call in this class uses.
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onInitPlugin(activity, sdkCallBack);
		} else {
			NQEventReporter.getInstance().onInitPlugin(activity,sdkCallBack);
		}
	}

	/**
	 * 登录游戏
	 */
	public void Login() {
		// Online reporting and role info are reset before a new login, so a previous session's
		// role is not reported.
		NQOnlineReportManager.getInstance().stop();
		NQOnlineReportManager.getInstance().clearRoleInfo();
		// The MAC value is read again and saved on each login, overwriting the one stored at init.
		String mac = MacUtils.getMac(NQSdkConstant.context());
		NQSharedPreferencesUtils.setParams(NQSdkConstant.context(), "nq_xml", "nq_android_mac", mac);
		if(NQSdkConstant.isFusionPluginInit) {
			LogUtil.d("渠道登录");
			NQFusionEventReporter.getInstance().onLogin(mContext, loginListener);
		} else {
			NQEventReporter.getInstance().onLogin(mContext,loginListener);
		}
	}

	/**
	 * 游戏支付
	 * 
	 * @param payParams
	 */
	public void pay(PayParams payParams) {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onPay(mContext,payParams);
		} else {
			NQEventReporter.getInstance().onPay(mContext,payParams);
		}
	}

	/**
	 * 提交游戏数据
	 * 
	 * @param userExtraParams
	 */
	public void submitExtend(final UserExtraParams userExtraParams) {
		// Role info is updated before reportNow, so the immediate report carries the submitted
		// role.
		NQOnlineReportManager.getInstance().updateRoleInfo(userExtraParams);
		NQOnlineReportManager.getInstance().reportNow();
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onSubmitExtend(userExtraParams);
		} else {
			NQEventReporter.getInstance().onSubmitExtend(userExtraParams);
		}
		// Runs after the reporter call; it sends a server report only for the three report types
		// handled in roleInfo.
		roleInfo(userExtraParams);
	}

	public void reportPoint(String eventCode, String params) {
		NQOnlineReportManager.getInstance().reportPoint(eventCode, params);
	}

	public void reportOnline() {
		NQOnlineReportManager.getInstance().reportNow();
	}

	/**
	 * Copies the role fields into a map under fixed keys and picks the NQApi report by type; any
	 * other type sends nothing.
	 */
	private void roleInfo(UserExtraParams userExtraParams) {
		HashMap<String, String> roleInfo = new HashMap<String, String>();
		roleInfo.put("rid", userExtraParams.getUserId());
		roleInfo.put("roleid", userExtraParams.getPlayer_id());
		roleInfo.put("rolename", userExtraParams.getPlayer_name());
		roleInfo.put("rolelevel", userExtraParams.getLevel());
		roleInfo.put("viplevel", userExtraParams.getVip_level());
		roleInfo.put("serverid", userExtraParams.getServer_id());
		roleInfo.put("servername", userExtraParams.getServer_name());
		switch (userExtraParams.getType()) {
			case NQCode.REPORT_TYPE_CRETE_ROLE:
				NQApi.getInstance().roleCreateDataReport(mContext,roleInfo);
				break;
			case NQCode.REPORT_TYPE_ENTER_SERVICE:
				NQApi.getInstance().roleEnterServiceDataReport(mContext,roleInfo);
				break;
			case NQCode.REPORT_TYPE_LEVEL_UPDATE:
				NQApi.getInstance().roleLevelUpdateDataReport(mContext, roleInfo);
				break;
		}
	}

	/**
	 * 退出登录
	 */
	public void logout(Activity activity) {
		NQOnlineReportManager.getInstance().stop();
		LogUtil.e("logout："+NQSdkConstant.isFusionPluginInit);
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onLogout(activity);
		} else {
			// Only the non-fusion reporter receives mSDKCallBack here; the fusion logout gets just
			// the activity.
			NQEventReporter.getInstance().onLogout(activity, mSDKCallBack);
		}
	}

	/**
	 * 退出游戏
	 */ 
	public void exit() {
		if(NQSdkConstant.isFusionPluginInit) {
			LogUtil.e("渠道exit");
			NQFusionEventReporter.getInstance().onExit();
		} else {
			NQEventReporter.getInstance().onExit(mSDKCallBack);
		}
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		if(NQSdkConstant.isFusionPluginInit) {
			LogUtil.e("渠道 onCreate");
			NQFusionEventReporter.getInstance().onCreate(activity, savedInstanceState);
		} else {
			NQEventReporter.getInstance().onCreate(activity, savedInstanceState);
		}
		// Device setup runs on every onCreate, after the reporter's onCreate.
		deviceInit(activity);
	}

	/**
	 * Each identifier is computed only while its nq_xml entry is empty, so a stored value is
	 * reused on later launches.
	 */
	private void deviceInit(final Activity activity) {
		if(TextUtils.isEmpty(NQSharedPreferencesUtils.getString(activity, "nq_xml", "nq_device_info"))) {
			String device = "";
			// IMEI is preferred; when it is empty, a UUID is stored instead.
			if(TextUtils.isEmpty(NQDeviceUtils.getImei(activity))) {
				device = NQDeviceUtils.getUUID(activity);
			} else {
				device = NQDeviceUtils.getImei(activity);
			}
			NQSharedPreferencesUtils.setParams(activity, "nq_xml", "nq_device_info", device);
		}

		if(TextUtils.isEmpty(NQSharedPreferencesUtils.getString(activity, "nq_xml", "nq_oaid"))) {
			// The OAID comes back asynchronously and is saved only when onIdsAvailable fires, so
			// the entry can stay empty for a while after onCreate.
			NQOaidHelper.getInstance().getOaid(activity, new AppIdsUpdater() {
				@Override
				public void onIdsAvailable(String oaid) {
					NQSharedPreferencesUtils.setParams(activity, "nq_xml", "nq_oaid", oaid);
				}
			}, getClass().getClassLoader());
		}

		if(TextUtils.isEmpty(NQSharedPreferencesUtils.getString(activity, "nq_xml", "nq_android_id"))) {
			NQSharedPreferencesUtils.setParams(activity, "nq_xml", "nq_android_id", NQDeviceUtils.getAndroidID(activity));
		}

		// getBool false covers both "never stored" and "stored false", so detection reruns on each
		// launch until a true result is saved.
		if(!NQSharedPreferencesUtils.getBool(activity, "nq_xml", "nq_is_simulation")) {
			boolean isSimulation = false;
			int type = SimulatorDetector.getDeviceType();
			// Type 0 is stored as not simulated; any other value, for example 1, is stored as
			// true.
			if(type == 0) {
				isSimulation = false;
			} else {
				isSimulation = true;
			}
			NQSharedPreferencesUtils.setParams(activity, "nq_xml", "nq_is_simulation", isSimulation);
		}

		// Runs last, after the identifiers are cached.
		hideNavigationBar(activity);

	}

	private void hideNavigationBar(Activity activity) {
		if (activity == null || activity.getWindow() == null) return;
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		if( decorView == null ) return;
		// API 30 and above hide the bar through WindowInsetsController and bring it back on swipe;
		// older versions use the immersive sticky flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			final WindowInsetsController insetsController = window.getInsetsController();
			if (insetsController != null) {
				insetsController.hide(WindowInsets.Type.navigationBars());
				insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		} else {
			//  低于 Android R
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Only the fusion reporter receives onStart; the other mode does nothing here.
	 */
	public void onStart() {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onStart();
		}
	}

	public void onStop() {
		// Online reporting stops on every onStop, whichever reporter is active.
		NQOnlineReportManager.getInstance().stop();
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onStop();
		}
	}

	public void OnPause() {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onPause();
		} else {
			NQEventReporter.getInstance().onPause(mContext);
		}
		
	}

	public void OnResume() {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onResume();
		} else {
			NQEventReporter.getInstance().onResume(mContext);
		}
		// Restarts reporting that onStop stopped, only if a user is logged in.
		NQOnlineReportManager.getInstance().startIfLoggedIn();

	}

	public void OnDestroy() {
		NQOnlineReportManager.getInstance().stop();
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onDestroy();
		} else {
			NQEventReporter.getInstance().onDestroy();
		}
		
	}

	public void OnRestart() {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onRestart();
		}
	}

	public void OnConfigurationChanged(Configuration newConfig) {

	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onActivityResult(requestCode, resultCode, data);
		} else {
			NQEventReporter.getInstance().onActivityResult(requestCode, resultCode, data);
		}

	}

	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			NQEventReporter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Only the fusion reporter receives new intents.
	 */
	public void OnNewIntent(Intent newIntent) {
		if(NQSdkConstant.isFusionPluginInit) {
			NQFusionEventReporter.getInstance().onNewIntent(newIntent);
		}
	}

}
