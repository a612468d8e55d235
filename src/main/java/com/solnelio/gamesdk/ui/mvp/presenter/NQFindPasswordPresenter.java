/*
 * Requests an SMS code for the find-password screen, posting phone and type to the same SMS
 * address as NQAccountPresenter.getPhoneCode. Success calls phoneCodeSuccess with no countdown
 * value, and failure only hides the dialog.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQFindPasswordContract;

import java.util.HashMap;
import java.util.Map;

public class NQFindPasswordPresenter extends NQBasePresenter<NQFindPasswordContract.View> implements NQFindPasswordContract.Presenter<NQFindPasswordContract.View> {
	@Override
	public void getPhoneCode(Context context, String phone, String type) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("type", type);
		String url = "https://api.example/common/?ct=sms&ac=send";
		NQResultHandler<Object> nqResultHandler = new NQResultHandler<Object>(context) {
			@Override
			public void onSuccess(Object o) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				if (isViewAttached()) {
					mView.get().phoneCodeSuccess();
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "获取验证码");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		};
		NQHttpRequestClient.sendPost(url, params, Object.class, nqResultHandler);
	}
}
