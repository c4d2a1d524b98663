/*
 * Serves as the entry point that builds login and SSO managers and keeps the remote configuration
 * current. getInstance checks that the SDK is initialized and that PassportService is declared,
 * then creates the singleton once. Construction loads the dynamic config: it refreshes the URL
 * constants and then, unless a cached copy is under a day old, requests fresh config signed with
 * an MD5 of its parameters. A successful reply is written to UploadConfigPrefs, timestamped, and
 * applied to the URL constants. The create methods validate the entity, store it in the static
 * userEntity, and return a provider-specific manager built on the application context.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.entity.BaseExtraEntity;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.prefs.UploadConfigPrefs;
import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.plus.SogouPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LoginManagerFactory {
    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in an int; it is added to a long in the cache
     * check.
     */
    public static final int ONE_DAY = 24 * 60 * 60 * 1000;
    private static LoginManagerFactory instance;
    private Context context;
    /**
     * Static and overwritten by every createLoginManager or createSSOManager call, so it holds the
     * entity from the most recent call.
     */
    public static UserEntity userEntity;

    private LoginManagerFactory(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold an activity.
        this.context = context.getApplicationContext();
        loadDynamicConfig();
    }

    /**
     * MD5 of all parameter values concatenated in insertion order.
     */
    private String computeSign(HashMap<String, String> requestParams) {
        // Keys come out in the map's own order. Only a LinkedHashMap makes that the insertion
        // order; a plain HashMap would give an unspecified order and therefore a different digest.
        Set<String> keys = requestParams.keySet();
        List<String> keyList = new ArrayList<String>(keys);

        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = keyList.size(); i < size; i++) {
        	// Values are joined with no separator. StringBuilder writes a null value as the text
        	// "null", so a missing value still produces a hash.
        	sb.append(requestParams.get(keyList.get(i)));
        }
        return CommonUtil.String2MD5(sb.toString());
    }

    private void loadDynamicConfig() {
        // Refreshed before the fetch check so the URL constants reflect the stored prefs even when
        // the fetch is skipped.
        PassportInternalConstant.refConfigUrl(context);
        // The fetch is skipped only when online, not in debug, and configTime + ONE_DAY >= now.
        // For example, a stored time of 1000 skips fetches until now passes 86,401,000. Offline or
        // debug mode always fetches. getConfigTime must hold a parseable long, or parseLong throws
        // NumberFormatException.
        if (PassportInternalConstant.PUBLIC_ONLINE && !PassportInternalConstant.DEBUG
                && Long.parseLong(UploadConfigPrefs.getInstance(context).getConfigTime()) + ONE_DAY >= System
                .currentTimeMillis()) {
            return;
        }
        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_DYNASTIC_CONFIG,
                11, 0, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject responseObj) {
                if (responseObj == null || TextUtils.isEmpty(responseObj.toString())) {
                    onFail(0, "");
                }

                // Stamping the time here is what lets the one-day check above skip later fetches.
                // The second refConfigUrl applies the newly saved URLs.
                saveConfig(context, responseObj);
                UploadConfigPrefs.getInstance(context).setConfigTime("" + System.currentTimeMillis());
                PassportInternalConstant.refConfigUrl(context);
            }

            // Failures are ignored and the config time stays unchanged, so the next
            // loadDynamicConfig call tries again.
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });

        // Declared as a LinkedHashMap so computeSign sees udid, client_id, server_secret and ct in
        // that order. code is put last, so the hash covers the four values before it but not
        // itself.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("udid", MobileUtil.getInstanceId(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("server_secret", "YOUR_SERVER_SECRET");
        params.put("ct", String.valueOf(System.currentTimeMillis()));
        params.put("code", computeSign(params));
        request.setParams(params);
        request.execute();
    }

    private void saveConfig(Context context, JSONObject jsonResult) {
        // Missing keys fall back to defaults: "" for URLs, the numbers shown for size limits, time
        // gap, retries and timeout, and false for flags. The integers are stored as strings.
        if (context == null || jsonResult == null) {
            return;
        }

        UploadConfigPrefs up = UploadConfigPrefs.getInstance(context);
        up.setSsoOtherInterface(jsonResult.optString("connectSSOLoginUrl", ""));
        up.setThirdLoginInterface(jsonResult.optString("connectWapLoginUrl", ""));

        up.setReportInterface(jsonResult.optString("statReportUrl", ""));
        up.setLimitWifi(String.valueOf(jsonResult.optInt("statReportSizeWifi", 1024)));
        up.setLimitMobile(String.valueOf(jsonResult.optInt("statReportSizeMobile", 100)));
        up.setTimeGapM(String.valueOf(jsonResult.optInt("statReportTimeSpace", 120)));
        up.setRetryTimes(String.valueOf(jsonResult.optInt("httpRetryTimes", 3)));
        up.setHttpTimeOut(String.valueOf(jsonResult.optInt("httpReadTimeout", 10)));

        up.setSsoCheckAppInterface(jsonResult.optString("ssoCheckAppUrl", ""));
        up.setSsoSwapSgidInterface(jsonResult.optString("ssoSwapSgidUrl", ""));
        up.setSsoWeiboInterface(jsonResult.optString("sinaSSOLoginUrl", ""));
        up.setSsoQqInterface(jsonResult.optString("qqSSOLoginUrl", ""));
        up.setSsoWxInterface(jsonResult.optString("wxSSOLoginUrl", ""));
        up.setVerifyCodeInterface(jsonResult.optString("getSmsCodeUrl", ""));
        up.setLoginCodeInterface(jsonResult.optString("getloginCaptchaUrl", ""));
        up.setLogoutInterface(jsonResult.optString("logoutUrl", ""));
        up.setRegistInterface(jsonResult.optString("registUrl", ""));
        up.setFindPswInterface(jsonResult.optString("findPswUrl", ""));
        up.setLoginInterface(jsonResult.optString("wapLoginUrl", ""));
        up.setUserInfoInterface(jsonResult.optString("getUserInfoUrl", ""));

        up.setCommlogEnable(jsonResult.optBoolean("isDebugLog", false));
        up.setExceptionEnable(jsonResult.optBoolean("isExceptionLog", false));
        up.setErrorlogEnable(jsonResult.optBoolean("isErrorLog", false));
        up.setNetflowEnable(jsonResult.optBoolean("isNetFlowStatistics", false));
        up.setResponseEnable(jsonResult.optBoolean("isInterfaceStatistics", false));
        up.setProductEnable(jsonResult.optBoolean("isProductStatistics", false));
    }

    public static String getUserId(Context context) {
        // Reads uid from the user info loaded by the session manager, so it reflects whatever
        // session is stored.
        return UserSessionManager.getInstance(context).loadUserInfo().getUid();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Both checks run on
     * every call, not just the first, and each throws RuntimeException when it fails.
     */
    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (!SogouPlus.hasInitialized()) {
            throw new RuntimeException("passport sdk not initialized yet");
        }
        if (!CommonUtil.checkPassportServiceConfig(context)) {
            throw new RuntimeException(
                    "Unable to find " + PassportService.class.getSimpleName() + ", have you declared " + "" +
                            "this service in your AndroidManifest.xml?");
        }

        if (instance == null) {
            instance = new LoginManagerFactory(context);
        }
        return instance;
    }

    /**
     * Forwards activity results to the login manager that started the request.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IResponseUIListener responseListener) {
        // Only these three request codes are routed. Any other code is ignored and the listener is
        // never called. The 60010 handler does not receive requestCode.
        if (requestCode == 60000) {
            QQLoginManager.onActivityResultData(requestCode, resultCode, data, responseListener);
        } else if (requestCode == 60010) {
            WeiboLoginManager.onActivityResultData(resultCode, data, responseListener);
        } else if (5000 == requestCode) {
            RegistManager.onActivityResultData(requestCode, resultCode, data, responseListener);
        }

    }

    /**
     * Creates the login manager for the given provider type.
     */
    public ILoginManager createLoginManager(Context context, UserEntity entity,
                                            ProviderType providerType) {
        // Validation through ConfigUtils runs before the entity is stored in the static field.
        ConfigUtils.syncIsDebug(context);
        if (entity == null) {
            ConfigUtils.checkArgs("[createLoginManager] entity", entity);
        } else {
            ConfigUtils.checkArgs("[createLoginManager] clientId clientSecret", entity.getClientId(), entity.getClientSecret());
        }
        userEntity = entity;

        String clientId = entity.getClientId();
        String clientSecret = entity.getClientSecret();

        // Stays null for provider types with no branch below (QQWAP, HUAWEI, SSO, MI, FACEBOOK),
        // so callers get null for those.
        ILoginManager manager = null;
        if (providerType == ProviderType.SOGOU) {
            // sogouId
            manager = SogouLoginManager.getInstance(this.context, clientId, clientSecret);
        } else if (providerType == ProviderType.QQ) {
            // QQ
            manager = QQLoginManager.getInstance(this.context, entity.getQqMobileAppId(), clientId, clientSecret);

        } else if (providerType == ProviderType.WEIBO) {
            // SINA_WEIBO
            manager = WeiboLoginManager.getInstance(this.context, entity.getWeiboMobileAppId(),
                    entity.getWeiboRedirectUrl(), clientId, clientSecret);
        } else if (providerType == ProviderType.WECHAT) {
            // WE_CHAT
            manager = WeChatLoginManager.getInstance(this.context, entity.getWeChatMobileAppId(),
                    entity.getWeChatWapAppId(), clientId, clientSecret);
        } else if (providerType == ProviderType.RENREN) {
            // RENREN
            manager = RenLoginManager.getInstance(this.context, null, clientId, clientSecret);
        } else if (providerType == ProviderType.BAIDU) {
            // This branch calls createInstance where every other branch uses getInstance.
            manager = BaiduLoginManager.createInstance(this.context, null, clientId, clientSecret);
        } else if (providerType == ProviderType.SOGOUWEB) {
            manager = SogouWebLoginManager.getInstance(this.context, clientId, clientSecret);
        }
        return manager;
    }

    public SSOManager createSSOManager(Context context, UserEntity entity,
                                            ProviderType providerType) {
        ConfigUtils.syncIsDebug(context);
        if (entity == null) {
            ConfigUtils.checkArgs("[createSSOManager] entity", entity);
        } else {
            ConfigUtils.checkArgs("[createSSOManager] clientId, clientSecret", entity.getClientId(), entity.getClientSecret());
        }
        userEntity = entity;

        String clientId = entity.getClientId();
        String clientSecret = entity.getClientSecret();

        // providerType plays no part here; only the client id and secret reach SSOManager.
        return SSOManager.getInstance(this.context, clientId, clientSecret);
    }

    /**
     * Sets PUBLIC_ONLINE and reloads the dynamic config.
     */
    public void setOnline(boolean isOnline) {
        // The flag is static, so it changes the cache check for the whole process. Setting it to
        // false makes loadDynamicConfig always fetch.
        PassportInternalConstant.PUBLIC_ONLINE = isOnline;
        loadDynamicConfig();
    }

    public enum ProviderType {
        QQ, QQWAP, WEIBO, SOGOU, SOGOUWEB, RENREN, BAIDU, WECHAT, HUAWEI, SSO, MI, FACEBOOK;
    }

}
