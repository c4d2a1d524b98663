/*
 * Implements login, logout and cached user-info lookup for the RENREN provider as a process-wide
 * singleton. Login only stores the caller's listener in the public static field and opens
 * WebViewLoginActivity, so whatever completes the web flow has to read RenLoginManager.listener to
 * report back. Logout builds a signed request from the client id, the device instance id and the
 * stored sgid, wipes the local session and stored user data, then sends the request. getUserInfo
 * never calls the network; it parses the JSON string last saved in preferences.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.activity.WebViewLoginActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RenLoginManager extends BaseLoginManager {

	/**
	 * Holds the application context rather than the Activity passed in, so the singleton does not
	 * keep an Activity alive; after destroy it is null, and any later call on this same object
	 * hands null to PreferenceUtil.
	 */
	private Context context;
	private String clientId;
	private String clientSecret;
	/**
	 * Device instance id, read once at construction and sent as instance_id in the logout request.
	 */
	private String instanceId;

	private static RenLoginManager instance;
	/**
	 * Public and static, so code outside this class can reach it; each login overwrites it and
	 * destroy clears it.
	 */
	public static IResponseUIListener listener;

	private RenLoginManager(Context context, String weboAppKey, String clientId, String clientSecret) {
		super(clientId, clientSecret, context);
		this.context = context.getApplicationContext();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		instanceId = MobileUtil.getInstanceId(this.context);
		Logger.i("RenLoginManager", String.format("[RenLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s", this.context, clientId, instanceId));
	}

	/**
	 * Only the first call's arguments take effect; later calls return the same instance even with
	 * a different client id or secret, until destroy resets it. synchronized keeps two threads
	 * from building two instances.
	 */
	public synchronized static ILoginManager getInstance(Context context, String weibiAppKey, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new RenLoginManager(context, weibiAppKey, clientId, clientSecret);
		}
		return instance;
	}

	@Override
	public void destroy() {
		Logger.i("RenLoginManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener);
		context = null;
		listener = null;
		// Clearing the static field makes the next getInstance build a fresh manager; a reference
		// a caller kept to this object still has a null context.
		instance = null;
	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(context);
		Logger.i("RenLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userInfo = PreferenceUtil.getUserinfo(context);
		Logger.i("RenLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
		// A missing or empty stored string fails with the no-content code, while a string that is
		// not a JSON object fails with the format code.
		if (userInfo == null || TextUtils.isEmpty(userInfo)) {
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

	@Override
	public void login(Activity context, String aClassName, IResponseUIListener listener, boolean needLoginActHook) {
		Logger.i("RenLoginManager", "##login## [login] [call] activity=" + context.getLocalClassName());
		// Only the latest listener is kept, so a second login before the first finishes replaces
		// the first caller's listener.
		RenLoginManager.listener = listener;
		WebViewLoginActivity.startActivity(context, clientId, ProviderType.RENREN, needLoginActHook, null);
	}

	@Override
	public void logout() {
		PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);

		String sgid = PreferenceUtil.getSgid(context);
		Logger.i("RenLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);

		// LinkedHashMap keeps insertion order, which buildSign relies on: the signed string lists
		// client_id, instance_id and sgid in that order, and code is added only after signing, so
		// it is not part of its own input.
		HashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		String client_id = clientId;
		String instance_id = instanceId;
		paramMap.put("client_id", client_id);
		paramMap.put("instance_id", instance_id);
		paramMap.put("sgid", sgid);
		String sign = buildSign(paramMap);
		paramMap.put("code", sign);
		request.setParams(paramMap);

		// sgid was already read into the request parameters above; removing it first would leave
		// nothing to send.
		UserSessionManager.getInstance(context).clearSession();
		PreferenceUtil.removeThirdPartOpenId(context);
		PreferenceUtil.removeUserinfo(context);
		PreferenceUtil.removeSgid(context);
		// The request runs only after local state is cleared, so the device is logged out locally
		// whatever the server replies.
		request.execute();
	}

	// MD5 of "k1=v1&k2=v2&...&clientSecret" in map order
	private String buildSign(HashMap<String, String> paramsMap) {
		Set<String> keySet = paramsMap.keySet();
		List<String> keyList = new ArrayList<String>(keySet);

		StringBuilder signBuilder = new StringBuilder();
		int size = keyList.size();
		for (int i = 0; i < size; ++i) {
			String key = keyList.get(i);
			String value = paramsMap.get(key);
			signBuilder.append("&" + key + "=" + value);
		}
		signBuilder.append("&" + clientSecret);
		// Every pair gets a leading '&', e.g. {client_id=a, sgid=b} with secret s builds
		// "&client_id=a&sgid=b&s", and removing the first character gives "client_id=a&sgid=b&s".
		// An empty map leaves just the secret, and a null value is appended as the text null.
		signBuilder.deleteCharAt(0);
		String sign = CommonUtil.String2MD5(signBuilder.toString());
		return sign;
	}
}
