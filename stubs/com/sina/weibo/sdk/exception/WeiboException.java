// Stand-in for the Weibo SDK's WeiboException (the SDK is not available here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
