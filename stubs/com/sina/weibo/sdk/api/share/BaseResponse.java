// Stand-in for the Weibo SDK's BaseResponse (the SDK is not available here): Weibo's answer to a
// share, also readable from the extras "_weibo_resp_errcode", "_weibo_resp_errstr" and
// "_weibo_transaction" of the intent Weibo answers with.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
