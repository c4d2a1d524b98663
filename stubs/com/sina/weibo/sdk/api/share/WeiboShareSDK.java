// Stand-in for the Weibo SDK's WeiboShareSDK (the SDK is not available here).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context.getApplicationContext(), appKey);
    }
}
