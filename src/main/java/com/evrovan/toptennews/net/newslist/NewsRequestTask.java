/*
 * Callback for one news-list request, holding its category, mode, cacheable flag, uuid and
 * creation time and forwarding each stage to a NewsCallback. In the parse step the body text goes
 * to fetchList, and its NewsResult returns through onResponse: non-null results go to
 * onFetchResult, null to onFetchError with -3. Network errors go to onFetchError with -1. onBefore
 * sends at most one start ping per task.
 */
package com.evrovan.toptennews.net.newslist;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Request;

import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.stats.PbiReporter;

import java.util.Date;

public class NewsRequestTask extends ResponseCallback {

    public enum LoadMode {
        TASK_REFRESH_DATA,
        TASK_LOAD_DATA
    }

    public NewsRequestTask(RequestBuilder request, String category, boolean cacheable,
                           LoadMode mode, NewsCallback listener, String uuid) {
        this.request = request;
        this.category = category;
        this.cacheable = cacheable;
        this.mode = mode;
        // Start time is taken when the task is constructed, inside NewsListRequest.build, not when
        // the request is sent.
        this.startTime = new Date();
        this.listener = listener;
        this.uuid = uuid;
    }

    @Override
    public Object parseNetworkResponse(Response response, Call request) throws Exception {
        return parseResponse(response, request);
    }

    public NewsResult parseResponse(Response response, Call request) throws Exception {
        // The base class handles the response first; the body is then read once as a string, since
        // an OkHttp body can be consumed only once.
        super.parseNetworkResponse(response, request);
        return listener.fetchList(category, mode, startTime, cacheable, response.body().string(), uuid);
    }

    @Override
    public void onError(Call request, Exception e){
        super.onError(request, e);
        listener.onFetchError(category, mode, -1, uuid);
    }

    @Override
    public void onResponse(Object result, int resultId) {
        deliverResult((NewsResult)result, resultId);
    }

    public void deliverResult(NewsResult obj, int resultId) {
        super.onResponse(obj, resultId);

        NewsResult result = (NewsResult)obj;
        // Null means fetchList produced no result, reported as code -3 to keep it apart from the
        // network failure code -1.
        if (result != null) {
            listener.onFetchResult(category, mode, startTime, cacheable, result, uuid);
        } else {
            listener.onFetchError(category, mode, -3, uuid);
        }
    }


    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        // The flag limits the ping to the first onBefore of this task even if it runs more than
        // once.
        if (!reported) {
            reported = true;

            // Pings only when this request's category is the current one in CategoryManager2;
            // refresh sends the update ping and any other mode the load-more ping.
            if (category.equals(CategoryManager2.getInstance().getCurrentName())) {
                if (mode == LoadMode.TASK_REFRESH_DATA) {
                    PbiReporter.pingListStartUpdate(false, uuid);
                } else {
                    PbiReporter.pingListStartLoadMore(false, uuid);
                }
            }
        }
    }

    private RequestBuilder request;
    private String category;
    private boolean cacheable;
    private LoadMode mode;
    private Date startTime;
    private NewsCallback listener;
    private String uuid;
    private boolean reported = false;
}
