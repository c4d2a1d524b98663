/*
 * Stores a drawable resource id with an integer type, and resolves the id to a Drawable through
 * the application context's resources on every getDrawable call.
 */
package com.evrovan.toptennews.common.ui.skin;

import android.graphics.drawable.Drawable;

import com.evrovan.toptennews.main.SeNewsApplication;

public class ThemeDrawable {
    private int resId;
    private int type;
    private FontType key;
    public ThemeDrawable(FontType key, int id, int t) {
        this.key = key;
        resId = id;
        type = t;
    }

    public Drawable getDrawable() {
        return SeNewsApplication.getAppContext().getResources().getDrawable(resId);
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }
}
