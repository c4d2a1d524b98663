/*
 * Holds one skin colour row: a value plus a type code that SkinBinder.applySkinKey uses to pick
 * the setter. For the two state-list types the value is an R.color id rather than ARGB, and it is
 * resolved only when requested.
 */
package com.evrovan.toptennews.common.ui.skin;

import android.content.res.ColorStateList;

import com.evrovan.toptennews.main.SeNewsApplication;

public class SkinColorRes {
    public final static int TYPE_BACKGROUND = 0;
    public final static int TYPE_TEXT_COLOR = 1;
    public final static int TYPE_HINT_COLOR = 2;
    public final static int TYPE_TEXT_COLORSTATELIST = 3;
    public final static int TYPE_NUMBERPICKER_TEXT_COLOR = 4;
    public final static int TYPE_HINT_COLORSTATELIST = 6;

    private FontType key;
    private int color;
    private int type;
    private ColorStateList colorStateList = null;

    public SkinColorRes(FontType key, int color, int type) {
        this.key = key;
        this.color = color;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    /**
     * The id is resolved again on every call because the result is never stored, and for types
     * that are not state lists this returns the field's initial null.
     */
    public ColorStateList getColorStateList2() {
        if (colorStateList == null
                && (type == TYPE_TEXT_COLORSTATELIST
                    || type == TYPE_HINT_COLORSTATELIST))
        {
            return SeNewsApplication.getAppContext().getResources().getColorStateList(color);
        }

        return colorStateList;
    }

}
