/*
 * Outcome of BaseRequest.executeSync: success, HTTP status or a -1/-2 code, and a parse flag.
 */
package com.evrovan.toptennews.common.base.network;

/**
 * 请求结果
 */
public class RequestResult {
    public boolean success;
    public int errorCode;
    public boolean parsed;
}
