package com.evrovan.passportsdk.share.entity;

/**
 * The app's registration with a share platform: its app id, and for Weibo also the redirect url
 * and scope.
 */
public class AppidObject {
    public String appid;
    public String redirectUrl;
    public String scope;
}
