package com.evrovan.toptennews.utils.defake.impl;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.utils.defake.api.RequestSender;

import java.io.IOException;

/**
 * Posts the string to the domain configured under key 1.
 */
public class StringUploader implements RequestSender {

    @Override
    public boolean checkFlag(int triggerType, String data) throws IOException {
        RequestBuilder builder = new RequestBuilder();
        RequestBuilder b = builder.setBody(data).setUrl(DomainConfig.getDomain(1));
        new BaseRequest(b).fetch(String.class);
        return true;
    }
}
