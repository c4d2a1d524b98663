/*
 * Defines what every login manager provides: starting a login, checking an sgid, logout, teardown,
 * id accessors and user-info requests. It also holds a helper that joins requested info names into
 * one comma-separated string.
 */
package com.evrovan.passportsdk;

import android.app.Activity;

public interface ILoginManager {
    String TAG = ILoginManager.class.getSimpleName();

    void login(Activity activity, String user, IResponseUIListener responseListener, boolean isFast);

    void verifySgid(String sgid, IResponseUIListener listener);

    void logout();

    void destroy();

    String getThirdPartOpenId();

    String getSgid();

    void requestUserInfo(String[] infos, final IResponseUIListener responseListener);
    void getUserInfo(IResponseUIListener mListener);

    class StringArrayJoiner {
        /**
         * Returns null for null or empty input. For {"a","b"} the loop builds "a,b," and the
         * substring drops the final comma, giving "a,b".
         */
        public static String join(String[] requestInfo) {
            if (requestInfo == null || requestInfo.length == 0) {
                return null;
            }

            String result = "";
            for (int i = 0; i < requestInfo.length; i++) {
                result += requestInfo[i] + ",";
            }

            return result.substring(0, result.length() - 1);
        }
    }
}
