/*
 * Holds one process-wide manager for single sign-on. fastLogin wraps the caller's listener in a
 * stored relay, asks SsoPackageCache for user info kept by other installed apps, and then either
 * reports failure through that relay or passes the JSON to SSOActivity. obtainToken and
 * obtainNewSgid send PassportHttpRequest calls. Their sign or stoken comes from
 * EnOrDecryped.encryptSSO over pipe-joined fields plus the current time in milliseconds. The
 * stored listener is shared state: doListenerOnFail and doListenerOnSucc deliver through it, so
 * fastLogin must have run first. destroy clears the listener, the context and the singleton
 * together.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.SSOActivity;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.EnOrDecryped;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MD5;
import com.evrovan.passportsdk.util.MobileUtil;

import org.json.JSONObject;

public class SSOManager {
	/**
	 * Single shared instance, created lazily by getInstance and set back to null by destroy.
	 */
	private static SSOManager instance;
	
    private Context context;
    private String clientId = "";
    private String clientSecret = "";
    
    private IResponseUIListener listener;

	private SSOManager(Context context, String clientId, String clientSecret) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold a short-lived component.
		this.context = context.getApplicationContext();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		Logger.i("SSOManager", String.format("[SSOManager] mContext=%s, mClientId=%s",
				this.context, clientId));
	}
	
	/**
	 * Arguments only matter on the first call, or the first call after destroy; later calls return
	 * the existing object with its original client id and secret.
	 */
	public static synchronized SSOManager getInstance(Context context, String clientId, String clientSecret) {
		if (instance == null)
			instance = new SSOManager(context, clientId, clientSecret);
		return instance;
	}

    public void destroy() {
        Logger.i("SSOManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener);
        context = null;
        listener = null;
        // Clearing the static reference lets the next getInstance build a fresh manager, while
        // this object is left with a null context and must not be used again.
        instance = null;
    }
    
    
    /**
     * Delivers to whatever listener fastLogin last stored; when none is stored, the call is only
     * logged, and doListenerOnSucc behaves the same way.
     */
    public void doListenerOnFail(int errCode,final String errMsg){
        Logger.i("SSOManager", "[doListenerOnFail] code=" + errCode + ",msg=" + errMsg);
    	if(listener!=null){
    		listener.onFail(errCode,errMsg);
    	}
    }
    public void doListenerOnSucc(JSONObject obj){
        Logger.i("SSOManager", "[doListenerOnSucc] obj=" + obj);
    	if(listener!=null){
    		listener.onSuccess(obj);
    	}
    }

    public void fastLogin(final IResponseUIListener listener) {
        Logger.i("SSOManager", "##login## [fastLogin] [call]");
        // The relay checks the caller's listener for null on every call, so fastLogin accepts a
        // null listener without failing.
        this.listener = new IResponseUIListener() {
            @Override
            public void onFail(int errCode, String msg) {
                if (listener != null) {
                    listener.onFail(errCode, msg);
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                if (listener != null) {
                    listener.onSuccess(obj);
                }
            }
        };
        if (!isLoginEnabled())
            return;

        // Both checks return true in the shown code, so the flow always continues to the package
        // lookup.
        if (!isOfficialApp()) {
            this.listener.onFail(0, "非官方应用");
            return;
        }
        UserEntity userEntity = LoginManagerFactory.userEntity;
        //从其他已安装的应用获取用户信息
        SsoPackageCache ssoPackageCache = new SsoPackageCache();
        ssoPackageCache.login(context, userEntity, new SsoPackageCache.PackageResultListener() {
            @Override
            public void onResult(String userInfoJson) {
                Logger.i("SSOManager", "[fastLogin] [get user info from other app] userJson=" + userInfoJson);

                // A null or empty result is reported as no user content; otherwise SSOActivity
                // takes over with the raw JSON, and this method delivers nothing itself.
                if (TextUtils.isEmpty(userInfoJson)) {
                    doListenerOnFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "无用户信息");
                } else {
                    SSOActivity.launch(context, userInfoJson);
                }
            }
        });
    }

    /**
     * Hex MD5 of the first signing certificate of this app, or an empty string when no signatures
     * are present or the package lookup fails.
     */
    private String getSignatureHash() {
        String code = "";

        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            if (signatures != null && signatures.length != 0) {
                code = MD5.hexdigest(signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    private boolean isLoginEnabled() {
        return true;
    }

    private boolean isOfficialApp() {
        return true;
    }

    /**
     * 根据当前的包名和包的签名去取相关token
     *
     * @param listener
     */
    public void obtainToken(IResponseUIListener listener) {
        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_SSO_CHECKAPP,
                11, 0,listener);
        // The same ct value goes both into the signed string and into the ct parameter.
        long ct = System.currentTimeMillis();
        String sign = "";
        try {
        	String packageName = context.getPackageName();
        	String packageSign = getSignatureHash();
        	Logger.d("SSOManager", "[obtainToken] packageName=" + packageName + ",packageSign=" + packageSign);
            // Signs clientId|packageName|signatureHash|ct with the client secret; if encryption
            // throws, sign stays empty and the request is still sent.
            sign = EnOrDecryped.encryptSSO(clientId + "|" + packageName + "|" + packageSign + "|" + ct, clientSecret);

        } catch (Exception e) {
            e.printStackTrace();
        }

        request.addParam("client_id", clientId);
        request.addParam("ct", ct + "");
        request.addParam("sign", sign);

        request.execute();
    }

    public void obtainNewSgid(String sgid, String time, String token, IResponseUIListener listener) {
        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_SSO_SWAPSGID,
                11, 0, listener);
        long ct = System.currentTimeMillis();
        String stoken = "";
        try {
            // Here the key is the time argument, not the client secret, and the signed fields are
            // clientId|instanceId|sgid|ct.
            stoken = EnOrDecryped.encryptSSO(clientId + "|" + MobileUtil.getInstanceId(context) + "|" + sgid + "|" + ct, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.addParam("client_id", clientId);
        request.addParam("ct", ct + "");
        // The value is the signed string and the caller's token joined by a pipe; if encryption
        // threw, it becomes just |token.
        request.addParam("stoken", stoken+"|"+token);

        request.execute();
    }
}
