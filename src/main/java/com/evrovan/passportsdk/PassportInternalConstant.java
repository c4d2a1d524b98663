/*
 * Holds the passport service endpoints as mutable static strings, each made by appending a path to
 * a base that PUBLIC_ONLINE picks between the online and dev hosts. Static initializers run top to
 * bottom, so every derived URL captures the base as it was at class load. refConfigUrl later
 * overwrites most endpoints with values from UploadConfigPrefs and rebuilds the ones derived from
 * them, so readers see the configured addresses only after it runs.
 */
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.prefs.UploadConfigPrefs;

/**
 *
 * 通行证sdk接口常量
 *
 */
public class PassportInternalConstant {
	public static final String PASSPORT_URL_AGREEMENT = "https://account.passport.example/static/agreement.html";
	public static final String PASSPORT_URL_PRIVATE_POLICY = "http://corp.passport.example/private.html";
	/**
	 * Read only where a base is computed, at class load and in refConfigUrl; changing it elsewhere
	 * leaves the URLs already built unchanged.
	 */
	public static boolean PUBLIC_ONLINE = true;
	public static boolean DEBUG = false;
	public static String HTTPS_ONLINE_IP = "https://account.passport.example/";
	public static String HTTP_ONLINE_IP = "https://m.account.passport.example/";
	public static String DEV_IP = "http://sdkdev.passport.example:8090/";

	/**
	 * Must stay below the host fields, since a static initializer may not read a field declared
	 * after it.
	 */
	public static String HTTPS_PASSPORT_BASE_URL =  PUBLIC_ONLINE?HTTPS_ONLINE_IP:DEV_IP;
	public static String HTTP_PASSPORT_BASE_URL =  PUBLIC_ONLINE?HTTP_ONLINE_IP:DEV_IP;
	public static String PASSPORT_URL_AUTH_QQ = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/qq";
	public static String PASSPORT_URL_AUTH_WEIBO = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/sina";
	public static String PASSPORT_URL_AUTH_WEIXIN = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/weixin";
	public static String PASSPORT_URL_AUTH_MI = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/xiaomi";
	public static String PASSPORT_URL_AUTH_FACEBOOK = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/facebook";
	public static String PASSPORT_URL_AUTH_OTHER = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/";
	public static String PASSPORT_URL_AUTH_HUAWEI = PASSPORT_URL_AUTH_OTHER + "huawei";
	/**
	 * The query is left open after provider=, so each WAP entry below adds a provider and an empty
	 * client_id= that the caller completes, e.g. this base plus "qq&client_id=" plus the id.
	 */
	public static String HTTPS_PASSPORT_WAP_URL = HTTPS_PASSPORT_BASE_URL + "connect/login?type=wap&provider=";
	public static String PASSPORT_URL_WAP_QQ = HTTPS_PASSPORT_WAP_URL + "qq&client_id=";
	public static String PASSPORT_URL_WAP_WEIBO = HTTPS_PASSPORT_WAP_URL + "sina&client_id=";
	public static String PASSPORT_URL_WAP_REN = HTTPS_PASSPORT_WAP_URL + "renren&client_id=";
	public static String PASSPORT_URL_WAP_BAIDU = HTTPS_PASSPORT_WAP_URL + "baidu&client_id=";
	public static String PASSPORT_URL_LOGOUT = HTTPS_PASSPORT_BASE_URL + "mapp/logout";
	public static String PASSPORT_URL_WAP_LOGIN = HTTPS_PASSPORT_BASE_URL + "wap/login";
	public static String PASSPORT_URL_GETVERIFYCODE = HTTPS_PASSPORT_BASE_URL + "web/sendsms";
	public static String PASSPORT_URL_WAP_REGIST = HTTPS_PASSPORT_BASE_URL + "wap/reguser";
	public static String PASSPORT_URL_WAP_FINDPSW = HTTPS_PASSPORT_BASE_URL + "wap/findpwd";
	public static String PASSPORT_URL_GETLOGINCODE = HTTPS_PASSPORT_BASE_URL + "captcha";
	public static String PASSPORT_URL_REPORT = HTTPS_PASSPORT_BASE_URL + "mapp/stat/report";
	public static String PASSPORT_URL_DYNASTIC_CONFIG = HTTPS_PASSPORT_BASE_URL + "mapp/conf/fetch";
	public static String PASSPORT_URL_GETUSERINFO = HTTPS_PASSPORT_BASE_URL + "mapp/userinfo/getuserinfo";
	public static String PASSPORT_URL_SSO_CHECKAPP = HTTPS_PASSPORT_BASE_URL + "mapp/sso/checkapp";
	//更换sgid
	public static String PASSPORT_URL_SSO_SWAPSGID = HTTPS_PASSPORT_BASE_URL + "mapp/sso/swapsgid";
	// session验证
	public static final String PASSPORT_URL_VERIFY_SGID = HTTPS_PASSPORT_BASE_URL + "session/verify_sid";

