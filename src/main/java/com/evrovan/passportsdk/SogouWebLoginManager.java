/*
 * Runs the web-based account login. login stores the caller's listener and opens
 * SgWebViewLoginActivity with the client id and secret, and the result comes back through
 * handleResult as a code plus a message. A success code saves the session, the sgid and the raw
 * user JSON before notifying the caller, and each handled code then drops the listener, so one
 * login gets at most one callback. logout signs a request, clears local session data, then sends
 * it, and getUserInfo reads the JSON that handleResult saved.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.SgWebViewLoginActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SogouWebLoginManager extends BaseLoginManager {

	private Context context;

	private String clientId;

	private String clientSecret;

	private String instanceId;

	private static SogouWebLoginManager instance;

	private IResponseUIListener listener;

	private SogouWebLoginManager(String clientId, String clientSecret, Context context) {
		super(clientId, clientSecret, context);
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		instanceId = MobileUtil.getInstanceId(context);
		Logger.i("SogouWebLoginManager",String.format("[SogouWebLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s", context, clientId, instanceId));
	}

	/**
	 * This getInstance is not synchronized, unlike the other managers here. The application
	 * context is taken before construction, so the constructor already receives it.
	 */
	public static SogouWebLoginManager getInstance(Context context, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new SogouWebLoginManager(clientId, clientSecret, context.getApplicationContext());
		}

		return instance;
	}

	public void handleResult(int resultCode, String resultMsg) {

		Logger.i("SogouWebLoginManager", "[result] resultCode="+resultCode+",resultMsg="+resultMsg);

		if (listener != null) {
			// Code 1 is success, code 2 fails with ERR_CODE_LOGIN_CANCEL and code 3 with
			// ERR_CODE_RESULT_FORMAT. Any other code, or a call with no pending listener, is only
			// logged, and the listener stays set for other codes.
			switch (resultCode) {
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(resultMsg);

						// resultMsg has to be a JSON object; if parsing fails the caller gets -8
						// with the raw message and nothing is saved.
						UserSessionManager.getInstance(context).saveSession(jsonObject, false);

						if (jsonObject.has("sgid")) {
							PreferenceUtil.setSgid(context, jsonObject.getString("sgid"));
						}
						PreferenceUtil.setUserinfo(context, jsonObject.toString());

						// The caller gets a freshly parsed copy of resultMsg, not the object
						// passed to saveSession.
						listener.onSuccess(new JSONObject(resultMsg));
					} catch (JSONException e) {
						listener.onFail(-8, resultMsg);
						e.printStackTrace();
					}

					// Cleared after success and failure alike, so a repeated result for the same
					// login is ignored.
					listener = null;
					break;
				case 2:
					listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, resultMsg);
					listener = null;
					break;
				case 3:
					listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, resultMsg);
					listener = null;
					break;
			}
		}
	}

	@Override
	public void destroy() {
		Logger.i("SogouWebLoginManager", "[destroy] [call] mListener="+listener);
		// Only the static instance is cleared; the context and listener remain on the old object.
		instance = null;
	}

	@Override
	public String getThirdPartOpenId() {
		// Always null: no third-party open id is kept for this login type.
		String openId = null;
		Logger.i("SogouWebLoginManager", "[getThirdPartOpenId] [call] openId="+openId);
		return openId;
	}

	@Override
	public void login(Activity activity, String aClassName, IResponseUIListener uiListener, boolean needLoginActHook) {

		Logger.i("SogouWebLoginManager", "##login## [login] [call] activity="+activity.getLocalClassName());

		this.listener = uiListener;
		Intent intent = new Intent();
		intent.setClass(activity, SgWebViewLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("clientId", clientId);
		bundle.putString("clientSecret", clientSecret);

		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

	@Override
	public void logout() {
		PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);

		String sgid = PreferenceUtil.getSgid(context);
        Logger.i("SogouWebLoginManager", "##logout## [logout] [call] sgid="+sgid);

		// Signed like the RenLoginManager logout, but through CommonUtil.getParamsMD5. code is
		// added after signing, so it is not part of its own input.
		HashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("client_id", clientId);
		paramMap.put("instance_id", instanceId);
		paramMap.put("sgid", sgid);
		paramMap.put("code", CommonUtil.getParamsMD5(paramMap, clientSecret));
		request.setParams(paramMap);

		UserSessionManager.getInstance(context).clearSession();
		PreferenceUtil.removeUserinfo(context);
		PreferenceUtil.removeSgid(context);

		// Sent only after the local session, user info and sgid are gone, so the local logout
		// happens whatever the server returns.
		request.execute();
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userInfo = PreferenceUtil.getUserinfo(context);
		Logger.i("SogouWebLoginManager", "[getUserInfo] [call] userInfo="+userInfo);
		if (TextUtils.isEmpty(userInfo)) {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(userInfo);
				listener.onSuccess(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
			}
		}
	}
}
