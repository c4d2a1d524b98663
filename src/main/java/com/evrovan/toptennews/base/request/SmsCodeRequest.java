package com.evrovan.toptennews.base.request;

import android.content.Context;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;

/**
 * Request for an SMS verification code sent to the phone that is being bound.
 */
public class SmsCodeRequest extends RequestBuilder<SmsCodeRequest> {

    /**
     * code is the caller's signature over phone, client id, secret and ct; ct must be the same
     * value that went into it.
     */
    public SmsCodeRequest build(Context context, int clientId, String sgid, long ct, String mobile,
                                String code, String createIp) {
        setUrl(DomainConfig.getDomain(16));
        addInt("client_id", clientId);
        addString("sgid", sgid);
        addString("ct", String.valueOf(ct));
        addString("mobile", mobile);
        addString("code", code);
        addString("createip", createIp);
        return this;
    }
}
