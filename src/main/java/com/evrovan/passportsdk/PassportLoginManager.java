/*
 * Drives account login against the passport service: password or SMS-code login, SMS and captcha
 * requests, logout and refreshing user info. One shared instance holds the client credentials, a
 * token hashed from its creation time and the device instance id. Every call builds a
 * PassportHttpRequest against a URL read from PassportInternalConstant at call time. Successful
 * logins store the session through UserSessionManager and cache sgid and the user JSON in
 * PreferenceUtil, which getSgid, getUserInfo, requestUserInfo and logout read back.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.ImageDownloadTask;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录通行证manager类
 * 
 */
public class PassportLoginManager {
	private Context appContext;
	private String clientId;
	private String clientSecret;
	// 获取验证码是需要提供token，不能为空
	private String token;
	private String instanceId;
	private static PassportLoginManager instance = null;
	
	private PassportLoginManager(Context context, String clientId, String clientSecret) {
		// 使用Application的Context，以免内存泄露
		this.appContext = context.getApplicationContext();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// MD5 of the creation time in milliseconds, fixed for this instance; it fills in wherever
		// a caller passes a null token, so getCheckCode(null, ..) and a later login with a null
		// token send the same value.
		this.token = CommonUtil.String2MD5(System.currentTimeMillis() + "");
		this.instanceId = MobileUtil.getInstanceId(appContext);
		Logger.i("PassportLoginManager", String.format("[PassportLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mToken=%s, mInstanceId=%s", 
				appContext, this.clientId, "***", this.token, this.instanceId));
	}
	
