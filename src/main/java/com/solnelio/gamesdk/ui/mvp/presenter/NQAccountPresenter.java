/*
 * Drives the account screens by turning each user action into a form POST through
 * NQHttpRequestClient and routing the reply back to the attached view. Every method builds a
 * string map and an NQResultHandler whose onStart shows a progress dialog and whose onSuccess and
 * getError hide it first. View callbacks are guarded by isViewAttached, so a reply arriving after
 * the view detaches still updates shared state but calls no view method. The two login paths write
 * the session into NQSdkConstant and NQChannelConstant statics, keep the auto token in the
 * "nq_xml" preferences, save credentials through NQAccountManager and re-show the float button.
 */
package com.solnelio.gamesdk.ui.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solnelio.gamesdk.common.base.NQBasePresenter;
import com.solnelio.gamesdk.common.model.net.BaseApi;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.bean.NQCodeBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.manager.NQOnlineReportManager;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.ui.mvp.contract.NQAccountContract;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;
import java.util.Map;

public class NQAccountPresenter extends NQBasePresenter<NQAccountContract.View> implements NQAccountContract.Presenter<NQAccountContract.View> {
	/**
	 * The float button and online reporting are torn down before the request is sent. A failed
	 * login leaves both stopped, and only onSuccess shows the button again; nothing in this class
	 * restarts the reporting.
	 */
	@Override
	public void Login(final Context context, final String type, final String account, final String code) {
		NQFloatButton.getInstance().destroy();
		NQOnlineReportManager.getInstance().stop();

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("user_account", account);
		// The same code argument goes under a different key depending on type: "account" sends it
		// as user_password, "mobile" as phone_code, and "shanyan" as shanyan. Any other type sends
		// only type, user_account, tgid and gid.
		if (TextUtils.equals(type, "account")) { //账号密码
			params.put("user_password", code);
		} else if (TextUtils.equals(type, "mobile")) { //手机号
			params.put("phone_code", code);
		} else if (TextUtils.equals(type, "shanyan")) { //闪验通道
			params.put("shanyan", code);
		}
		// tgid and gid are integer meta-data entries read through the SDK-wide context, not the
		// context passed in. They are sent as decimal strings, and the other request methods that
		// carry them repeat the same lookup.
		params.put("tgid",String.valueOf( NQUtils.getIntFromMetaData(NQSdkConstant.context(),"NQ_TOP_GAME_ID")));
		params.put("gid",String.valueOf( NQUtils.getIntFromMetaData(NQSdkConstant.context(),"NQ_GAME_ID")));
		String url = BaseApi.GF_LOGIN;
		NQResultHandler nqResultHandler = new NQResultHandler<LoginBean>(context) {
			@Override
			public void onSuccess(LoginBean loginBean) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();

				// UID and the auto token are set before LoginSuccess and queryCacheOrder run, so
				// anything those read from NQSdkConstant already holds the new session.
				NQSdkConstant.AUTO_TOKEN = loginBean.getToken_info().getAuto_token();
				NQSdkConstant.UID = String.valueOf(loginBean.getToken_info().getUid());

				NQChannelConstant.isFcm = TextUtils.equals(loginBean.getUser_info().getFcm(), "0"); // 是否需要实名认证
				// A null or empty phone gives false here and stores that same empty value in
				// phoneNumber.
				NQChannelConstant.isBindPhone = !TextUtils.isEmpty(loginBean.getUser_info().getPhone());  // 是否已绑定手机号
				NQChannelConstant.show_phone = loginBean.getUser_info().getShow_phone();
				NQChannelConstant.phoneNumber = loginBean.getUser_info().getPhone();
				// Only the "account" type stores the typed code, because for the other types code
				// is a verification value rather than a reusable password. Those types store the
				// phone from the reply instead.
				if (TextUtils.equals(type, "account")) {
					NQAccountManager.addLoginInfoToSDCard(context, account, code);
				} else {
					if (!TextUtils.isEmpty(loginBean.getUser_info().getPwd())) {  //有密码
						NQAccountManager.addLoginInfoToSDCard(context, loginBean.getUser_info().getPhone(), loginBean.getUser_info().getPwd());
					} else {  //没有密码，默认把token赋值给密码
						NQAccountManager.addLoginInfoToSDCard(context, loginBean.getUser_info().getPhone(), loginBean.getToken_info().getAuto_token());
					}
				}
				// accountLogin and NQAuthLoginPresenter write the same "auto_token" key, so the
				// most recent successful login of any kind wins.
				NQSharedPreferencesUtils.setParams(context, "nq_xml", "auto_token", loginBean.getToken_info().getAuto_token());

				NQFloatButton.getInstance().show(NQSdkConstant.context());
				if (isViewAttached()) {
					mView.get().LoginSuccess(loginBean);
				}
				// This runs even when the view has detached, after all session fields are set.
				NQPayManager.getInstance().queryCacheOrder();  //查询缓存订单
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "登录中...");
			}

