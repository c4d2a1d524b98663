// Stand-in for the WeChat SDK's BaseReq (the SDK is not available here): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** The command this request is; the answer carries it back. */
    public abstract int getType();

    /** Whether the request holds what its command needs. */
    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
