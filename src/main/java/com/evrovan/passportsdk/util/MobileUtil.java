/*
 * Device identity and basic hardware and OS details. getInstanceId prefers the plus library's UDID
 * and otherwise falls back to a freshly generated random id; nothing stores that fallback, so each
 * fallback call returns a different value. The remaining methods read Build fields, display
 * metrics, or the subscriber id, which needs the phone-state permission.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evrovan.plus.SogouPlus;

import java.util.Random;
import java.util.UUID;

public class MobileUtil {
    private static String generateRandomDigits() {
        String radom = "";
        int randomBase = 10;
        // Fifteen digits from 0 to 9, appended as text, so leading zeros are kept.
        int randomLength = 15;
        Random r = new Random();
        for (int i = 0; i < randomLength; i++)
            radom += r.nextInt(randomBase);
        return radom;
    }

    private static String generateInstanceIdFallback(Context paramContext) {
        // The context is unused. The result is a five-letter prefix, a 36-character UUID and 15
        // digits, 56 characters in all.
        return "SOGOU" + (UUID.randomUUID().toString()) + generateRandomDigits();
    }

    /**
     * 获取SOGOU+ device id，取不到时生成一个随机id
     *
     * @param context context
     */
    public static String getInstanceId(Context context) {
        String id = SogouPlus.getUdId();
        // Covers both null and "" from the library.
        if (TextUtils.isEmpty(id)) {
            id = generateInstanceIdFallback(context);
        }
        return id;
    }

    public static String getOperatorName(Context paramContext) {
        String str = "Unknown";
        Context localContext = paramContext.getApplicationContext();
        // A result other than 0 (PERMISSION_GRANTED) returns "Unknown" without touching
        // TelephonyManager.
        if (localContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != 0)
            return str;
        String imsi = ((TelephonyManager) localContext
                .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        if (imsi == null)
            return str;
        // Prefixes are tested in order and the first match wins; any other subscriber id falls
        // through to "Unknown".
        if ((imsi.startsWith("46000")) || (imsi.startsWith("46002")))
            return "中国移动";
        if (imsi.startsWith("46001"))
            return "中国联通";
        if (imsi.startsWith("46003"))
            return "中国电信";
        return str;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getResolution(Context paramContext) {
        DisplayMetrics localDisplayMetrics = paramContext.getResources()
                .getDisplayMetrics();
        return localDisplayMetrics.widthPixels + "x"
                + localDisplayMetrics.heightPixels;
    }

    public static String getSDKRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion() {
        // Returns the API level as a string rather than an int.
        return Build.VERSION.SDK;
    }
}
