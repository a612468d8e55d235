/*
 * NQConnectSDK implements this for both login paths; success carries a LoginBean, failure carries
 * no data.
 */
package com.solnelio.gamesdk.connect;

import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;

public interface NQLoginListener {
	public void loginSuccess(LoginBean loginBean);

	public void loginFail();
}
