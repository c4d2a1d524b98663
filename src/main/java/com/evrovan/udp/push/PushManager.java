/*
 * Keeps an app registered with a push service and reports its activity state to it; every package
 * on the push-service list receives a copy of each request. The public entry points read "appid"
 * and "appkey" from the manifest meta-data and save the id under "push_service_setting". They then
 * build a method intent and pass it to startPushService, which sends one explicit intent to
 * PushService in each listed package. The static pushChannel set by startWithChannel is read later
 * by bindPush, so the channel must be set before bind_push is built.
 */
package com.evrovan.udp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.udp.push.label.LabelManager;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.ArrayList;

public class PushManager {

    /**
     * Shared for the whole process; bindPush replaces an empty value with "channel_null", and that
     * replacement stays for later binds.
     */
    private static String pushChannel = "";

    public static void setPushEnabled(Context context, boolean enabled) {
        PreferencesUtil.setPushServiceEnabled(context, enabled);
    }
    
    public static void setMessageEnabled(Context context, boolean enabled) {
    	PreferencesUtil.setNotiDisplay(context, enabled);
    }
    
    /**
     * The channel is stored first because startPush calls bindPush, and bindPush reads pushChannel
     * when it builds the bind_push intent.
     */
    public static void startWithChannel(Context context, String channel) {
		pushChannel = channel;
    	//init pushsdk label manager
    	LabelManager.getInstance().init(context);
		// With bindPush true, start_push is sent first and bind_push follows; with directConnect
		// false, "direct_connect" is false in the start request.
		startPush(context, true, false);
	}


