// Stand-in for the Weibo SDK's WebpageObject (the SDK is not available here).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
