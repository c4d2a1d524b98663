package com.evrovan.toptennews.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.InstallationId;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.intro.IntroActivity;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.defake.DeviceInfo;
import com.evrovan.toptennews.utils.defake.util.DeviceIdStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The app's shared static helpers: device and app identity, screen metrics, formatting, hashing,
 * files, bitmaps and a few system interactions (screen state, notifications, app launch). The
 * application context is set once at start through {@link #setContext(Context)}; helpers without
 * a Context parameter read it.
 */
public final class ScreenUtils {
    private static final String TAG = "ScreenUtils";
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static Context sContext;

    private ScreenUtils() {
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Runs once per process after setContext: keeps the channel of the first install, so that the
     * "r" (original) channel stays fixed while "r1" follows the installed build.
     */
    public static void init(Context context) {
        if (sContext == null) {
            setContext(context);
        }
        getOriginalChannel();
    }

    private static Context context() {
        return sContext;
    }

    // ---- app identity -------------------------------------------------------------------------

    public static String getChannel() {
        Context context = context();
        if (context != null) {
            try {
                android.content.pm.ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object channel = info.metaData.get("channel");
                    if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                        return channel.toString();
                    }
                }
            } catch (Exception e) {
                // no meta-data: the build's default channel below
            }
        }
        return AppVersionInfo.defaultChannel;
    }

    /** Channel of the first install; stored on the first call and kept across updates. */
    public static String getOriginalChannel() {
        AppConfig config = AppConfig.getInstance();
        String channel = config.getString(AppConfig.ConfigKey.Conf_Fist_Install_Channel);
        if (TextUtils.isEmpty(channel)) {
            channel = getChannel();
            config.setString(AppConfig.ConfigKey.Conf_Fist_Install_Channel, channel);
        }
        return channel;
    }

    /** The "d" config value of the reporting and logo code: the build's channel. */
    public static String getConfigValueD() {
        return getChannel();
    }

    public static String getRParam() {
        return getOriginalChannel();
    }

    public static String getR1Param() {
        return getChannel();
    }

    public static String getPushTopic() {
        return getChannel();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        if (info == null || info.versionName == null) {
            return AppVersionInfo.defaultVersion;
        }
        return info.versionName;
    }

    public static String getBuildNumber() {
        PackageInfo info = context() == null ? null : packageInfo(context());
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getVersionSuffix() {
        return getBuildNumber();
    }

    public static String getProcessName(int pid) {
        Context context = context();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        try {
            FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
            try {
                byte[] buf = new byte[256];
                int n = in.read(buf);
                int end = 0;
                while (end < n && buf[end] != 0) {
                    end++;
                }
                return end > 0 ? new String(buf, 0, end, "UTF-8") : null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- device identity ----------------------------------------------------------------------

    private static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return orEmpty(tm.getDeviceId());
            }
        } catch (Exception e) {
            // denied on this platform version
        }
        return "";
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return orEmpty(tm.getSubscriberId());
            }
        } catch (Exception e) {
            // denied on this platform version
        }
        return "";
    }

    public static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return orEmpty(tm.getSimSerialNumber());
            }
        } catch (Exception e) {
            // denied on this platform version
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** IMEI when readable, else the Android id. */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    public static String getUuid(Context context) {
        return DeviceIdStore.getOrCreateUuid(context);
    }

    public static String getDeviceUuid(Context context) {
        return getUuid(context);
    }

    /**
     * Stable hash id of this install: MD5 of the device id, the Android id and the installation
     * id. Also the "nhid" of the pingbacks.
     */
    public static String getHashId(Context context) {
        String source = getImei(context) + "|" + getAndroidId(context) + "|"
                + InstallationId.getInstallationId(context);
        return md5Hex(source);
    }

    public static String getHid(Context context) {
        return getHashId(context);
    }

    /** The last four characters of the hash id; the server filters popups by its suffix. */
    public static String getDeviceSuffix(Context context) {
        String hash = getHashId(context);
        return hash.length() > 4 ? hash.substring(hash.length() - 4) : hash;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return orEmpty(Build.SERIAL);
    }

    public static String getManufacturer() {
        return orEmpty(Build.MANUFACTURER);
    }

    public static String getPhoneModel() {
        String model = Build.MODEL;
        return model == null ? "" : model.replace(" ", "");
    }

    public static String getBrand() {
        return orEmpty(Build.BRAND);
    }

    public static String getDeviceName() {
        return orEmpty(Build.DEVICE);
    }

    public static String getMacAddress() {
        return orEmpty(DeviceInfo.getWlanMacAddress());
    }

    public static String getRouterMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? "" : orEmpty(info.getBSSID());
        } catch (Exception e) {
            return "";
        }
    }

    /** "nt=<network type>&op=<operator>" for the pingback's common parameters. */
    public static String getNetworkParams(Context context) {
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operator = orEmpty(tm.getNetworkOperator());
            }
        } catch (Exception e) {
            // no telephony
        }
        return "nt=" + com.evrovan.toptennews.utils.network.NetworkUtils.getNetworkType(context)
                + "&op=" + operator;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Size of the data partition in MB. */
    public static long getTotalSpace() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getBlockCountLong() * fs.getBlockSizeLong() / (1024 * 1024);
    }

    /** Free space of the data partition in MB. */
    public static long getAvailableSpace() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / (1024 * 1024);
    }

    /** Available memory in MB. */
    public static long getAvailableMemory() {
        Context context = context();
        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    public static String getSystemName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * Adds the parameters every content request carries besides the builder's own: the brand
     * and the network type (the list request adds the device ids itself).
     */
    public static void putCommonParams(Context context, ContentValues params) {
        params.put("brand", getBrand());
        params.put("nets", com.evrovan.toptennews.utils.network.NetworkUtils.getNetworkType(context));
    }

    // ---- screen and views ---------------------------------------------------------------------

    private static DisplayMetrics metrics(Context context) {
        Context c = context != null ? context : context();
        return c.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Height of the activity's window content, or the screen height before layout. */
    public static int getActivityHeight(Activity activity) {
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null && content.getHeight() > 0) {
            return content.getHeight();
        }
        return getScreenHeight(activity);
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp2pxFloat(context, dp));
    }

    public static float dp2pxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp2pxFloat(context, dp));
    }

    public static float px2dp(Context context, float px) {
        return px / metrics(context).density;
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static Activity getActivityFromView(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Scrolls the list by one step in the given direction (negative: towards the top). */
    public static void scrollListView(ListView listView, int direction) {
        if (listView == null) {
            return;
        }
        int step = listView.getHeight() > 0 ? listView.getHeight() / 3 : dpToPx(listView.getContext(), 100);
        listView.smoothScrollBy(direction < 0 ? -step : step, 200);
    }

    public static void setupBeforeCreate(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Records the launch: the app-launched flag and the time of this launch. */
    public static void setupBeforeLaunch(Activity activity) {
        AppConfig config = AppConfig.getInstance();
        config.setBoolean(AppConfig.ConfigKey.Conf_App_Launched, true);
        config.setLong(AppConfig.ConfigKey.Conf_AppLaunch_Time, System.currentTimeMillis());
    }

    @SuppressWarnings("deprecation")
    public static void unlockScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static boolean isScreenUnlocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return isScreenOn(context) && (km == null || !km.isKeyguardLocked());
    }

    /** Whether the app may draw over other apps (the desktop popup window). */
    public static boolean canShowDesktopPopup(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (ops == null) {
            return true;
        }
        try {
            int mode = (Integer) AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                    .invoke(ops, 24 /* OP_SYSTEM_ALERT_WINDOW */, android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    // ---- notifications ------------------------------------------------------------------------

    /** Custom RemoteViews content for notifications exists from API 11 on. */
    public static boolean isCustomNotificationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Text style of the system's notifications: {title colour, title size (sp), content colour,
     * content size (sp)}, so custom notification views match the platform's.
     */
    public static int[] getTextStyles(Context context) {
        int[] title = textAppearance(context, android.R.style.TextAppearance_Material_Notification_Title);
        int[] content = textAppearance(context, android.R.style.TextAppearance_Material_Notification);
        return new int[]{title[0], title[1], content[0], content[1]};
    }

    /** {title colour, content colour} of the system's notifications. */
    public static int[] getNotificationColors(Context context) {
        int[] styles = getTextStyles(context);
        return new int[]{styles[0], styles[2]};
    }

    private static int[] textAppearance(Context context, int style) {
        TypedArray a = context.obtainStyledAttributes(style,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        try {
            float sizePx = a.getDimension(0, 14 * metrics(context).scaledDensity);
            int color = a.getColor(1, 0xff000000);
            return new int[]{color, Math.round(sizePx / metrics(context).scaledDensity)};
        } finally {
            a.recycle();
        }
    }

    /** Closes the notification panel after a top-news action, so the opened page shows. */
    @SuppressWarnings("deprecation")
    public static void notifyTopNewsChanged(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /** Opens the app from the top-news notification. */
    public static void startTopNews(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        notifyTopNewsChanged(context);
    }

    // ---- apps and files -----------------------------------------------------------------------

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens a downloaded file with the app registered for its type (the installer for an apk). */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = "apk".equalsIgnoreCase(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the system installer for a downloaded apk. */
    public static void downloadAndInstallApk(Context context, String path) {
        openFile(context, path);
    }

    public static File getCachedImageFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        return file != null && file.exists() ? file : null;
    }

    public static String getCachedFilePath(String url) {
        File file = getCachedImageFile(url);
        return file == null ? null : file.getAbsolutePath();
    }

    /** The image loader's disk-cache file for a URL (it may not exist yet). */
    public static File getDiskCacheFile(String url) {
        return ImageLoader.getInstance().getDiskCache().get(url);
    }

    public static void loadImage(String url, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().loadImage(url, (ImageSize) null, null, listener, progressListener);
    }

    public static String getFileMd5(File file) {
        try {
            return com.evrovan.util.FileHasher.md5Hex(file);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- bitmaps ------------------------------------------------------------------------------

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap decodeBase64Bitmap(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Scales so that the longer side is at most maxSize pixels, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxSize && h <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /** Loads a bitmap from the image cache, or from the network; runs off the main thread. */
    public static Bitmap loadBitmap(String url) {
        File cached = getCachedImageFile(url);
        if (cached != null) {
            return BitmapFactory.decodeFile(cached.getAbsolutePath());
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves the bitmap as PNG under the app's external cache, named by the given key. */
    public static void saveBitmap(String name, Bitmap bitmap) {
        Context context = context();
        if (context == null || bitmap == null) {
            return;
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            com.evrovan.toptennews.common.log.Logger2.e(TAG, "saveBitmap failed: " + file, e);
        }
    }

    /** Like saveBitmap, for debug builds only. */
    public static void saveDebugBitmap(String name, Bitmap bitmap) {
        Context context = context();
        if (context != null && (context.getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            saveBitmap(name, bitmap);
        }
    }

    // ---- text, hashes, time -------------------------------------------------------------------

    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 16-character MD5 (the middle of the full hex digest). */
    public static String md5Short(String text) {
        return md5Hex(text).substring(8, 24);
    }

    public static String toKey(String content) {
        return md5Hex(content);
    }

    public static String generateId(String url) {
        return md5Short(url);
    }

    public static String encodeKey(String key) {
        return md5Hex(key);
    }

    public static String getUrlKey(String url) {
        return url == null ? null : md5Hex(url);
    }

    /** The host shown under an item, without "www."; the whole URL when it has no host. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** "mm:ss" (or "h:mm:ss" from one hour) of a duration in milliseconds. */
    public static String formatDuration(int millis) {
        int total = Math.max(0, millis / 1000);
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int seconds = total % 60;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** "刚刚", "n分钟前", "n小时前", "n天前", then the date. */
    public static String timeAgo(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            return "刚刚";
        } else if (diff < DateUtils.HOUR_IN_MILLIS) {
            return diff / DateUtils.MINUTE_IN_MILLIS + "分钟前";
        } else if (diff < DateUtils.DAY_IN_MILLIS) {
            return diff / DateUtils.HOUR_IN_MILLIS + "小时前";
        } else if (diff < 30 * DateUtils.DAY_IN_MILLIS) {
            return diff / DateUtils.DAY_IN_MILLIS + "天前";
        }
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date(time));
    }

    public static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    public static String bundleToJson(Bundle bundle) {
        org.json.JSONObject json = new org.json.JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, org.json.JSONObject.wrap(bundle.get(key)));
                } catch (org.json.JSONException e) {
                    // key is never null here
                }
            }
        }
        return json.toString();
    }

    // ---- objects ------------------------------------------------------------------------------

    /** A non-static member, local or anonymous class: it holds its outer instance. */
    public static boolean isInnerClass(Class<?> cls) {
        return (cls.isMemberClass() || cls.isLocalClass() || cls.isAnonymousClass())
                && !Modifier.isStatic(cls.getModifiers());
    }

    public static <T> T getReference(WeakReference<T> ref) {
        return ref == null ? null : ref.get();
    }

    // ---- requests -----------------------------------------------------------------------------

    /**
     * Sends the content request of a picture page the user viewed, with the same parameters as
     * the page's own content request: topic, source, referrer, list and doc ids and labels.
     */
    public static void sendRequest(Context context, String url, String topic, String from, String refer,
                                   String listId, String docId, String ltrans, String dtrans, NewsItem item) {
        ContentRequest request = new ContentRequest().buildContentRequest(context, url, topic, topic, from,
                refer, listId, docId, ltrans, dtrans, item != null ? item.tag : 0);
        new BaseRequest(request).sendAsync();
    }
}
