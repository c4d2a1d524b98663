package com.evrovan.toptennews.utils.config;

import com.evrovan.toptennews.main.SeNewsApplication;

/**
 * Singleton over its own preferences file. Items are found by the PrefKey value.
 */
public class PrefStore extends ConfigBase<PrefStore.PrefKey> {
    private static String prefsName = "com.evrovan.se.sogouhotspot.version";
    /**
     * Each item's position in this array must equal its PrefKey value, because indexOf returns
     * that value directly.
     */
    private ConfigItem[] items = {
            new ConfigItem<>(PrefKey.Conf_Cur_Version, "", "cur_version")
    };

    public static PrefStore getInstance() {
        return PrefStore.InstanceHolder.instance;
    }

    /**
     * The constructor is public, so other instances can exist, each with its own item cache.
     */
    public PrefStore() {
        attach(SeNewsApplication.getAppContext());
    }

    @Override
    protected ConfigItem[] getItems() {
        return items;
    }

    @Override
    protected String getPrefsName() {
        return prefsName;
    }

    @Override
    protected String getSeparator() {
        return ":";
    }

    @Override
    protected int indexOf(PrefKey key) {
        return key.getValue();
    }

    /**
     * The holder class builds the instance on the first getInstance call, and the JVM runs that
     * initialization once.
     */
    private static class InstanceHolder {
        private static PrefStore instance = new PrefStore();
    }

    public enum PrefKey {
        Conf_Cur_Version(0);

        private final int value;

        private PrefKey(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
