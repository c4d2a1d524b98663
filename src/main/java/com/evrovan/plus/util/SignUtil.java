package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignUtil {
    private static final String TAG = SignUtil.class.getCanonicalName();

    /**
     * MD5 of the app's first signing certificate as lower-case hex. Returns null when the package
     * has no signature or it cannot be read.
     */
    public static String getAppSign(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil2.error(TAG, "error read app signature", e);
        }
        return null;
    }
}
