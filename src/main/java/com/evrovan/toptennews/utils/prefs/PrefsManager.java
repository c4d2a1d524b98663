package com.evrovan.toptennews.utils.prefs;

import com.evrovan.toptennews.utils.config.AppConfig;

/**
 * The settings switches of the profile screens. Each key is stored in AppConfig under the
 * AppConfig.ConfigKey of the same name, so both see the same value.
 */
public class PrefsManager {
    public enum PrefKey {
        Conf_Push_Enable,
        Conf_Top_Notify,
        Conf_Update_Allowed_Type,
        Conf_Update_RedCircle_Type,
        Conf_Download_Finished_Type,
        Conf_User_Has_Binded
    }

    private static final PrefsManager instance = new PrefsManager();

    public static PrefsManager getInstance() {
        return instance;
    }

    private PrefsManager() {
    }

    private static AppConfig.ConfigKey configKey(PrefKey key) {
        return AppConfig.ConfigKey.valueOf(key.name());
    }

    public boolean getBoolean(PrefKey key) {
        return AppConfig.getInstance().getBoolean(configKey(key));
    }

    public void putBoolean(PrefKey key, boolean value) {
        AppConfig.getInstance().setBoolean(configKey(key), value);
    }

    public void put(PrefKey key, boolean value) {
        putBoolean(key, value);
    }
}
