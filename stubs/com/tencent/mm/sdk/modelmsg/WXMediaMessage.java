// Stand-in for the WeChat SDK's WXMediaMessage (the SDK is not available here): the shared item and
// its title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
        /** Whether the object holds what WeChat needs to show it. */
        boolean checkArgs();
    }
}
