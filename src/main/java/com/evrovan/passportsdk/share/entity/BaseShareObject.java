package com.evrovan.passportsdk.share.entity;

/**
 * What IShareManager.share takes; each platform's manager reads its own subclass.
 */
public class BaseShareObject {

    public BaseShareObject() {
    }
}
