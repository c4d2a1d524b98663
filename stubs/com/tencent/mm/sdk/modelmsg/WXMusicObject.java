// Stand-in for the WeChat SDK's WXMusicObject (the SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public final class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;

    @Override
    public boolean checkArgs() {
        return musicUrl != null && musicUrl.length() > 0;
    }
}
