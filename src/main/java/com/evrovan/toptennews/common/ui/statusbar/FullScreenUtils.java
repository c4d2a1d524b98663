/*
 * Sets up status bar coloring for an activity according to a StatusBarMode. apply returns null
 * below API 19 or in normal mode. Otherwise it builds an instance whose setColor depends on the
 * API level: on 19 and 20 it sets the translucent status flag and tints an overlay view held in
 * tintManager, and on 21 and up it sets the system status bar color directly. The activity must
 * implement StatusBarProvider, which supplies the colors and an optional view that gets the status
 * bar height added to its top padding before its first draw. Static helpers toggle the fullscreen
 * and navigation bar flags.
 */
package com.evrovan.toptennews.common.ui.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenUtils {
    protected StatusBarMode mode;
    public StatusBarUtils tintManager;

    public FullScreenUtils(StatusBarMode mode) {
        this.mode = mode;
    }

    /**
     * Sets or clears only the translucent-status bit, keeps the window's other flags, and writes
     * the params back so the change takes effect.
     */
    @TargetApi(19)
    public static void setTranslucentFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static FullScreenUtils apply(Activity activity, StatusBarMode statusBarMode) {
        if (Build.VERSION.SDK_INT < 19) {//低于4.4不支持全屏
            return null;
        } else if (statusBarMode != StatusBarMode.normal) {
            // In status_bar_color mode the first child of the content frame fits system windows,
            // so it is padded below the bar. In full-screen mode the content stays under the bar.
            if (statusBarMode != StatusBarMode.status_bar_color_full_screen) {
                ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
                // Requires setContentView to have run, because the content frame's first child is
                // used without a null check.
                ViewGroup parent = (ViewGroup) contentView.getChildAt(0);
                parent.setClipToPadding(true);
                parent.setFitsSystemWindows(true);
            }
        } else {
            return null;
        }
        FullScreenUtils fullScreenUtils = null;
        fullScreenUtils = new FullScreenUtils(statusBarMode);
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {//4.4-5.0
            setTranslucentFlag(activity, true);
            fullScreenUtils.tintManager = new StatusBarUtils(activity);
            fullScreenUtils.tintManager.setTintVisible(true);
        } else if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the translucent flags are cleared and the system draws the bar
            // background itself, while LAYOUT_FULLSCREEN lets the content extend beneath it.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (fullScreenUtils != null) {//支持
            boolean full = statusBarMode == StatusBarMode.status_bar_color_full_screen;
            // Any non-normal mode on API 19 and up needs a StatusBarProvider activity. The
            // exception comes after the window flags have already been changed.
            if (!(activity instanceof StatusBarProvider)) {
                throw new RuntimeException("Activity 必须提供 IStatusBarColor接口");
            }
            int color = full ? ((StatusBarProvider) activity).getFullScreenColor() : ((StatusBarProvider) activity).getColor();
            fullScreenUtils.setColor(activity, color);

            final int paddingViewId = ((StatusBarProvider) activity).getPaddingViewId();
            // A padding view id of 0 means no view is padded.
            if (paddingViewId != 0) {
                final View paddingView = activity.findViewById(paddingViewId);
                ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so the bar height is added once rather
                        // than on every draw. For example, a top padding of 8 px with a 72 px bar
                        // becomes 80 px.
                        paddingView.getViewTreeObserver().removeOnPreDrawListener(this);
                        //加上高度
                        paddingView.setPadding(paddingView.getPaddingLeft(), paddingView.getPaddingTop() + StatusBarUtils.getStatusBarHeight(activity), paddingView.getPaddingRight(), paddingView.getPaddingBottom());

                        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
                        // Only a fixed positive height grows by the bar height. MATCH_PARENT (-1)
                        // and WRAP_CONTENT (-2) are negative and stay unchanged.
                        if (params.height > 0) {
                            params.height += StatusBarUtils.getStatusBarHeight(activity);
                        }
                        return true;
                    }
                };
                paddingView.getViewTreeObserver().addOnPreDrawListener(listener);
            }
        }
        return fullScreenUtils;
    }


    /**
     * Does nothing below API 19. On 19 and 20 it needs tintManager, which apply sets.
     */
    public void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {//透明通知栏，手动填充color
            tintManager.setTintColor(color);
        } else if (Build.VERSION.SDK_INT >= 21) {//5.0以上直接设置状态栏颜色
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 隐藏通知栏
     */
    public static void hideStatusBar(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Adds FLAG_FULLSCREEN and leaves the window's other flags untouched. showStatusBar clears
        // the same bit.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 显示通知栏
     */
    public static void showStatusBar(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 隐藏虚拟按钮
     */
    public static void hideNavigationBar(Activity activity) {
        // Skips a null activity or an API below 14. From 19 up, IMMERSIVE is added so the hidden
        // navigation bar does not come back on the first touch.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int uiflags = activity.getWindow().getDecorView().getSystemUiVisibility();
            uiflags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiflags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiflags);
        }
    }

    /**
     * 显示虚拟按钮
     */
    public static void showNavigationBar(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int uiflags = activity.getWindow().getDecorView().getSystemUiVisibility();
            uiflags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiflags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(uiflags);
        }
    }
}