	/**
	 * Only the first call's arguments take effect; later calls return the existing instance even
	 * with a different clientId or clientSecret, until destroy clears it.
	 */
	public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new PassportLoginManager(context, clientId, clientSecret);
		}
		return instance;
	}
	
	/**
	 * 销毁passport
	 */
	public void destroy() {
		Logger.i("PassportLoginManager", "[destroy] [call] mContext=" + appContext + ", mInstance=" + instance);
		appContext = null;
		// Once the static slot is empty the next getInstance builds a new manager with a fresh
		// token; this released object keeps a null appContext.
		instance = null;
	}
	
	/**
	 * 获取验证码图片
	 * @param token 使用客户端使用的token，若无，传入null即可
	 * @param listener 获取验证码的回调接口
	 */
	public void getCheckCode(String token, ImageDownloaderListener listener) {
		Logger.i("PassportLoginManager", "[getCheckCode] [call] token=" + token);
		if (token == null) {
			token = this.token;
		}
		
		// The captcha image is tied to the token sent in the query, so a login must later send the
		// same token with the typed code.
		ImageDownloadTask loginCodeRequest = new ImageDownloadTask(PassportInternalConstant.PASSPORT_URL_GETLOGINCODE + "?token=" + token, listener, "下载验证码失败!");
        loginCodeRequest.start(0);	
	}

	/**
	 * 获取sgid
	 * @return sgid
	 */
	public String getSgid() {
		String sgId = PreferenceUtil.getSgid(appContext);
		Logger.i("PassportLoginManager", "[getSgid] [call] sgId=" + sgId);
		return sgId;
	}
	
	/**
	 * 获取用户登录后的用户信息
	 * @param listener UI回调接口
	 */
	public void getUserInfo(IResponseUIListener listener) {
		// Answers at once from the cache written by a login or requestUserInfo: null or empty text
		// gives ERR_CODE_USERINFO_NO_CONTENT and unparsable text gives ERR_CODE_RESULT_FORMAT.
		// listener must be non-null.
		String userInfoStr = PreferenceUtil.getUserinfo(appContext);
		Logger.i("PassportLoginManager", "[getUserInfo] [call] userInfo=" + userInfoStr);
		if (TextUtils.isEmpty(userInfoStr)) {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
		} else {
			try {
				JSONObject userInfoObj = new JSONObject(userInfoStr);
				listener.onSuccess(userInfoObj);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
			}
		}
	}
	
	/**
	 * 使用用户名密码登录
	 * @param account 用户名
	 * @param password 密码
	 * @param checkCode 验证码，初始为null，不需要验证码时则为null
	 * @param listener UI回调接口
	 */
	public void login(final String account, String password,
					  String checkCode, String token, 
					  final IResponseUIListener listener) {
		Logger.i("PassportLoginManager", "##login## [login] [call] account=" + account + 
				", checkCode=" + checkCode + ", token=" + token);
		PassportHttpRequest loginRequest = new PassportHttpRequest(appContext, 
				PassportInternalConstant.PASSPORT_URL_WAP_LOGIN, 11,
				0, new IResponseUIListener() {
					
					@Override
					public void onSuccess(JSONObject result) {
						Logger.i("PassportLoginManager", "[login.onSuccess] [login passport by account password] result=" + result.toString());
						try {
							// Removed before saving, so neither the session nor the cached user
							// info carries it.
							result.remove("avatarurl");
							// 保存session
							UserSessionManager.getInstance(appContext).saveSession(result, false);
							// sgid is cached only when the response has it; otherwise a previously
							// stored sgid stays.
							if (result.has("sgid")) {
								PreferenceUtil.setSgid(appContext, result.getString("sgid"));
							}
							PreferenceUtil.setUserinfo(appContext, result.toString());
							if (listener != null) {
								listener.onSuccess(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
							SogouPlus.onException(e);
							if (listener!= null) {
							 // Any failure while storing turns the login into onFail with code -8
							 // and the exception message, even though the server accepted it and
							 // some parts may already be saved.
							 listener.onFail(-8, e.getMessage());
							}
						}
					}
					
					@Override
					public void onFail(int errCode, String errMsg) {
						Logger.i("PassportLoginManager", "[login.onFail] [login passport by account] errCode=" + errCode 
								+ ", errMsg=" + errMsg);
						if (listener != null) {
							listener.onFail(errCode, errMsg);
						}
					}
				});
		
		loginRequest.addParam("client_id", clientId);
		loginRequest.addParam("username", account);
		// The password is sent as its MD5 hash; it must be non-null, or this line throws before
		// any request starts.
		loginRequest.addParam("password", CommonUtil.String2MD5(password.toString()));
		loginRequest.addParam("ru", "http://www.portal.example");
		loginRequest.addParam("v", "0");
		// A null token means the instance token, matching getCheckCode's default; captcha is added
		// only when the caller passes one.
		if (token == null) {
			loginRequest.addParam("token", this.token + "");
		} else {
			loginRequest.addParam("token", token + "");
		}
		if (checkCode != null) {
			loginRequest.addParam("captcha", checkCode + "");
		}
		loginRequest.execute();
	}
	
	/**
	 * 使用短信验证码登录
	 * @param account 手机号
	 * @param smsCode 短信验证码
	 * @param checkCode 图形验证码，初始为null，不需要验证码时则为null
	 * @param token 图形验证码token，初始为null，不需要验证码时则为null
	 * @param listener UI回调接口
	 */
	public void loginBySmsCode(final String account, String smsCode,
							   String checkCode, String token,
							   final IResponseUIListener listener) {
		Logger.i("PassportLoginManager", "##login## [loginBySmsCode] [call] account=" + account + 
				",smsCode=" + smsCode + ",checkCode=" + checkCode + ",token=" + token);
		PassportHttpRequest loginRequest = new PassportHttpRequest(appContext, 
				PassportInternalConstant.PASSPORT_URL_SMSCODE_LOGIN, 11,
				0, new IResponseUIListener() {
			
			@Override
			public void onSuccess(JSONObject result) {
				Logger.i("PassportLoginManager", "[loginBySmsCode.onSuccess] [login passport by sms code] result=" + result.toString());
				try {
					result.remove("avatarurl");
					// 保存session
					UserSessionManager.getInstance(appContext).saveSession(result, false);
					if (result.has("sgid")) {
						PreferenceUtil.setSgid(appContext, result.getString("sgid"));
					}
					PreferenceUtil.setUserinfo(appContext, result.toString());
					if (listener != null) {
						listener.onSuccess(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SogouPlus.onException(e);
					if (listener!= null) {
					 listener.onFail(-8, e.getMessage());
					}
				}
			}
			
			@Override
			public void onFail(int errCode, String errMsg) {
				Logger.i("PassportLoginManager", "[loginBySmsCode.onFail] [login passport by sms code] errCode=" + errCode 
						+ ",errMsg=" + errMsg);
				if (listener != null) {
					listener.onFail(errCode, errMsg);
				}
			}
		});
		loginRequest.addParam("mobile", account);
		loginRequest.addParam("smsCode", smsCode);
		loginRequest.addParam("v", "0");
		loginRequest.addParam("client_id", clientId);
		// Unlike login, empty strings are skipped as well, and no instance token is put in, so a
		// token is sent only when the caller supplies one.
		if (!TextUtils.isEmpty(checkCode)) {
			loginRequest.addParam("captcha", checkCode);
		}
		if (!TextUtils.isEmpty(token)) {
			loginRequest.addParam("token", token);
		}
		loginRequest.execute();
	}
	
	/**
	 * 登出
	 */
	public void logout() {
		// 不需要回调函数
		PassportHttpRequest logoutRequest = new PassportHttpRequest(appContext, 
				PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 
				0, null);
		// Read before the local clearing below, which removes it.
		String sgid = PreferenceUtil.getSgid(appContext);
		Logger.i("PassportLoginManager", "##logout## [logout] [call] sgid=" + sgid +
				",clientId=" + clientId);
		
		// 参数必须有序
		LinkedHashMap<String, String> commonMap = new LinkedHashMap<String, String>();
		commonMap.put("client_id", clientId);
		commonMap.put("instance_id", instanceId);
		commonMap.put("sgid", sgid);
		// Signs client_id, instance_id and sgid in that insertion order with clientSecret; code is
		// added afterwards, so it is not among the signed values.
		String sgSign = CommonUtil.getParamsMD5(commonMap, clientSecret);
		commonMap.put("code", sgSign);
		logoutRequest.setParams(commonMap);

		// 先清除本地usersession
		UserSessionManager.getInstance(appContext).clearSession();
		// 清除用户信息和sgid
		PreferenceUtil.removeUserinfo(appContext);
		PreferenceUtil.removeSgid(appContext);
		// Local state is already cleared and no listener is attached, so the user is logged out
		// locally whatever the server replies.
		logoutRequest.execute();
	}

	/**
	 * 下载最新的用户信息
	 * @param listener 获取信息后回调
	 */
	public void requestUserInfo(final IResponseUIListener listener) {
		Logger.i("PassportLoginManager", "[requestUserInfo] [call]");
		IResponseUIListener returnListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject result) {
				// Caches the full response, avatarurl included, replacing what login stored;
				// listener must be non-null because both callbacks call it directly.
				PreferenceUtil.setUserinfo(appContext, result.toString());
				listener.onSuccess(result);
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				listener.onFail(errCode, errMsg);
			}
		};
		PassportHttpRequest userInfoRequest = new PassportHttpRequest(appContext, 
				PassportInternalConstant.PASSPORT_URL_GETUSERINFO, 11, 
				0, returnListener);
		long timestamp = System.currentTimeMillis();
		// The signature is the MD5 of instance id, clientId, clientSecret and timestamp joined
		// without separators; ct sends the same timestamp so the server can rebuild it, e.g. with
		// ct=1000 the hashed string ends in clientSecret followed by 1000.
		String sigStr = MobileUtil.getInstanceId(appContext)
						+ clientId + clientSecret + timestamp;
		// Uses the sgid cached by a previous login.
		userInfoRequest.addParam("sgid", getSgid());
		userInfoRequest.addParam("client_id", clientId);
		userInfoRequest.addParam("ct", timestamp + "");
		userInfoRequest.addParam("code", CommonUtil.String2MD5(sigStr));
		userInfoRequest.execute();
	}
	
	/**
	 * 发送短信验证码
	 * @param account 手机号
	 * @param checkCode 图形验证码
	 * @param token 图形验证码token
	 * @param listener 接口回调
	 */
	public void sendSmsCode(String account, String checkCode, String token,
							IResponseUIListener listener) {
		Logger.i("PassportLoginManager", "[sendSmsCode] [call] account=" + account + 
				", checkCode=" + checkCode + ", token=" + token);
		PassportHttpRequest sendCodeRequest = new PassportHttpRequest(appContext,
				PassportInternalConstant.PASSPORT_URL_SEND_SMSCODE_LOGIN, 11,
				0, listener);
		// The caller's listener is passed straight through, so it gets the server result with
		// nothing cached here.
		sendCodeRequest.addParam("mobile", account);
		sendCodeRequest.addParam("client_id", clientId);
		// Captcha and token are sent only when non-empty, as in loginBySmsCode.
		if (!TextUtils.isEmpty(checkCode)) {
			sendCodeRequest.addParam("captcha", checkCode);
		}
		if (!TextUtils.isEmpty(token)) {
			sendCodeRequest.addParam("token", token);
		}
		sendCodeRequest.execute();
	}
	
}
