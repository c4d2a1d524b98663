// Stand-in for the WeChat SDK's IWXAPIEventHandler (the SDK is not available here): what the app's
// wxapi.WXEntryActivity implements to hear WeChat's requests and answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
