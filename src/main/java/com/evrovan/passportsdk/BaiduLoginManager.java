/*
 * Manages Baidu sign-in as a single shared instance: login opens WebViewLoginActivity for the
 * BAIDU provider and parks the caller's listener in a static field. getUserInfo and
 * getThirdPartOpenId only read values already cached in preferences; nothing here fetches them
 * from the network. logout builds a signed request from the client id, instance id and cached
 * sgid, clears the local session and cached values, then executes the request. destroy drops the
 * context, listener and singleton, so a later createInstance builds a fresh manager.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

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

public class BaiduLoginManager extends BaseLoginManager {

    /**
     * Process-wide singleton; set by createInstance and cleared by destroy.
     */
    private static BaiduLoginManager mInstance;
    private String mInstanceId;
    private String mClientId;
    private String mClientSecret;
    private Context mContext;
    /**
     * Static so the pending login callback is reachable without a manager reference; login
     * overwrites it on every call and destroy nulls it.
     */
    public static IResponseUIListener mListener;

    private BaiduLoginManager(Context context, String apiKey, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        mContext = context.getApplicationContext();
        mClientId = clientId;
        mClientSecret = clientSecret;
        // Computed once per manager and sent as instance_id on logout.
        mInstanceId = MobileUtil.getInstanceId(mContext);
        Logger.i("BaiduLoginManager", String.format("[BaiduLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s",
                mContext, mClientId, mInstanceId));

    }

    /**
     * The first caller's arguments win: while an instance exists, later calls return it and ignore
     * their context, id and secret.
     */
    public static synchronized ILoginManager createInstance(Context context, String apiKey, String clientId, String clientSecret) {
        if (mInstance == null) {
            mInstance = new BaiduLoginManager(context, apiKey, clientId, clientSecret);
        }
        return mInstance;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(mContext);
        Logger.i("BaiduLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener callback) {
        String userInfo = PreferenceUtil.getUserinfo(mContext);
        Logger.i("BaiduLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);

        // A missing or empty cache gives USERINFO_NO_CONTENT; cached text that is not a JSON
        // object gives RESULT_FORMAT. Either way the callback runs synchronously on the caller's
        // thread.
        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject json = new JSONObject(userInfo);
                callback.onSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        } else {
            callback.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        }
    }

    @Override
    public void login(Activity activity, String scope, IResponseUIListener callback,
            boolean autoSetNextAuthorizeCode) {
        Logger.i("BaiduLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());

        // Only the most recent login's callback is kept; an earlier pending callback is replaced.
        mListener = callback;

        WebViewLoginActivity.startActivity(activity, mClientId, LoginManagerFactory.ProviderType.BAIDU, autoSetNextAuthorizeCode, null);
    }

    @Override
    public void destroy() {
        Logger.i("BaiduLoginManager", "[destroy] [call] mContext=" + mContext + ", mListener=" + mListener + ", mInstance=" + mInstance);
        // After this, logout returns early because mContext is null.
        mContext = null;
        mListener = null;
        mInstance = null;
    }

    @Override
    public void logout() {
        if (null == mContext) {
            Logger.i("BaiduLoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }
        PassportHttpRequest logoutRequest = new PassportHttpRequest(mContext,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                11,
                0, null);

        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i("BaiduLoginManager", "##logout## [logout] [call] sgid=" + sgid);
        // LinkedHashMap keeps insertion order, which fixes the order generateSignature
        // concatenates the keys in.
        HashMap<String, String> logoutParams = new LinkedHashMap<String, String>();
        String instanceId = mInstanceId;
        logoutParams.put("client_id", mClientId);
        logoutParams.put("instance_id", instanceId);
        logoutParams.put("sgid", sgid);
        // The signature covers only the three entries above; "code" is added afterwards, so it is
        // not signed.
        String signature = generateSignature(logoutParams);
        logoutParams.put("code", signature);
        logoutRequest.setParams(logoutParams);
        // The request already holds its parameters, including sgid, so removing the cached sgid
        // below does not change what is sent.
        UserSessionManager.getInstance(mContext).clearSession();
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        logoutRequest.execute();
    }

    /**
     * Joins key=value pairs with '&' in map iteration order, appends the client secret and returns
     * the MD5 of the result. Example: {client_id=a, instance_id=b, sgid=c} with secret s hashes
     * "client_id=a&instance_id=b&sgid=c&s".
     */
    private String generateSignature(HashMap<String, String> param) {
        Set<String> keySet = param.keySet();
        List<String> keyList = new ArrayList<String>(keySet);

        StringBuilder raw = new StringBuilder();
        for (int i = 0, size = keyList.size(); i < size; i++) {
            String key = keyList.get(i);
            raw.append("&" + key + "=" + param.get(key));
        }
        raw.append("&" + mClientSecret);
        // Every segment was prefixed with '&', so dropping the first character removes the leading
        // one. An empty map leaves just the secret.
        raw.deleteCharAt(0);
        return CommonUtil.String2MD5(raw.toString());
    }
}
