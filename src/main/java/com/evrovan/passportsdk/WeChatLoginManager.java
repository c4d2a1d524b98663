/*
 * Drives login through WeChat. login records the listener and the third-user flag, checks that
 * WeChat is installed and new enough, stores credentials in WeixinPrefs and sends a SendAuth
 * request with a fixed state. When WeChat answers, callback maps the response code, parseAuthCode
 * pulls code and state out of the returned URL, and the code is posted to the passport auth URL.
 * On success the session, sgid, openid and user JSON are saved. getUserInfo, getThirdPartOpenId
 * and logout later read or clear those stored values.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.prefs.WeixinPrefs;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginManager extends BaseLoginManager implements IOtherSettingManager {
    private Context context;
	private String thirdAppId = "";
	private String clientId = "";
	private String clientSecret = "";
	private String instanceId;
	/**
	 * Set by each login call and read later by callback to choose the isthird request parameter.
	 */
	private boolean thirdUserFlag = false;
	
	/**
	 * Listener for the login in progress; callback reports through it and only logs when it is
	 * null.
	 */
	private IResponseUIListener listener;

	private static WeChatLoginManager instance;
	public IWXAPI iwxapi;
	
	
	/**
	 * The app id and the manifest setup are checked before the WeChat API client is created and
	 * registered with that app id.
	 */
	protected WeChatLoginManager(Context context, String appId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
		this.context = context.getApplicationContext();
		this.thirdAppId = appId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		instanceId = MobileUtil.getInstanceId(this.context);
		
		Logger.i("WeChatLoginManager", String.format("[WeChatLoginManager] mContext=%s, mClientId=%s, mobileAppId=%s, mInstanceId=%s",
				this.context, clientId, thirdAppId, instanceId));
		
		//check appId and manifest config
		ConfigUtils.checkArgs("[WeChatLoginManager] appId", appId);
		ConfigUtils.checkWeChatManifestConfig(context);
		
		iwxapi = WXAPIFactory.createWXAPI(this.context, appId, false);
		iwxapi.registerApp(appId);
	}
	
	/**
	 * Only the first call's arguments, or those of the first call after destroy, take effect;
	 * later calls return the existing manager.
	 */
	public static synchronized ILoginManager getInstance(Context context, String appId, String appKey, String clientId, String clientSecret)
	{
		if (instance == null)
			instance = new WeChatLoginManager(context, appId, clientId, clientSecret);
		return instance;
	}

	public static LoginManagerFactory.ProviderType getProviderType() {
		return LoginManagerFactory.ProviderType.WECHAT;
	}

	@Override
	public void login(Activity activity, String permission, 
			IResponseUIListener listener, boolean getThirdUserInfo) {

        this.listener = listener;
        thirdUserFlag = getThirdUserInfo;

		// The install and version checks return early with their own error codes, so on failure no
		// preferences are written and no request is sent.
		if (!iwxapi.isWXAppInstalled()) {
            notifyFail(PassportConstant.ERR_CODE_NOT_INSTALL,"未安装微信", this.listener);
			return;
		}

		if (!isSupportSSOLogin(activity)) {
			notifyFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO,"微信版本太低，不支持登陆", this.listener);
			return;
		}
		Logger.i("WeChatLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" +thirdUserFlag);

		
		//版本信息合法时设置认证信息
		WeixinPrefs mWeixinPref = new WeixinPrefs(context);
		// Credentials and type 1 are saved before sending; callback resets the type as soon as
		// WeChat replies.
		mWeixinPref.setCredentials(thirdAppId, clientId, clientSecret);
		mWeixinPref.setType(1);
		
	    final SendAuth.Req req = new SendAuth.Req();
	    req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";
	    //sogou_sdk值为登录时回放的标志
	    req.state = "sogou_sdk";
	    // sendReq hands control to WeChat, so the result arrives later through callback, not
	    // through this method.
	    iwxapi.sendReq(req);
	}
	
	@Override
	public boolean isSupportSSOLogin(Activity activity)
	{
		boolean isSupport = false;
		
		// Stays false when WeChat is not installed or its package cannot be found.
		if (iwxapi.isWXAppInstalled()) {
			try {	
				//判断微信版本是否支持单点登陆
				PackageInfo wxPackageInfo = activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				// Only the first two dot-separated parts count: 4.5.1 splits into 4 and 5, and 5
				// is not above 5, so it gives false, while 4.6 or 6.0 give true. A missing
				// version, fewer than two parts or non-numeric leading parts are treated as
				// supported.
				if (wxPackageInfo == null || TextUtils.isEmpty(wxPackageInfo.versionName))
					isSupport = true;
				else {
					String wxNewVersion = wxPackageInfo.versionName;
					String[] wxNewVerArray = wxNewVersion.split("\\.");
					if (wxNewVerArray.length < 2 || !CommonUtil.isNumeric(wxNewVerArray[0]) || !CommonUtil.isNumeric(wxNewVerArray[1]))
						isSupport = true;
					else
						if (Integer.valueOf(wxNewVerArray[0]) < 4 ||
								(Integer.valueOf(wxNewVerArray[0]) == 4 && Integer.valueOf(wxNewVerArray[1]) <= 5))
							isSupport = false;
						else
							isSupport = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		Logger.i("WeChatLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);
		return isSupport;
	}

	
	private void notifyFail(int errCode,String msg, IResponseUIListener listener) {
		Logger.i("WeChatLoginManager", "[failResult] [login wx fail] errCode=" + errCode + ",errMsg=" + msg);
		if (listener != null)
			listener.onFail(errCode, msg);
	}

	/**
	 * 此回调方法在调用login后发起wx请求，之后wx授权结束后wx会自动回调，再该回调中执行网络请求
	 * @param resp
	 * @param bundle
	 */
	public void callback(BaseResp resp, Bundle bundle) {
		// The type saved by login is reset first, whatever the outcome.
		new WeixinPrefs(context).resetType();
		int errCode = resp.errCode;
		String errStr = resp.errStr;
		Logger.i("WeChatLoginManager", "[callback] [wx result] errCode=" + errCode + ",errStr=" + errStr);
		
        if (listener == null) {
			Logger.i("WeChatLoginManager", "[callback] [fail because login listener is null]");
        } else {
			switch (errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String mCode = parseAuthCode(bundle);
				// An empty code means parseAuthCode has already reported the failure, so nothing
				// more is sent here.
				if (!TextUtils.isEmpty(mCode))
					loginSogouPassport(mCode, thirdUserFlag, listener);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
                notifyFail(PassportConstant.ERR_CODE_AUTH_DENIED,"用户拒绝", listener);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
                notifyFail(PassportConstant.ERR_CODE_LOGIN_CANCEL,"用户取消1", listener);
				break;
			// Unsupported, communication and unknown errors all share one failure code.
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			case BaseResp.ErrCode.ERR_COMM:
			//其他错误
			default:
                notifyFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED,"登陆请求失败", listener);
				break;
			}
        }
	}

	/**
	 * 从微信的返回值中截取微信授权后返回的code
	 * @param bundle
	 * @return
	 */
	private String parseAuthCode(Bundle bundle) {
		String authCode = "";
		String respUrl = bundle.getString("_wxapi_sendauth_resp_url");
		// A missing response URL is reported as an outdated WeChat version and yields an empty
		// code.
		if (respUrl == null) {
            notifyFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO,"微信版本太低，请升级", listener);
		}
		else {
			// Example: a URL ending in ?code=abc&state= plus the state sent by login splits into
			// its query, then into two pairs, and yields abc.
			String[] u = respUrl.split("\\?");
			if (u == null || u.length < 2) {
                notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,"code解析错误", listener);
				return authCode;
			}
			String[] vars = u[1].split("&");
			// At least two query pairs are required, since both state and code must be present.
			if (vars == null || vars.length < 2) {
                notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,"code解析错误", listener);
				return authCode;
			}
			
			JSONObject jo = new JSONObject();
			for (int i = 0; i < vars.length; i++) {
				String[] var = vars[i].split("=");
				// Pairs that do not split into exactly one key and one value, such as a value
				// containing '=', are skipped, and a repeated key keeps its last value.
				if(var.length == 2) {
					try {
						jo.put(var[0], var[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The state must equal the one login sent; a missing or different state fails before
			// code is read.
			if (jo.has("state")) {
				try {
					String state = jo.getString("state");
					//响应前的请求state没有改变
					if (!"sogou_sdk".equals(state)) {
                        notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,"state错误", listener);
						return authCode;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
                notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,"state错误", listener);
				return authCode;
			}	
			
			if (jo.has("code")) {
				try {
					authCode = jo.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
                notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED,"code解析错误", listener);
				return authCode;
			}
		}
		
		return authCode;
	}

	/**
	 * 将授权后的wx code发送到Sogou服务器进行登陆, 获取sgid
	 * @param code
	 * @param getthirduser
	 */
	private void loginSogouPassport(String code, boolean getthirduser, final IResponseUIListener listener2) {
		Logger.i("WeChatLoginManager", "[loginSogouPassport] code=" + code + ",isThird=" + getthirduser);
		// The inner listener stores the session and preferences before passing the result on, so
		// the caller sees success only after storage.
		PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_WEIXIN,
				11, 0,new IResponseUIListener() {
					
					@Override
					public void onSuccess(JSONObject obj) {
						Logger.i("WeChatLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + obj.toString());
						try {
							// saveSession runs first, so if a later getString throws, the session
							// is already saved while the caller receives -8 with the exception
							// text.
							UserSessionManager.getInstance(context).saveSession(obj, false);
							
							if(obj.has("sgid")){
								PreferenceUtil.setSgid(context, obj.getString("sgid"));
							}
							
							if(obj.has("openid")){
								PreferenceUtil.setThirdPartOpenId(context, obj.getString("openid"));
							}

	                        String userInfo = obj.toString();
	                        // The whole response is stored as user info, which getUserInfo later
	                        // parses back.
	                        PreferenceUtil.setUserinfo(context, userInfo);
							listener2.onSuccess(obj);
						} catch (JSONException e) {
							e.printStackTrace();
							SogouPlus.onException(e);
							listener2.onFail(-8,e.toString());
						}
					}
					
					@Override
					public void onFail(int errCode, String msg) {
						Logger.i("WeChatLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + msg);
						listener2.onFail(errCode, msg);
					}
				});

		// LinkedHashMap keeps the parameters in insertion order.
		HashMap<String, String> requestParams = new LinkedHashMap<String, String>();
        String appIdTpye = "1"; 
        String instance = this.instanceId;

        requestParams.put("tcode", code);
        requestParams.put("appid_type", appIdTpye);
        requestParams.put("client_id", clientId);
        requestParams.put("instance_id", instance);
        // Sends 1 or 0 from the flag recorded by the most recent login.
        requestParams.put("isthird", getthirduser?"1":"0");
        requestParams.put("third_appid", thirdAppId);
		request.setParams(requestParams);
		request.execute();
	}

	@Override
	public void logout(){
		// After destroy the context is null, so logout returns without sending or clearing
		// anything.
		if (context == null) {
			Logger.i("WeChatLoginManager", "##logout## [logout] [call] [fail, because context is null]");
			return ;
		}
		
		String sgid = PreferenceUtil.getSgid(context);
		Logger.i("WeChatLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);
		PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT,
				11, 0,null);

		HashMap<String, String> requestParams = new LinkedHashMap<String, String>();

        requestParams.put("client_id", clientId);
        requestParams.put("instance_id", instanceId);
        requestParams.put("sgid", sgid);
        // The code is an MD5 over the three parameters above with the client secret, computed
        // before it is added so it does not cover itself.
        String code = CommonUtil.getParamsMD5(requestParams, clientSecret);
        requestParams.put("code", code);

		request.setParams(requestParams);
		request.execute();

        // Local session and preferences are cleared right after the request starts, without
        // waiting for it, since the request has no listener.
        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
	}

	@Override
	public void destroy() {
		Logger.i("WeChatLoginManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener + ", iwxapi=" + iwxapi);
		
		// Clearing the static instance lets getInstance build a new manager; this object can no
		// longer reach WeChat or preferences.
		context = null;
		listener = null;
		iwxapi = null;
		instance = null;
	}
	
	@Override
	public boolean isInstalled(Activity context) {
		boolean isInstalled = iwxapi.isWXAppInstalled();
		Logger.i("WeChatLoginManager", "[isInstalled] [call] isInstalled=" + isInstalled);
		return isInstalled;
	}

	@Override
	public void getUserInfo(IResponseUIListener listenr) {
		String userInfo = PreferenceUtil.getUserinfo(context);
		Logger.i("WeChatLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
		// Missing or empty stored user info fails with no content, and stored text that is not
		// valid JSON fails with a format error.
		if (TextUtils.isEmpty(userInfo))
            listenr.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT,"没有用户信息");
		else {
			try {
				JSONObject result = new JSONObject(userInfo);
                listenr.onSuccess(result);
			} catch (JSONException e) {
				e.printStackTrace();
                listenr.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT,"用户信息格式不正确");
			}
		}
	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(context);
		Logger.i("WeChatLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		// Never returns null: a missing or empty open id becomes an empty string.
		return TextUtils.isEmpty(openId) ? "" : openId;
	}

	public void setIResponseUIListener(IResponseUIListener l) {
		// Only fills the listener when none is set, so it never replaces the one recorded by
		// login.
		if (listener == null)
			listener = l;
	}

    public void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener l) {
    }
}
