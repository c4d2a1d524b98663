/*
 * Serves the page's requestData call: handle stores the status token from the page JSON, starts an
 * asynchronous content request for the current article, and acknowledges at once. The request's
 * response callback is built by createRequest around this handler and the bridge.
 * callbackWithResult passes the stored status and a content string to the activity's
 * callbackToPage.
 */
package com.evrovan.toptennews.jsbridge;

import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.net.newscontent.callback.ContentLoadCallback;
import com.evrovan.toptennews.stats.ReportFlags;
import com.evrovan.toptennews.utils.IntroLauncher;
import com.evrovan.request.callback.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web端调用java端获取数据
 */
public class RequestDataCall extends JsBridge.JsCall {

    /**
     * Status token from the latest handle call, read later by callbackWithResult; a newer request
     * overwrites it, and it is null when the page JSON lacks status.
     */
    protected String status;

    public RequestDataCall(WebActivity activity) {
        super(activity);
    }

    /**
     * Overridable factory for the response callback; this class passes false as the third argument
     * and forwards the Toutiao flag.
     */
    protected JsonCallback createRequest(JsBridge bridge, boolean platform_toutiao) {
        return new ContentLoadCallback(this, bridge, false, platform_toutiao);
    }

    public void loadNews(JsBridge bridge, boolean platform_toutiao) {
        WebActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Topic falls back to the label; push starts reset both below, e.g. category becomes 推荐
        // and topic becomes empty.
        String topic = activity.getTopic();
        if (topic == null || topic.isEmpty()) {
            topic = activity.getLabel();
        }
        String category = activity.getLabel();
        if (activity.getStartType().equals(IntroLauncher.StartSource.FromPush) ||
                activity.getStartType().equals(IntroLauncher.StartSource.FromTopPush)) {
            category = "推荐";
            topic = "";
        }
        // Written into shared static report state just before the request goes out.
        ReportFlags.requestTime = System.currentTimeMillis();
        ReportFlags.type = "hot";
        ContentRequest contentRequest = new ContentRequest().buildContentRequest
                (activity, activity.getOriginalUrl(), topic, category,
                        activity.getStartTypeName(), activity.getRefer(), activity.getChannelId(),
                        activity.getTopicId(), activity.getLeftLabel(), activity.getRightLabel(),
                        activity.getNewsItem() == null ? 0 : activity.getNewsItem().tag);

        BaseRequest request = new BaseRequest(contentRequest, createRequest(bridge, platform_toutiao));
        // Sent asynchronously, so handle returns its acknowledgement before any response arrives.
        request.sendAsyncWithPolicy(2);

    }

    @Override
    public String handle(String content, JsBridge bridge) {
        try {
            JSONObject jsObject = new JSONObject(content);
            // getString throws when status is missing, which leaves status null; the request is
            // still sent.
            status = jsObject.getString("status");
        } catch (JSONException e) {
            status = null;
        }

        loadNews(bridge, false);
        return "{\"res\" : \"ok\"}";
    }

    public void callbackWithResult(String content) {
        WebActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.callbackToPage(status, content);
    }
}
