package com.evrovan.toptennews.utils.defake.impl;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.http.builder.RequestBuilder;
import com.evrovan.toptennews.common.http.request.BaseRequest;
import com.evrovan.toptennews.utils.defake.api.RequestSender;

import java.io.IOException;

/**
 * Posts the string to the domain configured under key 1.
 */
public class StringUploader implements RequestSender {

    @Override
    public boolean upload(int triggerType, String data) throws IOException {
        RequestBuilder<String, String> builder = new RequestBuilder<String, String>();
        RequestBuilder b = builder.setContent(data).setUrl(DomainConfig.getDomain(1));
        new BaseRequest(b).execute(String.class);
        return true;
    }
}
