/*
 * Declares the interfaces that link an account screen's view to its presenter for login, SMS
 * codes, password retrieval and change, and phone binding. Each presenter request takes a Context,
 * and most also take a type string. The presenter answers through the View methods. Login has two
 * success forms, one carrying a LoginBean and one an NQLoginBean, plus loginFail.
 */
package com.solnelio.gamesdk.ui.mvp.contract;

import android.content.Context;

import com.solnelio.gamesdk.common.base.NQBaseContract;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;

/**
 * 登录注册 View层 与Presenter 层接口约束
 */
public class NQAccountContract {

    public interface View extends NQBaseContract.NQBaseView{
        void LoginSuccess(LoginBean dataBean);//登录成功
        void v2LoginSuccess(NQLoginBean nqLoginBean);
        void loginFail();
        void setPhoneCode(int time);//设置手机验证码倒计时
        /**
         * The smsToken returned here has the same name as the smsToken argument that
         * retrievePassword and modifyPassword take.
         */
        void verifyPhoneSuccess(String smsToken);//验证手机号码成功
        void rePwdSuccess(String username,String password);//找回密码成功
        void modifyPwdSuccess(String username,String password);//修改密码成功
        void bindPhoneSuccess();//绑定手机成功
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        //登录接口
        void Login(Context context,String type,String account,String code);
        void accountLogin(Context context,String username,String password);
        //登录手机验证码
        void getPhoneCode(Context context,String type,String phoneNumber);
        //验证手机验证码
        void verifyPhone(Context context,String type,String phoneNumber,String verifyCode);
        //找回密码接口
        void retrievePassword(Context context,String type,String smsToken,String phoneNumber,String newPassword);
        //修改密码接口
        void modifyPassword(Context context,String type,String account,String smsToken,String token,String uid,String password);
        //绑定手机接口
        void bindPhone(Context context,String type,String phoneNumber,String autoToken,String uid,String verifyCode);
    }
}
