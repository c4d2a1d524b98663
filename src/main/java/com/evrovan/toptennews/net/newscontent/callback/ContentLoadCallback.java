package com.evrovan.toptennews.net.newscontent.callback;

import okhttp3.Request;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.reward.RewardApi;
import com.evrovan.toptennews.jsbridge.JsBridge;
import com.evrovan.toptennews.jsbridge.RequestDataCall;
import com.evrovan.toptennews.net.newscontent.parser.ContentFetcher;
import com.evrovan.toptennews.net.newscontent.parser.FetchResult;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.stats.ReportFlags;
import com.evrovan.toptennews.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relays download progress and the parsed article to a page through the request bridge as small
 * JSON status strings ("start", "progress", "finish", "error"). Parsed content goes into the
 * content store under a key derived from its text.
 */
public class ContentLoadCallback extends JsonCallback<JSONObject> {
    protected RequestDataCall bridge;
    JsBridge contentStore;
    /**
     * Starts at -1 so the first progress report, even 0, is always forwarded.
     */
    long lastProgress = -1;
    boolean reportEnabled;
    boolean openInPlace;
    String statusJson;


    private final String originalUrl;
    private final String pageTitle;

    /**
     * The page URL and title are read once here. With no bridge or no activity they become empty
     * strings, so later reporting never sees null.
     */
    public ContentLoadCallback(
            RequestDataCall bridge,
            JsBridge contentStore,
            boolean reportEnabled,
            boolean openInPlace) {
        this.contentStore = contentStore;
        this.bridge = bridge;
        this.reportEnabled = reportEnabled;
        this.openInPlace = openInPlace;

        WebActivity webActivity = null;
        if (bridge != null) {
            webActivity = bridge.getWebActivity();
        }
        if (webActivity != null) {
            originalUrl = webActivity.getOriginalUrl();
            pageTitle = webActivity.getPageTitle();
        } else {
            originalUrl = "";
            pageTitle = "";
        }
    }

    @Override
    public void onBefore(Request requestTask, int id) {
        super.onBefore(requestTask, id);
        // Preset so the page still gets an error status if building the JSON throws.
        String status = "{\"status\":\"error\"}";
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("status", "start");
            statusJson.put("progress", 0);
            status = statusJson.toString();
        } catch (JSONException e) {

        }
        if (bridge != null) {
            bridge.callbackWithResult(status);
        }
    }

    @Override
    public void onProgress(long current, long total, int id) {
        super.onProgress(current, total, id);
        JSONObject statusJson = new JSONObject();
        // Duplicate progress values are dropped, so the page receives one callback per distinct
        // value.
        if (current != lastProgress) {
            String status;
            try {
                statusJson.put("status", "progress");
                statusJson.put("progress", current);
                status = statusJson.toString();
                // Updated only after the JSON is built, so a failed build does not suppress the
                // next report of the same value.
                lastProgress = current;
            } catch (JSONException e) {
                status = "{\"status\":\"error\"}";
            }
            if (bridge != null) {
                bridge.callbackWithResult(status);
            }
        }
    }

    @Override
    public void onResponseBackground(final JSONObject response, final int id) {
        super.onResponseBackground(response, id);

        // Reports the fetch result with code 0 from the background thread, before onResponse runs.
        PbiReporter.pingGetContentResult(reportEnabled, originalUrl, 0);
    }

    @Override
    public void onResponse(JSONObject response, int id) {
        // If the bridge or its activity is gone when the response arrives, nothing is parsed or
        // stored and no finish status is sent.
        super.onResponse(response, id);
        if (bridge != null) {
            WebActivity webActivity = bridge.getWebActivity();
            if (webActivity != null) {
                ReportFlags.endTime = System.currentTimeMillis();
                ReportFlags.success = true;
                loadContent(webActivity, response);
            }
        }
    }

    @Override
    public void onError(okhttp3.Call call, Exception e) {
        super.onError(call, e);
        ReportFlags.endTime = System.currentTimeMillis();
        ReportFlags.success = false;
        sendErrorStatus();
    }

    /**
     * Keeps the finish JSON in statusJson as well as sending it, so later sends can reuse the last
     * status.
     */
    private void sendFinishStatus(String key) {
        try {
            JSONObject statusJson = new JSONObject();

            statusJson.put("status", "finish");
            statusJson.put("progress", 100);
            statusJson.put("key", key);
            this.statusJson = statusJson.toString();
            if (bridge != null) {
                bridge.callbackWithResult(this.statusJson);
            }
        } catch (JSONException e) {
        }
    }

    private void sendErrorStatus() {
        String errorStatus = "{\"status\":\"error\"}";
        statusJson = errorStatus;
        if (bridge != null) {
            bridge.callbackWithResult(statusJson);
        }
    }

    /**
     * Order matters here. The data is stored under its key before any status carrying that key is
     * sent, so the page can fetch it as soon as it hears "finish". A null parse result, null JSON
     * or a JSONException sends "error" instead.
     */
    private void loadContent(WebActivity webActivity, JSONObject response) {
        try {
            FetchResult result = ContentFetcher.parse(webActivity, response);
            if (result == null) {
                sendErrorStatus();
                return;
            }
            JSONObject data = result.toJson();
            if (data == null) {
                sendErrorStatus();
                return;
            }
            ReportFlags.contentTime = System.currentTimeMillis();
            String responseStr = data.toString();
            // The key is computed from the exact string that is stored, so identical content maps
            // to the same key.
            String key = ScreenUtils.toKey(responseStr);
            contentStore.putData(key, responseStr);
            // falls back to the parsed data when the response has no content
            String content = responseStr;
            // The reward is read from url_info[0].content when present. A missing array, an empty
            // array or a missing field falls back to the whole parsed data string.
            try {
                JSONArray array = response.getJSONArray("url_info");
                JSONObject info = array.getJSONObject(0);
                content = info.get("content").toString();
            } catch (Exception e) {

            }
            webActivity.setReward(RewardApi.parseReward(content));

            // When the article is not opened in place, the page gets the last stored status before
            // the finish status. When it is opened in place, the activity is told directly.
            if (!openInPlace) {
                if (bridge != null) {
                    bridge.callbackWithResult(statusJson);
                }
            } else {
                webActivity.onContentReady();
            }
            sendFinishStatus(key);
        } catch (JSONException e) {
            sendErrorStatus();
        }
    }
}
