package com.evrovan.toptennews.utils;

import com.evrovan.toptennews.common.b.f.PrefsBase;
import com.evrovan.toptennews.main.SeNewsApplication;

/**
 * The reader's display settings kept across starts: the skin mode and the font size, each as the
 * ordinal of SkinBinder.SkinMode / SkinBinder.FontSize (0 = light mode, normal font).
 */
public class UserSettings extends PrefsBase {
    private static final String KEY_MODE = "skin_mode";
    private static final String KEY_FONT_SIZE = "font_size";
    private static UserSettings instance;

    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
            instance.init(SeNewsApplication.getAppContext());
        }
        return instance;
    }

    @Override
    protected String getPrefsName() {
        return "user_settings";
    }

    public int getMode() {
        return getInt(KEY_MODE, 0);
    }

    public void setMode(int mode) {
        putInt(KEY_MODE, mode);
    }

    public int getFontSize() {
        return getInt(KEY_FONT_SIZE, 0);
    }

    public void setFontSize(int fontSize) {
        putInt(KEY_FONT_SIZE, fontSize);
    }
}
