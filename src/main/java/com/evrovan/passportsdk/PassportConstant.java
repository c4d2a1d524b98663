package com.evrovan.passportsdk;

/**
 * Error codes the SDK reports to IResponseUIListener.onFail besides the server's own status codes
 * and HTTP statuses. ERR_CODE_OK is also the activity result code of a successful assist screen.
 * The codes stay clear of the literal ones used in the SDK (-3, -4, -5, -8, -10, -11, -12, -30,
 * 20221, 20257), of Activity.RESULT_OK/RESULT_CANCELED and of the Weibo answer codes.
 */
public class PassportConstant {
    public static final String ERROR_MSG_DEFAULT = "操作失败，请稍后重试";

    public static final int ERR_CODE_OK = -1000;
    public static final int ERR_CODE_LOGIN_CANCEL = -1001;
    public static final int ERR_CODE_LOGIN_PARAM = -1002;
    public static final int ERR_CODE_LOGIN_SENT_FAILED = -1003;
    public static final int ERR_CODE_NO_NETWORK = -1004;
    public static final int ERR_CODE_NOT_INSTALL = -1005;
    public static final int ERR_CODE_RESULT_FORMAT = -1006;
    public static final int ERR_CODE_SIGN_ERROR = -1007;
    public static final int ERR_CODE_AUTH_DENIED = -1008;
    public static final int ERR_CODE_AUTH_EXCEPTION = -1009;
    public static final int ERR_CODE_REQUEST_CODE_FAILED = -1010;
    public static final int ERR_CODE_USERINFO_NOT_LOGIN = -1011;
    public static final int ERR_CODE_USERINFO_NO_CONTENT = -1012;
    public static final int ERR_CODE_QQ_INFO_NULL = -1013;
    public static final int ERR_CODE_QQ_PARAM_ERR = -1014;
    public static final int ERR_CODE_WB_PARAM_ERR = -1015;
    public static final int ERR_CODE_WECHAT_PARAM_ERR = -1016;
    public static final int ERR_CODE_WEIXIN_NOT_SUPPORT_SSO = -1017;
    public static final int ERR_CODE_FACEBOOK_PARAM_ERR = -1018;

    /** Share outcomes; a successful share reports {"ret": ERR_CODE_USER_SHARE_SUCC}. */
    public static final int ERR_CODE_USER_SHARE_SUCC = -1100;
    public static final int ERR_CODE_USER_SHARE_CANCEL = -1101;
    public static final int ERR_CODE_USER_SHARE_FAIL = -1102;
}
