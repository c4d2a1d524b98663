/*
 * Gathers identifiers, hardware, locale, app and network facts about the running device into one
 * DeviceInfo, which getInfo builds once and caches in a static field. getInfo creates the object,
 * then collectDeviceInfo runs the readers below in a fixed order. Most readers catch and log their
 * own failures through LogUtil2, so one failed probe leaves its field unset without stopping the
 * others. Afterwards getInfo gives an empty software id a random value and copies that value into
 * an empty MAC or IMEI. Several readers parse text from /proc and /sys through readFileLines.
 */
package com.evrovan.plus.util;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrovan.plus.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

public class DeviceHelper {
    private static final String TAG = DeviceHelper.class.getCanonicalName();

    /**
     * Assigned before collection starts, so once getInfo has run this is non-null and later calls
     * return it without collecting again.
     */
    private static DeviceInfo deviceInfo;

    /**
     * Synchronized so threads racing on the first call cannot both create and fill the cached
     * object.
     */
    public static synchronized DeviceInfo getInfo(Context context) {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            collectDeviceInfo(context);
            // isEmpty catches null and "", and the trimmed-length test catches blank text such as
            // "  ". Either case gets "Unknown" followed by 20 random characters.
            if (TextUtils.isEmpty(deviceInfo.getSoftId()) || TextUtils.getTrimmedLength(deviceInfo.getSoftId()) == 0) {
                deviceInfo.setSoftId("Unknown" + RandomUtil.randomString(20));
            }
            if (TextUtils.isEmpty(deviceInfo.getMac()) || TextUtils.getTrimmedLength(deviceInfo.getMac()) == 0) {
                // The MAC and IMEI borrow the software id, so all three fields may end up holding
                // the same string.
                deviceInfo.setMac(deviceInfo.getSoftId());
            }
            if (TextUtils.isEmpty(deviceInfo.getImei()) || TextUtils.getTrimmedLength(deviceInfo.getImei()) == 0) {
                deviceInfo.setImei(deviceInfo.getSoftId());
            }
        }
        return deviceInfo;
    }

    private static void collectDeviceInfo(Context context) {
        readTelephonyInfo(context);
        deviceInfo.setMac(getMAC(context));
        // The ANDROID_ID read here becomes the software id that getInfo falls back on. This call
        // sits outside any try, so an exception from it leaves collectDeviceInfo.
        deviceInfo.setSoftId(Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceInfo.setCpu(getCpuAbi());
        int[] res = getResolution(context);
        // A null result from getResolution is stored as an empty string. Otherwise the short side
        // comes first, as in "1080x1920".
        if (res == null) {
            deviceInfo.setResolution("");
        } else {
            deviceInfo.setResolution(res[0] + "x" + res[1]);
        }
        String kernelVersion = readKernelVersion(context);
        deviceInfo.setKernel(kernelVersion);
        fillLocaleInfo(context);
        fillAppInfo(context);

        // The sdk field is a fixed literal rather than a value read from the device.
        deviceInfo.setSdk("0.2.4.10");

        Long[] memSizes = getRAMSizes();
        // Slot 0 of getRAMSizes is total RAM in MB, and a failed read leaves it null and the ram
        // field untouched.
        if (memSizes[0] != null) {
            deviceInfo.setRam(memSizes[0]);
        }
        // The same variable is reused for getStorageSizes. Its slot 0 is the system partition
        // total and slot 2 the external storage total, both in MB. The free-space slots 1 and 3
        // are not stored.
        memSizes = getStorageSizes();
        if (memSizes[0] != null) {
            deviceInfo.setRom(memSizes[0]);
        }
        if (memSizes[2] != null) {
            deviceInfo.setSdcard(memSizes[2]);
        }
    }

    private static void readTelephonyInfo(Context context) {
        String imei, imsi;
        try {
            // Without READ_PHONE_STATE nothing is read, and the ICCID, IMEI and IMSI stay unset.
            // getInfo later fills an empty IMEI from the software id.
            if (AppMetaData.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The imei variable first carries the SIM serial, stored as the ICCID, and
                    // then the device id. All three getters share one try, so if one throws, the
                    // later ones are skipped and the exception is only logged.
                    imei = telephonyManager.getSimSerialNumber();
                    deviceInfo.setIccid(imei);
                    imei = telephonyManager.getDeviceId();
                    deviceInfo.setImei(imei);
                    imsi = telephonyManager.getSubscriberId();
                    deviceInfo.setImsi(imsi);
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "read TelephonyManager failed", e);
        }
    }

    private static void fillLocaleInfo(Context context) {
        try {
            Locale locale = getUserLocale(context);
            if (locale != null) {
                deviceInfo.setCountry(locale.getCountry());
                deviceInfo.setLang(locale.getLanguage());
            }
            // An empty country or language becomes "Unknown"; for example, a locale with a
            // language but no region gets country "Unknown". An exception thrown earlier in the
            // try skips this defaulting.
            if (TextUtils.isEmpty(deviceInfo.getCountry())) {
                deviceInfo.setCountry("Unknown");
            }
            if (TextUtils.isEmpty(deviceInfo.getLang())) {
                deviceInfo.setLang("Unknown");
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "error in getLocaleInfo", e);
        }
    }

    /**
     * Loads the user's system configuration into a default Configuration. API 24 and later take
     * the first entry of the locale list, and earlier releases use the single locale field.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Locale getUserLocale(Context context) {
        Locale locale;
        try {
            Configuration config = new Configuration();
            config.setToDefaults();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            if (Build.VERSION.SDK_INT >= 24) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "fail to read user config locale", e);
            locale = null;
        }
        // Fall back to the JVM default locale
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Returns "" when /proc/version cannot be opened, or when reading the first line throws
     * IOException before output is set.
     */
    private static String readKernelVersion(Context context) {
        String FILENAME_PROC_VERSION = "/proc/version";
        String procVersionStr = "Linux version ";
        BufferedReader br = null;
        FileReader fr;
        String output = "";

        try {
            fr = new FileReader(FILENAME_PROC_VERSION);
        } catch (Exception e) {
            LogUtil2.error(TAG, "fail get kernel version", e);
            return "";
        }
        try {
            br = new BufferedReader(fr, 1024);
            String line = br.readLine();
            output = line;
            // Only the first space-separated token after the prefix is kept, so "Linux version abc
            // (builder) #1" yields "abc". A line without the prefix is returned whole.
            if (line.startsWith(procVersionStr)) {
                output = line.substring(procVersionStr.length());
                String[] result = output.split(" ");
                output = result[0];
            }
        } catch (IOException e) {
            LogUtil2.error(TAG, "Could not read from file " + FILENAME_PROC_VERSION, e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return output;
    }

    private static void fillAppInfo(Context context) {
        // The package name is recorded before the lookup, so it survives a failed getPackageInfo.
        deviceInfo.setAppName(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            deviceInfo.setAppVer(info.versionName);
        } catch (Exception e) {
            LogUtil2.error(TAG, "error get package information", e);
        }

        String s = SignUtil.getAppSign(context);
        deviceInfo.setAppSign(s);
    }

    public static Long[] getStorageSizes() {
        // Holds four MB values: system partition total and free at 0 and 1, and external storage
        // total and free at 2 and 3. An exception leaves any slots not yet filled as null, so
        // callers check each index.
        Long[] longs = new Long[4];
        try {
            StatFs root = new StatFs(Environment.getRootDirectory().getAbsolutePath());
            if (root != null) {
                longs[0] = getTotalStorageMb(root);
                longs[1] = getAvailableStorageMb(root);
            }

            StatFs sdcard = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (sdcard != null) {
                longs[2] = getTotalStorageMb(sdcard);
                longs[3] = getAvailableStorageMb(sdcard);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "open file Failed", e);
        }
        return longs;
    }

    private static Long getTotalStorageMb(StatFs statFs) {
        // API 18 and later divide the byte total directly. Older releases multiply block count by
        // block size after widening to long, so the product cannot wrap as int. Example: 2,000,000
        // blocks of 4096 bytes is 8,192,000,000 bytes, and dividing by 1024 twice gives 7812 MB.
        return (Build.VERSION.SDK_INT >= 18) ?
                Long.valueOf(statFs.getTotalBytes() / 1024 / 1024) :
                Long.valueOf((long) statFs.getBlockCount() * statFs.getBlockSize() / 1024 / 1024);
    }

    private static Long getAvailableStorageMb(StatFs statFs) {
        // Same conversion for free space, using the available-bytes or available-blocks figures.
        return (Build.VERSION.SDK_INT >= 18) ?
                Long.valueOf(statFs.getAvailableBytes() / 1024 / 1024) :
                Long.valueOf((long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024 / 1024);
    }

    public static Long[] getRAMSizes() {
        Long[] longs = new Long[2];
        String memString = null;
        try {
            memString = readFileLines("/proc/meminfo", 2);
            if (memString != null) {
                // Splits the first two meminfo lines on ':', newline and 'k'. For example,
                // "MemTotal:  3000000 kB\nMemFree:  1024000 kB" becomes [MemTotal, "  3000000 ",
                // B, MemFree, "  1024000 ", B]. Index 1 trimmed and divided by 1024 gives 2929 MB
                // total, and index 4 gives 1000 MB. A parse failure is logged and leaves the slot
                // null.
                String[] memInfo = memString.split("[:\\nk]");
                if (memInfo.length > 1) {
                    longs[0] = Long.parseLong(memInfo[1].trim()) / 1024;
                }
                if (memInfo.length > 3) {
                    longs[1] = Long.parseLong(memInfo[4].trim()) / 1024;
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "open file Failed", e);
        }
        return longs;
    }


    public static String getMAC(Context context) {
        String mac = null;
        // On API 23 and later the sysfs address files are tried first, with the Wi-Fi service as
        // fallback. Earlier releases go straight to the Wi-Fi service. Either path may return
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = getMacFromFiles(context);
            if (mac == null) {
                mac = getMAC2(context);
            }
        } else {
            mac = getMAC2(context);
        }
        return mac;
    }

    private static String getMacFromFiles(Context mContext) {
        // Tried in order, and the first non-empty first line wins. A missing file throws
        // FileNotFoundException, which is logged before the next path is tried.
        String[] files = new String[]{"/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address"};
        for (String file : files) {
            String macFileContent = null;
            try {
                macFileContent = readFileLines(file, 1);
                if (macFileContent != null && macFileContent.length() > 0) {
                    return macFileContent;
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, "open file Failed", e);
            }
        }
        return null;
    }

    public static String getMAC2(Context mContext) {
        try {
            // Without ACCESS_WIFI_STATE the method logs and returns null before touching the Wi-Fi
            // service.
            if (!(AppMetaData.hasPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE))) {
                LogUtil2.error(TAG, "You need the android.permission.ACCESS_WIFI_STATE permission.");
                return null;
            }
            // A null WifiManager or connection info throws inside the try, which is logged and
            // reported as null.
            WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            return mac;
        } catch (Exception e) {
            LogUtil2.error(TAG, "error get MAC", e);
        }
        return null;
    }

    /**
     * Reports the first entry of SUPPORTED_ABIS on API 21 and later, or the single CPU_ABI value
     * before that. A null or empty array yields "".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getCpuAbi() {
        String cpu = "";
        if (Build.VERSION.SDK_INT >= 21) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null && abis.length > 0) {
                cpu = abis[0];
            }
        } else {
            cpu = Build.CPU_ABI;
        }
        return cpu;
    }

    public static boolean onWIFI(Context context) {
        String net = getNetworkType(context);
        // True only when getNetworkType reports NW_WIFI.
        return net.equals("NW_WIFI");
    }

    /**
     * Returns one of NW_NONE, NW_WIFI, NW_2G, NW_3G, NW_4G or NW_MOBILE. The result is NW_NONE
     * without ACCESS_NETWORK_STATE, when no ConnectivityManager is available, when the active
     * network is missing or disconnected, or when the lookup throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getNetworkType(Context context) {
        String result = "NW_NONE";
        boolean success = AppMetaData.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (!success) {
            return result;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return result;
        NetworkInfo network;
        try {
            network = manager.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return result;
            }
            // A connected Wi-Fi network anywhere in the list returns NW_WIFI. Otherwise a connected
            // mobile network falls through to the subtype check. Neither one means none.
            if (Build.VERSION.SDK_INT >= 21) {
                Network[] networks = manager.getAllNetworks();
                NetworkInfo wifiInfo = null;
                for (Network nw : networks) {
                    NetworkInfo networkInfo = manager.getNetworkInfo(nw);
                    if (networkInfo.isConnected()) {
                        if (networkInfo.getType() == TYPE_WIFI) {
                            return "NW_WIFI";
                        } else if (networkInfo.getType() == TYPE_MOBILE) {
                            // wifiInfo here only records that some connected mobile network was
                            // seen. The null check below reads it, and the generation is still
                            // taken from the active network.
                            wifiInfo = networkInfo;
                        }
                    }
                }
                // When the scan finds neither a connected Wi-Fi nor a connected mobile network,
                // the answer is NW_NONE.
                if (wifiInfo == null) {
                    return result;
                }
            } else {
                // Before API 21 the per-type lookups are used instead: Wi-Fi first, then mobile.
                NetworkInfo wifiInfo = manager.getNetworkInfo(TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    return "NW_WIFI";
                }
                wifiInfo = manager.getNetworkInfo(TYPE_MOBILE);
                if (wifiInfo == null || !wifiInfo.isConnected()) {
                    return result;
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "error get network info", e);
            return result;
        }
        // The generation comes from the active network's subtype; for example, LTE maps to NW_4G
        // and HSPA to NW_3G.
        switch (network.getSubtype()) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_IDEN:
                result = "NW_2G";
                break;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                result = "NW_3G";
                break;
            case NETWORK_TYPE_LTE:
                result = "NW_4G";
                break;
            case NETWORK_TYPE_UNKNOWN:
            default:
                // Unlisted or unknown subtypes are matched by name, ignoring case. TD-SCDMA, WCDMA
                // or CDMA2000 give NW_3G, and anything else gives NW_MOBILE.
                String subtypkString = network.getSubtypeName();

                result = subtypkString.equalsIgnoreCase("TD-SCDMA")
                        || subtypkString.equalsIgnoreCase("WCDMA")
                        || subtypkString.equalsIgnoreCase("CDMA2000") ? "NW_3G" : "NW_MOBILE";
        }
        return result;
    }

    public static String getProcessName(int pid) {
        String processName = null;
        try {
            // The pid is formatted in, so 1234 reads /proc/1234/cmdline.
            String cmdline = String.format("/proc/%d/cmdline", pid);
            processName = readFileLines(cmdline, 1);
            // String.trim removes every character at or below U+0020, which includes the NUL
            // separators cmdline uses. If readFileLines returned null, this line throws, and the
            // exception is logged and the method returns null.
            processName = processName.trim();
        } catch (Exception e) {
            LogUtil2.error(TAG, "open file Failed", e);
        }
        return processName;
    }

    // Reads at most the given number of lines, joined by newlines
    private static String readFileLines(String p, int line) throws FileNotFoundException {
        String content = null;
        // The reader is opened outside the try, so a missing file throws FileNotFoundException to
        // the caller instead of returning null.
        FileReader fileReader = new FileReader(p);
        BufferedReader reader = null;
        try {
            StringBuilder ret = new StringBuilder();
            String content1;
            reader = new BufferedReader(fileReader, 1024);
            // The count is tested before each read, so a count of 2 allows at most two lines.
            // Reading also stops early at end of file.
            while (line-- > 0 && (content1 = reader.readLine()) != null) {
                ret.append(content1).append("\n");
            }
            // Drops the trailing newline. An empty file yields "", and content stays null only
            // when a read throws.
            if (ret.length() > 0) {
                ret.deleteCharAt(ret.length() - 1);
            }
            content = ret.toString();
        } catch (IOException e) {
            LogUtil2.error(TAG, "Could not read from file " + p, e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Returns {short side, long side} in pixels, or null if anything throws.
     */
    public static int[] getResolution(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);
            int width;
            int height;

            // In compatibility mode the real size is kept in hidden fields
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == 0) {
                // The hidden DisplayMetrics fields are read by reflection. If either comes back
                // -1, the public widthPixels and heightPixels are used instead.
                width = getDisplayMetricsInt(dm, "noncompatWidthPixels");
                height = getDisplayMetricsInt(dm, "noncompatHeightPixels");
            } else {
                width = -1;
                height = -1;
            }

            if (width == -1 || height == -1) {
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
            int[] res = new int[2];
            // Orientation is normalized, so a landscape reading of 1920 by 1080 becomes {1080,
            // 1920}.
            if (width > height) {
                res[0] = height;
                res[1] = width;
            } else {
                res[0] = width;
                res[1] = height;
            }
            return res;
        } catch (Exception e) {
            LogUtil2.error(TAG, "read resolution fail", e);
            return null;
        }
    }

    /**
     * Returns -1 when the field is absent or cannot be read; getResolution treats -1 as "use the
     * public values".
     */
    private static int getDisplayMetricsInt(Object dm, String filedName) {
        int value = -1;
        try {
            Field field = DisplayMetrics.class.getDeclaredField(filedName);
            field.setAccessible(true);
            value = (int) field.getInt(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
