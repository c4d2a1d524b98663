package com.evrovan.toptennews.net.newscontent.toutiao;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.model.identified.ArticleInfo;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.jsbridge.JsBridge;
import com.evrovan.toptennews.jsbridge.RequestDataCall;
import com.evrovan.toptennews.net.newscontent.callback.ContentLoadCallback;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.stats.ReportFlags;
import com.evrovan.toptennews.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge for articles of type "tt". Joke items are answered locally from ArticleInfo; every other
 * item is delegated to the base class.
 */
public class ToutiaoJsBridge extends RequestDataCall {
    public ToutiaoJsBridge(WebActivity webActivity) {
        super(webActivity);
    }

    @Override
    protected JsonCallback createRequest(JsBridge bridge, boolean openInPlace) {
        // Reporting is always enabled for this bridge.
        return new ContentLoadCallback(this, bridge, true, openInPlace);
    }

    @Override
    public void loadNews(JsBridge bridge, boolean openInPlace) {
        WebActivity webActivity = getWebActivity();
        if (webActivity != null) {
            // Timing and type flags are set before the fetch. ContentLoadCallback later sets the
            // end time and success flag on them.
            ReportFlags.startTime = System.currentTimeMillis();
            ReportFlags.type = "tt";
            new ToutiaoArticleFetcher.Builder()
                    .setIds(webActivity.getGroupId(), webActivity.getItemId())
                    .setAggrType(webActivity.getAggrType())
                    .setListener(createRequest(bridge, openInPlace)).build().fetch();
        }
    }

    @Override
    public String handle(String data, JsBridge contentStore) {
        WebActivity webActivity = getWebActivity();
        String result;
        // With no activity, the method still answers ok and does nothing else.
        if (webActivity == null) {
            result = "{\"res\" : \"ok\"}";
        } else {
            NewsItem info = webActivity.getNewsItem();
            // Only ArticleInfo items are built into content here, with the title fixed to "段子".
            // Other items go to the base handler.
            if (info instanceof ArticleInfo) {
                ArticleInfo articleInfo = (ArticleInfo)info;
                try {
                    JSONObject js = new JSONObject(data);
                    // A data string without "status", or one that is not JSON, throws here. No
                    // content is stored or sent, but "ok" is still returned.
                    status = js.getString("status");

                    JSONObject contentJson = new JSONObject();
                    contentJson.put("content", articleInfo.getContent());
                    contentJson.put("ori_url", articleInfo.url);
                    contentJson.put("title", "段子");
                    contentJson.put("index", 0);
                    contentJson.put("source", articleInfo.source);
                    contentJson.put("publish_time", articleInfo.publishTime);
                    contentJson.put("found_time", articleInfo.publishTime);
                    contentJson.put("sourceid", articleInfo.sourceId);
                    contentJson.put("url", articleInfo.url);
                    if (articleInfo.getImageCount() > 0) {
                        // If an image fails to serialise, the "images" field is left out and the
                        // rest of the content is still sent.
                        try {
                            JSONArray images = new JSONArray();
                            for (int i = 0; i < articleInfo.getImageCount(); ++i) {
                                ArticleItem.ArticleImage image = articleInfo.getImage(i);
                                JSONObject imageObj = new JSONObject();
                                imageObj.put("image", image.getImageUrl());
                                // Every image gets the article-level width and height, not a size
                                // of its own.
                                imageObj.put("width", articleInfo.imageWidth);
                                imageObj.put("height", articleInfo.imageHeight);
                                imageObj.put("name", image.getName());
                                images.put(imageObj);
                            }
                            contentJson.put("images", images);
                        } catch (JSONException e) {
                        }
                    }

                    String content = contentJson.toString();
                    // calc the key
                    String key = ScreenUtils.toKey(content);
                    // Stored before the key is sent to the page, so the key can be resolved as
                    // soon as it arrives.
                    contentStore.putData(key, content);

                    JSONObject resultJson = new JSONObject();
                    // Sends the status named by state 3 with progress 100, mirroring the finish
                    // message of ContentLoadCallback.
                    resultJson.put("status", ResponseCallback.stateName(3));
                    resultJson.put("progress", 100);
                    resultJson.put("key", key);
                    callbackWithResult(resultJson.toString());
                } catch (JSONException e) {
                }
                result = "{\"res\" : \"ok\"}";
            } else {
                result = super.handle(data, contentStore);
            }
        }
        return result;
    }
}
