package com.evrovan.toptennews.passport;

/**
 * Outcome of a passport login started through SogouPassport. On success the user is the signed-in
 * passport user; on failure it is null and code/msg carry the SDK's error.
 */
public interface LoginCallback {
    void onLoginResult(boolean success, PassportUser user, int code, String msg);
}
