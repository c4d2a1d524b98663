/*
 * Static helpers shared across the SDK: lowercase-hex MD5 and a request signature built on it,
 * regex checks for accounts, phones and digits, and lookups of app version, permissions, installed
 * packages, screen size and the service declaration. getDeviceInfoFromPlus gathers device fields
 * into a static map that is built once and then reused by every later call. The signature is made
 * by getParamsMD5 joining the parameters in map iteration order and passing the result to
 * String2MD5. No method holds a lock, so concurrent first calls can each rebuild the device cache.
 */
package com.evrovan.passportsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.DeviceInfo;
import com.evrovan.plus.util.DeviceHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * Allows ASCII letters, digits, underscore, dot, hyphen and at-sign, one or more of them;
     * because matches() is used, the whole string must conform and an empty string fails.
     */
    private static final Pattern accountPattern = Pattern.compile("[a-zA-Z0-9_.\\-@]+");
    /**
     * Null until the first getDeviceInfoFromPlus call. After that the same map is returned to
     * every caller.
     */
    private static HashMap<String, String> deviceInfoCache = null;

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes of s. If MD5 is unavailable it
     * returns "", so callers cannot tell that case apart from a real hash by the type alone.
     */
    public static String String2MD5(String s) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] byteArray = s.getBytes(Charset.forName("UTF-8"));
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns the signed byte into 0..255. For example, byte -1 becomes 255 and then
            // "ff"; without the mask toHexString would give "ffffffff".
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads values below 16 so every byte takes exactly two characters, for example 10
            // becomes "0a".
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    private static String getNetworkName(Context context) {
        String ret = DeviceHelper.getNetworkType(context);
        // replace removes every occurrence of the marker, not only a leading one.
        if (ret.contains("NW_")) {
            ret = ret.replace("NW_", "");
        }
        return ret;
    }

    public static boolean checkAccountFormat(String account) {
        Matcher matcher = accountPattern.matcher(account);
        return matcher.matches();
    }

    /**
     * Returns false only when the package manager reports NameNotFoundException for
     * PassportService. The ServiceInfo is discarded, because the lookup is made only to see
     * whether it throws.
     */
    public static boolean checkPassportServiceConfig(Context context) {
        boolean ret = true;
        try {
            ComponentName mComponentName = new ComponentName(context,
                    PassportService.class);
            @SuppressWarnings("unused")
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    mComponentName, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public static boolean checkPhoneFormat(String phone) {
        // Accepts exactly eleven ASCII digits: a 10- or 12-digit string fails. The pattern is
        // compiled again on every call.
        Matcher matcher = Pattern.compile("[0-9]{11}").matcher(phone);
        return matcher.matches();
    }

    /*
     * 权限情况
     */
    public static boolean checkWritePermission(Context paramContext) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so any other result gives false.
        return paramContext
                .getApplicationContext()
                .checkCallingOrSelfPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    /**
     * @param context context
     * @return 本apk的versionName
     */
    public static String getAppVersion(Context context) {
        // Starts as "" so a failed lookup returns an empty string; the result can still be null if
        // versionName is null.
        String app_ver = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (info != null) {
                app_ver = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_ver;
    }

    public static HashMap<String, String> getDeviceInfoFromPlus(Context context) {
        if (context == null) {
            Logger.e("CommonUtil", "[getDeviceInfoFromPlus] [context is null]");
            return null;
        }
        // Rebuilds when the cache is missing or holds fewer than 16 entries; the block below puts
        // exactly 16 keys, so a completed cache is reused forever. Keys whose values are null
        // still count toward the 16. Because callers get the cache itself, removing one entry from
        // it forces a rebuild on the next call.
        if (null == deviceInfoCache || deviceInfoCache.size() < 16) {
            DeviceInfo deviceInfo = DeviceHelper.getInfo(context);
            // LinkedHashMap keeps insertion order, so iterating yields the fields in the order
            // they are put below.
            deviceInfoCache = new LinkedHashMap<String, String>();
            deviceInfoCache.put("device_terminal_type", "mobile");
            deviceInfoCache.put("device_os_name", deviceInfo.getOsName());
            deviceInfoCache.put("device_os_version", deviceInfo.getOsVer());
            deviceInfoCache.put("device_imei_code", deviceInfo.getImei());
            deviceInfoCache.put("device_imsi_code", deviceInfo.getImsi());
            deviceInfoCache.put("device_login_app_name",
                    deviceInfo.getAppName());
            deviceInfoCache.put("device_login_app_version",
                    deviceInfo.getAppVer());
            // Brand and model are joined with "+".
            deviceInfoCache.put("device_login_dev_type",
                    deviceInfo.getBrand() + "+" + deviceInfo.getModel());
            deviceInfoCache.put("device_login_iden_string",
                    deviceInfo.getSoftId());
            deviceInfoCache.put("device_country", deviceInfo.getCountry());
            deviceInfoCache.put("device_language", deviceInfo.getLang());
            deviceInfoCache.put("device_resolution",
                    deviceInfo.getResolution());
            StringBuilder sb = new StringBuilder();
            // Packs three values into one field as cpu#ram#rom.
            sb.append(deviceInfo.getCpu()).append("#")
                    .append(deviceInfo.getRam()).append("#")
                    .append(deviceInfo.getRom());
            deviceInfoCache.put("device_cpu_ram_rom", sb.toString());
            deviceInfoCache.put("device_iccid", deviceInfo.getIccid());
            deviceInfoCache.put("device_network", getNetworkName(context));
            deviceInfoCache.put("device_udid", SogouPlus.getUdId());
        }
        return deviceInfoCache;
    }

    /**
     * 生成参数md5值
     *
     * @param params  请求参数
     * @param sign_key key
     */
    public static String getParamsMD5(HashMap<String, String> params,
                                      String sign_key) {
        // Builds "k1=v1&k2=v2&sign_key" and hashes it. The order is the map's iteration order:
        // insertion order for a LinkedHashMap, and unspecified for a plain HashMap. For example,
        // {a=1, b=2} with key K gives "&a=1&b=2&K", then "a=1&b=2&K". Empty params give just "K",
        // and a null value is appended as the text "null".
        StringBuilder signResult = new StringBuilder();

        Set<String> set = params.keySet();
        List<String> keyList = new ArrayList<String>(set);

        for (int i = 0, size = keyList.size(); i < size; i++) {
            String key = keyList.get(i);
            signResult.append("&" + key + "=" + params.get(key));
        }
        signResult.append("&" + sign_key);

        // Drops the leading "&". There is always at least one character here, because sign_key was
        // appended just before.
        signResult.deleteCharAt(0);

        return CommonUtil.String2MD5(signResult.toString());
    }

    public static boolean isHDDevice(Context context) {
        double screenInches = 0;
        boolean checkPadDeviceFlag;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch gives the physical size in inches, for example 1080
            // / 400 = 2.7.
            float a = dm.widthPixels / dm.xdpi;
            float b = dm.heightPixels / dm.ydpi;
            screenInches = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        // A 2.7 x 4.8 inch screen gives sqrt(7.29 + 23.04) ≈ 5.51, which is below 6.5 and
        // therefore false; only diagonals above 6.5 count.
        if (screenInches > 6.5) {
            checkPadDeviceFlag = true;
        } else {
            checkPadDeviceFlag = false;
        }
        return checkPadDeviceFlag;
    }

    /**
     * 判断是否安装了指定应用
     **/
    public static boolean isInstalledApp(Context context, String packageName) {
        // Scans every installed package and compares names exactly, stopping at the first match.
        boolean found = false;
        List<PackageInfo> pakageinfos = context.getPackageManager()
                .getInstalledPackages(0);
        if (pakageinfos != null) {
            for (int i = 0, size = pakageinfos.size(); i < size; i++) {
                String packName = pakageinfos.get(i).packageName;
                if (packName.equals(packageName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 判断是否有qq
     **/
    public static boolean isInstalledQQ(Context context) {
        boolean found = false;
        List<PackageInfo> pakageinfos = context.getPackageManager()
                .getInstalledPackages(0);
        // Same scan as isInstalledApp, against one fixed package name.
        for (int i = 0, size = pakageinfos.size(); i < size; i++) {
            String packName = pakageinfos.get(i).packageName;
            if (packName.equals("com.tencent.mobileqq")) {
                found = true;
                break;
            }
        }
        return found;
    }


    public static boolean isNumeric(String s) {
        // The star also allows zero digits, so "" returns true while "12a" returns false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(s);
        return isNum.matches();
    }

    /**
     * 打开webview debug开关
     */
    public static void setWebContentsDebugging() {
        // setWebContentsDebuggingEnabled exists from API 19, so older devices skip it. The switch
        // applies to all WebViews in the process and can only be turned on here.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
