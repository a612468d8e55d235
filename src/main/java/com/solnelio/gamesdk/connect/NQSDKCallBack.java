package com.solnelio.gamesdk.connect;

import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;

/**
 * Game-facing callbacks. NQConnectSDK reports login success as 3 and failure as 4, with a null
 * user.
 */
public interface NQSDKCallBack {
	/**
	 * 初始化结果回调
	 * @param result
	 */
	public void onInitResult(int result);

	/**
	 * 登录结果回调
	 * @param userInfo
	 * @param result
	 */
	public void onLoginResult(LoginBean userInfo, int result);

	/**
	 * 登出结果回调
	 * @param result
	 */
	public void onLogoutResult(int result);

	/**
	 * 退出游戏结果回调
	 * @param result
	 */
	public void onExitResult(int result);
	
	/**
	 * 支付结果回调
	 * @param result
	 */
	public void onPayResult(int result);
}
