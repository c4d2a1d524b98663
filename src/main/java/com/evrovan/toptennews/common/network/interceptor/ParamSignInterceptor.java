/*
 * Adds a fixed set of app and device parameters (pf, pkg, v, duid, hid, mid, xid, user_id) to
 * outgoing requests and encrypts POST bodies with CryptoUtils. Requests to the pingback host pass
 * through untouched. A form POST body, plain or inside a WrappedRequestBody, gets the parameters
 * appended as a query string, and the encrypted string becomes a form-encoded body. Any other
 * plain POST body is parsed as a JSON object, extended, encrypted and sent as JSON. GET requests
 * get the parameters in the URL instead, and any non-IO failure sends the original request
 * unchanged.
 */
package com.evrovan.toptennews.common.network.interceptor;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.evrovan.request2.WrappedRequestBody;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.CryptoUtils;
import com.evrovan.toptennews.utils.DeviceIdentity;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

import okio.Buffer;

import java.io.IOException;

import org.json.JSONObject;

public class ParamSignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request originalRequest = chain.request();
            // Only the URL host is compared, so every path and scheme on that host is exempt.
            if (TextUtils.equals(originalRequest.url().host(), "pingback.example")) {
                return chain.proceed(originalRequest);
            }
            // 这部分代码是为了对body参数进行签名加密
            RequestBody originalBody = originalRequest.body();
            if ("POST".equals(originalRequest.method())) {
                // The wrapper is opened so the form inside can be read, and its listener is handed
                // to the replacement wrapper built below.
                if (originalBody instanceof WrappedRequestBody) {
                    WrappedRequestBody body = (WrappedRequestBody) originalBody;
                    RequestBody innerBody = body.getRequestBody();
                    WrappedRequestBody.ProgressListener options = body.getListener();
                    if (innerBody instanceof FormBody) {
                        // 取出放到body中的post参数
                        final Buffer buffer = new Buffer();
                        innerBody.writeTo(buffer);
                        // FormBody writes its fields already encoded as name=value pairs joined by
                        // &, e.g. a=1&b=2.
                        String rawQueryString = buffer.readUtf8();
                        // 创建公共参数字符串
                        String commonParamString = buildQueryString();
                        if (commonParamString != null) {
                            // With an empty form this gives a string that starts with &.
                            rawQueryString += "&" + commonParamString;
                        }
                        // 签名加密
                        String encrytedString = CryptoUtils.encrypt(
                                rawQueryString, "YOUR_SIGN_KEY");
                        // 放回到post参数中
                        innerBody = RequestBody.create(
                                MediaType.parse("application/x-www-form-urlencoded"),
                                encrytedString);
                        // The method is set to POST with the new body; headers and URL carry over
                        // from the original builder.
                        originalRequest = originalRequest.newBuilder().post(new WrappedRequestBody(innerBody, options)).build();
                        return chain.proceed(originalRequest);
                    } else {
                        // A wrapped body whose inner body is not a FormBody is sent unchanged and
                        // unencrypted.
                        return chain.proceed(originalRequest);
                    }
                } else {
                    // Every plain POST body is buffered whole here before its type is checked; a
                    // POST with no body throws here and ends in the catch-all, which forwards the
                    // original request.
                    final Buffer buffer = new Buffer();
                    originalBody.writeTo(buffer);
                    String rawQueryString = buffer.readUtf8();
                    if (originalBody instanceof FormBody) {
                        // 创建公共参数字符串
                        String commonParamString = buildQueryString();
                        if (commonParamString != null) {
                            rawQueryString += "&" + commonParamString;
                        }
                        // 签名加密
                        String encrytedString = CryptoUtils.encrypt(
                                rawQueryString, "YOUR_SIGN_KEY");
                        // 请求重新组装
                        Request.Builder builder = originalRequest.newBuilder();
                        originalRequest = builder
                                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                                        encrytedString))
                                .build();
                        return chain.proceed(originalRequest);
                    } else {
                        // Any non-form body is treated as a JSON object. A body that is not one,
                        // such as an array or plain text, makes the JSONObject constructor throw,
                        // and the catch-all forwards the original request unencrypted. Keys
                        // already in the JSON are overwritten by the common values.
                        String encrytedString = CryptoUtils.encrypt(
                                addCommonParams(new JSONObject(rawQueryString)).toString(), "YOUR_SIGN_KEY");
                        // 请求重新组装
                        Request.Builder builder = originalRequest.newBuilder();
                        originalRequest = builder
                                .post(RequestBody.create(MediaType.parse("application/json"),
                                        encrytedString))
                                .build();
                        return chain.proceed(originalRequest);
                    }
                }
            } else if ("GET".equals(originalRequest.method())) {
                // 先移除url中已有的公共参数，再重新添加
                HttpUrl appSpecifiedUrl = originalRequest
                        .url()
                        .newBuilder()
                        .removeAllQueryParameters("pf")
                        .removeAllQueryParameters("pkg")
                        .removeAllQueryParameters("v")
                        .removeAllQueryParameters("duid")
                        .removeAllQueryParameters("hid")
                        .removeAllQueryParameters("mid")
                        .removeAllQueryParameters("xid")
                        .removeAllQueryParameters("user_id")
                        .addQueryParameter(
                                "pf", "android")
                        .addQueryParameter("pkg",
                                SeNewsApplication.getAppContext().getPackageName())
                        .addQueryParameter("v",
                                ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                        .addQueryParameter(
                                "duid",
                                AppConfig.getInstance().getString(AppConfig.ConfigKey.Config_Shumeng_Dev_Id))
                        .addQueryParameter("hid",
                                ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                        .addQueryParameter("mid", DeviceIdentity.getDeviceIdHash())
                        .addQueryParameter("xid", DeviceIdentity.getXid())
                        .addQueryParameter("user_id",
                                UserDataManager.getUserId()).build();
                // Removing every existing copy before adding leaves each common key exactly once
                // with its current value, e.g. ?v=1&v=2&id=7 becomes
                // ?id=7&pf=android&pkg=...&v=<current>...; addQueryParameter URL-encodes the
                // values.
                return chain.proceed(originalRequest.newBuilder().url(appSpecifiedUrl).build());
            } else {
                // PUT, DELETE and other methods get neither parameters nor encryption.
                return chain.proceed(originalRequest);
            }
        } catch (IOException e) {
            // IO failures, including those from chain.proceed, are rethrown so the call fails
            // normally; every other throwable falls to the next catch.
            throw e;
        } catch (Throwable throwable) {
            // 其他异常返回原请求
            return chain.proceed(chain.request());
        }
    }

    /**
     * Produces pf=android&pkg=...&user_id=... in this fixed order, appending each value exactly as
     * its getter returns it, without URL encoding.
     */
    private String buildQueryString() {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("pf")
                .append("=")
                .append("android");
        paramBuilder.append("&").append("pkg").append("=")
                .append(SeNewsApplication.getAppContext().getPackageName());
        paramBuilder.append("&").append("v").append("=")
                .append(ScreenUtils.getVersionName(SeNewsApplication.getAppContext()));
        paramBuilder.append("&").append("duid").append("=")
                .append(AppConfig.getInstance().getString(AppConfig.ConfigKey.Config_Shumeng_Dev_Id));
        paramBuilder.append("&").append("hid").append("=")
                .append(ScreenUtils.getHid(SeNewsApplication.getAppContext()));
        paramBuilder.append("&").append("mid").append("=")
                .append(DeviceIdentity.getDeviceIdHash());
        paramBuilder.append("&").append("xid").append("=")
                .append(DeviceIdentity.getXid());
        paramBuilder.append("&").append("user_id").append("=")
                .append(UserDataManager.getUserId());
        return paramBuilder.toString();
    }

    /**
     * Puts the same keys as buildQueryString into the given object, mutating and returning it; if
     * any getter or put throws, the object comes back holding only the keys set before the
     * failure.
     */
    private JSONObject addCommonParams(JSONObject json) {
        try {
            json.put("pf", "android");
            json.put("pkg",
                    SeNewsApplication.getAppContext().getPackageName());
            json.put("v",
                    ScreenUtils.getVersionName(SeNewsApplication.getAppContext()));
            json.put("duid",
                    AppConfig.getInstance().getString(AppConfig.ConfigKey.Config_Shumeng_Dev_Id));
            json.put("hid",
                    ScreenUtils.getHid(SeNewsApplication.getAppContext()));
            json.put("mid",
                    DeviceIdentity.getDeviceIdHash());
            json.put("xid",
                    DeviceIdentity.getXid());
            json.put("user_id", UserDataManager.getUserId());
            return json;
        } catch (Throwable throwable) {
            return json;
        }
    }
}
