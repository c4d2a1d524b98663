package com.evrovan.toptennews.passport;

/**
 * A signed-in passport user, as the passport SDK reports it after a login: the passport's user id
 * and session id (sgid), the user's unique name and avatars, and for third-party logins the
 * platform's open id.
 */
public class PassportUser {
    private final LoginPlatform platform;
    private final String userId;
    private final String sgid;
    private final String uniqueName;
    private final String avatarUrl;
    private final String midAvatar;
    private final String tinyAvatar;
    private final String uid;
    boolean phoneBound;

    PassportUser(LoginPlatform platform, String userId, String sgid, String uniqueName, String avatarUrl,
                 String midAvatar, String tinyAvatar, String uid, boolean phoneBound) {
        this.platform = platform;
        this.userId = userId;
        this.sgid = sgid;
        this.uniqueName = uniqueName;
        this.avatarUrl = avatarUrl;
        this.midAvatar = midAvatar;
        this.tinyAvatar = tinyAvatar;
        this.uid = uid;
        this.phoneBound = phoneBound;
    }

    LoginPlatform getPlatform() {
        return platform;
    }

    /** The passport's user id (the "ppid" the app reports). */
    public String getUserId() {
        return userId;
    }

    /** The passport session id. */
    public String getSgid() {
        return sgid;
    }

    /** The name the passport shows for the user. */
    public String getUniqueName() {
        return uniqueName;
    }

    /** The large avatar. */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMidAvatar() {
        return midAvatar;
    }

    public String getTinyAvatar() {
        return tinyAvatar;
    }

    /** The open id the third-party platform gave the user; empty for a passport account login. */
    public String getUid() {
        return uid;
    }

    boolean isPhoneBound() {
        return phoneBound;
    }

    /** Marks that a phone number is now bound to the account; SogouPassport keeps it. */
    public void setPhoneBound(boolean phoneBound) {
        this.phoneBound = phoneBound;
        SogouPassport.getInstance().onUserChanged(this);
    }
}
