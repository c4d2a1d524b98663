/*
 * Collects a snapshot of hardware, OS, telephony, display and network identifiers into one value
 * object. The only way to get an instance is create, which calls each getter in turn and stores
 * the result in a public field. Each getter catches its own failures and yields null, 0 or an
 * empty string, so one unavailable source never stops the others. Total memory and CPU info are
 * kept in static caches after the first successful read, so later calls and later instances reuse
 * them without touching the files again.
 */
package com.evrovan.toptennews.utils.defake;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrovan.toptennews.utils.defake.util.DeviceIdStore;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfo {
     /**
      * Null when READ_PHONE_STATE is not granted to this package or the lookup throws.
      */
     public String deviceId;
     public String osVersion;
     /**
      * Megabytes parsed from /proc/meminfo; 0 when the file can't be read or parsed.
      */
     public long totalMemory;
     /**
      * Text after the first colon and whitespace on the first line of /proc/cpuinfo, or empty.
      */
     public String cpuInfo;
     public String board;
     public String model;
     public String manufacturer;
     /**
      * Shorter side, an asterisk, then longer side in pixels, such as 1080*2340, whatever the
      * orientation.
      */
     public String screenSize;

     public String androidId;

     /**
      * Comes from WifiManager connection info, while wlanMacAddress is read from sysfs, so the two
      * are separate sources.
      */
     public String macAddress;

     public String imsi;

     /**
      * Generated once and kept in system settings by DeviceIdStore.
      */
     public String uuid;

     public String wlanMacAddress;

     /**
      * Every interface with a hardware address, in the format built by getAllMacAddresses.
      */
     public String allMacAddresses;

    /**
     * Private so that instances come only from create.
     */
    private DeviceInfo() {
    }

    /**
     * Checks READ_PHONE_STATE for this package before asking TelephonyManager, so getDeviceId is
     * only called when granted; otherwise, or on any exception, the result is null.
     */
    private static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : null;
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Zero doubles as the not-loaded marker, so a failed read, or a read that yields 0, is tried
     * again on the next call.
     */
    private static long cachedTotalMemory = 0;
    public static long getTotalMemory(Context context) {
        if (cachedTotalMemory != 0) {
            return cachedTotalMemory;
        }

        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
            String totalMemory = localBufferedReader.readLine();
            // The first line looks like 'MemTotal: 3882000 kB'; splitting on whitespace runs puts
            // the kB count at index 1, and integer division by 1024 gives 3791. A line with no
            // second token gives 0.
            String[] arrayOfString = totalMemory.split("\\s+");
            // 将 kB 转换为 MB
            cachedTotalMemory = arrayOfString.length > 1 ? Long.valueOf(arrayOfString[1]).longValue() / 1024 : 0;
            return cachedTotalMemory;
        } catch(Exception exception) {
            // A missing file, a null first line or a non-numeric value all end here with 0 and
            // leave the cache unset.
            return 0;
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException localIOException5) {
                }
            }
        }
    }

    /**
     * An empty string marks the cache as not loaded yet.
     */
    private static String cachedCpuInfo = "";
    public static String getCpuInfo() {
        synchronized (cachedCpuInfo) {
            if (!TextUtils.isEmpty(cachedCpuInfo)) {
                return cachedCpuInfo;
            }
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String cpuInfo = bufferedReader.readLine();
            // The limit of 2 splits only at the first colon followed by whitespace, so a line
            // 'Processor\t: AArch64 Processor rev 4' gives 'AArch64 Processor rev 4' and any later
            // colons stay in the value.
            String[] cpuInfos = cpuInfo.split(":\\s+", 2);
            synchronized (cachedCpuInfo) {
                // A line without a colon and whitespace stores an empty string, so the file is
                // read again on the next call.
                cachedCpuInfo = cpuInfos.length > 1 ? cpuInfos[1] : "";
                return cachedCpuInfo;
            }
        } catch (FileNotFoundException fe) {
            // Failures return an empty string without changing the cache.
            return "";
        } catch (Exception exception) {
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException localIOException5) {
                }
            }
        }
    }


	public static String getBoard() {
		return Build.BOARD;
	}

    /**
     * Removes every space, so 'Pixel 6 Pro' becomes 'Pixel6Pro'.
     */
    private static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
             model = model.replace(" ", "");
        }
        return model;
    }

    private static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    private static String getScreenSize(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Putting the smaller dimension first makes the result independent of rotation:
            // 1080x2340 portrait and 2340x1080 landscape both give '1080*2340'.
            String screenSize = Math.min(metrics.widthPixels, metrics.heightPixels) + "*"
                    + Math.max(metrics.widthPixels, metrics.heightPixels);
            return screenSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns whatever WifiInfo reports; any exception, including a null Wi-Fi service or
     * connection info, gives null.
     */
    private static String getMacAddress2(Context context) {
        String ret = null;
        try {
            WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            ret = wifi.getMacAddress();
        } catch (Exception ex) {
        }
        return ret;
    }

    private static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the SIM subscriber id; a SecurityException from a missing permission is caught like
     * any other failure and yields null.
     */
    private static String getImsi(Context context) {
        String imsi;
        try {
            TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = phoneMgr.getSubscriberId();
            return imsi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to DeviceIdStore, which may write system settings; any exception from that is
     * swallowed and gives null.
     */
    private static String getUuid(Context context) {
        try {
            return DeviceIdStore.getOrCreateUuid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs every collector one after another on the calling thread; several read files, start a
     * subprocess or query system services, so the call blocks until all finish.
     */
    public static DeviceInfo create(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceId = getDeviceId(context);
        deviceInfo.osVersion = getOsVersion();
        deviceInfo.totalMemory = getTotalMemory(context);
        deviceInfo.cpuInfo = getCpuInfo();
        deviceInfo.board = getBoard();
        deviceInfo.model = getModel();
        deviceInfo.manufacturer = getManufacturerName();
        deviceInfo.screenSize = getScreenSize(context);
        deviceInfo.androidId = getAndroidId(context);
        deviceInfo.macAddress = getMacAddress2(context);
        deviceInfo.imsi = getImsi(context);
        deviceInfo.uuid = getUuid(context);
        deviceInfo.wlanMacAddress = getWlanMacAddress();
        deviceInfo.allMacAddresses = getAllMacAddresses();

        return deviceInfo;
    }

    /**
     * Runs cat on the wlan0 sysfs address file in a subprocess and keeps its first output line,
     * trimmed. No wlan0 interface, no output or any exception leaves the result null.
     */
    public static String getWlanMacAddress() {
        String macAddress = null;
        InputStream in = null;
        InputStreamReader inputReader = null;
        LineNumberReader lineReader = null;
        try {
            String cmd = "cat /sys/class/net/wlan0/address ";
            final Process process = Runtime.getRuntime()
                    .exec(cmd);
            in = process.getInputStream();
            inputReader = new InputStreamReader(in);
            lineReader = new LineNumberReader(inputReader);
            String line = "";
            // 只取第一行输出
            while ((macAddress == null) && ((line = lineReader.readLine()) != null)) {
                line = line.trim();
                if (line != null) {
                    macAddress = line;
                }
            }
        } catch (final Exception ex) {
        } finally {
            // Closing lineReader also closes the readers it wraps, so the later closes have
            // nothing left to release.
            try {
                if (lineReader != null) {
                    lineReader.close();
                }

                if (inputReader != null) {
                    inputReader.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (final Exception ex) {
            }
        }

        return macAddress;
    }

    /**
     * Builds one string with an entry per interface that has a non-empty hardware address: its
     * name (or 'noName'), '---', the bytes as upper-case hex joined by colons, then '###', such as
     * 'wlan0---AA:BB:CC:DD:EE:FF###'. No such interfaces give an empty string; an exception gives
     * null.
     */
    public static String getAllMacAddresses() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                byte mac[] = networkInterface.getHardwareAddress();
                if (mac != null && mac.length != 0) {
                    String name = networkInterface.getName();
                    if (TextUtils.isEmpty(name)) {
                        name = "noName";
                    }
                    stringBuilder.append(String.format("%s---", name));
                    for (byte b : mac) {
                        // For a negative byte %02X prints the unsigned value, so -1 prints as FF
                        // rather than a signed number.
                        stringBuilder.append(String.format("%02X:", b));
                    }
                    // Drops the colon after the last byte; the builder can't be empty here because
                    // the name and '---' were just appended.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    stringBuilder.append("###");
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first five digits of an IMSI are its country and network code; 46000 and 46002 share one
     * name, 46001 and 46003 each have their own, and any other prefix or an empty id gives null.
     * Unlike getImsi nothing is caught, so a SecurityException from getSubscriberId reaches the
     * caller.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String providersName = telephonyManager.getSubscriberId();

        String operatorName = null;

        if (providersName == null || providersName.equals("")) {
            return operatorName;
        }

        if (providersName.startsWith("46000") || providersName.startsWith("46002")){
            operatorName = "中国移动";
        }else if (providersName.startsWith("46001")){
            operatorName = "中国联通";
        }else if (providersName.startsWith("46003")){
            operatorName = "中国电信";
        }

        return operatorName;
    }
}
