package com.evrovan.passportsdk.util;

import android.content.Context;

/** Looks up the host app's passport resources by name, since the SDK has no R class; 0 when absent. */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return getDiyId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getDiyId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getDiyId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getDiyId(context, name, "drawable");
    }

    public static int getDiyId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
