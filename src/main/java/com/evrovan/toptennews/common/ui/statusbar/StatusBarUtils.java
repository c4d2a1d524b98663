package com.evrovan.toptennews.common.ui.statusbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * Adds coloured views behind a translucent status bar and navigation bar, placed directly in the
 * decor view.
 */
public class StatusBarUtils {

    private static boolean isMiui = false;

    static {
        // isMiui is true only when the property reads exactly "V6". Any reflection failure leaves
        // it false.
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class);
            String version = (String) getMethod.invoke(classType, "ro.miui.ui.version.name");
            isMiui = "V6".equals(version);
        } catch (Exception e) {

        }
    }

    private final Config2 config;
    private boolean statusBarTintEnabled;
    private boolean navBarTintEnabled;
    private View statusBarView;
    private View navBarView;
    private boolean tintVisible;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarUtils(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup contentView = (ViewGroup) win.getDecorView();

        // Tinting is enabled when either the theme's translucency attributes or the window's
        // translucent flags ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // we check the theme for any KitKat-specific windowTranslucency* options
            TypedArray typedArray = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                statusBarTintEnabled = typedArray.getBoolean(0, false);
                navBarTintEnabled = typedArray.getBoolean(1, false);
            } finally {
                typedArray.recycle();
            }

            WindowManager.LayoutParams winParams = win.getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                statusBarTintEnabled = true;
            }
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                navBarTintEnabled = true;
            }
        }

        // Config2 receives the flags before the nav bar check below, so its navBarTranslucent can
        // be true on a device without a nav bar.
        config = new Config2(activity, statusBarTintEnabled, navBarTintEnabled);
        // device might not have virtual navigation keys
        if (!config.hasNavBar()) {
            navBarTintEnabled = false;
        }

        // Views exist only for enabled bars, and the setters check the same flags before touching
        // them.
        if (statusBarTintEnabled) {
            addStatusBarView(activity, contentView);
        }
        if (navBarTintEnabled) {
            addNavBarView(activity, contentView);
        }
    }

    /**
     * Enable tinting of the system status bar.
     * <p/>
     * If the platform is running Jelly Bean or earlier, or translucent system UI modes have not
     * been enabled in either the theme or via window flags, then this method does nothing.
     */
    public void setTintVisible(boolean enabled) {
        // Only the status bar view follows this. The nav bar view stays as it was added, GONE.
        tintVisible = enabled;
        if (statusBarTintEnabled) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Apply the specified color tint to all system UI bars.
     *
     * @param color The color of the background tint.
     */
    public void setTintColor(int color) {
        // Colours only the bars whose tint was enabled in the constructor.
        setStatusBarTintColor(color);
        setNavBarTintColor(color);
    }

    /**
     * Apply the specified color tint to the status bar.
     *
     * @param color The color of the background tint.
     */
    public void setStatusBarTintColor(int color) {
        if (statusBarTintEnabled) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * Apply the specified color tint to the navigation bar.
     *
     * @param color The color of the background tint.
     */
    public void setNavBarTintColor(int color) {
        if (navBarTintEnabled) {
            navBarView.setBackgroundColor(color);
        }
    }

    private void addStatusBarView(Context context, ViewGroup decorViewGroup) {
        statusBarView = new View(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        lp.gravity = Gravity.TOP;
        // When isTablet is false, the nav bar sits on the right, so the status strip is shortened
        // by its width.
        if (navBarTintEnabled && !config.isTablet()) {
            // if nav bar in on sideways , shorten the status bar to prevent overlapping it
            lp.rightMargin = config.getNavBarWidthValue();
        }
        statusBarView.setLayoutParams(lp);
        // Starts as 60% black (alpha 0x99 = 153 of 255) and stays hidden until
        // setTintVisible(true).
        statusBarView.setBackgroundColor(0x99000000);
        statusBarView.setVisibility(View.GONE);
        decorViewGroup.addView(statusBarView);
    }

    private void addNavBarView(Context context, ViewGroup decorViewGroup) {
        navBarView = new View(context);
        FrameLayout.LayoutParams lp;
        // When isTablet is true, this is a full-width strip at the bottom; otherwise it is a
        // full-height strip on the right.
        if (config.isTablet()) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    config.getNavBarHeightValue());
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp = new FrameLayout.LayoutParams(config.getNavBarWidthValue(),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
        }
        navBarView.setLayoutParams(lp);
        // Uses the same default colour and hidden state as the status bar view.
        navBarView.setBackgroundColor(0x99000000);
        navBarView.setVisibility(View.GONE);
        decorViewGroup.addView(navBarView);
    }


    /**
     * Screen measurements are read once at construction, and the final fields keep them for this
     * instance.
     */
    public static class Config2 {
        private final float smallestWidthDp;
        private final int mActionBarHeight;
        private final boolean isPortrait;
        private final int statusBarHeight;
        private final int navBarHeight;
        private final int navBarWidth;
        private final boolean hasNavBar;
        private final boolean statusBarTranslucent;
        private final boolean navBarTranslucent;

        private Config2(Activity activity, boolean statusBarTranslucent, boolean navBarTranslucent) {
            Resources res = activity.getResources();
            // Orientation must be set before the nav bar height, which picks the portrait or
            // landscape dimen based on it.
            isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = getSmallestWidthDp(activity);
            statusBarHeight = getDimensionByName(res, "status_bar_height");
            mActionBarHeight = getActionBarHeight(activity);
            navBarHeight = getNavBarHeight(activity);
            navBarWidth = getNavBarWidth(activity);
            // A device with a permanent menu key reports nav bar height 0, so it counts as having
            // no nav bar.
            hasNavBar = (navBarHeight > 0);
            //外界传来的状态
            this.statusBarTranslucent = statusBarTranslucent;
            this.navBarTranslucent = navBarTranslucent;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getActionBarHeight(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = context.getResources().getDimensionPixelSize(tv.resourceId);
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getNavBarHeight(Context c) {
            int result = 0;
            Resources res = c.getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (!ViewConfiguration.get(c).hasPermanentMenuKey()) {//底部NavigationBar
                    String key;
                    if (isPortrait) {
                        key = "navigation_bar_height";
                    } else {
                        key = "navigation_bar_height_landscape";
                    }
                    result = getDimensionByName(res, key);
                }
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getNavBarWidth(Context c) {
            int result = 0;
            Resources res = c.getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (!ViewConfiguration.get(c).hasPermanentMenuKey()) {//底部NavigationBar
                    result = getDimensionByName(res, "navigation_bar_width");
                }
            }
            return result;
        }

        /**
         * Reads a framework dimen by name; a missing resource gives 0 rather than an exception.
         */
        private static int getDimensionByName(Resources res, String key) {
            int result = 0;
            int resourceId = res.getIdentifier(key, "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
            return result;
        }

        @SuppressLint("NewApi")
        private float getSmallestWidthDp(Activity activity) {
            // Real metrics include the system bar area. E.g. 1080x1920 px at density 3 gives
            // 360x640 dp, so the result is 360.
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        /**
         * Should a navigation bar appear at the bottom of the screen in the current
         * device configuration? A navigation bar may appear on the right side of
         * the screen in certain configurations.
         *
         * @return True if navigation should appear at the bottom of the screen, False otherwise.
         */
        public boolean isTablet() {
            // True in any portrait layout or when the smallest width is at least 600dp. Callers
            // use it to place the nav bar at the bottom.
            return smallestWidthDp >= 600 || isPortrait;
        }

        /**
         * Get the height of the system status bar.
         *
         * @return The height of the status bar (in pixels).
         */
        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        /**
         * Does this device have a system navigation bar?
         *
         * @return True if this device uses soft key navigation, False otherwise.
         */
        public boolean hasNavBar() {
            return hasNavBar;
        }

        /**
         * Get the height of the system navigation bar.
         *
         * @return The height of the navigation bar (in pixels). If the device does not have
         * soft navigation keys, this will always return 0.
         */
        public int getNavBarHeightValue() {
            return navBarHeight;
        }

        /**
         * Get the width of the system navigation bar when it is placed vertically on the screen.
         *
         * @return The width of the navigation bar (in pixels). If the device does not have
         * soft navigation keys, this will always return 0.
         */
        public int getNavBarWidthValue() {
            return navBarWidth;
        }

    }

    /**
     * Returns the status bar height in pixels, or 0 when the framework dimen is missing.
     */
    public static int getStatusBarHeight(Context context) {
        return Config2.getDimensionByName(context.getResources(), "status_bar_height");
    }

}
