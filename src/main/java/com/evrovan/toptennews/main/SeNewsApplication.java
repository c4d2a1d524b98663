/*
 * Application entry point that holds process-wide static state and starts the app's libraries.
 * onCreate records the instance, looks up the current process name and runs per-process setup in
 * every process: package name, context, screen utilities, crash reporting, analytics and push.
 * Heavier services start only in the main process: image pipelines, display metrics, skin and
 * fonts, security, reporting, pingbacks and cloud config. The main process is identified by an
 * empty process name or one equal to the package name. Static accessors share launch time,
 * channel, current tab, cached tab content, foreground flag, network state and a one-shot pending
 * share with the rest of the app.
 */
package com.evrovan.toptennews.main;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import okhttp3.OkHttpClient;

import cn.shuzilm.core.Main;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sg.banner.util.DisplayUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.pingback.store.PingbackStore;
import com.evrovan.toptennews.common.pingback.upload.PingbackUploader;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.media.MediaReceiver;
import com.evrovan.toptennews.net.imagedownloader.ProxyImageDownloaderForImageLoader;
import com.evrovan.toptennews.push.PushMessageHandler;
import com.evrovan.toptennews.receivers.ServiceGuard;
import com.evrovan.toptennews.report.ReportDispatcher;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ActivityLifecycleTracker;
import com.evrovan.toptennews.utils.ActivityMonitor;
import com.evrovan.toptennews.utils.PushHelper;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StartupHelper;
import com.evrovan.toptennews.utils.UseTimeTracker;
import com.evrovan.toptennews.utils.UserSettings;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SeNewsApplication extends MultiDexApplication {
    /**
     * Set to true in onCreate, so it reads false until the application object has been created.
     */
    public static boolean initialized;

    /**
     * Application context, set in initProcess. Its getter and setter both synchronize on the
     * class.
     */
    private static Context mContext;
    private static SeNewsApplication app;
    private static long launchTime;
    private static String processName;
    private static String PACKAGE_NAME;
    private static String channel;
    private static NewsItem pendingShare;

    private final static String TAG = SeNewsApplication.class.getSimpleName();
    private static ImageLoaderConfiguration imageLoaderConfig;

    public static synchronized void setAppContext(Context context) {
        mContext = context;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static void resetLaunchTime() {
        // Wall-clock milliseconds. The same call re-arms the firstLaunch flag.
        launchTime = new Date().getTime();
        firstLaunch = true;
    }

    public static String getProcessName() {
        return processName;
    }

    public static String getCachedPackageName() {
        return PACKAGE_NAME;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String chan) {
        channel = chan;
    }

    public static void setPendingShare(NewsItem item) {
        pendingShare = item;
    }

    /**
     * Hands the stored item out once and clears it, so a second call returns null until
     * setPendingShare runs again.
     */
    public static NewsItem takePendingShare() {
        NewsItem item = pendingShare;
        pendingShare = null;
        return item;
    }


    public static synchronized Context getAppContext() {
        return mContext;
    }

    /**
     * The application object itself; null before onCreate has run.
     */
    public static SeNewsApplication getApp() {
        return app;
    }


    /**
     * Lock object shared by putTabContent and getTabContent around tabContent.
     */
    private static String tabLock = "";
    private static String currentTab = "home";
    /**
     * Content cached per tab name, keyed by whatever currentTab holds at the moment of each call.
     */
    private static HashMap<String, String> tabContent = new HashMap<>();
    private static boolean firstLaunch = true;

    /**
     * Stores the content under the current value of currentTab, so setCurrentTab has to run first
     * for the content to land under a new tab.
     */
    public static void putTabContent(String content, String newTab) {
        synchronized (tabLock) {
            tabContent.put(currentTab, content);
        }
    }

    /**
     * Returns null when nothing has been stored for the current tab.
     */
    public static String getTabContent() {
        synchronized (tabLock) {
            return tabContent.get(currentTab);
        }
    }

    public static String getCurrentTab() {
        return currentTab;
    }

    public static void setCurrentTab(String tab) {
        currentTab = tab;
    }

    private static boolean inForeground = false;
    public static void setInForeground(boolean b) {
        inForeground = b;
    }
    public static boolean isInForeground() {
        return inForeground;
    }

    private static int netState;
    public static void setNetState(int state) {
        netState = state;
    }

    public static int getNetState() {
        // Returns -1 whenever NetworkUtils reports the network as unavailable, whatever state was
        // stored last. Otherwise it returns the last value passed to setNetState, or 0 if none
        // was.
        return NetworkUtils.isNetworkUnavailable(getAppContext()) ? -1 : netState;
    }

    /**
     * Builds the Universal Image Loader configuration once per process and reuses it, while init
     * runs on every call. It reads getAppContext, which initProcess sets earlier in onCreate. The
     * memory cache gets one eighth of the VM's maximum heap, so a 256 MB limit gives 32 MB. The
     * disk cache is capped at 1024*1024*1024 bytes, decoding uses three threads, and LIFO order
     * loads the most recently queued images first.
     */
    private void initImageLoader() {
        if (imageLoaderConfig == null) {
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(getAppContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheExtraOptions(160 * 512, 160 * 512)
                    .memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 8))
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                    .diskCacheSize(1024 * 1024 * 1024)
                    .imageDownloader(new ProxyImageDownloaderForImageLoader(getAppContext()))
                    .build();
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
    }

    /**
     * The Fresco disk cache lives in a "v1" folder under the app cache directory. It is capped at
     * 100 MB normally, 10 MB when disk space is low and 5 MB when it is very low. Network fetches
     * go through a new OkHttp client.
     */
    private void initFresco() {
        com.facebook.cache.disk.DiskCacheConfig diskCacheConfig = com.facebook.cache.disk.DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getApplicationContext().getCacheDir())
                .setBaseDirectoryName("v1")
                .setMaxCacheSize(100 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(10 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * 1024 * 1024)
                .setVersion(1)
                .build();

        OkHttpClient okhttpNetworkFetcher = new OkHttpClient();

        com.facebook.imagepipeline.core.ImagePipelineConfig config = com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), okhttpNetworkFetcher)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();

        com.facebook.drawee.backends.pipeline.Fresco.initialize(getApplicationContext(), config);
    }

    /**
     * Sets the default Calligraphy font, then restores the saved skin mode and font size. Each
     * stored int is used as an enum ordinal, so it has to lie within the enum's values() range or
     * the array lookup throws.
     */
    private void initSkin() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/lthj.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        SkinBinder.SkinMode mode = SkinBinder.SkinMode.values()[UserSettings.getInstance().getMode()];
        SkinBinder.setMode2(mode);
        SkinBinder.FontSize font = SkinBinder.FontSize.values()[UserSettings.getInstance().getFontSize()];
        SkinBinder.setFont(font);
    }

    private void initCrashReport(String processName) {
        String pkgName = getApplicationContext().getPackageName();

        // Only the main process (or an unknown one) uploads crash reports
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setUploadProcess(processName == null || processName.equals(pkgName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // Crash reports are tagged with the device id from ScreenUtils.
        CrashReport.setUserId(ScreenUtils.getDeviceId(getApplicationContext()));
    }

    /**
     * Starts analytics with the channel from ScreenUtils and leaves uncaught-exception capture
     * off. mContext is already set because initProcess calls setAppContext first. Push registers
     * only on non-MIUI devices, and a successful registration stores the device token in AppConfig
     * and reports it. Any exception from push setup is caught, so startup carries on without push.
     */
    private void initAnalytics() {
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(mContext,
                "YOUR_UMENG_APP_KEY", ScreenUtils.getChannel(), MobclickAgent.EScenarioType.E_UM_NORMAL, false);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setCatchUncaughtExceptions(false);

        try {
            if (!PushHelper.isMIUI()) {
                PushAgent mPushAgent = PushAgent.getInstance(this);
                mPushAgent.setMessageHandler(new PushMessageHandler());
                mPushAgent.register(new IUmengRegisterCallback() {

                    @Override
                    public void onSuccess(String deviceToken) {
                        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Push_UMeng_Id, deviceToken);
                        PbiReporter.reportDeviceToken(deviceToken);
                        Logger2.d("MyToken" , deviceToken);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        Logger2.d("MyToken", s + s1);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    protected void initAppServices() {
        // Runs only in the main process, after initProcess has set the app context that the image
        // loader and pingback components receive.
        resetLaunchTime();
        initFresco();
        initDensity();
        initImageLoader();
        initSkin();
        initSecurity();

        SogouPlus.setAppId("YOUR_SOGOU_PLUS_APP_ID");
        SogouPlus.setChannel("todayread");
        ReportDispatcher.getDispatcher().init(this);

        MediaReceiver.createInstance();

        ActivityMonitor.getInstance().addListener(UseTimeTracker.getInstance());
        ActivityMonitor.getInstance().addListener(ActivityLifecycleTracker.getInstance());

        PingbackUploader.getInstance().init(getAppContext());
        PingbackStore.getInstance().init(getAppContext());

        ServiceGuard.register(this); // 注册ServiceGuard

        StartupHelper.init();

        // 云配置检查
        CloudConfig.init();
    }

    /**
     * Copies display metrics into DisplayUtil's static fields, which hold nothing useful until
     * this runs. The pixel width and height are also stored after conversion through
     * DisplayUtil.px2dip.
     */
    private void initDensity() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        DisplayUtil.density = dm.density;
        DisplayUtil.densityDpi = dm.densityDpi;
        DisplayUtil.screenWidth = dm.widthPixels;
        DisplayUtil.screenHeight = dm.heightPixels;

        DisplayUtil.screenWidthDp = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHeightDp = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);
    }

    private void initProcess(String processName) {
        // Runs in every process. It caches the package name and passes the application context to
        // ScreenUtils and the static getter before crash reporting and analytics, which both read
        // that context.
        PACKAGE_NAME = getPackageName();
        Context appContext = getApplicationContext();
        ScreenUtils.setContext(appContext);
        setAppContext(appContext);

        ScreenUtils.init(this);

        initCrashReport(processName);

        initAnalytics();
    }

    @Override
    public void onCreate() {

        Logger2.d("Activity_Action", "SeNewsApplication Create");

        super.onCreate();
        // Set before any init call, so getApp is non-null while the services start.
        app = this;
        initialized = true;

        // The process name is looked up by pid and decides below whether this is the main process.
        processName = ScreenUtils.getProcessName(android.os.Process.myPid());

        // A null or empty name counts as the main process, so the full services still start if the
        // lookup returns nothing.
        boolean isMainProcess = (TextUtils.isEmpty(processName) || processName.equals(
                getPackageName()));
        initProcess(processName);

        // 主进程中初始化各基础服务
        if (isMainProcess) {
            initAppServices();
        }
    }

    private void initSecurity()
    {
        String pkey = "YOUR_SHUZILM_PUBLIC_KEY";
        Main.init(getApplicationContext(), pkey);
    }
}
