// Stand-in for the WeChat SDK's WXVideoObject (the SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public final class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public boolean checkArgs() {
        return videoUrl != null && videoUrl.length() > 0;
    }
}
