// Stand-in for the banner module's DisplayUtil (com.sg.banner, a module that is not part of this
// tree): the screen metrics the app records at start-up, and px to dp.
package com.sg.banner.util;

import android.content.Context;

public class DisplayUtil {
    public static float density;
    public static int densityDpi;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenWidthDp;
    public static int screenHeightDp;

    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
