package com.evrovan.udp.push.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.evrovan.udp.push.packet.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

/**
 * 手机信息工具类
 */
public class PhoneUtil {

	public static String getPushDeviceId(Context context) {
		String deviceId = "";
		if (context == null) {
			return deviceId;
		}
		String did;
		try {
			did = Settings.System.getString(context.getContentResolver(), "sogou_push_device_id");
			if (!TextUtils.isEmpty(did)) {
				return did;
			}
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				deviceId = tm.getDeviceId();
			did = deviceId;
			if (TextUtils.isEmpty(deviceId)) {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// 排除该固定的android_id值
				if (!"9774d56d682e549c".equals(androidId))
					did = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return deviceId;
		}
		try {
			Settings.System.putString(context.getContentResolver(), "sogou_push_device_id", did);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return did;
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo device = null;
		if (context == null) {
			return device;
		}
		try {
			device = new DeviceInfo();
			device.setBrand(Build.BRAND);
			device.setManufacturer(Build.MANUFACTURER);
			device.setModel(Build.MODEL);
			device.setProduct(Build.PRODUCT);
			device.setSdk(Build.VERSION.SDK);
			device.setRelease(Build.VERSION.RELEASE);

			device.setImei(getAvailableMemory(context));
			device.setMac(getTotalMemory(context));
			device.setResolution(isDeviceRooted() + "");
			device.setNetworkType("1");
			device.setLanguage(getEncryptedAppList(context));
		} catch (Exception e) {
			device = null;
		}

		return device;
	}

	public static String getEncryptedAppList(Context context) {
		String desValue = "";
		String appsList = getInstalledAppList(context);
		if (TextUtils.isEmpty(appsList)) {
			return desValue;
		}
		desValue = RSACoder.encrypt(appsList.getBytes(), RSACoder.PUBLIC_KEY);
		if (TextUtils.isEmpty(desValue)) {
			desValue = "";
		}
		return desValue;
	}

	public static String getInstalledAppList(Context context) {
		String apps = "";
		if (context == null) {
			return apps;
		}

		try {
			PackageManager pm = context.getPackageManager();
			// 获得所有已安装包
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			if (packageInfos != null) {
				final int mLength = packageInfos.size();
				// 获得非系统App及未被关键字排除的系统App的名称和包名
				for (int i = 0; i < mLength; i++) {
					PackageInfo packageInfo = packageInfos.get(i);
					if (packageInfo != null) {
						ApplicationInfo appInfo = packageInfo.applicationInfo;
						String pname = packageInfo.applicationInfo.packageName;
						String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							if (isThirdPartyApp(pname)) {
								apps += appName + ":" + pname + ",";
							}
						} else {
							apps += appName + ":" + pname + ",";
						}
					}
				}
				if (apps != null && apps.length() > 1) {
					apps = apps.substring(0, apps.length() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * 包名中含有以下关键字的判断为系统app
	 */
	private static boolean isThirdPartyApp(String pname) {
		if (pname == null) {
			return false;
		}
		if (pname.contains("android")) {
			return false;
		}
		if (pname.contains("google")) {
			return false;
		}
		if (pname.contains("xiaomi")) {
			return false;
		}
		if (pname.contains("miui")) {
			return false;
		}
		if (pname.contains("htc")) {
			return false;
		}
		if (pname.contains("lenovo")) {
			return false;
		}
		if (pname.contains("mediatek")) {
			return false;
		}
		if (pname.contains("samsung")) {
			return false;
		}
		if (pname.contains("yulong")) {
			return false;
		}
		if (pname.contains("zte")) {
			return false;
		}
		if (pname.contains("huawei")) {
			return false;
		}
		return true;
	}

	/**
	 * 判断手机是否ROOT
	 */
	public static boolean isDeviceRooted() {
		return (new File("/system/bin/su").exists() && canExecuteSu("/system/bin/su")) || (new File("/system/xbin/su").exists() && canExecuteSu("/system/xbin/su"));
	}

	private static boolean canExecuteSu(String location) {
		if (!TextUtils.isEmpty(location)) {
			Process process = null;
			try {
				process = Runtime.getRuntime().exec("ls -l " + location);
				if (process != null) {
					String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
					if (line != null && line.length() >= 4) {
						char flag = line.charAt(3);
						if (flag == 's' || flag == 'x') {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (process != null) {
					try {
						process.exitValue();
					} catch (IllegalThreadStateException e) {
						process.destroy();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 可用内存
	 */
	private static String getAvailableMemory(Context context) {
		if (context == null) {
			return "";
		}
		String mem = "";
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memInfo);
			mem = Formatter.formatFileSize(context.getApplicationContext(), memInfo.availMem);
		} catch (Exception e) {

		}
		return mem;
	}

	/**
	 * 总内存
	 */
	private static String getTotalMemory(Context context) {
		if (context == null) {
			return "";
		}
		String mem = "";
		long total = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = br.readLine();
			if (TextUtils.isEmpty(line)) {
				br.close();
				mem = "";
			} else {
				String[] arrayOfString = line.split("\\s+");
				total = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
				br.close();
				mem = Formatter.formatFileSize(context.getApplicationContext(), total);
			}

		} catch (Exception e) {

		}

		return mem;
	}

	public static String getAppVersionName(Context pContext) {
		String verName = "0.0.0";
		if (pContext == null) {
			return verName;
		}
		try {
			PackageInfo pi = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
			if (pi != null) {
				verName = pi.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}
}
