/*
 * Holds a logged-in user's details and lets them be passed between Android components as a
 * Parcelable. Only seven fields travel through the Parcel: uid, accessToken, mobileAppId,
 * loginType, userName, headUrl and avatarUrl. writeToParcel and the Parcel constructor handle them
 * in the same order. The expiry time and the stored-session fields are lost when an instance is
 * parcelled and rebuilt. Several fields have setters but no getters here.
 */
package com.evrovan.passportsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录用户信息实体类
 */
public class UserInfoEntity implements Parcelable {
    //用户id
    private String uid;

    //服务器返回的TOKEN
    private String accessToken;

    //统一通行证的mobile_appid;
    private String mobileAppId;

    //用户昵称
    private String userName;

    //用户头像
    private String headUrl;

    /**
     * Written to the Parcel between mobileAppId and userName; this class has a setter for it but
     * no getter.
     */
    private int loginType;

    //失效时间戳，不写入Parcel
    private Long expiresAt;

    //用户头像大图
    private String avatarUrl;

    /**
     * The stored session's fields (UserSessionManager.loadUserInfo/parseUserInfo). They are not
     * written to the Parcel.
     */
    private String packageName;
    private String accountType;
    private int gender;
    private Long infoTime;
    private String sgid;
    private String uniqName;

    /**
     * For building an entity through its setters; the Parcel constructor is used only by CREATOR.
     */
    public UserInfoEntity() {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(String mobileAppId) {
        this.mobileAppId = mobileAppId;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setInfoTime(Long infoTime) {
        this.infoTime = infoTime;
    }

    public void setSgid(String sgid) {
        this.sgid = sgid;
    }

    public String getUniqName() {
        return uniqName;
    }

    public void setUniqName(String uniqName) {
        this.uniqName = uniqName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; moving one
        // field shifts every later one, e.g. swapping loginType and userName would read a string
        // slot as an int.
        dest.writeString(this.uid);
        dest.writeString(this.accessToken);
        dest.writeString(this.mobileAppId);
        dest.writeInt(this.loginType);
        dest.writeString(this.userName);
        dest.writeString(this.headUrl);
        dest.writeString(this.avatarUrl);
    }

    /**
     * Fields not read here, such as expiresAt, sgid and uniqName, stay null, and gender stays 0.
     */
    protected UserInfoEntity(Parcel in) {
        this.uid = in.readString();
        this.accessToken = in.readString();
        this.mobileAppId = in.readString();
        this.loginType = in.readInt();
        this.userName = in.readString();
        this.headUrl = in.readString();
        this.avatarUrl = in.readString();
    }

    /**
     * The platform uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<UserInfoEntity> CREATOR = new Creator<UserInfoEntity>() {
        public UserInfoEntity createFromParcel(Parcel source) {
            return new UserInfoEntity(source);
        }

        public UserInfoEntity[] newArray(int size) {
            return new UserInfoEntity[size];
        }
    };
}
