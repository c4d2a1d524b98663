// Stand-in for the WeChat SDK's WXEmojiObject (the SDK is not available here).
package com.tencent.mm.sdk.modelmsg;

public final class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
    public byte[] emojiData;

    @Override
    public boolean checkArgs() {
        return (emojiPath != null && emojiPath.length() > 0) || (emojiData != null && emojiData.length > 0);
    }
}
