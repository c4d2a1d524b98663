// Stand-in for the Xiaomi push SDK's MiPushMessage (the SDK is not available here): a pushed
// message's content.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
