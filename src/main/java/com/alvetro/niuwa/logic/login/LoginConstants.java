/*
 * String keys for the two login types and the login methods; only LoginMethod.WECHAT_CODE and
 * LoginMethod.WECHAT_TOKEN are read by AccountLoginManager's signIn.
 */
package com.alvetro.niuwa.logic.login;

public class LoginConstants {
    public interface LoginType {
        String VERIFY_CODE_LOGIN_TYPE = "verify_code_login_type";
        String PASSWORD_CODE_LOGIN_TYPE = "password_code_login_type";
    }

    public interface LoginMethod {
        String EMAIL = "email";
        String MOBILE = "mobile";
        String QQ = "qq";
        String WEIBO = "weibo";
        String WECHAT_CODE = "wechatcode";
        String WECHAT_TOKEN = "wechattoken";
        String MOBILE_CODE = "mobilecode";
    }

}
