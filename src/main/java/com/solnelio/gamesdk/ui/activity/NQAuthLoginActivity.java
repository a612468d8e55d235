/*
 * Runs a one-tap phone-number login through the gateway auth helper and passes the result to the
 * game through a static login listener. initData starts a chain of callbacks: sdkInit checks the
 * environment, and on the supported-environment code accelerateLoginPage prefetches. On success
 * getLoginToken then configures and opens the helper's auth page. A token from that page goes to
 * the presenter's authLogin, whose answer arrives in authLoginSuccess or authLoginFail. The
 * failure callback of each step, and the register box on the auth page, hand over to
 * NQRegisterActivity with the same listener and finish this activity; each step runs only when
 * NQChannelConstant.isShanyan is false.
 */
package com.solnelio.gamesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.solnelio.gamesdk.common.base.NQBaseMvpActivity;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.plugin.NQAdEventReporter;
import com.solnelio.gamesdk.ui.mvp.contract.NQAuthLoginContract;
import com.solnelio.gamesdk.ui.mvp.presenter.NQAuthLoginPresenter;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NQAuthLoginActivity extends NQBaseMvpActivity<NQAuthLoginContract.View, NQAuthLoginPresenter> implements NQAuthLoginContract.View, View.OnClickListener
{
	/**
	 * Static, so startThisActivity sets it before the activity exists, and it is forwarded to
	 * whichever screen takes over; a later launch replaces it.
	 */
	private static NQLoginListener mListener;
	private LoginBean mLoginBean;
	
	private RelativeLayout mAuthLoginView;
	private LinearLayout mAccountLogin;
	private LinearLayout mQuickRegister;
	private LinearLayout mPhoneCodeLogin;
	/**
	 * Receives the environment-check result; the token request later sets mTokenResultListener on
	 * the helper.
	 */
	private TokenResultListener mCheckListener;
	private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
	private TokenResultListener mTokenResultListener;

	
	/**
	 * Started with startActivity, not for result, so the outcome reaches the caller only through
	 * the listener.
	 */
	public static void startThisActivity(Activity activity, NQLoginListener listener)
	{
		Intent it = new Intent();
		mListener = listener;
		it.setClass(activity, NQAuthLoginActivity.class);
		activity.startActivity(it);
	}
	
	@Override
	protected void initView()
	{
		
		mAccountLogin = findViewById(resourceId("cysdk_shanyan_gologin_box","id"));
		mQuickRegister = findViewById(resourceId("cysdk_shanyan_auto_box","id"));
		mPhoneCodeLogin = findViewById(resourceId("cysdk_shanyan_phone_box","id"));
		mAuthLoginView = findViewById(resourceId("cysdk_acth_login_view","id"));
	}
	
	//获取一键登录token
	private void getLoginToken(int timeOut)
	{
		// The auth page layout and UI options are applied before the listener is set and the token
		// is requested, so the page opens with them.
		if (!NQChannelConstant.isShanyan)
		{
			CustomXmlConfig(mPhoneNumberAuthHelper);
			mTokenResultListener = new TokenResultListener()
			{
				@Override
				public void onTokenSuccess(String s)
				{
					try {
						TokenRet response = TokenRet.fromJson(s);
						// 600001 is only logged; only the 600000 branch sends a token on to the
						// presenter.
						if ("600001".equals(response.getCode())){
							LogUtil.e("唤起授权页成功");
						}
						if ("600000".equals(response.getCode()))
						{
							//获取token成功，设置监听为空
							mPhoneNumberAuthHelper.setAuthListener(null);
							// The request id is sent as the account field together with the token,
							// serialized as a JSON object for the presenter.
							HashMap<String, String> map = new HashMap<>();
							map.put("account", response.getRequestId());
							map.put("token", response.getToken());
							mPresenter.authLogin(NQAuthLoginActivity.this, NQGsonUtils.getInstance().hashMapToJson(map));
						}
					} catch (Exception ex) {
						// An exception while parsing or sending is only logged and does not fall
						// back to registration.
						LogUtil.e("获取token失败"+ex);
					}
				}
				@Override
				public void onTokenFailed(String s)
				{
					// Failing to get a token ends the one-tap path, and registration takes over
					// with the same listener.
					NQRegisterActivity.startThisActivity(NQAuthLoginActivity.this, mListener);
					finish();
					LogUtil.e("唤起授权页面失败" + s);
				}
			};
			mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
			mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
		}
	}
	
	@Override
	protected void initData()
	{
		try {
			// Any exception from sdkInit sends the user to registration, started from
			// NQSdkConstant.context() rather than from this activity.
			sdkInit(NQChannelConstant.shanyanSecret);
		} catch (Exception e) {
			NQRegisterActivity.startThisActivity(NQSdkConstant.context(), mListener);
			finish();
			LogUtil.e(e.getMessage());
		}
	}
	
	/**
	 * Creates the helper with mCheckListener, turns on its logger and sets the secret, then starts
	 * the environment check whose answer arrives in mCheckListener.
	 */
	private void sdkInit(String secret) throws Exception {
		LogUtil.e("sdkInit-NQChannelConstant.isShanyan："+NQChannelConstant.isShanyan);
		if (!NQChannelConstant.isShanyan)
		{
			mCheckListener = new TokenResultListener()
			{
				@Override
				public void onTokenSuccess(String s) {
					// Success codes other than 600024 take no action, so the chain goes no
					// further.
					TokenRet tokenRet = TokenRet.fromJson(s);
					//判断环境是否支持
					if ("600024".equals(tokenRet.getCode()))
					{
						//取号
						accelerateLoginPage(5000);
					}
				}
				
				@Override
				public void onTokenFailed(String s)
				{
					//初始化失败，直接走短信和账号登陆
					NQRegisterActivity.startThisActivity(NQAuthLoginActivity.this, mListener);
					finish();
					LogUtil.e("失败:" + s);
				}
			};
			mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mCheckListener);
			mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
			mPhoneNumberAuthHelper.setAuthSDKInfo(secret);
			mPhoneNumberAuthHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
		}
	}
	
	//预降低延迟，优化授权页面性能
	private void accelerateLoginPage(int timeOut)
	{
		if (!NQChannelConstant.isShanyan)
		{
			// Prefetch success starts getLoginToken, and failure falls back to registration like
			// the other steps.
			mPhoneNumberAuthHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
				@Override
				public void onTokenSuccess(String s)
				{
					//获取token
					getLoginToken(5000);
					LogUtil.e("预约取号success" + s);
				}
				@Override
				public void onTokenFailed(String code, String result) {
					NQRegisterActivity.startThisActivity(NQAuthLoginActivity.this, mListener);
					finish();
					LogUtil.e("预约取号error" + result);
				}
			});
		}
	}
	
	@Override
	protected void initListener()
	{
		mAccountLogin.setOnClickListener(this);
		mQuickRegister.setOnClickListener(this);
		mPhoneCodeLogin.setOnClickListener(this);
	}
	
	@Override
	protected NQAuthLoginPresenter createPresenter()
	{
		return new NQAuthLoginPresenter();
	}
	
	@Override
	protected String layoutName()
	{
		return "cysdk_shanyan_view";
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void authLoginSuccess(NQLoginBean data)
	{
		// Copies the server reply into the LoginBean handed to the game, with rid becoming uid.
		mLoginBean = new LoginBean();
		mLoginBean.setToken(data.getToken());
		mLoginBean.setUid(data.getRid());
		mLoginBean.setVsign(data.getVsign());
		mLoginBean.setTime(data.getTime());
		mLoginBean.setUserName(data.getUsername());
		mLoginBean.setGame_model(data.getGame_model());
		
		Bundle bundle = new Bundle();
		bundle.putString("uid",String.valueOf(data.getRid()));
		// A registration event is reported only for a new account (isnew "1") and only once the ad
		// plugin is initialised.
		if("1".equals(data.getIsnew()) && NQSdkConstant.isAdPluginInit)
		{
			NQAdEventReporter.getInstance().onRegister("shanyanReg",false,true, bundle);
		}
		// Closes the helper's auth page before handing off, since finish() below ends only this
		// activity.
		mPhoneNumberAuthHelper.quitLoginPage();
		// Stores first_register=true in the nq_xml preferences file.
		NQSharedPreferencesUtils.setParams(this, "nq_xml","first_register", true);
		toRealIdCard(NQChannelConstant.isFcm,mListener,mLoginBean);
		NQChannelConstant.isFirstLogin = true;

		//查询缓存
		NQPayManager.getInstance().queryCacheOrder();
		LogUtil.d("finishAuthActivity");
		finish();
	}
	
	@Override
	public void authLoginFail()
	{
		LogUtil.e("登录验证失败");
		// On a rejected token the auth page is closed and registration takes over.
		mPhoneNumberAuthHelper.quitLoginPage();
		NQRegisterActivity.startThisActivity(this, mListener);
		finish();
	}
	
	/**
	 * Clears any earlier XML and view configs on the helper first, so repeated token requests do
	 * not stack custom layouts.
	 */
	public void CustomXmlConfig(PhoneNumberAuthHelper authHelper)
	{
		LogUtil.e("CustomXmlConfig-aliyun");
		authHelper.removeAuthRegisterXmlConfig();
		authHelper.removeAuthRegisterViewConfig();
		authHelper.removePrivacyAuthRegisterViewConfig();
		authHelper.removePrivacyRegisterXmlConfig();
		authHelper.closeAuthPageReturnBack(true);
		//自定义一键登录控件
		authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
				.setLayout(resourceId("cysdk_shanyan_view","layout"), new AbstractPnsViewDelegate() {
					@Override
					public void onViewCreated(View view)
					{
						// Hides the activity's own copy of the layout once the auth page builds
						// its view.
						mAuthLoginView.setVisibility(View.GONE);
						findViewById(resourceId("cysdk_shanyan_gologin_box", "id")).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The account-login box opens NQLoginActivity, closes the auth
								// page and finishes this activity; the auto box below does the
								// same with registration.
								NQLoginActivity.startThisActivity(NQSdkConstant.context(), mListener);
								NQAuthLoginActivity.this.mPhoneNumberAuthHelper.quitLoginPage();
								finish();
							}
						});

						//快速注册
						findViewById(NQAuthLoginActivity.this.resourceId("cysdk_shanyan_auto_box","id")).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								NQRegisterActivity.startThisActivity(NQSdkConstant.context(), mListener);
								NQAuthLoginActivity.this.mPhoneNumberAuthHelper.quitLoginPage();
								finish();
							}
						});
					}
				})
				.build());

		// The privacy entries link to values read from the SDK params NQ_YHXY and NQ_YSXY, and the
		// drawables and colors are looked up by name at run time.
		authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
				.setNavHidden(true)
				.setNavReturnHidden(true)
				.setStatusBarHidden(true)
				.setLogoHidden(true)
				.setSloganHidden(true)
				.setSwitchAccHidden(true)
				.setNumberColor(getResources().getColor(NQUtils.addRInfo(this,"color", "cysdk_text")))
				.setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
				.setNumberSizeDp(25)
				.setNumFieldOffsetY(30)
				.setNumberFieldOffsetX(0)
				.setAppPrivacyOne("《用户协议》", NQUtils.getSdkParamsStr(this,"NQ_YHXY"))
				.setAppPrivacyTwo("《隐私政策》", NQUtils.getSdkParamsStr(this,"NQ_YSXY"))
				.setPrivacyConectTexts(new String[]{",", "及"})
				.setAppPrivacyColor(getResources().getColor(NQUtils.addRInfo(this, "color", "cysdk_text")), getResources().getColor(NQUtils.addRInfo(this, "color","cysdk_yellow")))
				.setPrivacyOffsetY(160)
				.setUncheckedImgDrawable(getResources().getDrawable(NQUtils.addRInfo(this,"drawable", "cysdk_check_false")))                    //未被选中时图片
				.setCheckedImgDrawable(getResources().getDrawable(NQUtils.addRInfo(this,"drawable", "cysdk_check_true")))       //被选中时图片
				.setPrivacyBefore("我已阅读并同意")                                        //隐私条款文本接入符描述
				.setPageBackgroundPath("dialog_page_background")                                      //页面背景
				.setVendorPrivacyPrefix("《")                                      //隐私条款施闭用符号名称显示
				.setVendorPrivacySuffix("》")                                      //隐私条款施闭用符号名称显示
				.setCheckboxHidden(false)                                          //勾选框是否隐藏
				.setPrivacyTextSizeDp(12)                                                //隐私条款文字大小
				.setPrivacyMargin(30)                                                   //隐私条款距离左右两旁的边距
				.setProtocolGravity(20)                    //协议文本对齐方式显示
				.setLogBtnOffsetY(100)                                                  //登录按钮y偏移量
				.setLogBtnWidth(300)                                                     //登录按钮宽
				.setLogBtnHeight(40)                                                   //登录按钮高
				.setLogBtnBackgroundDrawable(getResources().getDrawable(NQUtils.addRInfo(this, "drawable","cysdk_button_2_bg")))    //登录按钮的背景图片
				.setLogBtnToastHidden(true)                                           //隐藏未勾选服务条款时的原生toast
				.setAuthPageActIn("cysdk_dialog_right_enter_anim", "cysdk_dialog_right_exit_anim")                               //页面自由进入动画
				.setAuthPageActOut("cysdk_dialog_right_enter_anim", "cysdk_dialog_right_exit_anim")                               //页面自由退出动画
				.setDialogWidth(320)
				.setDialogHeight(320)
				.setDialogOffsetX(0)
				.setDialogBottom(false)
				.create());

		//设置点击监听
		authHelper.setUIClickListener(new AuthUIControlClickListener()
		{
			@Override
			public void onClick(String code, Context context, String jsonString)
			{
				JSONObject jsonObj = null;
				try
				{
					if (!TextUtils.isEmpty(jsonString))
					{
						jsonObj = new JSONObject(jsonString);
					}
				} catch (JSONException e) {
					// Malformed JSON is replaced by an empty object, for which
					// optBoolean("isChecked") gives false, so the toast shows.
					jsonObj = new JSONObject();
				}

				switch (code)
				{
					//点击登录按钮
					case "700002":
						// Code 700002 is the login button press; this toast stands in for the
						// native one, which setLogBtnToastHidden hid, when the privacy box is
						// unchecked.
						if(!jsonObj.optBoolean("isChecked"))
						{
							NQUtils.showToast(NQAuthLoginActivity.this, "同意服务条款才可以登录");
						}
						LogUtil.e(jsonString);
					break;
				}
			}
		});
	}

	/**
	 * With isFcm set, NQFcmActivity receives the listener and bean; otherwise the listener gets
	 * loginSuccess at once.
	 */
	private void toRealIdCard(boolean isFcm,NQLoginListener listener, LoginBean loginBean) {
		if(isFcm){
			//启动实名认证页面
			NQFcmActivity.startThisActivity(NQSdkConstant.context(), listener, loginBean);
		}else{
			//登录完成
			listener.loginSuccess(loginBean);
		}
	}
}
