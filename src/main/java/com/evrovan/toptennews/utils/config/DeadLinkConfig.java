/*
 * Holds one string setting in its own prefs store, following the same ConfigBase pattern as
 * AppConfig. Here, though, the index comes from an int given explicitly to each enum constant, not
 * from the ordinal.
 */
package com.evrovan.toptennews.utils.config;

import com.evrovan.toptennews.main.SeNewsApplication;

public class DeadLinkConfig extends ConfigBase<DeadLinkConfig.DeadLinkKey> {
    private static String prefsName = "com.evrovan.se.sogouhotspot.deadlink";

    /**
     * Each constant's value must equal its item's position in entries, so reordering constants
     * does not change the mapping.
     */
    static public enum DeadLinkKey {
        Conf_Dead_Link_Rule(0);
        private final int value;
        DeadLinkKey(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Conf_Dead_Link_Rule has value 0, so it uses this first item, which defaults to "".
     */
    private ConfigItem[] entries = new ConfigItem[] {
            new ConfigItem<String>(DeadLinkKey.Conf_Dead_Link_Rule, "", "dead_link_rule"),
    };

    /**
     * The holder builds the shared instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static DeadLinkConfig instance = new DeadLinkConfig();
    }

    @Override
    protected int indexOf(DeadLinkKey key) {
        return keyIndex(key);
    }

    public DeadLinkConfig() {
        attach(SeNewsApplication.getAppContext());
    }

    public static DeadLinkConfig getInstance() {
        return DeadLinkConfig.InstanceHolder.instance;
    }

    @Override
    protected ConfigItem[] getItems() {
        return entries;
    }

    @Override
    protected String getPrefsName() {
        return prefsName;
    }

    /**
     * Uses the declared value, not ordinal().
     */
    protected int keyIndex(DeadLinkKey key) {
        return key.getValue();
    }

    @Override
    protected String getSeparator() {
        return ":";
    }
}
