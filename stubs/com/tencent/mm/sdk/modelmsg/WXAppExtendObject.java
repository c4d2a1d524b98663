// Stand-in for the WeChat SDK's WXAppExtendObject (the SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public final class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String filePath;
    public byte[] fileData;
    public String extInfo;

    @Override
    public boolean checkArgs() {
        return filePath != null || fileData != null || extInfo != null;
    }
}
