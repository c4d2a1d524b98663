package com.evrovan.toptennews.common.http.request;

import com.evrovan.request.base.BaseRequest;
import com.evrovan.toptennews.net.params.RequestParams;

/**
 * directory and fileName are inherited fields not set by this constructor.
 */
public class UrlRequest extends BaseRequest {
    private RequestParams requestParams;

    public UrlRequest(String key, String url, RequestParams requestParams) {
        super(key, url);
        this.requestParams = requestParams;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }
}
