/*
 * Builds a request through ContentRequest.buildBannewsRequest from the application context, the
 * document id, action type and criticism type. It sends the request asynchronously with policy
 * value 1. Nothing is returned, so the caller sees neither result nor error.
 */
package com.evrovan.toptennews.net.sender;

import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;

public class RequestSender {

    public static void sendRequest(String doc_id, String actionType, String criticismType) {
        ContentRequest req = new ContentRequest()
                .buildBannewsRequest(SeNewsApplication.getAppContext(), doc_id, actionType, criticismType);
        new BaseRequest(req).sendAsyncAutoWithPolicy(1);
    }
}
