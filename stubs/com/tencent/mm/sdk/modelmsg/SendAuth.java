// Stand-in for the WeChat SDK's SendAuth (the SDK is not available here): a sign-in request and its
// answer. The answer's extras also hold "_wxapi_sendauth_resp_url" (with code and state), which the
// caller reads itself.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int COMMAND = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return COMMAND;
        }

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(scope);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_req_scope", scope);
            bundle.putString("_wxapi_sendauth_req_state", state);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return COMMAND;
        }
    }
}
