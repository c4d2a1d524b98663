package com.evrovan.toptennews.utils;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Helpers of the profile and phone-binding screens; the device and app ones are those of
 * ScreenUtils.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** The request signature: lower-case hex MD5 of the text. */
    public static String encrypt(String text) {
        return ScreenUtils.md5Hex(text);
    }

    /** The first non-loopback IPv4 address of the device, or "" when offline. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces
        }
        return "";
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isValidPhoneNumber(String phone) {
        return ScreenUtils.isValidPhone(phone);
    }

    public static float pxToDp(Context context, int px) {
        return ScreenUtils.px2dp(context, px);
    }

    public static String getVersionName(Context context) {
        return ScreenUtils.getVersionName(context);
    }

    public static String getBuildTag() {
        return ScreenUtils.getVersionSuffix();
    }

    public static void installApk(Context context, String path) {
        ScreenUtils.downloadAndInstallApk(context, path);
    }
}
