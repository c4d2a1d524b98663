package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;

import java.util.HashMap;
import java.util.List;

public class PushSDKUtil {

	public static List<ResolveInfo> queryPushReceivers(Context context) {
		if (context == null)
			return null;
		Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
		List<ResolveInfo> result = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		return result;
	}

	public static String getPushPackageNames(Context context) {
		String packageNames = null;
		if (context != null) {
			List<ResolveInfo> resolveInfoList = queryPushReceivers(context);
			if (resolveInfoList != null) {
				packageNames = "";
				for (ResolveInfo info : resolveInfoList) {
					if (info != null)
						packageNames += info.activityInfo.packageName + ",";
				}
				if (packageNames != null && packageNames.length() > 1) {
					packageNames = RSACoder.encrypt(packageNames.substring(0, packageNames.length() - 1).getBytes(), RSACoder.PUBLIC_KEY);
				}
			}
		}

		return packageNames;
	}

	/**
	 * 清除bind偏好的内容
	 */
	public static void clearBindPreferences(final Context context) {
		SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(context, "push_service_setting_bind");
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * 通过appid找到对应SDK的包名
	 */
	public static String findPackageByAppId(String appid, Context context) {
		String resultpkg = null;
		if (TextUtils.isEmpty(appid) || context == null)
			return resultpkg;
		List<ResolveInfo> packages = PushSDKUtil.queryPushReceivers(context);
		if (packages == null)
			return resultpkg;
		HashMap<String, String> appIds = PushSDK.getInstance(context).getAppPackages();
		try {
			for (ResolveInfo info : packages) {
				String pkgName = null;
				if (info != null) {
					pkgName = info.activityInfo.packageName;
					Context pkgContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
					if (pkgContext != null) {
						String sdkappid = PreferencesUtil.getPreferencesForPackage(pkgContext, pkgName, "push_service_setting").getString("appid", null);
						if (TextUtils.isEmpty(sdkappid)) {
							PackageManager localPackageManager = pkgContext.getPackageManager();
							ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
							sdkappid = localApplicationInfo.metaData.getInt("appid", 0) + "";
						}
						if (!TextUtils.isEmpty(sdkappid)) {
							if (sdkappid.equals(appid)) {
								resultpkg = pkgName;
							}
							if (!appIds.containsKey(sdkappid)) {
								appIds.put(sdkappid, pkgName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultpkg;
	}

	public static boolean shouldStartPushService(Context context) {
		if (context == null) {
			return true;
		}
		try {
			SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(context, "push_service_setting");
			// 本地优先级
			long localPriority = sharedPreferences.getLong("priority", 0);
			int localPackageNameLength = context.getPackageName().hashCode();
			if (localPriority == 0) {
				localPriority = getPriority(context);
				sharedPreferences.edit().putLong("priority", localPriority).commit(); // 如果为0，重新计算优先级，并保存到用户偏好设置
			}
			PackageManager localPackageManager = context.getPackageManager();
			ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (localApplicationInfo != null && localApplicationInfo.metaData != null && //
					localApplicationInfo.metaData.getBoolean("PushServiceEnabledDefault", true)) {// 默认开启
				if (sharedPreferences.getBoolean("push_service_enabled", true) == false) { // 用户显示关闭
					return true;
				}
			} else if (localApplicationInfo != null && localApplicationInfo.metaData != null && !localApplicationInfo.metaData.getBoolean("PushServiceEnabledDefault", true)) {// 默认关闭
				if (sharedPreferences.getBoolean("push_service_enabled", false) == false) { // 用户显示关闭
					return true;
				}
			}

			List<ResolveInfo> packageNames = queryPushReceivers(context);
			if (packageNames == null) {
				return true;
			} else if (packageNames != null && packageNames.size() <= 1) {
				return false;
			}
			for (ResolveInfo info : packageNames) {
				String pkgName = info.activityInfo.packageName;
				if (!context.getPackageName().equals(pkgName)) { // 非本包包名
					Context otherApp = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
					if (otherApp != null) {
						// 检查是否支持Push推送
						SharedPreferences preferences = PreferencesUtil.getPreferences(otherApp, "push_service_setting");
						PackageManager pm = otherApp.getPackageManager();
						ApplicationInfo ai = pm.getApplicationInfo(otherApp.getPackageName(), PackageManager.GET_META_DATA);
						if (ai != null && (ai.metaData == null || (ai.metaData.getBoolean("PushServiceEnabledDefault", true) ? // 判断默认开启情况
								preferences.getBoolean("push_service_enabled", true) : preferences.getBoolean("push_service_enabled", false)))) {
							long otherPriority = preferences.getLong("priority", 0); // 获取对比APP的优先权限
							if (otherPriority == 0) {
								otherPriority = getPriority(otherApp); // 计算优先级
							}
							if (otherPriority > localPriority) { // 对比APP的优先权限大于本地
								LogUtil.logToFile(context, LogUtil.prefixWithLevel(1, "localPriority=" + localPriority + ";otherPackageName=" + pkgName + ",otherPriority=" + otherPriority));
								return true;
							} else if (otherPriority == localPriority) {
								int pushPkgLength = pkgName.hashCode(); // 对比APP包名哈希值
								if (pushPkgLength > localPackageNameLength) { // 对比APP的优先权限等同于本地，拿包名做对比
									LogUtil.logToFile(context, LogUtil.prefixWithLevel(1, "localPriority=" + localPriority + ";otherPackageName=" + pkgName + ",otherPriority=" + otherPriority));
									return true;
								} else if (pushPkgLength == localPackageNameLength) {
									String[] localPkg = pkgName.split("\\."); // 对比APP包名
									String[] pkg = context.getPackageName().split("\\.");
									int localPkgLength = localPkg.length, pkgLength = pkg.length;
									int length = (localPkgLength < pkgLength) ? localPkgLength : pkgLength;
									int result = -1;
									for (int i = 0; i < length; i++) { // 从后往前逐段对比
										result = compareHashCodes(localPkg[localPkgLength - 1 - i], pkg[pkgLength - 1 - i]);
										if (result == 1) { // 本地小于目标
											return true;
										} else if (result == 0) { // 相等这继续下一次循环
											continue;
										} else { // 大于目标停止循环
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * 获取优先级
	 */
	public static long getPriority(Context context) {
		long priority = 0;
		if (context != null) {
			if (isPushSdkConfigured(context)) { // push sdk配置完成，计算优先级
				priority = calculateDefaultPriority(context);
			} else {
				priority = -1;
			}
		}
		return priority;
	}

	/**
	 * 优先级设置标准：sdk版本*10+1 + 是否系统应用
	 */
	private static long calculateDefaultPriority(Context context) {
		long priority = 1; // 默认1
		if (context == null) {
			return priority;
		}
		try {
			String packageName = context.getPackageName();
			PackageManager localPackageManager = context.getPackageManager();
			ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (localApplicationInfo.metaData != null) {
				priority += (long) (10 * localApplicationInfo.metaData.getFloat("SdkVersion"));
			}
			if (isSystemApp(context, packageName)) {
				priority += 1;
			}
		} catch (Exception e) {
			LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "PushSDKUtil.calculatePriority()_is_error!!!"));
			e.printStackTrace();
		}
		return priority;
	}

	/**
	 * @return true 是系统APP
	 */
	private static boolean isSystemApp(Context context, String pkgName) {
		boolean isSysApp = false;
		if (context == null || TextUtils.isEmpty(pkgName)) {
			return isSysApp;
		}
		ApplicationInfo app = null;
		try {
			app = context.getPackageManager().getApplicationInfo(pkgName, 0);
			isSysApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSysApp;
	}

	/**
	 * 判断push sdk是否存在并且配置
	 */
	public static boolean isPushSdkConfigured(Context pContext) {
		return (pContext != null && hasRequiredPermissions(pContext) && isContextValid(pContext) && hasPushService(pContext));
	}

	/**
	 * sdk配置在AndroidManifest.xml中的权限
	 */
	private static final String[] PERMISSIONS = { android.Manifest.permission.INTERNET, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_NETWORK_STATE,
			android.Manifest.permission.RECEIVE_BOOT_COMPLETED, android.Manifest.permission.VIBRATE, android.Manifest.permission.WRITE_SETTINGS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.GET_TASKS };

	private static boolean hasRequiredPermissions(Context pContext) {
		boolean result = false;
		if (pContext != null) {
			try {
				String[] permissions = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
				if (permissions != null) {
					for (int i = 0; i < PERMISSIONS.length; i++) { // 检查所有配置的权限，有不包含的结束
						if (!containsPermission(PERMISSIONS[i], permissions)) {
							return result;
						}
					}
					result = true;
				}
			} catch (Exception e) {
			}

		}
		return result;
	}

	/**
	 * 检查push sdk是否存在
	 */
	private static boolean hasPushService(Context context) {
		boolean result = false;
		if (context != null) {
			try {
				ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
				if (services != null) {
					for (int i = 0; i < services.length; i++) {
						if (PushService.class.getName().equals(services[i].name)) {
							result = (services[i].exported && services[i].enabled) ? true : false;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 检查permissions中是否包含指定权限
	 */
	private static boolean containsPermission(String permission, String[] permissions) {
		boolean result = false;
		if (permissions != null && !TextUtils.isEmpty(permission)) {
			for (int i = 0; i < permissions.length; i++) {
				if (permission.equals(permissions[i])) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private static int compareHashCodes(String left, String right) {
		int result = -1;
		do {
			if (left == null) {
				break;
			} else if (right == null) {
				result = 1;
				break;
			} else {
				int leftHashCode = left.hashCode();
				int rightHashCode = right.hashCode();
				if (leftHashCode > rightHashCode) {
					result = 1;
				} else if (leftHashCode == rightHashCode) {
					result = 0;
				}
			}
		} while (false);
		return result;
	}

	/**
	 * 上下文是否有效
	 */
	private static boolean isContextValid(Context pContext) {
		return pContext != null;
	}

}