			@Override
			public void getError(int code, String error_msg) {
				// On failure the view hears loginFail, but the float button destroyed at the start
				// stays gone.
				if (isViewAttached()) {
					mView.get().loginFail();
				}
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		};
		NQHttpRequestClient.sendPost(url, params, LoginBean.class, nqResultHandler);
	}

	//获取手机验证码
	@Override
	public void getPhoneCode(Context context, String type, String phoneNumber) {
		// On success the view is handed the number 60 through setPhoneCode. Errors only hide the
		// dialog and reach no view method.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		params.put("type", type);
		String url = "https://api.example/common/?ct=sms&ac=send";
		NQHttpRequestClient.sendPost(url, params, Object.class, new NQResultHandler<Object>(context) {
			@Override
			public void onSuccess(Object o) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				if (isViewAttached()) {
					mView.get().setPhoneCode(60);
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "发送验证码...");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		});
	}

	/**
	 * Checks an SMS code and passes the sms_token from the NQCodeBean reply to verifyPhoneSuccess.
	 * retrievePassword and modifyPassword both send an sms_token field along with the same
	 * vcode_id, tgid and gid fields.
	 */
	@Override
	public void verifyPhone(Context context, String type, String phoneNumber, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vcode_type", type);
		// vcode_id is always the fixed string "100", here and in retrievePassword and
		// modifyPassword.
		params.put("vcode_id", "100");
		params.put("phone", phoneNumber);
		params.put("vcode", verifyCode);
		params.put("tgid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_TOP_GAME_ID")));
		params.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));

		String url = BaseApi.GF_CODE_VERIFY;
		NQHttpRequestClient.sendPost(url, params, NQCodeBean.class, new NQResultHandler<NQCodeBean>(context) {
			@Override
			public void onSuccess(NQCodeBean nqCodeBean) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				if (isViewAttached()) {
					mView.get().verifyPhoneSuccess(nqCodeBean.getSms_token());
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "手机验证中...");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		});
	}

	@Override
	public void retrievePassword(Context context, String type, String smsToken, String phoneNumber, String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vcode_type", type);
		params.put("vcode_id", "100");
		params.put("phone", phoneNumber);
		params.put("user_password", newPassword);
		params.put("sms_token", smsToken);
		params.put("tgid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_TOP_GAME_ID")));
		params.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));

		String url = BaseApi.GF_PHONE_REPASSWORD;
		NQResultHandler nqResultHandler = new NQResultHandler<Object>(context) {
			@Override
			public void onSuccess(Object o) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				if (isViewAttached()) {
					mView.get().rePwdSuccess(phoneNumber, newPassword);
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "修改密码中...");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		};
		NQHttpRequestClient.sendPost(url, params, Object.class, nqResultHandler);
	}

	//绑定手机号
	@Override
	public void bindPhone(Context context, String type, String phoneNumber, String autoToken, String uid, String verifyCode) {
		// rid is read from NQSdkConstant.UID, so a login must have set it before this call or the
		// field goes out null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		params.put("verify", verifyCode);
		params.put("rid", NQSdkConstant.UID);
		String url = "https://api.example/common/?ct=user&ac=bind";
		NQHttpRequestClient.sendPost(url, params, Object.class, new NQResultHandler<Object>(context) {
			@Override
			public void onSuccess(Object o) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				// Success sets NQSdkConstant.NQIsBindPhone. This is a separate flag from
				// NQChannelConstant.isBindPhone, which Login sets and this method leaves
				// unchanged.
				NQSdkConstant.NQIsBindPhone = true;
				if (isViewAttached()) {
					mView.get().bindPhoneSuccess();
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "绑定手机中...");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		});
	}

	@Override
	public void modifyPassword(Context context, String type, String account, String smsToken, String token, String uid, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vcode_type", type);
		params.put("vcode_id", "100");
		params.put("phone", account);
		params.put("user_password", password);
		params.put("sms_token", smsToken);
		params.put("token", token);
		params.put("uid", uid);
		params.put("tgid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_TOP_GAME_ID")));
		params.put("gid", String.valueOf(NQUtils.getIntFromMetaData(NQSdkConstant.context(), "NQ_GAME_ID")));

		String url = BaseApi.GF_PHONE_MODIFY_PWD;
		NQResultHandler nqResultHandler = new NQResultHandler<Object>(context) {
			@Override
			public void onSuccess(Object o) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				if (isViewAttached()) {
					mView.get().modifyPwdSuccess(account, password);
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "修改密码中...");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		};
		NQHttpRequestClient.sendPost(url, params, Object.class, nqResultHandler);
	}

	/**
	 * 新账号、手机号登录
	 */
	@Override
	public void accountLogin(Context context, String username, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);  // 用户名
		params.put("password", password); // 密码

		NQResultHandler nqResultHandler = new NQResultHandler<NQLoginBean>(context) {
			@Override
			public void onSuccess(NQLoginBean nqLoginBean) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
				// isFcm is true only when getAge returns exactly 0; any other value, negatives
				// included, gives false.
				NQChannelConstant.isFcm = nqLoginBean.getAge() == 0;

				NQSdkConstant.UID = nqLoginBean.getRid();
				NQSdkConstant.AUTO_TOKEN = nqLoginBean.getToken();
				NQSharedPreferencesUtils.setParams(context, "nq_xml", "auto_token", nqLoginBean.getToken());

				NQFloatButton.getInstance().show(NQSdkConstant.context());  // 显示悬浮球
				NQAccountManager.addLoginInfoToSDCard(context, username, password);  // 保存本地数据

				if (isViewAttached()) {
					mView.get().v2LoginSuccess(nqLoginBean);
				}
			}

			@Override
			public void onStart() {
				NQProgressDialogUtils.getInstance().showProgressDialog(context, "登录中");
			}

			@Override
			public void getError(int code, String error_msg) {
				NQProgressDialogUtils.getInstance().hideProgressDialog();
			}
		};
		NQHttpRequestClient.sendPost("https://api.example/common/?ct=user&ac=login", params, NQLoginBean.class, nqResultHandler);
	}
}
