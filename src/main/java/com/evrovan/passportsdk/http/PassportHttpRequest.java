/*
 * Wraps a single passport API call: it gathers parameters and headers, sends them through
 * HttpRequest and turns the JSON reply into listener callbacks. The constructor builds a
 * URL-encoded client-info header from device, app and network details. execute adds device-info
 * parameters and fails at once with a no-network error when offline. Otherwise it hands headers,
 * params, an optional retry limit and the stats object to HttpRequest, whose callback leads to
 * handleResponse. Only HTTP 200 with a JSON status of 0 and a data object counts as success; every
 * other outcome calls onFail with a code for that case.
 */
package com.evrovan.passportsdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.core.RequestStats;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供的是门面的Http网络请求功能
 */

public class PassportHttpRequest {
    private static final String TAG = PassportHttpRequest.class.getSimpleName();
    private String url;
    private int method;
    /**
     * LinkedHashMap iterates in insertion order; a repeated key keeps its first position and takes
     * its latest value.
     */
    private HashMap<String, String> params = new LinkedHashMap<String, String>();
    private HashMap<String, String> headers = new LinkedHashMap<String, String>();
    private boolean cached = false;
    private IResponseUIListener listener;
    private long startedAt = 0;
    private String cacheKey;
    /**
     * -1 means no retry limit is passed to HttpRequest, so its own default applies.
     */
    private int maxRetry = -1;
    private HttpRequest request;
    private Context context;
    private int requestType;
    private RequestStats stats;
    private boolean cancelled = false;

    public PassportHttpRequest(Context context, String url, int method, int requestType, IResponseUIListener listner) {
        this.url = url;
        this.method = method;
        this.requestType = requestType;

        listener = listner;
        stats = new RequestStats();

        String cinfo = String
            .format("op=%s&pm=%s&sdkVersion=%s&resolution=%s&platform=android&platformV=%s&udid=%s&passportSdkV=1.4.3.9&clientId=1120&appV=%s&network=%s",
                MobileUtil.getOperatorName(context), // 运营商
                MobileUtil.getPhoneModel(), // 机型
                MobileUtil.getSDKVersion(), // SDK 版本
                MobileUtil.getResolution(context),//屏幕分辨率
                MobileUtil.getSDKRelease(), // android 版本
                MobileUtil.getInstanceId(context),//设备唯一标识id
                CommonUtil.getAppVersion(context),//apk的版本信息
                NetworkUtil.getNetType(context)//网络类型
            );
        // The whole query-style string goes into one header, URL-encoded so that characters such
        // as spaces in the phone model become plus signs or percent escapes.
        addHeader("cinfo", URLEncoder.encode(cinfo));

        this.context = context;
    }

    /**
     * 执行网络请求
     */
    public void execute() {
        //获取设备信息
        HashMap<String, String> hashMap = CommonUtil.getDeviceInfoFromPlus(context);

        if (null != hashMap) {
            // Device info is merged into params on each execute call and overwrites any caller
            // parameters with the same keys.
            params.putAll(hashMap);
        }

        cacheKey = url + params.hashCode() + headers.hashCode();

        // When offline, the listener gets the no-network code and no HttpRequest is created.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // 无网络连接
            if (null != listener) {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "请检查您的网络状况");
            }
        } else {
            request = new HttpRequest(this.requestType, method, url, new HttpRequestCallback() {
                @Override
                public void onResponse(int status, String response) {
                    handleResponse(status, response);
                }
            });
            request.setHeaders(headers);
            request.setParams(params);
            if (-1 != maxRetry) {
                request.setMaxRetry(maxRetry);
            }

            // Both Exception and Error are caught, so a failure while starting the request reaches
            // the listener as code -10 with the throwable's message instead of reaching the
            // caller.
            try {
                request.setStats(stats).execute();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "[execute] exception:" + e.getMessage());
                if (null != listener) {
                    listener.onFail(-10, e.getMessage());
                }
            } catch (Error e) {
                e.printStackTrace();
                Logger.e(TAG, "[execute] error:" + e.getMessage());
                if (null != listener) {
                    listener.onFail(-10, e.getMessage());
                }
            }
        }
    }

    protected void handleResponse(int status, String response) {
        stats.setIp(status + "");
        if (null != listener) {

            // Non-200 statuses go straight to onFail with the HTTP status as the code and the raw
            // body appended to the message.
            if (status == 200) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        listener.onFail(-3, "Response Is Null!");
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing status field, or one that is JSON null, is reported as a
                        // format error.
                        if (!jsonObject.isNull("status")) {
                            //status 为某种状态
                            String statusStr = jsonObject.getString("status");
                            stats.setProtocol(statusStr + "");
                            if (!TextUtils.isEmpty(statusStr)) {
                                // Integer.valueOf throws NumberFormatException for a non-numeric
                                // status such as "ok", which the general catch below reports as
                                // -11.
                                int statusCode = Integer.valueOf(statusStr);
                                // For {"status":"0","data":{...}} the data object goes to
                                // onSuccess; for status "20" with statusText "x" the listener gets
                                // onFail(20, "x").
                                if (0 == statusCode) {
                                    // 返回状态成功
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (null != data) {
                                        listener.onSuccess(data);
                                    } else {
                                        // 返回结果格式错误
                                        listener.onFail(-4, "返回结果格式错误");
                                    }
                                } else {
                                    // 返回某种状态
                                    String statusText = jsonObject.getString("statusText");
                                    listener.onFail(statusCode, statusText);
                                }
                            } else {
                                // 返回结果格式错误
                                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "返回结果格式错误");
                            }

                        } else {
                            // 返回的结果格式错误
                            listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "Empty Data Field!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    // json fomrat exception
                    listener.onFail(-5, "result can't format to json!" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-11, e.toString());
                }
            } else {
                listener.onFail(status, "请求失败---" + response);
            }
        }
    }

    /**
     * 添加一个参数
     *
     * @param key 参数键值
     * @param ivs 参数值
     */
    public void addParam(String key, String ivs) {
        // A later call with the same key replaces the earlier value.
        params.put(key, ivs);
    }

    /**
     * Replaces the whole map, so parameters added earlier with addParam are dropped; execute then
     * adds device info into the map given here.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * 添加一个请求头
     *
     * @param key
     * @param ivs
     */
    public void addHeader(String key, String ivs) {
        // The constructor uses this for cinfo, so a later addHeader call with that key replaces
        // it.
        headers.put(key, ivs);
    }
}
