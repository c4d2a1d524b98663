/*
 * Mutable settings holder for a user session: the account name, an extra entity, client id and
 * secret, per-provider mobile and wap app ids, secrets and redirect URLs, a web-view skin,
 * password-recovery options and an SSO app list. Every field is reached only through plain getters
 * and setters, with no validation. Objects passed in are stored as given, so a list handed to a
 * setter stays shared with the caller.
 */
package com.evrovan.passportsdk.entity;

import java.util.ArrayList;

public class UserEntity {
    /**
     * 用户帐号
     */
    private String userAccount = null;
    /**
     * Stays null until setExtraEntity is called, so getExtraEntity can return null.
     */
    private BaseExtraEntity extraEntity = null;
    /**
     * 客户端id和密钥
     */
    private String clientId, clientSecret;
    /**
     * 其他配置
     */
    private String qqMobileAppId;
    /**
     * Each of these app ids starts null, and a getter returns null until its setter has been
     * called; nothing here requires a mobile id and its wap id to be set together.
     */
    private String qqWapAppId;
    private String weiboMobileAppId;
    private String weiboWapAppId;
    private String weiboRedirectUrl;
    private String fbMobileAppId;
    private String miMobileAppId;
    private String miMobileSecret;
    private String miRedirectUrl;
    private String weChatMobileAppId;
    private String weChatWapAppId;
    /**
     * 皮肤
     */
    private String webViewSkin;
    /**
     * 找回密码
     */
    private String findPasswordReturnUrl;
    /**
     * Defaults to true, so isFindPasswordDestroyFlag reports true unless
     * setFindPasswordDestroyFlag(false) has been called.
     */
    private boolean findPasswordDestroyFlag = true;
    /**
     * Defaults to false, so pausing stays off until it is explicitly enabled.
     */
    private boolean findPasswordPauseTimers = false;
    /**
     * Null until setSsoAppList is called; callers must handle a null list as well as an empty one.
     */
    private ArrayList<String> ssoAppList;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public BaseExtraEntity getExtraEntity() {
        return extraEntity;
    }

    public String getFbMobileAppId() {
        return fbMobileAppId;
    }

    public String getFindPasswordReturnUrl() {
        return findPasswordReturnUrl;
    }

    public String getMiMobileAppId() {
        return miMobileAppId;
    }

    public String getMiMobileSecret() {
        return miMobileSecret;
    }

    public String getMiRedirectUrl() {
        return miRedirectUrl;
    }

    public String getQqMobileAppId() {
        return qqMobileAppId;
    }

    public String getQqWapAppId() {
        return qqWapAppId;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * entity's state.
     */
    public ArrayList<String> getSsoAppList() {
        return ssoAppList;
    }

    /**
     * Returns null until setUserAccount is called, because the field starts as null.
     */
    public String getUserAccount() {
        return userAccount;
    }

    public String getWeChatMobileAppId() {
        return weChatMobileAppId;
    }

    public String getWeChatWapAppId() {
        return weChatWapAppId;
    }

    public String getWebViewSkin() {
        return webViewSkin;
    }

    public String getWeiboMobileAppId() {
        return weiboMobileAppId;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public String getWeiboWapAppId() {
        return weiboWapAppId;
    }

    public boolean isFindPasswordDestroyFlag() {
        return findPasswordDestroyFlag;
    }

    public boolean isFindPasswordPauseTimers() {
        return findPasswordPauseTimers;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setExtraEntity(BaseExtraEntity extraEntity) {
        this.extraEntity = extraEntity;
    }

    /**
     * Writes the field that getFbMobileAppId returns; the setter name differs from the getter, so
     * tools that pair accessors by name will not link them.
     */
    public void setFacebookMobileAppId(String fbMobileAppId) {
        this.fbMobileAppId = fbMobileAppId;
    }

    public void setFindPasswordDestroyFlag(boolean findPasswordDestroyFlag) {
        this.findPasswordDestroyFlag = findPasswordDestroyFlag;
    }

    public void setFindPasswordPauseTimers(boolean findPasswordPauseTimers) {
        this.findPasswordPauseTimers = findPasswordPauseTimers;
    }

    public void setFindPasswordReturnUrl(String findPasswordReturnUrl) {
        this.findPasswordReturnUrl = findPasswordReturnUrl;
    }

    public void setMiMobileAppId(String miMobileAppId) {
        this.miMobileAppId = miMobileAppId;
    }

    public void setMiMobileSecret(String miMobileSecret) {
        this.miMobileSecret = miMobileSecret;
    }

    public void setMiRedirectUrl(String miRedirectUrl) {
        this.miRedirectUrl = miRedirectUrl;
    }

    public void setQqMobileAppId(String qqMobileAppId) {
        this.qqMobileAppId = qqMobileAppId;
    }

    public void setQqWapAppId(String qqWapAppId) {
        this.qqWapAppId = qqWapAppId;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later edits the caller makes are
     * visible through getSsoAppList.
     */
    public void setSsoAppList(ArrayList<String> ssoAppList) {
        this.ssoAppList = ssoAppList;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setWeChatMobileAppId(String weChatMobileAppId) {
        this.weChatMobileAppId = weChatMobileAppId;
    }

    public void setWeChatWapAppId(String weChatWapAppId) {
        this.weChatWapAppId = weChatWapAppId;
    }

    public void setWebViewSkin(String webViewSkin) {
        this.webViewSkin = webViewSkin;
    }

    public void setWeiboMobileAppId(String weiboMobileAppId) {
        this.weiboMobileAppId = weiboMobileAppId;
    }

    public void setWeiboRedirectUrl(String weiboRedirectUrl) {
        this.weiboRedirectUrl = weiboRedirectUrl;
    }

    public void setWeiboWapAppId(String weiboWapAppId) {
        this.weiboWapAppId = weiboWapAppId;
    }
}