	/**************** passport h5 url ************/
	public static String PASSPORT_URL_WAP_LOGIN_INDEX = HTTPS_PASSPORT_BASE_URL + "wap/index";
	public static String PASSPORT_URL_WAP_LOGOUT = HTTPS_PASSPORT_BASE_URL + "wap/logout_redirect";
	//发送短信验证码接口
	public static String PASSPORT_URL_SEND_SMSCODE_LOGIN = HTTPS_PASSPORT_BASE_URL + "wap/smsCodeLogin/sendSms";

	//短信验证码登录接口
	public static String PASSPORT_URL_SMSCODE_LOGIN = HTTPS_PASSPORT_BASE_URL + "wap/smsCode/login";

	// 找回密码
	public static String PASSPORT_URL_SEND_SMSCODE_FIND_PWD = HTTPS_PASSPORT_BASE_URL + "wap/findpwd/sendsms";
	public static String PASSPORT_URL_CHECK_SMSCODE_FIND_PWD = HTTPS_PASSPORT_BASE_URL + "wap/findpwd/checksms";
	public static String PASSPORT_URL_RESET_PASSWORD = HTTPS_PASSPORT_BASE_URL + "wap/findpwd/reset";
	public static String PASSPORT_URL_VERIFY_EMAIL_ACCOUNT = HTTPS_PASSPORT_BASE_URL + "wap/findpwd/check";
	public static String PASSPORT_URL_SEND_EMAIL = HTTPS_PASSPORT_BASE_URL + "wap/findpwd/sendemail";

	/**
	 * Each assignment replaces the field outright with what UploadConfigPrefs returns, so the
	 * prefs must hold the endpoints before this runs. Fields not assigned here, such as the SMS,
	 * find-password, H5 index, PASSPORT_URL_AUTH_MI and PASSPORT_URL_AUTH_FACEBOOK URLs, keep the
	 * values built from the class-load base.
	 */
	public static void refConfigUrl(Context ctx) {

		// Recomputed first so that PASSPORT_URL_DYNASTIC_CONFIG at the end follows the current
		// PUBLIC_ONLINE.
		HTTPS_PASSPORT_BASE_URL = PUBLIC_ONLINE?HTTPS_ONLINE_IP:DEV_IP;
		UploadConfigPrefs config = UploadConfigPrefs.getInstance(ctx);
		PASSPORT_URL_AUTH_QQ = config.getSsoQqInterface();
		PASSPORT_URL_AUTH_WEIBO = config.getSsoWeiboInterface();
		PASSPORT_URL_AUTH_WEIXIN = config.getSsoWxInterface();
		PASSPORT_URL_AUTH_OTHER = config.getSsoOtherInterface();
		// Must come after the line above, or it would append to the old PASSPORT_URL_AUTH_OTHER.
		PASSPORT_URL_AUTH_HUAWEI = PASSPORT_URL_AUTH_OTHER + "huawei";
		PASSPORT_URL_LOGOUT = config.getLogoutInterface();
		PASSPORT_URL_WAP_LOGIN = config.getLoginInterface();
		PASSPORT_URL_GETVERIFYCODE = config.getVerifyCodeInterface();
		PASSPORT_URL_WAP_REGIST = config.getRegistInterface();
		PASSPORT_URL_GETLOGINCODE = config.getLoginCodeInterface();
		PASSPORT_URL_WAP_FINDPSW = config.getFindPswInterface();
		PASSPORT_URL_REPORT = config.getReportInterface();
		PASSPORT_URL_GETUSERINFO = config.getUserInfoInterface();
		PASSPORT_URL_SSO_SWAPSGID = config.getSsoSwapSgidInterface();
		PASSPORT_URL_SSO_CHECKAPP = config.getSsoCheckAppInterface();
		// The configured third-login endpoint gets "?type=wap&provider=" appended, so it must come
		// without a query string; the four provider URLs below must follow this line to pick up
		// the new prefix.
		HTTPS_PASSPORT_WAP_URL = config.getThirdLoginInterface() + "?type=wap&provider=";
		PASSPORT_URL_WAP_QQ = HTTPS_PASSPORT_WAP_URL + "qq&client_id=";
		PASSPORT_URL_WAP_WEIBO = HTTPS_PASSPORT_WAP_URL + "sina&client_id=";
		PASSPORT_URL_WAP_REN = HTTPS_PASSPORT_WAP_URL + "renren&client_id=";
		PASSPORT_URL_WAP_BAIDU = HTTPS_PASSPORT_WAP_URL + "baidu&client_id=";
		// Built from the base rather than the prefs, so only PUBLIC_ONLINE moves this endpoint.
		PASSPORT_URL_DYNASTIC_CONFIG = HTTPS_PASSPORT_BASE_URL + "mapp/conf/fetch";
	}
}
