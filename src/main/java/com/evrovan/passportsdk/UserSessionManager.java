/*
 * Keeps the logged-in user's session for the whole app as a singleton over the application
 * context. saveSession copies chosen fields of a login response into UserInfoPreferences, adds
 * this package to the SSO package cache, passes the user id and sgid to SogouPlus and logs a login
 * or registration event, and clearSession undoes the stored parts. loadUserInfo reads the saved
 * fields back into a UserInfoEntity, while parseUserInfo builds one from a JSON string without
 * touching storage.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.entity.UserInfoEntity;
import com.evrovan.passportsdk.prefs.UserInfoPreferences;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionManager {

	private Context context;
	private static UserSessionManager instance;

	private UserSessionManager(Context context) {
		this.context = context;
	}

	public synchronized static UserSessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserSessionManager(context.getApplicationContext());
		}
		return instance;
	}

	public void clearSession(){
		UserInfoPreferences.getInstance(context).clearPrefs();
		SogouPlus.setUserId(context,null);
		SogouPlus.setSgId(context,"");
		// Removing this package from the SSO cache reverses the addPackageToCache call made in
		// saveSession.
		SsoPackageCache packageCache = new SsoPackageCache();
		packageCache.removePackageFromCache(context);
	}

	public void saveSession(JSONObject jsonObject,boolean isReg) {
		if (null == jsonObject) {
			return ;
		}

		SsoPackageCache packageCache = new SsoPackageCache();
		packageCache.addPackageToCache(context);

		UserInfoPreferences preferences = UserInfoPreferences.getInstance(context);

		Map<String, Object> sessionMap = new HashMap<String, Object>();

		// Missing fields are stored as empty strings and gender as 0, so even a partial response
		// writes every key.
		String sgid = jsonObject.optString("sgid","");
		String userId = jsonObject.optString("userid","");

		sessionMap.put("sgid", sgid);
		sessionMap.put("userid", userId);

		sessionMap.put("uniqname", jsonObject.optString("uniqname",""));
		// The response key large_avatar is stored under avataurl, which loadUserInfo reads back
		// through readAvataUrl.
		sessionMap.put("avataurl", jsonObject.optString("large_avatar",""));
		sessionMap.put("gender", jsonObject.optInt("gender", 0));

		sessionMap.put("accouttype", jsonObject.optString("accouttype",""));

		// infotime is the save time in milliseconds since the epoch.
		sessionMap.put("infotime", System.currentTimeMillis());

		preferences.writeMap(sessionMap);

        SogouPlus.setUserId(context,userId);
        SogouPlus.setSgId(context,sgid);

		Map<String,String> params = new HashMap<>();
		params.put("sgid",sgid);
		params.put("userid",userId);
		// isReg only chooses the event name; the stored session is the same either way.
		SogouPlus.onEvent(context,isReg ? "sg_passport_reg" : "sg_passport_login",params);
	}

	public UserInfoEntity loadUserInfo() {

		UserInfoPreferences preferences = UserInfoPreferences.getInstance(context);

		UserInfoEntity session = new UserInfoEntity();

		session.setPackageName(context.getPackageName());
		session.setAccountType(preferences.readAccountType());
		session.setAvatarUrl(preferences.readAvataUrl());
		session.setGender(preferences.readGender());
		session.setInfoTime(Long.valueOf(preferences.readInfoTime()));
		session.setSgid(preferences.readSGid());
		session.setUniqName(preferences.readUniqName());
		session.setUid(preferences.readUserId());

		return session;
	}

	public static UserInfoEntity parseUserInfo(String userInfo) {

		UserInfoEntity userInfoEntity = null;

		// An empty string, or text that is not a JSON object, returns null. Missing fields become
		// empty strings and gender 0, and a null or absent large_avatar leaves the avatar unset.
		if(!TextUtils.isEmpty(userInfo)){
			try {
				JSONObject jsonObject = new JSONObject(userInfo);

				userInfoEntity = new UserInfoEntity();
				userInfoEntity.setSgid(jsonObject.optString("sgid"));
				userInfoEntity.setUid(jsonObject.optString("userid"));

				if (!jsonObject.isNull("large_avatar")) {
					userInfoEntity.setAvatarUrl(jsonObject.optString("large_avatar"));
				}

				userInfoEntity.setAccountType(jsonObject.optString("accouttype"));
				userInfoEntity.setGender(jsonObject.optInt("gender", 0));
				userInfoEntity.setUniqName(jsonObject.optString("uniqname"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return userInfoEntity;
	}
}
