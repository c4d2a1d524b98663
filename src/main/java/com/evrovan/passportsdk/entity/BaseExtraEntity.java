/*
 * Holds a user's identifier, access token, mobile app id and unique name as plain properties; each
 * setter stores its argument as given, with no checks.
 */
package com.evrovan.passportsdk.entity;

public class BaseExtraEntity {

    //用户唯一标识
    private String uid;

    private String accessToken;

    //搜狗统一通行证的mobile_appid;
    private String mobileAppId;

    private String uniqname;
    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String t) {
        this.accessToken = t;
    }

    public String getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(String id) {
        this.mobileAppId = id;
    }

    public String getUniqname() {
        return uniqname;
    }

    public void setUniqname(String name) {
        this.uniqname = name;
    }

}
