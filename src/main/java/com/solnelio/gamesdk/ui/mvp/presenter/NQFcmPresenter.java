/*
 * Submits real-name details (cname, idcard, rid) and on success clears NQChannelConstant.isFcm,
 * the flag the login presenters set from the age or fcm field. The reply's adult value is then
 * passed to the view, and errors only hide the progress dialog.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.model.protocol.bean.NQFcmBean;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQFcmContract;

import java.util.HashMap;
import java.util.Map;

/***
 * 实名制认证
 */
public class NQFcmPresenter extends NQBasePresenter<NQFcmContract.View> implements NQFcmContract.Presenter<NQFcmContract.View> {

	@Override
	public void bindIdCard(Context context, String cname, String idcard, String rid) {  //提交审核业务
		Map<String, String> params = new HashMap<String, String>();
		params.put("cname", cname);
		params.put("idcard", idcard);
		params.put("rid", rid);

		String url = "https://api.example/common/?ct=user&ac=realName";
		NQHttpRequestClient.sendPost(url, params, NQFcmBean.class, new NQResultHandler<NQFcmBean>(context) {
			@Override
			public void onSuccess(NQFcmBean nqFcmBean) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();

				// isFcm is cleared whatever adult holds; the view alone acts on the adult value.
				NQChannelConstant.isFcm = false;
				if (isViewAttached()) {
					mView.get().bindIdCardSuccess(nqFcmBean.getAdult());
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "实名认证中...");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		});
	}
}
