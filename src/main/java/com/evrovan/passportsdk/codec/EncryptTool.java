/*
 * Turns strings into Base64 ciphertext and back through two native routines, and loads their
 * native library when the class is first used. If the normal library lookup fails, the static
 * block tries a copy of the library under the app's files directory, using device-protected
 * storage where available. encrypt runs the string's bytes through the native encryptAES and
 * Base64-encodes the result, and decrypt reverses this. Both return null for empty input or when
 * the native call returns null.
 */
package com.evrovan.passportsdk.codec;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.util.ContextUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.udp.push.util.Base64;

public class EncryptTool {

    static {
        try {
            // Runs once on class load; if both this and the fallback load fail, calls to the
            // native methods below throw UnsatisfiedLinkError.
            System.loadLibrary("sogouupdcore");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            SogouPlus.onException(e);
            //如果`System.loadLibrary("sogouupdcore")`找不到so库，就会使用补偿方案加载
            Context context = ContextUtil.getAppContext();
            if (null != context) {
                try {
                    // Where this method does not exist, the original context and its files
                    // directory are used.
                    context = context.createDeviceProtectedStorageContext();
                } catch (NoSuchMethodError ignored) {
                    //系统没有该方法时沿用原context
                }
                String soPath = context.getFilesDir().getAbsolutePath() + "/.dict/libsogouupdcore.so";
                try {
                    System.load(soPath);
                } catch (Throwable th) {
                    th.printStackTrace();
                    SogouPlus.onException(th);
                }
            }
        }
    }

    public static String encrypt(String str) {
        String encryptStr = null;
        if (!TextUtils.isEmpty(str)) {
            // The bytes use the platform default charset, and decrypt builds its string with the
            // same default, so both sides must agree on it.
            byte[] data = encryptAES(str.getBytes());
            if (null != data) {
                encryptStr = Base64.encode(data);
            }
        }
        return encryptStr;
    }

    public static String decrypt(String str) {
        String decryptStr = null;
        if (!TextUtils.isEmpty(str)) {
            byte[] data = decryptAES(Base64.decode(str));
            decryptStr = null == data ? null : new String(data);
        }
        return decryptStr;
    }

    private static native byte[] decryptAES(byte[] pData);

    private static native byte[] encryptAES(byte[] pData);

}
