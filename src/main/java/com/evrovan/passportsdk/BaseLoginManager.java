package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * What every login manager does alike once a passport session (sgid) is stored: read the sgid,
 * check it with the server and fetch the user's info for it. Login, logout and the stored info
 * are left to each provider.
 */
public abstract class BaseLoginManager implements ILoginManager {
    private final Context baseContext;
    private final String baseClientId;
    private final String baseClientSecret;

    public BaseLoginManager(String clientId, String clientSecret, Context context) {
        this.baseContext = context.getApplicationContext();
        this.baseClientId = clientId;
        this.baseClientSecret = clientSecret;
    }

    @Override
    public String getSgid() {
        String sgid = PreferenceUtil.getSgid(baseContext);
        Logger.i(TAG, "[getSgid] [call] sgid=" + sgid);
        return sgid;
    }

    /**
     * Asks the server whether the sgid is still a live session; the params are signed like the
     * logout request.
     */
    @Override
    public void verifySgid(String sgid, IResponseUIListener listener) {
        Logger.i(TAG, "[verifySgid] [call] sgid=" + sgid);
        PassportHttpRequest request = new PassportHttpRequest(baseContext,
                PassportInternalConstant.PASSPORT_URL_VERIFY_SGID, 11, 0, listener);
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", baseClientId);
        params.put("instance_id", MobileUtil.getInstanceId(baseContext));
        params.put("sgid", sgid);
        params.put("code", CommonUtil.getParamsMD5(params, baseClientSecret));
        request.setParams(params);
        request.execute();
    }

    /**
     * Fetches the named fields (all when infos is empty) of the stored session's user and keeps
     * the answer as the stored user info.
     */
    @Override
    public void requestUserInfo(String[] infos, final IResponseUIListener responseListener) {
        Logger.i(TAG, "[requestUserInfo] [call]");
        PassportHttpRequest request = new PassportHttpRequest(baseContext,
                PassportInternalConstant.PASSPORT_URL_GETUSERINFO, 11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                PreferenceUtil.setUserinfo(baseContext, result.toString());
                responseListener.onSuccess(result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                responseListener.onFail(errCode, errMsg);
            }
        });
        long timestamp = System.currentTimeMillis();
        request.addParam("sgid", getSgid());
        request.addParam("client_id", baseClientId);
        request.addParam("ct", timestamp + "");
        request.addParam("code", CommonUtil.String2MD5(MobileUtil.getInstanceId(baseContext)
                + baseClientId + baseClientSecret + timestamp));
        String fields = StringArrayJoiner.join(infos);
        if (!TextUtils.isEmpty(fields)) {
            request.addParam("fields", fields);
        }
        request.execute();
    }
}
