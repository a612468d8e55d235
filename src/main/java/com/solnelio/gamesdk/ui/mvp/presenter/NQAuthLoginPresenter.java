/*
 * Completes one-tap login by posting the token passed in; a successful NQLoginBean reply becomes
 * the current session. The reply is written into the same statics and "nq_xml" auto_token key that
 * NQAccountPresenter's logins use. Unlike those, it also replaces "saving_accounts" with a JSON
 * array describing only this account. Failure is reported to the view through authLoginFail.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQAuthLoginContract;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键登录P层
 */

public class NQAuthLoginPresenter extends NQBasePresenter<NQAuthLoginContract.View> implements NQAuthLoginContract.Presenter<NQAuthLoginContract.View> {
	@Override
	public void authLogin(Context context, String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		String url = "https://api.example/common/?ct=user&ac=flashLogin";
		NQResultHandler nqResultHandler = new NQResultHandler<NQLoginBean>(context) {
			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "登录中。。。");
			}

			@Override
			public void onSuccess(NQLoginBean nqLoginBean) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();

				NQChannelConstant.isFcm = nqLoginBean.getAge() == 0; // 是否需要实名认证

				NQSdkConstant.UID = nqLoginBean.getRid();
				NQSdkConstant.AUTO_TOKEN = nqLoginBean.getToken();
				NQSharedPreferencesUtils.setParams(context, "nq_xml", "auto_token", nqLoginBean.getToken());

				NQFloatButton.getInstance().show(NQSdkConstant.context());  // 显示悬浮球
				// The username is saved with the token in the password slot.
				NQAccountManager.addLoginInfoToSDCard(context, nqLoginBean.getUsername(), nqLoginBean.getToken());

				// loginType is the literal 1 and autoLogin is "true", while the token fills the
				// token, password and phoneCode fields. The previous value is overwritten, not
				// appended to, so after this login the list holds just one entry.
				String saving_accounts = String.format("[{\"username\":\"%s\",\"token\":\"%s\",\"autoLogin\":\"true\",\"loginType\":\"%s\",\"time\":\"%s\",\"password\":\"%s\",\"phoneCode\":\"%s\"}]", nqLoginBean.getUsername(), nqLoginBean.getToken(), 1, NQUtils.getCurrentTimeStr(), nqLoginBean.getToken(), nqLoginBean.getToken());
				NQSharedPreferencesUtils.setParams(context, "nq_xml", "saving_accounts", saving_accounts);

				if (isViewAttached()) {
					mView.get().authLoginSuccess(nqLoginBean);
				}
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				if (isViewAttached()) {
					mView.get().authLoginFail();
				}
			}
		};
		NQHttpRequestClient.sendPost(url, params, NQLoginBean.class, nqResultHandler);
	}
}
