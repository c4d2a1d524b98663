/*
 * Persists upload and logging switches, HTTP settings and a set of request URLs in the
 * package-prefixed "pp_uploadConfig" file. Every call goes through SharedPrefsUtil, so each
 * reopens the file and each setter commits on its own. String getters use getPrefStringOr, so an
 * absent or empty stored value yields a built-in default: a fixed number for retries and config
 * time, or a passport base URL constant plus a path for each interface. Boolean switches are
 * stored with putPrefBoolean and string settings with putPrefStringChecked. An override lasts
 * until another value is written, and writing "" brings the default back on the next read.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;

import com.evrovan.passportsdk.PassportInternalConstant;

/**
 * 上传log信息开关及接口配置
 */
public class UploadConfigPrefs {

    /**
     * 上传信息 存储文件名
     */
    private static final String FILE_NAME = "pp_uploadConfig";

    /**
     * Keys in the upload-config file; a setter and getter are paired only by sharing one of these
     * strings, so renaming a key strands values already stored under the old name.
     */
    private static final String PARAM_PRO_ENBALE = "product_enable";
    private static final String PARAM_ERRORLOG_ENABLE = "errorlog_enable";
    private static final String PARAM_NETFLOW_ENABLE = "netflow_enable";
    private static final String PARAM_RESPONSE_ENABLE = "response_enable";
    private static final String PARAM_EXCEPTION_ENABLE = "exception_enable";
    private static final String PARAM_COMMLOG_ENABLE = "commlog_enable";
    private static final String PARAM_HTTP_TIME_OUT = "http_timeOut";
    private static final String PARAM_HTTP_RETRY_TIMES = "http_retryTimes";
    private static final String PARAM_TIME_GAP_M = "timeGap_m";
    private static final String PARAM_LIMIT_WIFI = "limit_wifi";
    private static final String PARAM_LIMIT_MOBILE = "limit_mobile";
    private static final String PARAM_CONFIG_TIME = "config_time";
    private static final String PARAM_REPORT_INTF = "interface_report";
    private static final String PARAM_LOG_INTF_LOGIN = "interface_pp_login";
    private static final String PARAM_LOG_INTF_LOGIN_CODE = "interface_pp_loginCode";
    private static final String PARAM_LOG_INTF_VERIFY_CODE = "interface_pp_verifyCode";
    private static final String PARAM_LOG_INTF_REGIST = "interface_pp_regist";
    private static final String PARAM_LOG_INTF_LOGOUT = "interface_logout";
    private static final String PARAM_LOG_INTF_FIND_PSW = "interface_pp_findPsw";
    private static final String PARAM_LOG_INTF_THIRD_LOGIN = "interface_pp_third_login";
    private static final String PARAM_LOG_INTF_GET_USER_INFO = "interface_pp_getuserinfo";
    private static final String PARAM_LOG_INTF_SSO_SWAP_SGID = "interface_sso_swapSgid";
    private static final String PARAM_LOG_INTF_SSO_CHECK_APP = "interface_sso_checkApp";
    private static final String PARAM_LOG_INTF_SSO_THIRD_QQ = "interface_sso_qq";
    private static final String PARAM_LOG_INTF_SSO_THIRD_WX = "interface_sso_wx";
    private static final String PARAM_LOG_INTF_SSO_THIRD_WEIBO = "interface_sso_weibo";
    private static final String PARAM_LOG_INTF_SSO_THIRD_OTHER = "interface_sso_other";

    /**
     * Created on the first getInstance call; contexts passed on later calls are ignored.
     */
    private static UploadConfigPrefs instance;
    private Context context;

    private UploadConfigPrefs(Context context) {
        // Keeps the application context, so the singleton does not hold on to a shorter-lived
        // context such as the caller's Activity.
        this.context = context.getApplicationContext();
    }

    public static UploadConfigPrefs getInstance(Context context) {
        // The context matters only on this first call and must be non-null then, because the
        // constructor calls getApplicationContext on it.
        if (instance == null) {
            instance = new UploadConfigPrefs(context);
        }
        return instance;
    }

    public String getRetryTimes() {
        // Kept as text; a missing or empty stored value yields "5", and turning it into a number
        // is left to the caller.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_HTTP_RETRY_TIMES, "5");
    }

