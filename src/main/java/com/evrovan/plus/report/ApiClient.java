package com.evrovan.plus.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.plus.util.FileUtil;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.LogUtil2;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of the reporters: parameters go in the query string, the body is sent as JSON and
 * the reply is parsed by Gson into the given type.
 */
public class ApiClient {
    private static final String TAG = ApiClient.class.getCanonicalName();

    public static class Config {
        public int connectTimeoutMs = 10000;
        public int readTimeoutMs = 20000;
    }

    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtil2.error(TAG, "error get network info", e);
            return false;
        }
    }

    /**
     * Null parameter values are left out. Returns null when the request fails or the reply cannot
     * be parsed.
     */
    public Object request(String url, Map<String, String> params, byte[] body, Type type, String method, Config config) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        query.append(query.length() == 0 ? '?' : '&')
                                .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            }
            connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(config.connectTimeoutMs);
            connection.setReadTimeout(config.readTimeoutMs);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                FileUtil.closeQuietly(out);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : new String(FileUtil.readBytes(in), "UTF-8");
            if (in != null) {
                in.close();
            }
            return JsonUtil.fromJson2(reply, type);
        } catch (Exception e) {
            LogUtil2.error(TAG, "request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
