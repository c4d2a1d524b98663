/*
 * Builds the full-article request URL from the group and item ids plus the common request
 * parameters, and wraps it in a BaseRequest bound to either a handler or a listener.
 */
package com.evrovan.toptennews.net.newscontent.toutiao;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.callback.ResultListener;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoRequestParams;

public class ToutiaoArticleRequest extends BaseRequest {
    public ToutiaoArticleRequest(String url, ResultListener listener) {
        super(url, listener);
    }

    public ToutiaoArticleRequest(String url, ResponseCallback listener) {
        super(url, listener);
    }

    public static class Builder {
        long groupId;
        long itemId;
        com.evrovan.callback.JsonCallback handler;
        JsonCallback listener;

        public Builder setIds(long groupId, long itemId) {
            this.groupId = groupId;
            this.itemId = itemId;
            return this;
        }

        public Builder setHandler(com.evrovan.callback.JsonCallback handler) {
            this.handler = handler;
            return this;
        }

        /**
         * The ids become path segments, for example groupId 123 and itemId 456 give
         * ".../article/full/11/1/123/456/1/0/?" followed by the parameters.
         */
        public ToutiaoArticleRequest build(Context context) {
            StringBuilder urlBuilder = new StringBuilder("http://");
            urlBuilder.append("a3.pstatp.com/");
            urlBuilder.append("article/full/11/1/");
            urlBuilder.append(groupId);
            urlBuilder.append("/");
            urlBuilder.append(itemId);
            urlBuilder.append("/1/0/?");
            String params = ToutiaoRequestParams.buildCommonParams(context, true);
            // With null or empty parameters the URL ends in a bare '?'.
            if (!TextUtils.isEmpty(params)) {
                //drop the last character of the parameter string
                urlBuilder.append(params.substring(0, params.length() - 1));
            }

            ToutiaoArticleRequest request = null;
            // The handler wins when both are set; with neither set, a null listener is passed.
            if (handler != null) {
                request = new ToutiaoArticleRequest(urlBuilder.toString(), handler);
            } else {
                request = new ToutiaoArticleRequest(urlBuilder.toString(), listener);
            }
            return request;
        }
    }
}