    public void setLimitMobile(String limitMobile) {
        // Stored as text without any check of its content.
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LIMIT_MOBILE, limitMobile);
    }

    public void setExceptionEnable(boolean enable) {
        // Stored as a native boolean, so it has to be read back with getBoolean under the same
        // key, not as a string.
        SharedPrefsUtil.putPrefBoolean(context, FILE_NAME, PARAM_EXCEPTION_ENABLE, enable);
    }

    public String getConfigTime() {
        // Returns "0" when no config time has been stored or the stored one is empty.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_CONFIG_TIME, "0");
    }

    public void setLimitWifi(String limitWifi) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LIMIT_WIFI, limitWifi);
    }

    public void setNetflowEnable(boolean enable) {
        SharedPrefsUtil.putPrefBoolean(context, FILE_NAME, PARAM_NETFLOW_ENABLE, enable);
    }

    public String getSsoQqInterface() {
        // Default is HTTPS_PASSPORT_BASE_URL plus the QQ after-auth path; a value from
        // setSsoQqInterface replaces it until "" is written.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_QQ, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/qq");
    }

    public void setConfigTime(String configTime) {
        // getConfigTime returns this text unchanged unless it is empty.
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_CONFIG_TIME, configTime);
    }

    public void setProductEnable(boolean enable) {
        SharedPrefsUtil.putPrefBoolean(context, FILE_NAME, PARAM_PRO_ENBALE, enable);
    }

    public String getSsoWeiboInterface() {
        // Weibo after-auth default, also built on the HTTPS base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_WEIBO, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/sina");
    }

    public void setRetryTimes(String retryTimes) {
        // Writing "" here makes getRetryTimes fall back to "5" on its next call, because an empty
        // value counts as unset.
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_HTTP_RETRY_TIMES, retryTimes);
    }

    public void setErrorlogEnable(boolean enable) {
        SharedPrefsUtil.putPrefBoolean(context, FILE_NAME, PARAM_ERRORLOG_ENABLE, enable);
    }

    public String getSsoWxInterface() {
        // WeChat after-auth default, built on the HTTPS base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_WX, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/weixin");
    }

    public void setHttpTimeOut(String httpTimeOut) {
        // Timeout is stored as text as given; nothing here checks that it is a number.
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_HTTP_TIME_OUT, httpTimeOut);
    }

    public void setResponseEnable(boolean enable) {
        SharedPrefsUtil.putPrefBoolean(context, FILE_NAME, PARAM_RESPONSE_ENABLE, enable);
    }

    public String getSsoOtherInterface() {
        // Default stops at the shared after-auth path with its trailing slash, with no provider
        // segment as in the QQ, WeChat and Weibo defaults.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_OTHER, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/");
    }

    public void setTimeGapM(String timeGapM) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_TIME_GAP_M, timeGapM);
    }

    public void setCommlogEnable(boolean enable) {
        SharedPrefsUtil.putPrefBoolean(context, FILE_NAME, PARAM_COMMLOG_ENABLE, enable);
    }

    public String getSsoCheckAppInterface() {
        // SSO check-app default, built on the HTTPS base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_SSO_CHECK_APP, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "mapp/sso/checkapp");
    }

    public void setLoginInterface(String loginInterface) {
        // Same key that getLoginInterface reads, so this replaces the HTTP-based login default.
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_LOGIN, loginInterface);
    }

    public String getSsoSwapSgidInterface() {
        // SSO swap default, built on the HTTPS base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_SSO_SWAP_SGID, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "mapp/sso/swapsgid");

    }

    public void setLoginCodeInterface(String loginCodeInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_LOGIN_CODE, loginCodeInterface);
    }

    public String getThirdLoginInterface() {
        // Third-party login default, built on the HTTPS base constant like the SSO defaults.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_THIRD_LOGIN, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + "connect/login");
    }

    public void setUserInfoInterface(String userInfoInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_GET_USER_INFO, userInfoInterface);
    }

    public String getLogoutInterface() {
        // The logout default, like those of login, register, find-password, verify-code, captcha,
        // user-info and report, is built on HTTP_PASSPORT_BASE_URL, not the HTTPS constant used by
        // the SSO and third-party defaults.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_LOGOUT, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "mapp/logout");

    }

    public void setSsoCheckAppInterface(String ssoCheckAppInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_SSO_CHECK_APP, ssoCheckAppInterface);
    }

    public String getLoginInterface() {
        // With nothing stored, the result is HTTP_PASSPORT_BASE_URL followed by "wap/login".
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_LOGIN, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "wap/login");
    }

    public void setSsoSwapSgidInterface(String ssoSwapSgidInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_SSO_SWAP_SGID, ssoSwapSgidInterface);
    }

    public String getVerifyCodeInterface() {
        // Verify-code default path is "web/sendsms" under the HTTP base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_VERIFY_CODE, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "web/sendsms");

    }

    public void setVerifyCodeInterface(String verifyCodeInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_VERIFY_CODE, verifyCodeInterface);
    }

    public String getRegistInterface() {
        // Register default path is "wap/reguser" under the HTTP base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_REGIST, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "wap/reguser");
    }

    public void setRegistInterface(String registInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_REGIST, registInterface);
    }

    public String getLoginCodeInterface() {
        // The login-code default path is "captcha"; setLoginCodeInterface writes the override
        // under the same key.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_LOGIN_CODE, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "captcha");
    }

    public void setReportInterface(String reportInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_REPORT_INTF, reportInterface);
    }

    public String getUserInfoInterface() {
        // User-info default path is "mapp/userinfo/getuserinfo" under the HTTP base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_GET_USER_INFO, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "mapp/userinfo/getuserinfo");
    }

    public void setSsoQqInterface(String ssoQqInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_QQ, ssoQqInterface);
    }

    public String getFindPswInterface() {
        // Find-password default path is "wap/findpwd" under the HTTP base constant.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_LOG_INTF_FIND_PSW, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "wap/findpwd");
    }

    public void setSsoWeiboInterface(String ssoWeiboInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_WEIBO, ssoWeiboInterface);
    }

    public String getReportInterface() {
        // Report default path is "mapp/stat/report" under the HTTP base constant;
        // setReportInterface overrides it.
        return SharedPrefsUtil.getPrefStringOr(context, FILE_NAME, PARAM_REPORT_INTF, PassportInternalConstant.HTTP_PASSPORT_BASE_URL + "mapp/stat/report");
    }

    public void setSsoWxInterface(String ssoWxInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_WX, ssoWxInterface);
    }

    public void setThirdLoginInterface(String thirdLoginInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_THIRD_LOGIN, thirdLoginInterface);
    }

    public void setLogoutInterface(String logoutInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_LOGOUT, logoutInterface);
    }

    public void setFindPswInterface(String findPswInterface) {
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_FIND_PSW, findPswInterface);
    }

    public void setSsoOtherInterface(String ssoOtherInterface) {
        // Replaces the generic after-auth default returned by getSsoOtherInterface.
        SharedPrefsUtil.putPrefStringChecked(context, FILE_NAME, PARAM_LOG_INTF_SSO_THIRD_OTHER, ssoOtherInterface);
    }

}
