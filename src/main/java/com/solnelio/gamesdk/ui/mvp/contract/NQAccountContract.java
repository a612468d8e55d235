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
        void verifyPhoneSuccess(String phone_code);//验证手机号码成功
        void rePwdSuccess(String username,String password);//找回密码成功
        void modifyPwdSuccess(String username,String phone_code);//修改密码成功
        void bindPhoneSuccess();//绑定手机成功
    }

    public interface Presenter<T> extends NQBaseContract.NQBasePresenter<T>{
        //登录接口
        void Login(Context context,String username,String password,String loginType);
        void accountLogin(Context context,String username,String password);
        //登录手机验证码
        void getPhoneCode(Context context,String iphone,String ctype);
        //验证手机验证码
        void verifyPhone(Context context,String iphone,String phone_code,String ctype);
        //找回密码接口
        void retrievePassword(Context context,String iphone,String phone_code,String pwd,String confirm_pwd);
        //修改密码接口
        void modifyPassword(Context context,String iphone,String old_pwd,String pwd,String confirm_pwd,String phone,String phone_code);
        //绑定手机接口
        void bindPhone(Context context,String mobile,String phoneCode,String username,String token,String password);
    }
}