    public static void bindPush(Context context) {
        if (context == null)
            return;

        try {
        	String packageName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null)
                return;

            // Bundle.getInt returns 0 for a missing key, so an absent "appid" becomes "0" rather
            // than failing.
            String appId = ai.metaData.getInt("appid") + "";
            String appKey = ai.metaData.getString("appkey");
            SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(context, "push_service_setting");
            // commit writes synchronously, so the saved id is on disk before the service intent
            // goes out.
            sharedPreferences.edit().putString("appid", appId).commit();
           
            Intent intent = createMethodIntent(context);
            intent.putExtra("method", "bind_push");
            intent.putExtra("app_id", appId);
            intent.putExtra("app_key", appKey);
            intent.putExtra("app_version", PhoneUtil.getAppVersionName(context));
            intent.putExtra("package", packageName);
            // This literal must match the check in startPush, which compares the manifest's
            // SdkVersion against the same "3.9".
            String sdkVersion = "3.9";
            intent.putExtra("sdk_version", sdkVersion);
            // The last recorded version goes out beside the current one, so the receiver gets both
            // values.
            String recordSdkVersion = PreferencesUtil.getSDKVersion(context);
            intent.putExtra("record_sdk_version", recordSdkVersion);
            if(TextUtils.isEmpty(pushChannel)){
				pushChannel = "channel_null";
            }
            intent.putExtra("sg_push_channel", pushChannel);
            startPushService(context, intent);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static void reportActivity(Context context) {
        if (context == null)
            return;

        // Throttles reports to one per 10 seconds; a stored value of 0 means no report has been
        // sent yet.
        long next = PreferencesUtil.getNextActiveTime(context);
        long now = System.currentTimeMillis();

        if (next != 0 && now < next)
            return;

        // The next allowed time is saved before the manifest is read, so a call that fails later
        // still uses up the window. Example: a call at now=1000 sets next=11000, a call at 5000
        // returns early, and one at 11000 goes through.
        PreferencesUtil.setNextActiveTime(context, now + 10000);

        try {
            String packageName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null)
                return;

            String appId = ai.metaData.getInt("appid") + "";
            String appKey = ai.metaData.getString("appkey");


            SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(context, "push_service_setting");
            sharedPreferences.edit().putString("appid", appId).commit();

            Intent intent = createMethodIntent(context);
            intent.putExtra("method", "activity");
            intent.putExtra("package", packageName);
            intent.putExtra("app_id", appId);
            intent.putExtra("app_key", appKey);
            startPushService(context, intent);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }


    public static void reportInActivity(Context context) {
        if (context == null)
            return;

        // Uses its own next-time value, separate from reportActivity's, so an active report and an
        // inactive report do not block each other.
        long next = PreferencesUtil.getNextInactiveTime(context);
        long now = System.currentTimeMillis();

        if (next != 0 && now < next)
            return;

        PreferencesUtil.setNextInactiveTime(context, now + 10000);

        try {
            String packageName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null)
                return;

            String appId = ai.metaData.getInt("appid") + "";
            String appKey = ai.metaData.getString("appkey");
            
            SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(context, "push_service_setting");
            sharedPreferences.edit().putString("appid", appId).commit();
            Intent intent = createMethodIntent(context);
            intent.putExtra("method", "in_activity");
            intent.putExtra("package", packageName);
            intent.putExtra("app_id", appId);
            intent.putExtra("app_key", appKey);
            startPushService(context, intent);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static void sendClickAck(Context context, String appId, String messageId) {
        if (context == null)
            return;
        try {
            // This intent is not built by createMethodIntent, so it has no "method" extra and no
            // stopped-packages flag. startPushService copies its action and forwards the missing
            // extras as null.
            Intent intent = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
            intent.putExtra("app_id", appId);
            intent.putExtra("message_id", messageId);
            startPushService(context, intent);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Unbinds another package on its behalf: if packageName is this app's own package, nothing is
     * sent.
     */
    static void unbindPush(Context context, String packageName) {
        if (context == null)
            return;

        try {
        	String curPackage = context.getPackageName();
			if (curPackage.equals(packageName)) {
				return;
			}

            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(curPackage, PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null)
                return;

            String appId = ai.metaData.getInt("appid") + "";
            String appKey = ai.metaData.getString("appkey");

            // Reads the settings for the current package through getPreferencesForPackage rather
            // than getPreferences as the other methods do.
            SharedPreferences sharedPreferences = PreferencesUtil.getPreferencesForPackage(context, curPackage, "push_service_setting");
            sharedPreferences.edit().putString("appid", appId).commit();

            Intent intent = createMethodIntent(context);
            intent.putExtra("method", "unbind_push");
            // "package" carries the package being unbound, while app_id and app_key come from this
            // app's own manifest.
            intent.putExtra("package", packageName);
            intent.putExtra("app_id", appId);
            intent.putExtra("app_key", appKey);
            startPushService(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void startPush(Context context, boolean bindPush, boolean directConnect) {
        if (context == null)
            return;

        String packageName = null;
        String appId = null;
        String appKey = null;
        // Stays 0 when the meta-data is missing, and String.valueOf then gives "0.0", which fails
        // the version check below.
        float sdkVersion = 0;

        try {
            packageName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                appId = ai.metaData.getInt("appid") + "";
                appKey = ai.metaData.getString("appkey");
                sdkVersion = ai.metaData.getFloat("SdkVersion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
          // String.valueOf(3.9f) gives "3.9", so a manifest float of 3.9 passes. A mismatch only
          // prints a stack trace, and the start request is still sent.
          if (!"3.9".equals(String.valueOf(sdkVersion))) {
                  throw new Exception("sdkVersion_in_manifest_isn't_sdkVersion_in_jar! ");
          }
        } catch(Exception e) {
           e.printStackTrace();
        }

        SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(context, "push_service_setting");
        // appId can be null here if the meta-data was missing; per SharedPreferences.Editor, a
        // null value removes the key instead of storing a string.
        sharedPreferences.edit().putString("appid", appId).commit();

        Intent intent = createMethodIntent(context);
        intent.putExtra("method", "start_push");
        intent.putExtra("app_id", appId);
        intent.putExtra("app_key", appKey);
        intent.putExtra("package", packageName);
        intent.putExtra("direct_connect", directConnect);
        startPushService(context, intent);
        if (bindPush) {
            bindPush(context);
        }
    }

    static void startPushService(Context context, Intent intent) {
        if (context == null)
            return;

        try {

            // 如果客户端服务接口没有实现，则自动关闭推送SDK消息接收功能
            if (!PushSDKUtil.isPushSdkConfigured(context)) {
                setPushEnabled(context, false);
            }

            String method = "";
            String appId = "";
            String appKey = "";
            String packageName = "";
            String appVersion = "";
            String sdkVersion = "";
            String recordSdkVersion = "";
            String messageId = "";
            String data = "";
            String channel = "";
            boolean directConnect = false;
            
            // Bundle.getString returns null for absent keys, so unset fields are forwarded as null
            // rather than "". directConnect falls back to false.
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                method = bundle.getString("method");
                appId = bundle.getString("app_id");
                appKey = bundle.getString("app_key");
                packageName = bundle.getString("package");
                appVersion = bundle.getString("app_version");
                sdkVersion = bundle.getString("sdk_version");
                directConnect = bundle.getBoolean("direct_connect");
                messageId = bundle.getString("message_id");
                data = bundle.getString("data");
                recordSdkVersion = bundle.getString("record_sdk_version");
				channel = bundle.getString("sg_push_channel");
            }


            // A null list ends the call quietly; an empty list sends nothing.
            ArrayList<String> packages = Utils.getPushServicePackages(context);
            if (packages == null)
                return;

            // forward the request to the PushService of every listed package
            for (int i = 0; i < packages.size(); i++) {
                String pkg = packages.get(i);
                Intent it = new Intent();
                it.setAction(intent.getAction());
                // The component is set explicitly, so each copy goes to PushService inside that
                // package, whichever of them is running.
                it.setComponent(new ComponentName(pkg, PushService.class.getName()));
                it.putExtra("method", method);
                it.putExtra("app_id", appId);
                it.putExtra("app_key", appKey);
                it.putExtra("package", packageName);
                it.putExtra("direct_connect", directConnect);
                it.putExtra("app_version", appVersion);
                it.putExtra("sdk_version", sdkVersion);
                it.putExtra("message_id", messageId);
                it.putExtra("data", data);
                it.putExtra("record_sdk_version", recordSdkVersion);
				it.putExtra("sg_push_channel", channel);
                context.startService(it);

            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Every request from this helper uses the METHOD action; the "method" extra tells the service
     * which operation to run.
     */
    private static Intent createMethodIntent(Context context) {
        Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Lets the intent reach packages in the stopped state, which Android otherwise skips
            // from API 12 on. setFlags replaces any flags already set, but none are set before
            // this point.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        return intent;
    }

}
