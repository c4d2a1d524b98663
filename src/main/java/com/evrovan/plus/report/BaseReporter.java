package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.LogUtil2;
import com.evrovan.plus.util.SignUtil;

import java.util.Map;

/**
 * Common state of the report API clients; subclasses add their own parameters in request.
 */
public abstract class BaseReporter {
    private static final String TAG = BaseReporter.class.getCanonicalName();

    /** Address of the report service ("http://host:port"); API paths are appended to it. */
    public static String baseUrl = "http://report.plus.example";

    protected Context context;
    protected String deviceId;
    protected String token;
    protected ApiClient client;
    protected ApiClient.Config apiConfig = new ApiClient.Config();

    public BaseReporter(Context context) {
        this.context = context;
        deviceId = DeviceHelper.getInfo(context).getSoftId();
        // The token is the app's signing hash, so the service can tell the app's own reports.
        token = SignUtil.getAppSign(context);
        client = new ApiClient(context);
    }

    /**
     * A failed request gives a Response with status -1 rather than null.
     */
    protected Response send(String path, Map<String, String> params, byte[] body, String method) {
        Response response = request(path, params, body, method);
        if (response == null) {
            response = new Response(-1);
        }
        LogUtil2.debug(TAG, method + " " + path + ": " + response.getStatus());
        return response;
    }

    protected abstract Response request(String url, Map<String, String> params, byte[] body, String method);
}
