// Stand-in for the Weibo SDK's Utility (the SDK is not available here).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A fresh id for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
