package com.evrovan.toptennews.net.newslist;

import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;

/**
 * Builds the request for the cloud config file: the given address plus the common client
 * parameters.
 */
public class ConfigRequest extends ContentRequest {

    /**
     * The address itself; ContentRequest.setUrl would send it as a "url" parameter instead.
     */
    public ConfigRequest url(String url) {
        this.url = url;
        return this;
    }

    public ConfigRequest configure() {
        addCommonParams(SeNewsApplication.getAppContext());
        return this;
    }

    public BaseRequest build() {
        return new BaseRequest(this);
    }
}
